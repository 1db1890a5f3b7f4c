/*
 * Client-side beam ability state. For each player UUID it keeps a phase (IDLE, WINDUP, ACTIVE,
 * COOLDOWN), a tick counter within that phase, a beam length factor from 0 to 1, and counters that
 * limit one-shot VFX and sounds. clientTick must run once per client tick: it drives the local
 * player from input, energy and selection checks, sends BeamWindupMessage and BeamStateMessage,
 * and then advances remote players. Remote players enter through applyRemoteWindup and
 * applyRemoteState and are kept in maps separate from the LOCAL_ ones. Renderers read the
 * interpolated length, clipped beam points, render predicates and VFX instance ids.
 */
package com.melrovan.ultraman.client.render;

import com.melrovan.ultraman.UltramanMod;
import com.melrovan.ultraman.client.DebugConfig;
import com.melrovan.ultraman.client.ability.Ability;
import com.melrovan.ultraman.client.ability.AbilityRegistry;
import com.melrovan.ultraman.client.ability.UltramanAbilityManager;
import com.melrovan.ultraman.client.ability.UltramanType;
import com.melrovan.ultraman.client.animation.BetaCapsuleAnimationManager;
import com.melrovan.ultraman.client.animation.UltramanAnimationHelper;
import com.melrovan.ultraman.client.gui.UltramanPanelScreen;
import com.melrovan.ultraman.client.input.KeyInputHandler;
import com.melrovan.ultraman.client.input.ModKeyBindings;
import com.melrovan.ultraman.client.renderer.ClientUltramanRenderer;
import com.melrovan.ultraman.client.sound.LoopingSoundManager;
import com.melrovan.ultraman.client.sound.RemoteSoundManager;
import com.melrovan.ultraman.client.sound.SpaciumBeamSound;
import com.melrovan.ultraman.common.skillcopy.SkillCopyManager;
import com.melrovan.ultraman.common.skillcopy.SkillCopySlot;
import com.melrovan.ultraman.entity.barrier.UltraBarrierEntity;
import com.melrovan.ultraman.entity.projectile.CuttingWheelProjectile;
import com.melrovan.ultraman.entity.projectile.EyeSluggerProjectile;
import com.melrovan.ultraman.entity.projectile.ThrownJackWeaponEntity;
import com.melrovan.ultraman.entity.projectile.UltraSparkProjectile;
import com.melrovan.ultraman.item.VirtualBetaCapsule;
import com.melrovan.ultraman.network.AbilitySelectionSyncMessage;
import com.melrovan.ultraman.network.BeamStateMessage;
import com.melrovan.ultraman.network.BeamWindupMessage;
import com.melrovan.ultraman.registry.ModSounds;
import com.melrovan.ultraman.registry.attachments.UltramanEnergyData;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.entity.PartEntity;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Every field is static and keyed by player UUID. A missing entry is read through getOrDefault as
 * IDLE, zero ticks or zero length, so a player never seen here behaves as idle.
 */
public class BeamExtensionState {

    // 本地玩家的光束状态
    private static final Map<UUID, Float> LOCAL_BEAM_VALUES = new ConcurrentHashMap<>();
    /**
     * Length factor as it stood at the start of the current tick. clientTick copies
     * LOCAL_BEAM_VALUES into it before changing the value, and getLengthMultiplier interpolates
     * between the two with the frame's partial tick.
     */
    private static final Map<UUID, Float> LOCAL_PREV_BEAM_VALUES = new ConcurrentHashMap<>();
    /**
     * Phase of the local player's beam. clientTick writes it on every transition, and
     * forceStopLocalBeam can also move it to COOLDOWN.
     */
    private static final Map<UUID, BeamPhase> LOCAL_BEAM_PHASES = new ConcurrentHashMap<>();
    /**
     * Ticks spent in the current local phase. Every transition writes 0, and WINDUP, ACTIVE and
     * COOLDOWN increment it before any check, so the first tick after a transition sees 1.
     */
    private static final Map<UUID, Integer> LOCAL_PHASE_TICKS = new ConcurrentHashMap<>();
    /**
     * True while the beam grows outward from its origin. After release it is false, so
     * calculateBeamPoints keeps the far end fixed and slides the start forward as the length
     * factor falls.
     */
    private static final Map<UUID, Boolean> LOCAL_BEAM_EXTENDING = new ConcurrentHashMap<>();
    /**
     * Marks that the looping "on" animation has been started for this activation, so the
     * WINDUP-to-ACTIVE transition does not start it again. It is cleared when the beam stops or
     * returns to IDLE.
     */
    private static final Map<UUID, Boolean> LOCAL_PLAYING_LOOP_ANIM = new ConcurrentHashMap<>();
    /**
     * Looked up to decide whether a local loop sound has to be stopped; stopLocalSpaciumSound
     * stops and removes any entry it finds.
     */
    private static final Map<UUID, SpaciumBeamSound> LOCAL_SPACIUM_SOUNDS = new ConcurrentHashMap<>();
    /**
     * Windup length in ticks for the current local activation, taken from the start animation's
     * duration or DEFAULT_WINDUP_DURATION. WINDUP moves to ACTIVE once its tick counter reaches
     * this value.
     */
    private static final Map<UUID, Integer> LOCAL_WINDUP_DURATION = new ConcurrentHashMap<>();

    // Zeperion VFX 动画状态跟踪
    // 每次 windup 生成唯一 ID，确保每次发射都创建新的 VFX 动画实例
    private static final Map<UUID, Integer> ZEPERION_VFX_WINDUP_ID = new ConcurrentHashMap<>();
    /**
     * Windup id for which the Zeperion VFX has already been started. An absent entry reads as -1,
     * which never equals a windup id because those start at 1, so absence means not yet played.
     */
    private static final Map<UUID, Integer> ZEPERION_VFX_PLAYING_ID = new ConcurrentHashMap<>();
    // Zeperion Power VFX 动画状态跟踪（Tiga Strong专用）
    private static final Map<UUID, Integer> ZEPERION_POWER_VFX_WINDUP_ID = new ConcurrentHashMap<>();
    /**
     * Same played-marker scheme as ZEPERION_VFX_PLAYING_ID, used for the Zeperion Power VFX on
     * ability 1.
     */
    private static final Map<UUID, Integer> ZEPERION_POWER_VFX_PLAYING_ID = new ConcurrentHashMap<>();
    // Deracium VFX 动画状态跟踪（Tiga Strong变身形态专用）
    private static final Map<UUID, Integer> DERACIUM_VFX_WINDUP_ID = new ConcurrentHashMap<>();
    /**
     * Played marker for the Deracium VFX; shouldRenderDeraciumVfx requires it to equal
     * DERACIUM_VFX_WINDUP_ID.
     */
    private static final Map<UUID, Integer> DERACIUM_VFX_PLAYING_ID = new ConcurrentHashMap<>();
    /**
     * Counter raised by one each time the Deracium ball plays. The end of a windup does not reset
     * it, so each play gets a new instance id from getDeraciumBallVfxInstanceId.
     */
    private static final Map<UUID, Integer> DERACIUM_BALL_VFX_ACTIVE_ID = new ConcurrentHashMap<>();
    /**
     * Set equal to the ball counter when the ball plays, and removed when the windup ends or is
     * cancelled. shouldRenderDeraciumBall shows the ball only while the two match.
     */
    private static final Map<UUID, Integer> DERACIUM_BALL_VFX_PLAYING_ID = new ConcurrentHashMap<>();
    // Deracium Ball VFX 已触发标记，防止同一次蓄力重复播放
    private static final Map<UUID, Boolean> DERACIUM_BALL_VFX_ANIMATION_PLAYED = new ConcurrentHashMap<>();
    // Strium VFX 音效播放状态跟踪（Taro Base专用）
    private static final Map<UUID, Boolean> STRIUM_VFX_SOUND_PLAYED = new ConcurrentHashMap<>();
    // Photon Edge VFX 动画状态跟踪
    // 每次 windup 生成唯一 ID
    private static final Map<UUID, Integer> PHOTON_EDGE_VFX_WINDUP_ID = new ConcurrentHashMap<>();
    /**
     * Windup id whose Photon Edge trigger has been raised. The trigger check runs on every tick
     * from tick 30 onward, and this marker stops a second trigger within the same windup.
     */
    private static final Map<UUID, Integer> PHOTON_EDGE_VFX_PLAYING_ID = new ConcurrentHashMap<>();
    // Photon Edge VFX 触发标记 - 当 windup 第30 tick 且 ID 变化时设置，渲染器检测后消费并触发动画
    private static final Map<UUID, Boolean> PHOTON_EDGE_VFX_NEEDS_TRIGGER = new ConcurrentHashMap<>();
    // Photon Crusher VFX 动画状态跟踪
    private static final Map<UUID, Integer> PHOTON_CRUSHER_VFX_WINDUP_ID = new ConcurrentHashMap<>();
    /**
     * Windup id whose Photon Crusher trigger has been raised. It has the same once-per-windup role
     * as PHOTON_EDGE_VFX_PLAYING_ID, checked from tick 20 onward.
     */
    private static final Map<UUID, Integer> PHOTON_CRUSHER_VFX_PLAYING_ID = new ConcurrentHashMap<>();
    // Photon Crusher VFX 触发标记 - 当 windup 第20 tick 且 ID 变化时设置，渲染器检测后消费并触发动画
    private static final Map<UUID, Boolean> PHOTON_CRUSHER_VFX_NEEDS_TRIGGER = new ConcurrentHashMap<>();

    // 远程玩家（其他客户端同步）的光束状态
    private static final Map<UUID, Float> BEAM_VALUES = new ConcurrentHashMap<>();
    /**
     * Previous-tick copy of BEAM_VALUES for remote players. updateRemotePlayerBeamStates writes it
     * before growth, and the reset paths zero it together with the value.
     */
    private static final Map<UUID, Float> PREV_BEAM_VALUES = new ConcurrentHashMap<>();
    /**
     * Phase of each remote player. applyRemoteWindup sets WINDUP and applyRemoteState sets ACTIVE
     * or IDLE. updateRemotePlayerBeamStates moves WINDUP to ACTIVE and moves capped Deracium beams
     * to COOLDOWN.
     */
    private static final Map<UUID, BeamPhase> BEAM_PHASES = new ConcurrentHashMap<>();
    /**
     * Ticks in the current remote phase. Only the WINDUP and ACTIVE branches of
     * updateRemotePlayerBeamStates advance it, so a remote COOLDOWN keeps the 0 written on entry.
     */
    private static final Map<UUID, Integer> PHASE_TICKS = new ConcurrentHashMap<>();
    /**
     * Remote counterpart of LOCAL_BEAM_EXTENDING. applyRemoteState removes it on stop, and
     * calculateBeamPoints treats a missing entry as extending.
     */
    private static final Map<UUID, Boolean> BEAM_EXTENDING = new ConcurrentHashMap<>();
    /**
     * Remote counterpart of LOCAL_PLAYING_LOOP_ANIM. It stops applyRemoteState from restarting the
     * loop animation, and is set again whenever the loop is replayed.
     */
    private static final Map<UUID, Boolean> PLAYING_LOOP_ANIM = new ConcurrentHashMap<>();
    /**
     * Remote windup length taken from the start animation's duration; readers fall back to 5 ticks
     * when it is absent.
     */
    private static final Map<UUID, Integer> WINDUP_DURATION = new ConcurrentHashMap<>();
    // 跟踪远程玩家启动时的飞行状态，用于检测状态变化
    private static final Map<UUID, Boolean> REMOTE_WAS_FLYING = new ConcurrentHashMap<>();

    /**
     * Holds an "active" message that arrived while the remote player was still in WINDUP.
     * updateRemotePlayerBeamStates consumes it once the windup ticks reach WINDUP_DURATION, so the
     * remote start animation runs its full length before the beam appears.
     */
    private static final Map<UUID, Boolean> PENDING_ACTIVE = new ConcurrentHashMap<>();
    /**
     * Flying flag that came with the held active message. At the delayed transition it chooses
     * between the flying and the standing loop animation.
     */
    private static final Map<UUID, Boolean> PENDING_ACTIVE_FLYING = new ConcurrentHashMap<>();

    // 客户端激光冲突检测
    // 存储客户端本地的所有激光数据（包括自己的和其他玩家的）
    private static final Map<UUID, ClientBeamData> CLIENT_ACTIVE_BEAMS = new ConcurrentHashMap<>();
    /**
     * Gap in blocks under which two beams count as clashing, multiplied by the larger SCALE
     * attribute of the two players. For example, scales 1.0 and 2.0 give 3.0.
     */
    private static final double BEAM_CLASH_THRESHOLD_BASE = 1.5;  // 基础冲突距离阈值
    /**
     * A clash point closer than this to either beam's start is ignored, so points right next to an
     * emitter do not count.
     */
    private static final double MIN_CLASH_DISTANCE = 3.0;  // 最小冲突距离（从发射点算起）
    /**
     * Fallback windup in ticks when getAnimationDuration returns zero or less.
     */
    private static final int DEFAULT_WINDUP_DURATION = 5;
    /**
     * Ticks spent in ACTIVE before the length factor begins to grow. getCurrentBeamShootDelay and
     * getRemotePlayerBeamShootDelay pick the delay per type and ability, with this value as the
     * default.
     */
    private static final int BEAM_SHOOT_DELAY_DEFAULT = 8;
    private static final int BEAM_SHOOT_DELAY_FAST = 3;
    /**
     * ACTIVE's counter is already 1 on its first tick, so a delay of 1 lets the beam grow on the
     * very first ACTIVE tick.
     */
    private static final int BEAM_SHOOT_DELAY_INSTANT = 1;
    /**
     * Delay used for the abilities that the delay methods group with the energy-charge animations:
     * one second at 20 ticks per second.
     */
    private static final int BEAM_SHOOT_DELAY_ENERGY_CHARGE = 20;
    /**
     * The Zeperion VFX starts on windup tick 25 and stays renderable through tick 38 (start plus
     * duration, inclusive).
     */
    private static final int ZEPERION_VFX_START_TICK = 25;
    private static final int ZEPERION_VFX_DURATION_TICK = 13;
    /**
     * The Zeperion Power VFX window runs from windup tick 15 through tick 55.
     */
    private static final int ZEPERION_POWER_VFX_START_TICK = 15;
    private static final int ZEPERION_POWER_VFX_DURATION_TICK = 40;
    /**
     * The Deracium VFX uses the same window of ticks 25 to 38 as Zeperion.
     */
    private static final int DERACIUM_VFX_START_TICK = 25;
    private static final int DERACIUM_VFX_DURATION_TICK = 13;
    /**
     * The Deracium ball appears from windup tick 35, with no upper bound until the windup ends.
     */
    private static final int DERACIUM_BALL_START_TICK = 35;
    /**
     * A local Deracium beam is forced from ACTIVE to COOLDOWN after this many ticks, even while
     * the key is still held.
     */
    private static final int DERACIUM_MAX_ACTIVE_DURATION = 60;
    /**
     * Strium window of windup ticks 55 to 70 inclusive; this is also the 0-to-1 span of
     * getStriumVfxProgress.
     */
    private static final int STRIUM_VFX_START_TICK = 55;
    private static final int STRIUM_VFX_END_TICK = 70;
    /**
     * Boundary between the giga spacium hands VFX (ticks below 35) and the body VFX (tick 35 and
     * later).
     */
    private static final int GIGA_SPACIUM_HANDS_VFX_END_TICK = 35;
    /**
     * The Photon Edge window covers ticks 30 to 61; the Photon Crusher window below covers ticks
     * 20 to 100.
     */
    private static final int PHOTON_EDGE_VFX_START_TICK = 30;
    private static final int PHOTON_EDGE_VFX_DURATION_TICK = 31;
    private static final int PHOTON_CRUSHER_VFX_START_TICK = 20;
    private static final int PHOTON_CRUSHER_VFX_DURATION_TICK = 80;
    /**
     * Length of the per-skill cooldown, counted in COOLDOWN-phase ticks; at 20 ticks per second
     * this is two seconds.
     */
    private static final int BEAM_COOLDOWN_DURATION = 40;

    /**
     * Snapshot of one beam, written by clipBeamEnd on every call. checkClientBeamClash drops
     * snapshots whose updateTime is more than 100 ms old, so a beam stays listed only while it
     * keeps being clipped.
     */
    private record ClientBeamData(
            Vec3 start,
            Vec3 end,
            Vec3 direction,
            long updateTime,
            boolean isEnergyCharge  // 是否为充能技能（如能量充能）
    ) {}

    /**
     * 根据奥特曼类型获取光束动画文件名
     * mebius 选中复制技能时使用复制来源类型的动画文件
     */
    private static String getBeamAnimationFile(Player player) {
        // Picks the animation file from substrings of the type string, and the first matching
        // branch wins. Any exception, such as missing data, falls back to "pose_animation".
        try {
            UltramanEnergyData data = UltramanEnergyData.getData(player);
            // The type string here is the same one every selector in this class tests with
            // contains, so the order of checks decides between overlapping substrings.
            String ultramanType = data.getUltramanType();
            
            // A null type gets the generic pose file.
            if (ultramanType == null) {
                return "pose_animation";
            }
            
            // 根据奥特曼类型设置基础动画文件
            if (ultramanType.contains("seven")) {
                return "seven_animation";
            } else if (ultramanType.contains("first")) {
                return "first_animation";
            } else if (ultramanType.contains("jack")) {
                return "jack_animation";
            } else if (ultramanType.contains("ace")) {
                return "ace_animation";
            } else if (ultramanType.contains("tiga") || ultramanType.contains("trigger")) {
                return "tiga_animation";
            } else if (ultramanType.contains("taro")) {
                return "taro_animation";
            } else if (ultramanType.contains("zoffy")) {
                return "zoffy_animation";
            } else if (ultramanType.contains("ultraman_max")) {
                return "max";
            } else if (ultramanType.contains("gaia")) {
                return "gaia_animation";
            } else if (ultramanType.contains("agul")) {
                return "agul_animation";
            } else if (ultramanType.contains("mebius")) {
                // mebius：检查当前选择的技能是否是复制技能
                Minecraft mc = Minecraft.getInstance();
                // Local and remote players read the selected ability from different sources: the
                // local selection manager, or the last value synced for that entity id.
                boolean isLocal = mc.player != null && player.getId() == mc.player.getId();
                int selAbility = isLocal ? UltramanAbilityManager.getSelection().getSelectedIndex() :
                        AbilitySelectionSyncMessage.getRemotePlayerAbility(player.getId());
                // 复制技能在 index 4-7
                if (selAbility >= 4 && selAbility <= 7) {
                    // 使用对应复制槽位来源类型的动画文件
                    String copiedAnimFile = getCopiedBeamAnimationFile(player, selAbility - 4);
                    // Indices 4 to 7 map to copy slots 0 to 3; for example, index 6 reads slot 2.
                    // When the slot is empty or its source type is unknown, the mebius file itself
                    // is used.
                    if (copiedAnimFile != null) {
                        return copiedAnimFile;
                    }
                }
                return "mebius";
            }
            
            // Types that match no branch use the generic pose file.
            return "pose_animation";
        } catch (Exception e) {
            return "pose_animation";
        }
    }
    
    /**
     * 从 SkillCopyManager 获取复制技能的动画文件
     * 
     * @param copySlotIndex 复制槽位索引 (0-3)
     * @return 动画文件名，未复制或来源类型未知时返回 null
     */
    private static String getCopiedBeamAnimationFile(Player player, int copySlotIndex) {
        // Catches Throwable rather than Exception, so errors raised while SkillCopyManager is
        // unavailable also yield null and let the caller fall back.
        try {
            // 从 SkillCopyManager 获取复制的技能
            SkillCopySlot slot = SkillCopyManager.getSlot(player.getUUID(), copySlotIndex);
            // An unfilled slot yields null rather than a default file, so getBeamAnimationFile can
            // choose its own fallback.
            if (slot == null || !slot.isCopied()) {
                return null;
            }
            
            // The source type id is mapped with the same first-match substring order as
            // getBeamAnimationFile, plus a "dyna" branch and an exact "max" id.
            String typeId = slot.getCopiedFromTypeId();
            if (typeId == null) {
                return null;
            }
            
            // 根据来源类型返回对应的动画文件
            if (typeId.contains("seven")) {
                return "seven_animation";
            } else if (typeId.contains("first")) {
                return "first_animation";
            } else if (typeId.contains("jack")) {
                return "jack_animation";
            } else if (typeId.contains("ace")) {
                return "ace_animation";
            } else if (typeId.contains("tiga") || typeId.contains("trigger")) {
                return "tiga_animation";
            } else if (typeId.contains("taro")) {
                return "taro_animation";
            } else if (typeId.contains("zoffy")) {
                return "zoffy_animation";
            } else if (typeId.contains("ultraman_max") || typeId.equals("max")) {
                return "max";
            } else if (typeId.contains("gaia")) {
                return "gaia_animation";
            } else if (typeId.contains("agul")) {
                return "agul_animation";
            } else if (typeId.contains("dyna")) {
                return "dyna_animation";
            } else if (typeId.contains("mebius")) {
                return "mebius";
            }
            
            // Unknown source types return null.
            return null;
        } catch (Throwable e) {
            // SkillCopyManager 未初始化或其他错误
            return null;
        }
    }

    /**
     * 根据复制槽位中技能的光束类型获取对应的光束动画名称
     * 
     * @param copySlotIndex 复制槽位索引 (0-3)
     * @param suffix 动画后缀 (如 "on", "start")
     * @return 对应的完整动画名称，无法确定时返回 null
     */
    private static String getCopiedBeamAnimationName(Player player, int copySlotIndex, String suffix) {
        // Resolves slot, then source type, then ability through AbilityRegistry, and names the
        // animation after the ability's BeamType rather than its type string. For example, a
        // copied EMERIUM skill with suffix "on" yields "emerium.on".
        try {
            // 从 SkillCopyManager 获取复制的技能
            SkillCopySlot slot = SkillCopyManager.getSlot(player.getUUID(), copySlotIndex);
            if (slot == null || !slot.isCopied()) {
                return null;
            }
            
            String typeId = slot.getCopiedFromTypeId();
            String skillId = slot.getCopiedSkillId();
            
            // 从 AbilityRegistry 获取原始技能信息来确定光束类型
            UltramanType sourceType = AbilityRegistry.getTypeById(typeId);
            if (sourceType == null) {
                return null;
            }
            
            Ability ability = sourceType.getAbilityById(skillId);
            // A skill whose BeamType is NONE is not a beam, so null tells the caller to use its
            // own default name.
            if (ability == null || ability.getBeamType() == Ability.BeamType.NONE) {
                return null;
            }
            
            // 根据光束类型返回动画名称
            return switch (ability.getBeamType()) {
                case SPACIUM -> "spacium_beam." + suffix;
                case WIDE_SHOT -> "wide_shot." + suffix;
                case EMERIUM -> "emerium." + suffix;
                case CINERAMA_SHOT -> "cinerama_shot." + suffix;
                case METALIUM -> "metalium_beam." + suffix;
                case PUNCH_LASER -> "punch_laser." + suffix;
                case ENERGY_CHARGE -> "energy_up." + suffix;
                case ZEPERION -> "zeperion_beam." + suffix;
                case DERACIUM -> "deracium_beam." + suffix;
                case ZEPERION_POWER -> "zeperion_power_beam." + suffix;
                // ZEPERION_GLITTER shares the Zeperion animation set.
                case ZEPERION_GLITTER -> "zeperion_beam." + suffix;
                case HEAL -> "heal." + suffix;
                case SOLGENT -> "solgent_beam." + suffix;
                case STRIUM -> "strium_beam." + suffix;
                case M87 -> "m87_beam." + suffix;
                case GIGA_SPACIUM -> "giga_spacium_beam." + suffix;
                case COSMO_MIRACLE -> "cosmo_miracle_beam." + suffix;
                case PHOTON_EDGE -> "photon_edge." + suffix;
                case QUANTUM_STREAM -> "quantum_stream." + suffix;
                case PHOTON_STREAM -> "photon_stream." + suffix;
                case PHOTON_CRUSHER -> "photon_crusher." + suffix;
                case MAXIUM_CANNON -> "maxium_cannon." + suffix;
                case GALAXY_CANNON -> "galaxy_cannon." + suffix;
                case MEBIUM_SHOOT -> "mebium_shoot." + suffix;
                // Beam types not listed here produce null, and the caller's default applies.
                default -> null;
            };
        } catch (Throwable e) {
            return null;
        }
    }

    /**
     * Holds at most one cooled-down skill per player, as "type:index" from getBeamSkillId.
     * Stopping another beam replaces it, so only the most recently stopped beam is blocked while
     * other beam abilities stay usable.
     */
    private static final Map<UUID, String> BEAM_COOLDOWN_SKILLS = new ConcurrentHashMap<>();

    /**
     * Phases of one beam cycle; COOLDOWN also covers the retraction of the beam after release.
     */
    public enum BeamPhase {
        IDLE,       // 未激活
        WINDUP,     // 蓄力中
        ACTIVE,     // 激光发射中
        COOLDOWN    // 冷却中，等待再次按键
    }

    /**
     * Advances the local player's beam by one tick; every phase counts ticks by increment, so
     * callers invoke it once per client tick. It derives keyDown, snapshots the previous length,
     * runs the phase switch, stores the new length, and then updates remote players.
     */
    public static void clientTick() {
        Minecraft mc = Minecraft.getInstance();
        // Without a local player there is nothing to drive, and remote players are not advanced
        // either.
        if (mc.player == null) return;

        UUID playerId = mc.player.getUUID();

        boolean transformed = ClientUltramanRenderer.isPlayerTransformed(mc.player);
        // Energy is checked every tick, so running below 1.0 during ACTIVE acts like releasing the
        // key and moves the beam to COOLDOWN.
        boolean hasEnoughEnergy = hasEnoughEnergyForBeam(mc.player);
        boolean useAbilityKeyDown = ModKeyBindings.USE_ABILITY_KEY.isDown();
        // Index of the selected ability slot. Several branches below re-read it through
        // UltramanAbilityManager instead of using this value.
        int selectedAbility = UltramanAbilityManager.getSelection().getSelectedIndex();
        // A beam fires only if the selected index also appears in the skillbar configuration.
        boolean abilityConfigured = isAbilityConfigured(selectedAbility);
        
        // 检查是否处于光束锁定模式（lock模式）
        boolean beamLockMode = KeyInputHandler.isBeamLockMode();
        // 如果是配置的技能且（按住V键或处于lock模式）
        boolean vKeyForBeam = (useAbilityKeyDown || beamLockMode) && isBeamAbility(mc.player, selectedAbility) && abilityConfigured;
        
        // 检查技能是否在全局CD中（激光技能统一冷却）
        boolean beamOnCooldown = isBeamOnCooldown(mc.player, selectedAbility);
        
        // The cooldown check uses the selected skill's id, so switching to another beam ability
        // lifts this block at once.
        if (beamOnCooldown) {
            vKeyForBeam = false; // 在CD中不允许发射
        }
        
        // 检查太罗是否处于超太罗模式
        if (vKeyForBeam) {
            try {
                UltramanEnergyData checkData = UltramanEnergyData.getData(mc.player);
                String checkType = checkData.getUltramanType();
                // Taro's ability 5 needs super mode; without it the key press is dropped before
                // keyDown is formed.
                if (checkType != null && checkType.contains("taro") && selectedAbility == 5) {
                    // 该技能需要超太罗模式
                    if (!checkData.isSuperTaroMode()) {
                        // 未变身，不允许发射
                        vKeyForBeam = false;
                    }
                }
            } catch (Throwable ignored) {
            }
        }

        // keyDown combines transformation, the DebugConfig.USE_CONTINUOUS_BREATH switch, the key
        // or lock mode, the ability checks and energy of at least 1. Every phase below reacts only
        // to this flag.
        boolean keyDown = transformed && DebugConfig.USE_CONTINUOUS_BREATH && vKeyForBeam && hasEnoughEnergy;

        // Per-tick change of the length factor, clamped to at least 0.001 so growth and retraction
        // always finish. For example, 0.25 reaches full length on the fourth growing tick after
        // the shoot delay.
        float speed = Math.max(0.001f, DebugConfig.BREATH_EXTEND_SPEED);

        // Once input is gone, any tracked loop sound and every listed beam sound are stopped
        // before the phase logic runs.
        if (!keyDown) {
            SpaciumBeamSound existing = LOCAL_SPACIUM_SOUNDS.get(playerId);
            if (existing != null) {
                stopLocalSpaciumSound(mc.player);
                forceStopAllSpaciumSounds();
            }
        }

        BeamPhase currentPhase = LOCAL_BEAM_PHASES.getOrDefault(playerId, BeamPhase.IDLE);
        int phaseTicks = LOCAL_PHASE_TICKS.getOrDefault(playerId, 0);
        float currentValue = LOCAL_BEAM_VALUES.getOrDefault(playerId, 0.0f);

        // Stored before the switch changes currentValue, so getLengthMultiplier interpolates from
        // last tick's length to this tick's.
        LOCAL_PREV_BEAM_VALUES.put(playerId, currentValue);

        switch (currentPhase) {
            case IDLE:
                if (keyDown) {
                    // An empty name is how getBeamAnimationName marks a selection with no beam
                    // animation. Returning here also skips storing the length and the remote
                    // update for this tick.
                    String checkAnimName = getBeamAnimationName("start");
                    if (checkAnimName == null || checkAnimName.isEmpty()) {
                        return;
                    }

                    // 检查技能使用前置条件
                    try {
                        UltramanEnergyData playerData = UltramanEnergyData.getData(mc.player);
                        String ultramanType = playerData.getUltramanType();
                        if (ultramanType != null && ultramanType.contains("taro") && selectedAbility == 5) {
                            if (!playerData.isSuperTaroMode()) {
                                mc.player.displayClientMessage(Component.literal("§c需要奥特兄弟的力量"), true);
                                return;
                            }
                        }
                        // Gaia's ability 3 is limited to types containing "sv" or "SV". Remote
                        // players are still advanced before returning.
                        if (ultramanType != null && ultramanType.contains("gaia") && selectedAbility == 3) {
                            boolean isSV = ultramanType.contains("sv") || ultramanType.contains("SV");
                            if (!isSV) {
                                mc.player.displayClientMessage(Component.literal("§c需要SV形态才能使用光子流线"), true);
                                updateRemotePlayerBeamStates(mc, speed);
                                return;
                            }
                        }
                        // MAX 需要银河光剑已召唤才能使用银河加农
                        if (ultramanType != null && ultramanType.contains("ultraman_max") && selectedAbility == 6) {
                            if (!MaxGalaxyVfxState.isGalaxyActive(mc.player)) {
                                mc.player.displayClientMessage(Component.literal("§c需要先召唤银河光剑才能使用银河加农"), true);
                                updateRemotePlayerBeamStates(mc, speed);
                                return;
                            }
                        }
                    } catch (Throwable ignored) {}

                    // Any open blade effect is closed before the windup begins.
                    AgulBladeVfxState.forceCloseBlade(mc.player);

                    // Moves to WINDUP with a zero counter, so the first WINDUP tick runs with
                    // phaseTicks equal to 1.
                    LOCAL_BEAM_PHASES.put(playerId, BeamPhase.WINDUP);
                    LOCAL_PHASE_TICKS.put(playerId, 0);
                    
                    // 生成新的 Zeperion VFX windup ID（每次蓄力都创建新的动画实例）
                    int newWindupId = ZEPERION_VFX_WINDUP_ID.getOrDefault(playerId, 0) + 1;
                    // Each windup counter rises by one; an absent entry counts from 0, so the
                    // first windup gets id 1. Instance ids built from these counters differ per
                    // activation, and the played markers removed below read as -1 and cannot
                    // match.
                    ZEPERION_VFX_WINDUP_ID.put(playerId, newWindupId);
                    
                    // 生成新的 Zeperion Power VFX windup ID（Tiga Strong专用）
                    int newZeperionPowerWindupId = ZEPERION_POWER_VFX_WINDUP_ID.getOrDefault(playerId, 0) + 1;
                    ZEPERION_POWER_VFX_WINDUP_ID.put(playerId, newZeperionPowerWindupId);
                    
                    // 生成新的 Deracium VFX windup ID（Tiga Strong变身形态专用）
                    int newDeraciumWindupId = DERACIUM_VFX_WINDUP_ID.getOrDefault(playerId, 0) + 1;
                    DERACIUM_VFX_WINDUP_ID.put(playerId, newDeraciumWindupId);
                    
                    // 生成新的 Photon Edge VFX windup ID
                    int newPhotonEdgeWindupId = PHOTON_EDGE_VFX_WINDUP_ID.getOrDefault(playerId, 0) + 1;
                    PHOTON_EDGE_VFX_WINDUP_ID.put(playerId, newPhotonEdgeWindupId);
                    
                    // 生成新的 Photon Crusher VFX windup ID
                    int newPhotonCrusherWindupId = PHOTON_CRUSHER_VFX_WINDUP_ID.getOrDefault(playerId, 0) + 1;
                    PHOTON_CRUSHER_VFX_WINDUP_ID.put(playerId, newPhotonCrusherWindupId);
                    
                    // 重置 Zeperion VFX 播放状态（新的 windup）
                    ZEPERION_VFX_PLAYING_ID.remove(playerId);
                    // 重置 Zeperion Power VFX 播放状态（Tiga Strong专用）
                    ZEPERION_POWER_VFX_PLAYING_ID.remove(playerId);
                    // 重置 Deracium VFX 播放状态（Tiga Strong变身形态专用）
                    DERACIUM_VFX_PLAYING_ID.remove(playerId);
                    // 重置 Photon Edge VFX 播放状态
                    PHOTON_EDGE_VFX_PLAYING_ID.remove(playerId);
                    // 重置 Photon Crusher VFX 播放状态
                    PHOTON_CRUSHER_VFX_PLAYING_ID.remove(playerId);

                    // Same suffix as the check above, so the name matches the one already checked.
                    String startAnimName = getBeamAnimationName("start");
                    String animationFile = getBeamAnimationFile(mc.player);
                    // The windup lasts as long as the start animation reports, or
                    // DEFAULT_WINDUP_DURATION when it reports zero or less.
                    int animDuration = UltramanAnimationHelper.getAnimationDuration(mc.player, animationFile, startAnimName);
                    if (animDuration <= 0) {
                        animDuration = DEFAULT_WINDUP_DURATION;
                    }
                    // === 将 agul ability 1 和 gaia ability 4 的 windup 缩短 3 tick ===
                    try {
                        UltramanEnergyData earlyData = UltramanEnergyData.getData(mc.player);
                        String earlyType = earlyData.getUltramanType();
                        int earlyAbility = UltramanAbilityManager.getSelection().getSelectedIndex();
                        if (earlyType != null && ((earlyType.contains("agul") && earlyAbility == 1) || (earlyType.contains("gaia") && earlyAbility == 4))) {
                            // Agul's ability 1 and Gaia's ability 4 finish windup three ticks
                            // early, but never go below 1. For example, 30 becomes 27 and 2
                            // becomes 1.
                            animDuration = Math.max(1, animDuration - 3);
                        }
                    } catch (Throwable ignored) {}
                    // Stored so later WINDUP ticks can compare against it.
                    LOCAL_WINDUP_DURATION.put(playerId, animDuration);

                    try {
                        // Starts the start animation by resource location in the "ultraman_mod"
                        // namespace, for example "photon_edge.start".
                        ResourceLocation animRes = ResourceLocation.fromNamespaceAndPath("ultraman_mod", startAnimName);
                        UltramanAnimationHelper.playAnimation(mc.player, animRes, true);
                    } catch (Throwable ignored) {
                    }
                    
                    try {
                        // Tells the server a windup began. Send failures are swallowed, so local
                        // state advances regardless.
                        PacketDistributor.sendToServer(new BeamWindupMessage());
                    } catch (Throwable ignored) {
                    }
                }
                break;

            case WINDUP:
                // Counts windup ticks; every scheduled effect below compares against this value.
                phaseTicks++;
                LOCAL_PHASE_TICKS.put(playerId, phaseTicks);
                
                // The start sound plays once, on the first windup tick, at volume 2.0 and eye
                // height.
                if (phaseTicks == 1) {
                    try {
                        SoundEvent startSound = getBeamStartSound(mc.player);
                        if (startSound != null) {
                            mc.level.playLocalSound(
                                    mc.player.getX(), mc.player.getEyeY(), mc.player.getZ(),
                                    startSound,
                                    SoundSource.PLAYERS,
                                    2.0f, 1.0f, false
                            );
                        }
                    } catch (Throwable ignored) {
                    }
                }
                
                // The beam has no length during windup.
                currentValue = 0.0f;

                // Read before effect scheduling; WINDUP ends further down once phaseTicks reaches
                // this value.
                int windupDuration = LOCAL_WINDUP_DURATION.getOrDefault(playerId, DEFAULT_WINDUP_DURATION);

                // Tiga方面激光动画控制（泽贝利昂/德拉希姆VFX）
                try {
                    UltramanEnergyData data = UltramanEnergyData.getData(mc.player);
                    String ultramanType = data.getUltramanType();
                    if (ultramanType != null && (ultramanType.contains("tiga") || ultramanType.contains("trigger"))) {
                        // 泽贝利昂光束动画控制（ability 0）
                        // Deracium VFX（变身形态专用）：第25 tick播放，约0.6秒，播放1次
                        // Zeperion VFX（普通形态/多重形态）：第25 tick播放，约0.6秒，播放1次
                        // 泽贝利昂强型瀑布光束 VFX（ability 1，Tiga Strong专用）：第15 tick播放，约2秒，播放1次
                        // 使用独立的 windup ID 标记，确保每次发射都创建新的 VFX 动画实例
                        if (selectedAbility == 0 && phaseTicks == 25) {
                            // Ability 0 fires exactly on tick 25: types containing "strong" get
                            // the Deracium VFX and others get the Zeperion VFX. The instance id is
                            // the UUID hashCode times 1,000,000 plus the windup id; for example,
                            // hashCode 7 and windup 3 give 7,000,003.
                            if (ultramanType.contains("strong")) {
                                // Deracium VFX（变身形态专用）
                                int currentWindupId = DERACIUM_VFX_WINDUP_ID.getOrDefault(playerId, 0);
                                int playingWindupId = DERACIUM_VFX_PLAYING_ID.getOrDefault(playerId, -1);
                                if (playingWindupId != currentWindupId) {
                                    long vfxInstanceId = playerId.hashCode() * 1000000L + currentWindupId;
                                    VirtualBetaCapsule.playAnimationWithId(mc.player, "deracium_vfx", vfxInstanceId);
                                    DERACIUM_VFX_PLAYING_ID.put(playerId, currentWindupId);
                                }
                            } else {
                                // Zeperion VFX（普通形态/多重形态）
                                int currentWindupId = ZEPERION_VFX_WINDUP_ID.getOrDefault(playerId, 0);
                                int playingWindupId = ZEPERION_VFX_PLAYING_ID.getOrDefault(playerId, -1);
                                if (playingWindupId != currentWindupId) {
                                    long vfxInstanceId = playerId.hashCode() * 1000000L + currentWindupId;
                                    VirtualBetaCapsule.playAnimationWithId(mc.player, "zeperion_vfx", vfxInstanceId);
                                    ZEPERION_VFX_PLAYING_ID.put(playerId, currentWindupId);
                                }
                            }
                        } else if (selectedAbility == 1 && ultramanType.contains("strong")) {
                            // 泽贝利昂强型瀑布光束 VFX（ability 1，Tiga Strong专用）
                            // 第15 tick播放，约2秒（40 tick），播放1次
                            if (phaseTicks == ZEPERION_POWER_VFX_START_TICK) {
                                // Power VFX for strong types on ability 1, started on tick 15 once
                                // per windup.
                                int currentWindupId = ZEPERION_POWER_VFX_WINDUP_ID.getOrDefault(playerId, 0);
                                int playingWindupId = ZEPERION_POWER_VFX_PLAYING_ID.getOrDefault(playerId, -1);
                                if (playingWindupId != currentWindupId) {
                                    long vfxInstanceId = playerId.hashCode() * 1000000L + currentWindupId;
                                    VirtualBetaCapsule.playAnimationWithId(mc.player, "zeperion_power_vfx", vfxInstanceId);
                                    ZEPERION_POWER_VFX_PLAYING_ID.put(playerId, currentWindupId);
                                }
                            }
                        }
                    }
                } catch (Throwable ignored) {
                }

                // Photon Edge / Photon Crusher VFX 触发控制
                // 当 windup 到达指定 tick 且 ID 变化时，设置触发标记，渲染器检测后消费并触发动画
                try {
                    UltramanEnergyData gaiaData = UltramanEnergyData.getData(mc.player);
                    String gaiaUltramanType = gaiaData.getUltramanType();
                    // For Gaia's ability 0, from tick 30 the trigger flag is raised once per
                    // windup id, and a renderer takes it with consumePhotonEdgeVfxTrigger. The
                    // played marker stops it from repeating on later ticks.
                    if (gaiaUltramanType != null && gaiaUltramanType.contains("gaia") && selectedAbility == 0) {
                        // 当本次 windup ID 与上次不同，且已到达第30 tick时，设置触发标记
                        if (phaseTicks >= PHOTON_EDGE_VFX_START_TICK) {
                            int currentWindupId = PHOTON_EDGE_VFX_WINDUP_ID.getOrDefault(playerId, 0);
                            int playingWindupId = PHOTON_EDGE_VFX_PLAYING_ID.getOrDefault(playerId, -1);
                            if (playingWindupId != currentWindupId) {
                                PHOTON_EDGE_VFX_NEEDS_TRIGGER.put(playerId, true);
                                PHOTON_EDGE_VFX_PLAYING_ID.put(playerId, currentWindupId);
                            }
                        }
                    }
                    // Agul's ability 1 or Gaia's ability 4 raise the Photon Crusher trigger from
                    // tick 20, once per windup id.
                    if (gaiaUltramanType != null && ((gaiaUltramanType.contains("agul") && selectedAbility == 1) || (gaiaUltramanType.contains("gaia") && selectedAbility == 4)) && phaseTicks >= PHOTON_CRUSHER_VFX_START_TICK) {
                        int currentWindupId = PHOTON_CRUSHER_VFX_WINDUP_ID.getOrDefault(playerId, 0);
                        int playingWindupId = PHOTON_CRUSHER_VFX_PLAYING_ID.getOrDefault(playerId, -1);
                        if (playingWindupId != currentWindupId) {
                            PHOTON_CRUSHER_VFX_NEEDS_TRIGGER.put(playerId, true);
                            PHOTON_CRUSHER_VFX_PLAYING_ID.put(playerId, currentWindupId);
                        }
                    }
                } catch (Throwable ignored) {}

                // mebius ability 1 光束 VFX 触发
                try {
                    UltramanEnergyData mebiusData = UltramanEnergyData.getData(mc.player);
                    String mebiusType = mebiusData.getUltramanType();
                    if (mebiusType != null && mebiusType.contains("mebius") && selectedAbility == 1) {
                        // Mebius's ability 1 fires two one-shot effects, on windup ticks 10 and
                        // 45.
                        if (phaseTicks == 10) {
                            BetaCapsuleAnimationManager.triggerMebiusBeamVfx(mc.player);
                        }
                        if (phaseTicks == 45) {
                            BetaCapsuleAnimationManager.triggerMebiusBeamVfx1(mc.player);
                        }
                    }
                } catch (Throwable ignored) {}

                // 太罗方面光束 VFX 音效控制（Taro Base）
                try {
                    UltramanEnergyData data = UltramanEnergyData.getData(mc.player);
                    String ultramanType = data.getUltramanType();
                    if (ultramanType != null && ultramanType.contains("taro") && selectedAbility == 0) {
                        // 当 phaseTicks 达到 55 且音效未播放时，播放 strium_beam_vfx 音效
                        if (phaseTicks >= STRIUM_VFX_START_TICK) {
                            // From tick 55 the Strium sound plays once. The flag is removed when
                            // the windup ends or is cancelled, so the next windup plays it again.
                            Boolean played = STRIUM_VFX_SOUND_PLAYED.getOrDefault(playerId, false);
                            if (!played) {
                                // Played at the player's position at volume 1.0 and pitch 1.0.
                                mc.player.playSound(ModSounds.STRIUM_BEAM_VFX.get(), 1.0F, 1.0F);
                                STRIUM_VFX_SOUND_PLAYED.put(playerId, true);
                            }
                        }
                    }
                } catch (Throwable ignored) {
                }

                // 清除 Zeperion VFX 播放标记（第25 tick播放，第38 tick后清除）
                int vfxEndTick = ZEPERION_VFX_START_TICK + ZEPERION_VFX_DURATION_TICK;
                // After tick 38 the Zeperion played marker is dropped if it belongs to this
                // windup. The VFX only starts on tick 25 exactly, so it does not replay in the
                // same windup.
                if (phaseTicks > vfxEndTick) {
                    int currentWindupId = ZEPERION_VFX_WINDUP_ID.getOrDefault(playerId, 0);
                    int playingWindupId = ZEPERION_VFX_PLAYING_ID.getOrDefault(playerId, -1);
                    if (playingWindupId == currentWindupId) {
                        // 清除播放标记，下次蓄力时会重新播放新的 VFX 实例
                        ZEPERION_VFX_PLAYING_ID.remove(playerId);
                    }
                }
                
                // 清除 Zeperion Power VFX 播放标记（Tiga Strong专用，第15 tick播放，约2秒后清除）
                int zeperionPowerVfxEndTick = ZEPERION_POWER_VFX_START_TICK + ZEPERION_POWER_VFX_DURATION_TICK;
                // The Power marker is dropped after tick 55 under the same rule.
                if (phaseTicks > zeperionPowerVfxEndTick) {
                    int currentWindupId = ZEPERION_POWER_VFX_WINDUP_ID.getOrDefault(playerId, 0);
                    int playingWindupId = ZEPERION_POWER_VFX_PLAYING_ID.getOrDefault(playerId, -1);
                    if (playingWindupId == currentWindupId) {
                        // 清除播放标记，下次蓄力时会重新播放新的 VFX 实例
                        ZEPERION_POWER_VFX_PLAYING_ID.remove(playerId);
                    }
                }
                
                // 清除 Deracium VFX 播放标记（第25 tick播放，第38 tick后清除）
                vfxEndTick = DERACIUM_VFX_START_TICK + DERACIUM_VFX_DURATION_TICK;
                // The Deracium marker is dropped after tick 38 under the same rule.
                if (phaseTicks > vfxEndTick) {
                    int currentDeraciumWindupId = DERACIUM_VFX_WINDUP_ID.getOrDefault(playerId, 0);
                    int playingDeraciumWindupId = DERACIUM_VFX_PLAYING_ID.getOrDefault(playerId, -1);
                    if (playingDeraciumWindupId == currentDeraciumWindupId) {
                        // 清除播放标记，下次蓄力时会重新播放新的 VFX 实例
                        DERACIUM_VFX_PLAYING_ID.remove(playerId);
                    }
                }
                
                // Deracium Ball VFX（第35 tick起播放，每次蓄力只触发一次）
                if (phaseTicks >= DERACIUM_BALL_START_TICK) {
                    try {
                        UltramanEnergyData ballData = UltramanEnergyData.getData(mc.player);
                        String ballUltramanType = ballData.getUltramanType();
                        int ballSelectedAbility = UltramanAbilityManager.getSelection().getSelectedIndex();
                        if (ballUltramanType != null && (ballUltramanType.contains("tiga") || ballUltramanType.contains("trigger"))) {
                            if (ballUltramanType.contains("strong")) {
                                if (ballSelectedAbility == 0) {
                                    // 检查 Deracium Ball VFX 是否已经播放过（只触发一次）
                                    Boolean alreadyPlayed = DERACIUM_BALL_VFX_ANIMATION_PLAYED.get(playerId);
                                    if (alreadyPlayed == null || !alreadyPlayed) {
                                        int newBallId = DERACIUM_BALL_VFX_ACTIVE_ID.getOrDefault(playerId, 0) + 1;
                                        DERACIUM_BALL_VFX_ACTIVE_ID.put(playerId, newBallId);
                                        DERACIUM_BALL_VFX_PLAYING_ID.put(playerId, newBallId);
                                        // This false is overwritten by true a few lines later, so
                                        // later ticks only ever see true.
                                        DERACIUM_BALL_VFX_ANIMATION_PLAYED.put(playerId, false);
                                        long ballInstanceId = playerId.hashCode() * 1000000L + newBallId;
                                        VirtualBetaCapsule.playAnimationWithId(mc.player, "deracium_ball", ballInstanceId);
                                        // 标记为已播放，防止重复触发
                                        DERACIUM_BALL_VFX_ANIMATION_PLAYED.put(playerId, true);
                                    }
                                }
                            }
                        }
                    } catch (Throwable ignored) {
                    }
                }

                // Releasing during windup cancels to IDLE, not COOLDOWN, so no cooldown is set.
                // The animation and start sound stop, a gliding player returns to the flying pose,
                // and the server receives an inactive state.
                if (!keyDown) {
                    try {
                        // The animation stops with a fade of 2.
                        UltramanAnimationHelper.stopAnimation(mc.player, 2);
                    } catch (Throwable ignored) {
                    }
                    
                    try {
                        SoundEvent startSound = getBeamStartSound(mc.player);
                        if (startSound != null) {
                            // Stops the start sound by its location in the PLAYERS category.
                            mc.getSoundManager().stop(startSound.getLocation(), SoundSource.PLAYERS);
                        }
                    } catch (Throwable ignored) {
                    }
                    
                    try {
                        if (mc.player.isFallFlying()) {
                            // A gliding player is put back into the flying pose instead of being
                            // left without an animation.
                            UltramanAnimationHelper.playNamedWithFade(mc.player, "player_animations/pose_animation", "flying.on", 2);
                        }
                    } catch (Throwable ignored) {
                    }
                    
                    // 中断时也停止 Zeperion VFX
                    ZEPERION_VFX_PLAYING_ID.remove(playerId);
                    // 中断时也停止 Deracium VFX
                    DERACIUM_VFX_PLAYING_ID.remove(playerId);
                    // 中断时也停止 Photon Edge VFX
                    PHOTON_EDGE_VFX_PLAYING_ID.remove(playerId);
                    // 中断时也停止 Photon Crusher VFX
                    PHOTON_CRUSHER_VFX_PLAYING_ID.remove(playerId);
                    // 中断时也停止 Deracium Ball VFX
                    DERACIUM_BALL_VFX_PLAYING_ID.remove(playerId);
                    DERACIUM_BALL_VFX_ANIMATION_PLAYED.remove(playerId);
                    // 中断时也清除 Strium VFX 音效标记
                    STRIUM_VFX_SOUND_PLAYED.remove(playerId);
                    
                    LOCAL_BEAM_PHASES.put(playerId, BeamPhase.IDLE);
                    LOCAL_PHASE_TICKS.put(playerId, 0);
                    // The windup duration is dropped, so the next activation measures its own.
                    LOCAL_WINDUP_DURATION.remove(playerId);
                    // Stops every listed beam sound in the PLAYERS category, whoever plays it.
                    forceStopAllSpaciumSounds();
                    try {
                        // Both flags false tell the server the beam is neither active nor
                        // shooting.
                        PacketDistributor.sendToServer(new BeamStateMessage(false, false, mc.player.isFallFlying()));
                    } catch (Throwable ignored) {
                    }
                    break;
                }

                // Windup complete: ACTIVE begins with a zero counter and extending set to true.
                // The windup counters are kept, so the next activation gets fresh ids, while the
                // played markers are cleared.
                if (phaseTicks >= windupDuration) {
                    LOCAL_BEAM_PHASES.put(playerId, BeamPhase.ACTIVE);
                    LOCAL_PHASE_TICKS.put(playerId, 0);
                    // Extending makes calculateBeamPoints grow the beam from the origin.
                    LOCAL_BEAM_EXTENDING.put(playerId, true);
                    
                    // 清除 Zeperion VFX 播放标记（进入激光发射阶段）
                    // 但保持 ZEPERION_VFX_WINDUP_ID，下次发射时会生成新的 ID
                    ZEPERION_VFX_PLAYING_ID.remove(playerId);
                    // 清除 Deracium VFX 播放标记
                    DERACIUM_VFX_PLAYING_ID.remove(playerId);
                    // 清除 Photon Edge VFX 播放标记
                    PHOTON_EDGE_VFX_PLAYING_ID.remove(playerId);
                    // 清除 Photon Crusher VFX 播放标记
                    PHOTON_CRUSHER_VFX_PLAYING_ID.remove(playerId);
                    // 清除 Deracium Ball VFX 播放标记
                    // 注意：不清除 DERACIUM_BALL_VFX_ACTIVE_ID，保持递增实现一次性触发
                    DERACIUM_BALL_VFX_PLAYING_ID.remove(playerId);
                    // 清除 Deracium Ball VFX 动画播放标记
                    DERACIUM_BALL_VFX_ANIMATION_PLAYED.remove(playerId);
                    // 清除 Strium VFX 音效播放标记
                    STRIUM_VFX_SOUND_PLAYED.remove(playerId);
                    
                    try {
                        // Starts the looping "on" animation with a fade of 2, unless the loop flag
                        // is already set.
                        if (!LOCAL_PLAYING_LOOP_ANIM.getOrDefault(playerId, false)) {
                            String baseAnimName = getBeamAnimationName("on");
                            // Gliding players get the "flying." prefix on the same base name.
                            String animationName = mc.player.isFallFlying() ? "flying." + baseAnimName : baseAnimName;
                            String animationFile = getBeamAnimationFile(mc.player);
                            UltramanAnimationHelper.playNamedWithFade(mc.player, animationFile, animationName, 2);
                            LOCAL_PLAYING_LOOP_ANIM.put(playerId, true);
                        }
                    } catch (Throwable ignored) {
                    }
                    
                    try {
                        // Server message for the ACTIVE phase with the shooting flag false; it
                        // becomes true at the shoot tick below.
                        PacketDistributor.sendToServer(new BeamStateMessage(true, false, mc.player.isFallFlying()));
                    } catch (Throwable ignored) {
                    }
                }
                break;

            case ACTIVE:
                // Counts ACTIVE ticks; the shoot delay and the Deracium cap are measured against
                // it.
                phaseTicks++;
                LOCAL_PHASE_TICKS.put(playerId, phaseTicks);
                
                // 初代 ability 6 光束后坐力：前2 tick 施加强反推，之后每 tick 施加小幅反推
                try {
                    UltramanEnergyData recoilData = UltramanEnergyData.getData(mc.player);
                    String recoilUltramanType = recoilData.getUltramanType();
                    int recoilSelectedAbility = UltramanAbilityManager.getSelection().getSelectedIndex();
                    
                    // First-type ability 6 pushes the player against the look vector: a strong
                    // push on ticks 1 and 2, then a small push on each later tick. Looking along
                    // +x, velocity x changes by -0.8 on each of the first two ticks, then by
                    // -0.02.
                    if (recoilUltramanType != null && recoilUltramanType.contains("first") && recoilSelectedAbility == 6) {
                        Vec3 lookVec = mc.player.getLookAngle();
                        // 前2 tick 施加强烈的瞬时反向推力（0.8倍）
                        if (phaseTicks <= 2) {
                            mc.player.setDeltaMovement(mc.player.getDeltaMovement().add(lookVec.reverse().scale(0.8d)));
                        } else {
                            // 后续每tick施加持续的小幅反向推力（0.02倍）
                            mc.player.setDeltaMovement(mc.player.getDeltaMovement().add(lookVec.reverse().scale(0.02d)));
                        }
                    }
                } catch (Throwable ignored) {}

                boolean isDeraciumBeam = false;
                try {
                    UltramanEnergyData deraciumData = UltramanEnergyData.getData(mc.player);
                    String deraciumUltramanType = deraciumData.getUltramanType();
                    int deraciumSelectedAbility = UltramanAbilityManager.getSelection().getSelectedIndex();
                    // A Deracium beam here is a type containing "tiga" or "trigger" plus "strong",
                    // on ability 0.
                    isDeraciumBeam = deraciumUltramanType != null &&
                            (deraciumUltramanType.contains("tiga") || deraciumUltramanType.contains("trigger")) &&
                            deraciumUltramanType.contains("strong") &&
                            deraciumSelectedAbility == 0;
                } catch (Throwable ignored) {
                }
                
                // After 60 ACTIVE ticks the Deracium beam is ended as if released: COOLDOWN,
                // retracting, cooldown set, animation and sounds stopped, and an inactive message
                // sent.
                if (isDeraciumBeam && phaseTicks >= DERACIUM_MAX_ACTIVE_DURATION) {
                    LOCAL_BEAM_PHASES.put(playerId, BeamPhase.COOLDOWN);
                    LOCAL_PHASE_TICKS.put(playerId, 0);
                    // Retracting from here on, so the far end stays fixed while the length falls.
                    LOCAL_BEAM_EXTENDING.put(playerId, false);
                    
                    setBeamCooldown(mc.player, selectedAbility);
                    
                    try {
                        // The animation stops with a fade of 5; a gliding player returns to the
                        // flying pose.
                        UltramanAnimationHelper.stopAnimation(mc.player, 5);
                        if (mc.player.isFallFlying()) {
                            UltramanAnimationHelper.playNamedWithFade(mc.player, "player_animations/pose_animation", "flying.on", 5);
                        }
                    } catch (Throwable ignored) {
                    }
                    
                    LOCAL_PLAYING_LOOP_ANIM.remove(playerId);
                    stopLocalSpaciumSound(mc.player);
                    forceStopAllSpaciumSounds();
                    
                    try {
                        PacketDistributor.sendToServer(new BeamStateMessage(false, false, mc.player.isFallFlying()));
                    } catch (Throwable ignored) {
                    }
                    break;
                }

                // Before the delay the length stays at 0. With delay 8 and speed 0.25, ticks 1 to
                // 7 give 0, tick 8 gives 0.25, and tick 11 reaches 1.0.
                int shootDelay = getCurrentBeamShootDelay();
                if (phaseTicks < shootDelay) {
                    currentValue = 0.0f;
                } else if (keyDown && currentValue < 1.0f) {
                    if (phaseTicks == shootDelay) {
                        // The loop sound starts and the server gets the shooting flag only on the
                        // exact delay tick, so both happen once per activation.
                        playLocalSpaciumSound(mc.player);
                        try {
                            PacketDistributor.sendToServer(new BeamStateMessage(true, true, mc.player.isFallFlying()));
                        } catch (Throwable ignored) {
                        }
                    }
                    // Growth stops at 1.0.
                    currentValue = Math.min(currentValue + speed, 1.0f);
                }

                // Release moves to COOLDOWN with extending false, so the beam retracts from its
                // origin end while COOLDOWN lowers the length.
                if (!keyDown) {
                    LOCAL_BEAM_PHASES.put(playerId, BeamPhase.COOLDOWN);
                    LOCAL_PHASE_TICKS.put(playerId, 0);
                    LOCAL_BEAM_EXTENDING.put(playerId, false);
                    
                    // The cooldown is tied to the ability selected at the moment of release.
                    setBeamCooldown(mc.player, selectedAbility);
                    
                    try {
                        UltramanAnimationHelper.stopAnimation(mc.player, 5);
                        if (mc.player.isFallFlying()) {
                            UltramanAnimationHelper.playNamedWithFade(mc.player, "player_animations/pose_animation", "flying.on", 5);
                        }
                    } catch (Throwable ignored) {
                    }
                    // Clearing the loop flag lets the next activation start its loop animation
                    // again.
                    LOCAL_PLAYING_LOOP_ANIM.remove(playerId);
                    stopLocalSpaciumSound(mc.player);
                    forceStopAllSpaciumSounds();
                    
                    try {
                        PacketDistributor.sendToServer(new BeamStateMessage(false, false, mc.player.isFallFlying()));
                    } catch (Throwable ignored) {
                    }
                    break;
                }

                // Replays the loop animation with no fade whenever no animation is running while
                // the key is held.
                if (keyDown && !UltramanAnimationHelper.isPlayingAnimation(mc.player)) {
                    try {
                        String baseAnimName = getBeamAnimationName("on");
                        String animationName = mc.player.isFallFlying() ? "flying." + baseAnimName : baseAnimName;
                        String animationFile = getBeamAnimationFile(mc.player);
                        UltramanAnimationHelper.playNamedWithFade(mc.player, animationFile, animationName, 0);
                        LOCAL_PLAYING_LOOP_ANIM.put(playerId, true);
                    } catch (Throwable ignored) {
                    }
                }
                break;

                case COOLDOWN:
                    // Counts COOLDOWN ticks; isBeamOnCooldown and getBeamCooldownTicks measure the
                    // 40-tick cooldown from this counter.
                    phaseTicks++;
                    LOCAL_PHASE_TICKS.put(playerId, phaseTicks);

                    boolean isDeraciumCooldown = false;
                    try {
                        UltramanEnergyData cooldownData = UltramanEnergyData.getData(mc.player);
                        String cooldownUltramanType = cooldownData.getUltramanType();
                        int cooldownSelectedAbility = UltramanAbilityManager.getSelection().getSelectedIndex();
                        isDeraciumCooldown = cooldownUltramanType != null &&
                                cooldownUltramanType.contains("tiga") &&
                                cooldownUltramanType.contains("strong") &&
                                cooldownSelectedAbility == 0;
                    } catch (Throwable ignored) {
                    }

                    // The block applies only while the selection's skill id equals the stored one
                    // and fewer than 40 ticks have passed; the length still shrinks during that
                    // time. Selecting a different beam ability skips the block.
                    String cooldownSkillId = getBeamSkillId(mc.player, selectedAbility);
                    String currentCooldownSkill = BEAM_COOLDOWN_SKILLS.get(playerId);
                    
                    boolean isOnCooldown = cooldownSkillId != null && 
                            cooldownSkillId.equals(currentCooldownSkill) && 
                            phaseTicks < BEAM_COOLDOWN_DURATION;
                    
                    if (isOnCooldown) {
                        if (currentValue > 0.0f) {
                            // Retraction continues during the cooldown, clamped at 0.
                            currentValue = Math.max(currentValue - speed, 0.0f);
                        }
                        break;
                    } else {
                        // With input present and no block, a new windup starts straight from
                        // COOLDOWN. The stored skill is cleared if it is this one, the windup
                        // counters rise, and the windup length is measured again. The WINDUP
                        // branch then holds the length factor at 0.
                        if (keyDown) {
                            if (currentCooldownSkill != null && currentCooldownSkill.equals(cooldownSkillId)) {
                                BEAM_COOLDOWN_SKILLS.remove(playerId);
                            }
                            
                            AgulBladeVfxState.forceCloseBlade(mc.player);
                            
                            LOCAL_BEAM_PHASES.put(playerId, BeamPhase.WINDUP);
                            LOCAL_PHASE_TICKS.put(playerId, 0);
                            LOCAL_BEAM_EXTENDING.put(playerId, true);
                            // merge with Integer::sum adds 1, or stores 1 when absent, the same
                            // result as getOrDefault plus put in the IDLE branch.
                            ZEPERION_VFX_WINDUP_ID.merge(playerId, 1, Integer::sum);
                            ZEPERION_POWER_VFX_WINDUP_ID.merge(playerId, 1, Integer::sum);
                            DERACIUM_VFX_WINDUP_ID.merge(playerId, 1, Integer::sum);
                            PHOTON_EDGE_VFX_WINDUP_ID.merge(playerId, 1, Integer::sum);
                            PHOTON_CRUSHER_VFX_WINDUP_ID.merge(playerId, 1, Integer::sum);
                            
                            String startAnimName = getBeamAnimationName("start");
                            String animationFile = getBeamAnimationFile(mc.player);
                            int animDuration = UltramanAnimationHelper.getAnimationDuration(mc.player, animationFile, startAnimName);
                            if (animDuration <= 0) {
                                animDuration = DEFAULT_WINDUP_DURATION;
                            }
                            LOCAL_WINDUP_DURATION.put(playerId, animDuration);
                            
                            try {
                                ResourceLocation animRes = ResourceLocation.fromNamespaceAndPath("ultraman_mod", startAnimName);
                                UltramanAnimationHelper.playAnimation(mc.player, animRes, true);
                            } catch (Throwable ignored) {
                            }
                            
                            // Clears the loop flag so entering ACTIVE starts the loop animation
                            // again.
                            LOCAL_PLAYING_LOOP_ANIM.remove(playerId);
                            
                            try {
                                PacketDistributor.sendToServer(new BeamWindupMessage());
                            } catch (Throwable ignored) {
                            }
                            break;
                        }

                        // 光束收回完毕后回到 IDLE
                        if (currentValue > 0.0f) {
                            currentValue = Math.max(currentValue - speed, 0.0f);
                            if (currentValue <= 0.0f) {
                                LOCAL_BEAM_PHASES.put(playerId, BeamPhase.IDLE);
                                LOCAL_PLAYING_LOOP_ANIM.remove(playerId);
                                LOCAL_WINDUP_DURATION.remove(playerId);
                                BEAM_COOLDOWN_SKILLS.remove(playerId);
                                forceStopAllSpaciumSounds();
                            }
                            break;
                        }
                        // The length was already 0, so only the cooldown entry is removed and the
                        // phase stays COOLDOWN; the next key press takes the branch above.
                        BEAM_COOLDOWN_SKILLS.remove(playerId);
                    }
                break;
        }

        // Stores this tick's length; an IDLE tick without a start stores the unchanged value.
        LOCAL_BEAM_VALUES.put(playerId, currentValue);

        // Remote players advance with the same speed as the local beam.
        updateRemotePlayerBeamStates(mc, speed);
    }

    /**
     * Advances remote players' phases by one tick. It skips the local player's UUID and drops
     * entries for players who are missing, dead or removed. Only WINDUP and ACTIVE entries change
     * here.
     */
    private static void updateRemotePlayerBeamStates(Minecraft mc, float speed) {
        if (mc.level == null || mc.player == null) return;

        // Iterates over a copy, so entries can be removed from BEAM_PHASES inside the loop.
        for (Map.Entry<UUID, BeamPhase> entry : new HashMap<>(BEAM_PHASES).entrySet()) {
            UUID id = entry.getKey();
            BeamPhase phase = entry.getValue();

            if (id.equals(mc.player.getUUID())) continue;

            Player player = mc.level.getPlayerByUUID(id);
            // A player not found in the level loses its phase, length, tick, extending and windup
            // entries here; VFX counters stay until cleanup.
            if (player == null || !player.isAlive() || player.isRemoved()) {
                BEAM_PHASES.remove(id);
                BEAM_VALUES.remove(id);
                PREV_BEAM_VALUES.remove(id);
                PHASE_TICKS.remove(id);
                BEAM_EXTENDING.remove(id);
                WINDUP_DURATION.remove(id);
                continue;
            }

            if (phase == BeamPhase.WINDUP) {
                // Remote WINDUP repeats the local effect schedule, using the ability index synced
                // for that entity id.
                int ticks = PHASE_TICKS.getOrDefault(id, 0);
                ticks++;
                PHASE_TICKS.put(id, ticks);

                // 远程玩家 Tiga 方面激光动画控制（泽贝利昂/德拉希姆VFX）
                try {
                    UltramanEnergyData data = UltramanEnergyData.getData(player);
                    String ultramanType = data.getUltramanType();
                    int selectedAbility = AbilitySelectionSyncMessage.getRemotePlayerAbility(player.getId());
                    if (ultramanType != null && (ultramanType.contains("tiga") || ultramanType.contains("trigger"))) {
                        // 泽贝利昂光束动画控制（ability 0）
                        // Deracium VFX（变身形态专用）：第25 tick播放，约0.6秒，播放1次
                        // Zeperion VFX（普通形态/多重形态）：第25 tick播放，约0.6秒，播放1次
                        // 泽贝利昂强型瀑布光束 VFX（ability 1，Tiga Strong专用）：第15 tick播放，约2秒，播放1次
                        // 使用独立的 windup ID 标记，确保每次发射都创建新的 VFX 动画实例
                        if (selectedAbility == 0 && ticks == 25) {
                            if (ultramanType.contains("strong")) {
                                // Deracium VFX（变身形态专用）
                                int currentWindupId = DERACIUM_VFX_WINDUP_ID.getOrDefault(id, 0);
                                int playingWindupId = DERACIUM_VFX_PLAYING_ID.getOrDefault(id, -1);
                                if (playingWindupId != currentWindupId) {
                                    // Same instance id scheme as the local path, built from the
                                    // remote UUID's hashCode.
                                    long vfxInstanceId = id.hashCode() * 1000000L + currentWindupId;
                                    VirtualBetaCapsule.playAnimationWithId(player, "deracium_vfx", vfxInstanceId);
                                    DERACIUM_VFX_PLAYING_ID.put(id, currentWindupId);
                                }
                            } else {
                                // Zeperion VFX（普通形态/多重形态）
                                int currentWindupId = ZEPERION_VFX_WINDUP_ID.getOrDefault(id, 0);
                                int playingWindupId = ZEPERION_VFX_PLAYING_ID.getOrDefault(id, -1);
                                if (playingWindupId != currentWindupId) {
                                    long vfxInstanceId = id.hashCode() * 1000000L + currentWindupId;
                                    VirtualBetaCapsule.playAnimationWithId(player, "zeperion_vfx", vfxInstanceId);
                                    ZEPERION_VFX_PLAYING_ID.put(id, currentWindupId);
                                }
                            }
                        } else if (selectedAbility == 1 && ultramanType.contains("strong")) {
                            // 泽贝利昂强型瀑布光束 VFX（ability 1，Tiga Strong专用）
                            // 第15 tick播放，约2秒（40 tick），播放1次
                            if (ticks == ZEPERION_POWER_VFX_START_TICK) {
                                int currentWindupId = ZEPERION_POWER_VFX_WINDUP_ID.getOrDefault(id, 0);
                                int playingWindupId = ZEPERION_POWER_VFX_PLAYING_ID.getOrDefault(id, -1);
                                if (playingWindupId != currentWindupId) {
                                    long vfxInstanceId = id.hashCode() * 1000000L + currentWindupId;
                                    VirtualBetaCapsule.playAnimationWithId(player, "zeperion_power_vfx", vfxInstanceId);
                                    ZEPERION_POWER_VFX_PLAYING_ID.put(id, currentWindupId);
                                }
                            }
                        }
                    }

                    // Photon Edge VFX 触发控制（远程玩家）
                    if (ultramanType != null && ultramanType.contains("gaia") && selectedAbility == 0) {
                        // Photon Edge trigger for a remote Gaia player on ability 0 from tick 30,
                        // once per windup id.
                        if (ticks >= PHOTON_EDGE_VFX_START_TICK) {
                            int currentWindupId = PHOTON_EDGE_VFX_WINDUP_ID.getOrDefault(id, 0);
                            int playingWindupId = PHOTON_EDGE_VFX_PLAYING_ID.getOrDefault(id, -1);
                            if (playingWindupId != currentWindupId) {
                                PHOTON_EDGE_VFX_NEEDS_TRIGGER.put(id, true);
                                PHOTON_EDGE_VFX_PLAYING_ID.put(id, currentWindupId);
                            }
                        }
                    }

                    // Photon Crusher trigger for remote Agul on ability 1 or Gaia on ability 4
                    // from tick 20, once per windup id.
                    if (ultramanType != null && ((ultramanType.contains("agul") && selectedAbility == 1) || (ultramanType.contains("gaia") && selectedAbility == 4)) && ticks >= PHOTON_CRUSHER_VFX_START_TICK) {
                        int currentWindupId = PHOTON_CRUSHER_VFX_WINDUP_ID.getOrDefault(id, 0);
                        int playingWindupId = PHOTON_CRUSHER_VFX_PLAYING_ID.getOrDefault(id, -1);
                        if (playingWindupId != currentWindupId) {
                            PHOTON_CRUSHER_VFX_NEEDS_TRIGGER.put(id, true);
                            PHOTON_CRUSHER_VFX_PLAYING_ID.put(id, currentWindupId);
                        }
                    }

                    // mebius ability 1 光束 VFX 触发（远程玩家）
                    if (ultramanType != null && ultramanType.contains("mebius") && selectedAbility == 1) {
                        if (ticks == 10) {
                            BetaCapsuleAnimationManager.triggerMebiusBeamVfx(player);
                        }
                        if (ticks == 45) {
                            BetaCapsuleAnimationManager.triggerMebiusBeamVfx1(player);
                        }
                    }
                } catch (Throwable ignored) {
                }

                // 清除 Zeperion VFX 播放标记（第25 tick播放，第38 tick后清除）
                int vfxEndTick = ZEPERION_VFX_START_TICK + ZEPERION_VFX_DURATION_TICK;
                // The remote path clears played markers at the same end ticks as the local one. It
                // also clears the Photon Edge marker after tick 61 and the Photon Crusher marker
                // after tick 100.
                if (ticks > vfxEndTick) {
                    int currentWindupId = ZEPERION_VFX_WINDUP_ID.getOrDefault(id, 0);
                    int playingWindupId = ZEPERION_VFX_PLAYING_ID.getOrDefault(id, -1);
                    if (playingWindupId == currentWindupId) {
                        // 清除播放标记，下次蓄力时会重新播放新的 VFX 实例
                        ZEPERION_VFX_PLAYING_ID.remove(id);
                    }
                }
                
                // 清除 Zeperion Power VFX 播放标记（Tiga Strong专用，第15 tick播放，约2秒后清除）
                int zeperionPowerVfxEndTick = ZEPERION_POWER_VFX_START_TICK + ZEPERION_POWER_VFX_DURATION_TICK;
                if (ticks > zeperionPowerVfxEndTick) {
                    int currentWindupId = ZEPERION_POWER_VFX_WINDUP_ID.getOrDefault(id, 0);
                    int playingWindupId = ZEPERION_POWER_VFX_PLAYING_ID.getOrDefault(id, -1);
                    if (playingWindupId == currentWindupId) {
                        // 清除播放标记，下次蓄力时会重新播放新的 VFX 实例
                        ZEPERION_POWER_VFX_PLAYING_ID.remove(id);
                    }
                }
                
                // 清除 Deracium VFX 播放标记（第25 tick播放，第38 tick后清除）
                vfxEndTick = DERACIUM_VFX_START_TICK + DERACIUM_VFX_DURATION_TICK;
                if (ticks > vfxEndTick) {
                    int currentDeraciumWindupId = DERACIUM_VFX_WINDUP_ID.getOrDefault(id, 0);
                    int playingDeraciumWindupId = DERACIUM_VFX_PLAYING_ID.getOrDefault(id, -1);
                    if (playingDeraciumWindupId == currentDeraciumWindupId) {
                        // 清除播放标记，下次蓄力时会重新播放新的 VFX 实例
                        DERACIUM_VFX_PLAYING_ID.remove(id);
                    }
                }

                // 清除 Photon Edge VFX 播放标记（第30 tick触发，第61 tick后清除）
                int photonEdgeVfxEndTick = PHOTON_EDGE_VFX_START_TICK + PHOTON_EDGE_VFX_DURATION_TICK;
                // Tick 61 is 30 plus 31.
                if (ticks > photonEdgeVfxEndTick) {
                    int currentPhotonWindupId = PHOTON_EDGE_VFX_WINDUP_ID.getOrDefault(id, 0);
                    int playingPhotonWindupId = PHOTON_EDGE_VFX_PLAYING_ID.getOrDefault(id, -1);
                    if (playingPhotonWindupId == currentPhotonWindupId) {
                        // 清除播放标记，下次蓄力时会重新播放新的 VFX 实例
                        PHOTON_EDGE_VFX_PLAYING_ID.remove(id);
                    }
                }

                // 清除 Photon Crusher VFX 播放标记（第20 tick触发，第100 tick后清除）
                final int photonCrusherVfxEndTick = PHOTON_CRUSHER_VFX_START_TICK + PHOTON_CRUSHER_VFX_DURATION_TICK;
                // Tick 100 is 20 plus 80.
                if (ticks > photonCrusherVfxEndTick) {
                    int currentCrusherWindupId = PHOTON_CRUSHER_VFX_WINDUP_ID.getOrDefault(id, 0);
                    int playingCrusherWindupId = PHOTON_CRUSHER_VFX_PLAYING_ID.getOrDefault(id, -1);
                    if (playingCrusherWindupId == currentCrusherWindupId) {
                        // 标记为已停止
                        PHOTON_CRUSHER_VFX_PLAYING_ID.remove(id);
                    }
                }

                // The literal 5 equals DEFAULT_WINDUP_DURATION.
                int windupDuration = WINDUP_DURATION.getOrDefault(id, 5);
                
                // Deracium Ball VFX（第35 tick起播放，每次蓄力只触发一次）
                if (ticks >= DERACIUM_BALL_START_TICK) {
                    try {
                        UltramanEnergyData data = UltramanEnergyData.getData(player);
                        String ultramanType = data.getUltramanType();
                        int selectedAbility = AbilitySelectionSyncMessage.getRemotePlayerAbility(player.getId());
                        if (ultramanType != null && (ultramanType.contains("tiga") || ultramanType.contains("trigger"))) {
                            if (ultramanType.contains("strong")) {
                                if (selectedAbility == 0) {
                                    // 检查 Deracium Ball VFX 是否已经播放过（只触发一次）
                                    Boolean alreadyPlayed = DERACIUM_BALL_VFX_ANIMATION_PLAYED.get(id);
                                    if (alreadyPlayed == null || !alreadyPlayed) {
                                        int newBallId = DERACIUM_BALL_VFX_ACTIVE_ID.getOrDefault(id, 0) + 1;
                                        DERACIUM_BALL_VFX_ACTIVE_ID.put(id, newBallId);
                                        DERACIUM_BALL_VFX_PLAYING_ID.put(id, newBallId);
                                        DERACIUM_BALL_VFX_ANIMATION_PLAYED.put(id, false);
                                        // Same id scheme as the local ball, built from the remote
                                        // UUID and the raised counter.
                                        long ballInstanceId = id.hashCode() * 1000000L + newBallId;
                                        VirtualBetaCapsule.playAnimationWithId(player, "deracium_ball", ballInstanceId);
                                        // 标记为已播放，防止重复触发
                                        DERACIUM_BALL_VFX_ANIMATION_PLAYED.put(id, true);
                                    }
                                }
                            }
                        }
                    } catch (Throwable ignored) {
                    }
                }

                // The remote beam becomes ACTIVE only when the windup has run its length and the
                // server's active message is pending; whichever comes last decides the tick.
                if (ticks >= windupDuration && PENDING_ACTIVE.containsKey(id)) {
                    // 激光发射时，清除 VFX 播放标记
                    // 但保持 windup ID，下次发射时会生成新的 ID（自增）
                    ZEPERION_VFX_PLAYING_ID.remove(id);
                    DERACIUM_VFX_PLAYING_ID.remove(id);
                    // 清除 Deracium Ball VFX 播放标记
                    // 注意：不清除 DERACIUM_BALL_VFX_ACTIVE_ID，保持递增实现一次性触发
                    DERACIUM_BALL_VFX_PLAYING_ID.remove(id);
                    // 清除 Deracium Ball VFX 动画播放标记
                    DERACIUM_BALL_VFX_ANIMATION_PLAYED.remove(id);
                    
                    // The flying flag stored with the message, not the current glide state,
                    // chooses the animation.
                    boolean pendingFlying = PENDING_ACTIVE_FLYING.getOrDefault(id, false);
                    PENDING_ACTIVE.remove(id);
                    PENDING_ACTIVE_FLYING.remove(id);
                    
                    BEAM_PHASES.put(id, BeamPhase.ACTIVE);
                    PHASE_TICKS.put(id, 0);
                    BEAM_EXTENDING.put(id, true);

                    // Animation and sound need a client player; for other Player instances only
                    // the state maps change.
                    if (player instanceof AbstractClientPlayer clientPlayer) {
                        // Recorded so applyRemoteState can detect a later change of flying state
                        // during ACTIVE.
                        REMOTE_WAS_FLYING.put(id, pendingFlying);

                        try {
                            // Remote players use the synced ability index, so this name can differ
                            // from the local selection's.
                            String baseAnimName = getRemotePlayerBeamAnimationName(player);
                            String animationName = pendingFlying ? "flying." + baseAnimName : baseAnimName;
                            String animationFile = getBeamAnimationFile(clientPlayer);
                            UltramanAnimationHelper.playNamedWithFade(clientPlayer, animationFile, animationName, 0);
                            PLAYING_LOOP_ANIM.put(id, true);

                            // A one-shot beam sound chosen from the base animation name.
                            playRemoteBeamSound(clientPlayer, baseAnimName);
                        } catch (Throwable ignored) {
                        }
                    }
                }
            } else if (phase == BeamPhase.ACTIVE) {
                // Counts remote ACTIVE ticks for the shoot delay and the Deracium cap.
                int ticks = PHASE_TICKS.getOrDefault(id, 0);
                ticks++;
                PHASE_TICKS.put(id, ticks);

                boolean isRemoteDeraciumBeam = false;
                try {
                    UltramanEnergyData data = UltramanEnergyData.getData(player);
                    String ultramanType = data.getUltramanType();
                    int selectedAbility = AbilitySelectionSyncMessage.getRemotePlayerAbility(player.getId());
                    // The remote Deracium check requires "tiga" and "strong". At 60 ticks the beam
                    // drops straight to length 0 and COOLDOWN, with no retraction.
                    isRemoteDeraciumBeam = ultramanType != null &&
                            ultramanType.contains("tiga") &&
                            ultramanType.contains("strong") &&
                            selectedAbility == 0;
                } catch (Throwable ignored) {
                }
                
                if (isRemoteDeraciumBeam && ticks >= DERACIUM_MAX_ACTIVE_DURATION) {
                    BEAM_PHASES.put(id, BeamPhase.COOLDOWN);
                    PHASE_TICKS.put(id, 0);
                    BEAM_EXTENDING.put(id, false);
                    PLAYING_LOOP_ANIM.remove(id);
                    
                    // Zeroing both the current and previous length makes the interpolated length 0
                    // at every partial tick.
                    BEAM_VALUES.put(id, 0.0f);
                    PREV_BEAM_VALUES.put(id, 0.0f);
                    
                    try {
                        // Removes the sounds RemoteSoundManager tracks for this entity id.
                        RemoteSoundManager.clearPlayerSounds(player.getId());
                    } catch (Throwable ignored) {
                    }
                    
                    if (player instanceof AbstractClientPlayer clientPlayer) {
                        try {
                            UltramanAnimationHelper.stopAnimation(clientPlayer, 5);
                            if (clientPlayer.isFallFlying()) {
                                UltramanAnimationHelper.playNamedWithFade(clientPlayer, "player_animations/pose_animation", "flying.on", 5);
                            }
                        } catch (Throwable ignored) {
                        }
                    }
                    continue;
                }

                if (player instanceof AbstractClientPlayer clientPlayer) {
                    // Restarts a stopped loop animation on any tick where none is playing, logging
                    // each restart.
                    if (!UltramanAnimationHelper.isPlayingAnimation(clientPlayer)) {
                        try {
                            String baseAnimName = getRemotePlayerBeamAnimationName(player);
                            String animationName = clientPlayer.isFallFlying() ? "flying." + baseAnimName : baseAnimName;
                            String animationFile = getBeamAnimationFile(clientPlayer);
                            UltramanAnimationHelper.playNamedWithFade(clientPlayer, animationFile, animationName, 0);
                            PLAYING_LOOP_ANIM.put(id, true);
                            UltramanMod.LOGGER.info("[updateRemotePlayerBeamStates] Animation stopped, restarting {} for player {}",
                                    animationName, player.getName().getString());
                        } catch (Throwable ignored) {
                        }
                    }
                }

                float currentValue = BEAM_VALUES.getOrDefault(id, 0.0f);
                // Snapshot taken before growth, as on the local path.
                PREV_BEAM_VALUES.put(id, currentValue);

                // Remote growth has no key check. After the shoot delay the length rises by speed
                // until the Deracium cap or an inactive state resets it.
                int remoteShootDelay = getRemotePlayerBeamShootDelay(player);
                if (ticks < remoteShootDelay) {
                    BEAM_VALUES.put(id, 0.0f);
                } else if (currentValue < 1.0f) {
                    // Clamped at 1.0, as locally.
                    float newValue = Math.min(currentValue + speed, 1.0f);
                    BEAM_VALUES.put(id, newValue);
                }
            }
        }
    }

    /**
     * Interpolates the length factor between last tick and this tick, using the local maps for the
     * local player and the remote maps otherwise. For example, prev 0.25, current 0.5 and
     * partialTick 0.4 give 0.35. A missing previous value defaults to the current one.
     */
    public static float getLengthMultiplier(Player player, float partialTick) {
        UUID id = player.getUUID();
        Minecraft mc = Minecraft.getInstance();
        // The local player is identified by UUID equality with Minecraft's current player.
        if (mc.player != null && player.getUUID().equals(mc.player.getUUID())) {
            float current = LOCAL_BEAM_VALUES.getOrDefault(id, 0.0f);
            float prev = LOCAL_PREV_BEAM_VALUES.getOrDefault(id, current);
            return Mth.lerp(partialTick, prev, current);
        }
        float current = BEAM_VALUES.getOrDefault(id, 0.0f);
        float prev = PREV_BEAM_VALUES.getOrDefault(id, current);
        return Mth.lerp(partialTick, prev, current);
    }

    /**
     * Reads only the remote maps; true while ACTIVE at full length.
     */
    public static boolean isFullyActive(Player player) {
        UUID id = player.getUUID();
        BeamPhase phase = BEAM_PHASES.getOrDefault(id, BeamPhase.IDLE);
        return phase == BeamPhase.ACTIVE && BEAM_VALUES.getOrDefault(id, 0.0f) >= 1.0f;
    }

    /**
     * Remote maps only: true for any non-IDLE phase with a positive length, including a retracting
     * COOLDOWN.
     */
    public static boolean isActive(Player player) {
        UUID id = player.getUUID();
        BeamPhase phase = BEAM_PHASES.getOrDefault(id, BeamPhase.IDLE);
        return phase != BeamPhase.IDLE && BEAM_VALUES.getOrDefault(id, 0.0f) > 0.0f;
    }

    /**
     * Remote maps only. WINDUP is excluded, since its length is always 0.
     */
    public static boolean isInActivePhase(Player player) {
        UUID id = player.getUUID();
        BeamPhase phase = BEAM_PHASES.getOrDefault(id, BeamPhase.IDLE);
        float val = BEAM_VALUES.getOrDefault(id, 0.0f);
        return (phase == BeamPhase.ACTIVE || phase == BeamPhase.COOLDOWN) && val > 0.0f;
    }

    /**
     * Local counterpart of isInActivePhase; it returns false for every other player.
     */
    public static boolean isLocalPlayerInActivePhase(Player player) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player != null && player.getUUID().equals(mc.player.getUUID())) {
            UUID id = player.getUUID();
            BeamPhase phase = LOCAL_BEAM_PHASES.getOrDefault(id, BeamPhase.IDLE);
            float val = LOCAL_BEAM_VALUES.getOrDefault(id, 0.0f);
            return (phase == BeamPhase.ACTIVE || phase == BeamPhase.COOLDOWN) && val > 0.0f;
        }
        return false;
    }

    /**
     * Remote maps only, so the local player's WINDUP is not seen here.
     */
    public static boolean isInWindup(Player player) {
        return BEAM_PHASES.getOrDefault(player.getUUID(), BeamPhase.IDLE) == BeamPhase.WINDUP;
    }
    
    /**
     * Remote maps only: a beam renders during ACTIVE and COOLDOWN while its length is positive.
     */
    public static boolean shouldRenderBeam(Player player) {
        if (player == null || !player.isAlive() || player.isRemoved()) return false;
        
        UUID id = player.getUUID();

        BeamPhase phase = BEAM_PHASES.getOrDefault(id, BeamPhase.IDLE);

        return (phase == BeamPhase.ACTIVE || phase == BeamPhase.COOLDOWN) && BEAM_VALUES.getOrDefault(id, 0.0f) > 0.0f;
    }

    /**
     * Turns the length factor into beam endpoints. While extending, the start stays at
     * originalStart and the end moves outward; maxDistance 64 and factor 0.5 put the end 32
     * lookDirection lengths away. While retracting, the end stays at full distance and the start
     * slides forward; factor 0.25 puts it at 48.
     */
    public static BeamPoints calculateBeamPoints(Player player, Vec3 originalStart, Vec3 lookDirection, 
                                                  double maxDistance, float partialTick) {
        UUID id = player.getUUID();
        // A missing entry counts as extending. The local player's flag is kept in
        // LOCAL_BEAM_EXTENDING, other players' in BEAM_EXTENDING.
        Minecraft mc = Minecraft.getInstance();
        boolean local = mc.player != null && id.equals(mc.player.getUUID());
        boolean extending = (local ? LOCAL_BEAM_EXTENDING : BEAM_EXTENDING).getOrDefault(id, true);
        float lengthMultiplier = getLengthMultiplier(player, partialTick);

        if (extending) {
            Vec3 start = originalStart;
            // The target end before any clipping; clipBeamEnd may shorten it.
            Vec3 targetEnd = originalStart.add(lookDirection.scale(maxDistance * lengthMultiplier));

            Vec3 actualEnd = clipBeamEnd(player, start, targetEnd);
            return new BeamPoints(start, actualEnd);
        } else {
            Vec3 fullEnd = originalStart.add(lookDirection.scale(maxDistance));
            // At factor 0 the start reaches the full end, so the visible segment has zero length.
            Vec3 start = originalStart.add(lookDirection.scale(maxDistance * (1.0f - lengthMultiplier)));

            Vec3 actualEnd = clipBeamEnd(player, start, fullEnd);
            return new BeamPoints(start, actualEnd);
        }
    }

    /**
     * Shortens a beam to its first obstruction and, as a side effect, records the beam in
     * CLIENT_ACTIVE_BEAMS on every call. The block hit gives the first candidate; an entity,
     * barrier part or projectile hit replaces it when it lies closer, comparing squared distances
     * from the start.
     */
    private static Vec3 clipBeamEnd(Player player, Vec3 start, Vec3 end) {
        if (player.level() == null) return end;

        // 充能类技能标记 isEnergyCharge，不参与激光冲突检测
        boolean isEnergyCharge = false;
        try {
            UltramanEnergyData data = UltramanEnergyData.getData(player);
            String ultramanType = data.getUltramanType();
            int selectedAbility;

            Minecraft mc = Minecraft.getInstance();
            if (mc.player != null && player.getUUID().equals(mc.player.getUUID())) {
                selectedAbility = UltramanAbilityManager.getSelection().getSelectedIndex();
            } else {
                selectedAbility = AbilitySelectionSyncMessage.getRemotePlayerAbility(player.getId());
            }

            if (ultramanType != null) {
                // Type and ability pairs flagged as energy charge. Such beams are stored with the
                // flag and skipped as clash partners by checkClientBeamClash.
                if ((ultramanType.contains("seven") && selectedAbility == 5) ||
                    (ultramanType.contains("jack") && selectedAbility == 4) ||
                    (ultramanType.contains("ace") && selectedAbility == 8) ||
                    (ultramanType.contains("first") && selectedAbility == 4) ||
                    (ultramanType.contains("taro") && selectedAbility == 4) ||
                    (ultramanType.contains("zoffy") && selectedAbility == 2) ||
                    (ultramanType.contains("leo") && selectedAbility == 3) ||
                    ((ultramanType.contains("multi") || ultramanType.contains("trigger_multi")) && selectedAbility == 4) ||
                    (ultramanType.contains("flash") && selectedAbility == 2)) {
                    isEnergyCharge = true;
                }
            }
        } catch (Throwable ignored) {
        }

        // 计算激光方向（从起点到终点）
        Vec3 direction = end.subtract(start).normalize();

        // 更新客户端激光数据（包括自己的）
        CLIENT_ACTIVE_BEAMS.put(player.getUUID(), 
                new ClientBeamData(start, end, direction, System.currentTimeMillis(), isEnergyCharge));

        // 首先检测方块碰撞
        BlockHitResult blockHit = player.level().clip(new ClipContext(
                start,
                end,
                ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE,
                player
        ));

        // With no block in the way the clip reports a miss located at end, so the beam keeps its
        // full length unless an entity is closer.
        Vec3 closestHit = blockHit.getLocation();
        double closestDist = start.distanceToSqr(closestHit);

        // 在光束包围盒内检测实体碰撞（排除自己）
        double expandFactor = 2.0;
        // The entity search box is the segment's bounding box grown by 2 blocks on each side, so
        // entities whose box lies just beside the segment are still fetched.
        AABB rayBox = new AABB(
                Math.min(start.x, end.x) - expandFactor, Math.min(start.y, end.y) - expandFactor, Math.min(start.z, end.z) - expandFactor,
                Math.max(start.x, end.x) + expandFactor, Math.max(start.y, end.y) + expandFactor, Math.max(start.z, end.z) + expandFactor
        );

        // getEntities already leaves out the player passed as its first argument; dead entities
        // are skipped below.
        for (Entity entity : player.level().getEntities(player, rayBox)) {
            // An entity can match several tests below; each test only replaces the candidate when
            // it is closer.
            if (entity == player || !entity.isAlive()) continue;

            // 剪裁射线与实体的交点，缩放后的大型实体使用扩展检测作为fallback
            Vec3 entityHit = clipRayToEntity(start, end, entity);
            if (entityHit != null) {
                double dist = start.distanceToSqr(entityHit);
                if (dist < closestDist) {
                    closestDist = dist;
                    closestHit = entityHit;
                }
            }

            // 对于 UltraBarrierEntity，检测各个部件的碰撞
            if (entity instanceof UltraBarrierEntity barrier) {
                float barrierScale = barrier.getSizeScale();
                // Each part is tested against its own bounding box, so gaps between parts do not
                // stop the beam.
                for (PartEntity<?> part : barrier.getParts()) {
                    AABB partBox = part.getBoundingBox();
                    // Parts of a barrier scaled above 1.5 grow by 0.8 times the scale; scale 3
                    // adds 2.4 blocks on each side.
                    if (barrierScale > 1.5) {
                        double expandAmount = barrierScale * 0.8;
                        partBox = partBox.inflate(expandAmount);
                    }
                    // AABB.clip returns the point where the segment enters the box, or empty when
                    // it misses.
                    Optional<Vec3> partHit = partBox.clip(start, end);
                    if (partHit.isPresent()) {
                        double dist = start.distanceToSqr(partHit.get());
                        if (dist < closestDist) {
                            closestDist = dist;
                            closestHit = partHit.get();
                        }
                    }
                }
            }

            // 对于技能投射物实体，用扩展边界盒检测碰撞
            if (entity instanceof CuttingWheelProjectile ||
                entity instanceof EyeSluggerProjectile ||
                entity instanceof UltraSparkProjectile ||
                entity instanceof ThrownJackWeaponEntity) {
                // The listed projectile types are hit through a box grown by 1.2 blocks on each
                // side.
                AABB expandedBox = entity.getBoundingBox().inflate(1.2);
                Optional<Vec3> skillHit = expandedBox.clip(start, end);
                if (skillHit.isPresent()) {
                    double dist = start.distanceToSqr(skillHit.get());
                    if (dist < closestDist) {
                        closestDist = dist;
                        closestHit = skillHit.get();
                    }
                }
            }
        }

        // The nearest of the block, entity, barrier part and projectile hits.
        return closestHit;
    }

    /**
     * 射线与实体碰撞检测
     * 使用多种策略来确保大型实体（如缩放后的实体）能正确检测到射线碰撞
     */
    private static Vec3 clipRayToEntity(Vec3 start, Vec3 end, Entity entity) {
        // 方法1：使用标准的 AABB.clip() 方法
        AABB box = entity.getBoundingBox();
        // The exact box test runs first; only a miss leads to the wider fallbacks.
        Optional<Vec3> standardClip = box.clip(start, end);
        if (standardClip.isPresent()) {
            // The entry point on the box surface.
            return standardClip.get();
        }

        // 方法2：如果标准clip失败，且实体缩放大于1.5，使用扩展边界盒
        if (entity instanceof LivingEntity living) {
            try {
                double scale = living.getAttributeValue(Attributes.SCALE);
                // The fallbacks apply only to living entities whose SCALE attribute exceeds 1.5;
                // every other entity misses at this point.
                if (scale > 1.5) {
                    double expandAmount = scale * 0.5;
                    // The box grows by half the scale; scale 4 adds 2 blocks on each side.
                    AABB expandedBox = box.inflate(expandAmount);
                    Optional<Vec3> expandedClip = expandedBox.clip(start, end);
                    if (expandedClip.isPresent()) {
                        return expandedClip.get();
                    }

                    // 方法3：射线到中心的距离检测（针对极大型实体的fallback）
                    Vec3 rayDir = end.subtract(start).normalize();
                    Vec3 entityCenter = box.getCenter();
                    Vec3 startToCenter = entityCenter.subtract(start);
                    // Projects the box center onto the ray; the point at that projection is the
                    // ray point nearest the center.
                    double projection = startToCenter.dot(rayDir);

                    // 如果中心点的投影在射线范围内
                    if (projection >= 0 && projection <= start.distanceTo(end)) {
                        Vec3 closestPoint = start.add(rayDir.scale(projection));
                        double distToCenter = closestPoint.distanceTo(entityCenter);
                        // The radius is half the larger horizontal extent, and the hit tolerance
                        // is 1.2 times it. A box 4 wide accepts a perpendicular gap of up to 2.4,
                        // and the returned point lies on the ray, not on the box.
                        double entityRadius = Math.max(box.getXsize(), box.getZsize()) / 2.0;

                        // 如果距离在实体半径范围内，认为发生了碰撞
                        if (distToCenter <= entityRadius * 1.2) {
                            return closestPoint;
                        }
                    }

                    // 如果都没有命中，返回 null
                    return null;
                }
            } catch (Throwable ignored) {
                // 某些情况下可能无法获取 SCALE 属性，视为未命中
            }
        }

        // 未命中
        return null;
    }

    /**
     * Start and clipped end of a beam, as returned by calculateBeamPoints.
     */
    public record BeamPoints(Vec3 start, Vec3 end) {}

    /**
     * 客户端检测激光冲突
     * 检测自己的激光是否与其他玩家的激光相交
     * 充能技能不参与碰撞检测
     */
    private static Vec3 checkClientBeamClash(Player myPlayer, Vec3 myStart, Vec3 myEnd) {
        // Finds where this player's beam passes another recorded beam. Entries older than 100 ms
        // are removed from the shared map first. Each remaining beam from another player that is
        // not an energy charge is tested with the closest points of the two lines. The nearest
        // qualifying pair's midpoint is returned, or null if none qualify.
        Vec3 myDir = myEnd.subtract(myStart).normalize();
        double myLength = myStart.distanceTo(myEnd);
        double myScale = 1.0;
        try {
            // If the SCALE attribute cannot be read, the scale stays 1.0.
            myScale = myPlayer.getAttributeValue(Attributes.SCALE);
        } catch (Throwable ignored) {}

        Vec3 closestClashPoint = null;
        double closestDist = Double.MAX_VALUE;

        // 清理超时的激光数据（100ms超时）
        long now = System.currentTimeMillis();
        // Pruning uses one timestamp for all entries, so the same 100 ms cut-off applies to every
        // beam.
        CLIENT_ACTIVE_BEAMS.entrySet().removeIf(beamEntry -> 
                now - beamEntry.getValue().updateTime > 100);

        // 检测与其他玩家激光的冲突
        for (var entry : CLIENT_ACTIVE_BEAMS.entrySet()) {
            UUID otherId = entry.getKey();
            ClientBeamData otherBeam = entry.getValue();

            // 跳过自己和充能技能
            if (otherId.equals(myPlayer.getUUID())) continue;
            if (otherBeam.isEnergyCharge) continue;

            double otherScale = 1.0;
            try {
                // The other player's scale comes from the level by UUID; if not found, the scale
                // stays 1.0.
                Player otherPlayer = myPlayer.level().getPlayerByUUID(otherId);
                if (otherPlayer != null) {
                    otherScale = otherPlayer.getAttributeValue(Attributes.SCALE);
                }
            } catch (Throwable ignored) {}

            // The threshold grows with the larger scale; scale 2 gives 3.0 blocks.
            double scaleFactor = Math.max(myScale, otherScale);
            double dynamicThreshold = BEAM_CLASH_THRESHOLD_BASE * scaleFactor;

            // 计算两条射线的最近点
            ClientRayNearest nearestPoints = calculateClientRayNearest(myStart, myDir, otherBeam.start, otherBeam.direction);
            // Parallel beams have no single nearest pair and are skipped.
            if (nearestPoints == null) continue;

            Vec3 pointOnMyBeam = nearestPoints.point1;
            Vec3 pointOnOtherBeam = nearestPoints.point2;
            double distance = pointOnMyBeam.distanceTo(pointOnOtherBeam);

            // 计算参数t值（最近点到光束起点的距离）
            double t1 = myStart.distanceTo(pointOnMyBeam);
            double t2 = otherBeam.start.distanceTo(pointOnOtherBeam);

            // 检查最小冲突距离
            double otherLength = otherBeam.start.distanceTo(otherBeam.end);
            // Both nearest points must lie at least 3 blocks from their beam's start and no
            // farther than the beam's length, measured as distances from each start.
            if (t1 < MIN_CLASH_DISTANCE || t1 > myLength || 
                t2 < MIN_CLASH_DISTANCE || t2 > otherLength) {
                continue;
            }

            // Among qualifying beams, the one with the smallest gap wins.
            if (distance <= dynamicThreshold && distance < closestDist) {
                closestDist = distance;
                // The clash point is the midpoint between the two nearest points.
                closestClashPoint = pointOnMyBeam.add(pointOnOtherBeam).scale(0.5);
            }
        }

        return closestClashPoint;
    }

    /**
     * 计算两条射线的最近点（客户端版本）
     */
    private static ClientRayNearest calculateClientRayNearest(Vec3 p1, Vec3 d1, Vec3 p2, Vec3 d2) {
        // Closest points of two lines p1 + t·d1 and p2 + s·d2. With p1=(0,0,0), d1=(1,0,0),
        // p2=(5,-5,1) and d2=(0,1,0): w0=(-5,5,-1), a=1, b=0, c=1, d=-5, e=5, denom=1, t=5 and
        // s=5. This gives (5,0,0) and (5,0,1), one block apart.
        Vec3 w0 = p1.subtract(p2);
        double a = d1.dot(d1);
        double b = d1.dot(d2);
        double c = d2.dot(d2);
        double d = d1.dot(w0);
        double e = d2.dot(w0);

        double denom = a * c - b * b;

        // denom is |d1|²·|d2|² minus (d1·d2)²; it is near zero for parallel lines, so null is
        // returned.
        if (Math.abs(denom) < 1.0e-6) {
            return null;
        }

        // t and s are line parameters and are not clamped, so the points can lie before either
        // start.
        double t = (b * e - c * d) / denom;
        double s = (a * e - b * d) / denom;

        Vec3 point1 = p1.add(d1.scale(t));
        Vec3 point2 = p2.add(d2.scale(s));

        return new ClientRayNearest(point1, point2);
    }

    /**
     * The pair of nearest points, one on each line.
     */
    private record ClientRayNearest(Vec3 point1, Vec3 point2) {}

    /**
     * Ends the local beam from outside clientTick. IDLE is left untouched. Any other phase becomes
     * COOLDOWN with extending false and the current selection on cooldown, so later clientTick
     * calls retract the remaining length. Only the LOCAL_ maps are written, whichever player is
     * passed.
     */
    public static void forceStopLocalBeam(Player player) {
        if (player == null) return;
        UUID id = player.getUUID();
        BeamPhase phase = LOCAL_BEAM_PHASES.getOrDefault(id, BeamPhase.IDLE);
        if (phase == BeamPhase.IDLE) return;

        // The length value is kept, so the beam retracts instead of vanishing.
        LOCAL_BEAM_PHASES.put(id, BeamPhase.COOLDOWN);
        LOCAL_PHASE_TICKS.put(id, 0);
        LOCAL_BEAM_EXTENDING.put(id, false);
        LOCAL_PLAYING_LOOP_ANIM.remove(id);

        setBeamCooldown(player, UltramanAbilityManager.getSelection().getSelectedIndex());

        // Stopping the animation and sound needs a client player.
        if (player instanceof AbstractClientPlayer cp) {
            try {
                UltramanAnimationHelper.stopAnimation(cp, 5);
            } catch (Throwable ignored) {}
            stopLocalSpaciumSound(cp);
            forceStopAllSpaciumSounds();
        }

        try {
            // The inactive message keeps the server's view in step.
            PacketDistributor.sendToServer(new BeamStateMessage(false, false, player.isFallFlying()));
        } catch (Throwable ignored) {}
    }

    /**
     * Removes the player's entries from the remote and local phase, length and animation maps,
     * most VFX counters and the clash registry. It then stops loop sounds and the player's remote
     * sounds.
     */
    public static void cleanup(Player player) {
        UUID id = player.getUUID();
        
        BEAM_VALUES.remove(id);
        PREV_BEAM_VALUES.remove(id);
        BEAM_PHASES.remove(id);
        PHASE_TICKS.remove(id);
        BEAM_EXTENDING.remove(id);
        PLAYING_LOOP_ANIM.remove(id);
        WINDUP_DURATION.remove(id);
        PENDING_ACTIVE.remove(id);
        PENDING_ACTIVE_FLYING.remove(id);
        
        LOCAL_BEAM_VALUES.remove(id);
        LOCAL_PREV_BEAM_VALUES.remove(id);
        LOCAL_BEAM_PHASES.remove(id);
        LOCAL_PHASE_TICKS.remove(id);
        LOCAL_BEAM_EXTENDING.remove(id);
        LOCAL_PLAYING_LOOP_ANIM.remove(id);
        LOCAL_WINDUP_DURATION.remove(id);
        
        // With the windup counters removed, the next windup id starts at 1 again.
        ZEPERION_VFX_WINDUP_ID.remove(id);
        ZEPERION_VFX_PLAYING_ID.remove(id);
        DERACIUM_VFX_WINDUP_ID.remove(id);
        DERACIUM_VFX_PLAYING_ID.remove(id);
        DERACIUM_BALL_VFX_ACTIVE_ID.remove(id);
        DERACIUM_BALL_VFX_PLAYING_ID.remove(id);
        DERACIUM_BALL_VFX_ANIMATION_PLAYED.remove(id);
        PHOTON_EDGE_VFX_WINDUP_ID.remove(id);
        PHOTON_EDGE_VFX_PLAYING_ID.remove(id);
        PHOTON_CRUSHER_VFX_WINDUP_ID.remove(id);
        PHOTON_CRUSHER_VFX_PLAYING_ID.remove(id);

        // Removes the player from clash checks at once, without waiting for the 100 ms expiry.
        CLIENT_ACTIVE_BEAMS.remove(id);

        if (player instanceof AbstractClientPlayer cp) {
            stopLocalSpaciumSound(cp);
            forceStopAllSpaciumSounds();
        }
        
        try {
            RemoteSoundManager.clearPlayerSounds(player.getId());
        } catch (Throwable ignored) {
        }
    }

    /**
     * Loop sound for the selected beam. Types and abilities without a match, and any exception,
     * use the SPACIUM sound.
     */
    private static SoundEvent getBeamLoopSound(Player player) {
        try {
            UltramanEnergyData data = UltramanEnergyData.getData(player);
            String ultramanType = data.getUltramanType();
            int selectedAbility;

            Minecraft mc = Minecraft.getInstance();
            if (mc.player != null && player.getUUID().equals(mc.player.getUUID())) {
                selectedAbility = UltramanAbilityManager.getSelection().getSelectedIndex();
            } else {
                selectedAbility = AbilitySelectionSyncMessage.getRemotePlayerAbility(player.getId());
            }

            // Seven's abilities 0 and 1 both use the wide shot loop.
            if (ultramanType != null && ultramanType.contains("seven") && (selectedAbility == 0 || selectedAbility == 1)) {
                return ModSounds.WIDESHOT.get();
            }

            if (ultramanType != null && ultramanType.contains("gaia")) {
                if (selectedAbility == 0 || selectedAbility == 1) {
                    return ModSounds.ZEPERION_BEAM_ON.get();
                }
                if (selectedAbility == 3) {
                    return ModSounds.PHOTON_STREAM.get();
                }
            }

            // Tiga or trigger: ability 0 plays the Deracium loop for strong types and Zeperion
            // otherwise; strong types on ability 1 also use Zeperion.
            if (ultramanType != null && (ultramanType.contains("tiga") || ultramanType.contains("trigger"))) {
                if (selectedAbility == 0) {
                    if (ultramanType.contains("strong")) {
                        return ModSounds.DERACIUM_BEAM_ON.get();
                    }
                    return ModSounds.ZEPERION_BEAM_ON.get();
                }

                if (selectedAbility == 1 && ultramanType.contains("strong")) {
                    return ModSounds.ZEPERION_BEAM_ON.get();
                }
            }

            if (ultramanType != null && ultramanType.contains("dyna") && selectedAbility == 0) {
                return ModSounds.SOLGENT_BEAM.get();
            }

            if (ultramanType != null && ultramanType.contains("taro") && selectedAbility == 0) {
                return ModSounds.STRIUM_BEAM.get();
            }
        } catch (Throwable ignored) {
        }

        return ModSounds.SPACIUM.get();
    }
    
    /**
     * One-shot sound for the start of a windup. Null means no sound, and every caller checks for
     * it.
     */
    private static SoundEvent getBeamStartSound(Player player) {
        try {
            UltramanEnergyData data = UltramanEnergyData.getData(player);
            String ultramanType = data.getUltramanType();
            int selectedAbility;

            Minecraft mc = Minecraft.getInstance();
            if (mc.player != null && player.getUUID().equals(mc.player.getUUID())) {
                selectedAbility = UltramanAbilityManager.getSelection().getSelectedIndex();
            } else {
                selectedAbility = AbilitySelectionSyncMessage.getRemotePlayerAbility(player.getId());
            }

            // Taro: ability 0 plays the Strium start and ability 5 the cosmo miracle sound.
            if (ultramanType != null && ultramanType.contains("taro")) {
                if (selectedAbility == 0) {
                    return ModSounds.STRIUM_BEAM_START.get();
                }
                if (selectedAbility == 5) {
                    return ModSounds.COSMO_MIRACLE_BEAM.get();
                }
            }

            if (ultramanType != null && ultramanType.contains("gaia")) {
                if (selectedAbility == 0) {
                    return ModSounds.PHOTON_EDGE.get();
                }
                if (selectedAbility == 1) {
                    return ModSounds.QUANTUM_STREAM.get();
                }
                if (selectedAbility == 3) {
                    return ModSounds.PHOTON_STREAM.get();
                }
            }

            if (ultramanType != null && ultramanType.contains("agul") && selectedAbility == 1) {
                return ModSounds.PHOTON_CRUSHER.get();
            }

            if (ultramanType != null && ultramanType.contains("mebius") && selectedAbility == 1) {
                return ModSounds.MEBIUS_SHOOT.get();
            }

            if (ultramanType != null && (ultramanType.contains("tiga") || ultramanType.contains("trigger"))) {
                if (selectedAbility == 0) {
                    if (ultramanType.contains("strong")) {
                        return ModSounds.DERACIUM_BEAM_START.get();
                    }
                    return ModSounds.ZEPERION_BEAM_START.get();
                }

                if (selectedAbility == 1 && ultramanType.contains("strong")) {
                    return ModSounds.ZEPERION_POWER_BEAM_START.get();
                }
            }
        } catch (Throwable ignored) {
        }
        
        return null;
    }
    
    /**
     * Picks a sound from substrings of the "on" animation name, and unmatched names use SPACIUM.
     * Volume is 0.075 and pitch is random between 0.9 and 1.1.
     */
    private static void playRemoteBeamSound(AbstractClientPlayer player, String animationName) {
        if (player == null) return;

        try {
            Minecraft mc = Minecraft.getInstance();
            if (mc == null || mc.level == null) return;
            
            SoundEvent sound = null;
            // "photon_crusher" is tested first, so names are classified before the more general
            // photon checks.
            if (animationName.contains("photon_crusher")) {
                sound = ModSounds.PHOTON_CRUSHER.get();
            } else if (animationName.contains("photon_stream")) {
                sound = ModSounds.PHOTON_STREAM.get();
            } else if (animationName.contains("quantum_stream")) {
                sound = ModSounds.QUANTUM_STREAM.get();
            } else if (animationName.contains("photon_edge")) {
                sound = ModSounds.PHOTON_EDGE.get();
            } else if (animationName.contains("zeperion_power_beam")) {
                sound = ModSounds.ZEPERION_BEAM_ON.get();
            } else if (animationName.contains("zeperion_beam")) {
                sound = ModSounds.ZEPERION_BEAM_ON.get();
            } else if (animationName.contains("deracium_beam")) {
                sound = ModSounds.DERACIUM_BEAM_ON.get();
            } else if (animationName.contains("solgent_beam")) {
                sound = ModSounds.SOLGENT_BEAM.get();
            } else if (animationName.contains("mebium_shoot")) {
                sound = ModSounds.MEBIUS_SHOOT.get();
            } else {
                sound = ModSounds.SPACIUM.get();
            }

            mc.level.playLocalSound(
                    player.getX(), player.getEyeY(), player.getZ(),
                    sound,
                    SoundSource.PLAYERS,
                    0.075f, 0.9f + RandomSource.create().nextFloat() * 0.2f, false
            );
        } catch (Throwable ignored) {
        }
    }

    /**
     * Starts the local loop unless a tracked sound already exists. LoopingSoundManager keeps the
     * loop running, and a one-shot of the same event plays at once at volume 0.125.
     */
    private static void playLocalSpaciumSound(AbstractClientPlayer player) {
        if (player == null) return;
        UUID id = player.getUUID();
        SpaciumBeamSound existing = LOCAL_SPACIUM_SOUNDS.get(id);
        if (existing != null) return;
        
        SoundEvent loopSound = getBeamLoopSound(player);
        LoopingSoundManager.startLoopingSound(
                player, 
                loopSound, 
                40,
                0.125f,
                1.0f
        );

        try {
            Minecraft mc = Minecraft.getInstance();
            if (mc != null && mc.level != null) {
                mc.level.playLocalSound(
                        player.getX(), player.getEyeY(), player.getZ(),
                        loopSound,
                        SoundSource.PLAYERS,
                        0.125f, 1.0f, false
                );
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Stops the tracked instance if there is one, forgets it, and stops the LoopingSoundManager
     * loop for this UUID.
     */
    private static void stopLocalSpaciumSound(AbstractClientPlayer player) {
        if (player == null) return;
        UUID id = player.getUUID();

        SpaciumBeamSound sound = LOCAL_SPACIUM_SOUNDS.get(id);
        if (sound != null) {
            try {
                Minecraft.getInstance().getSoundManager().stop(sound);
            } catch (Throwable ignored) {
            }
        }
        // Removed even when nothing was tracked; removing a missing key does nothing.
        LOCAL_SPACIUM_SOUNDS.remove(id);

        LoopingSoundManager.stopLoopingSound(id);
    }
    
    /**
     * Stops each listed beam sound event in the PLAYERS category by its location. SoundManager
     * matches by location, so the same sounds from other players stop too.
     */
    private static void forceStopAllSpaciumSounds() {

        try {
            SoundManager soundManager = Minecraft.getInstance().getSoundManager();
            soundManager.stop(ModSounds.SPACIUM.get().getLocation(), SoundSource.PLAYERS);
            soundManager.stop(ModSounds.ZEPERION_BEAM_ON.get().getLocation(), SoundSource.PLAYERS);
            soundManager.stop(ModSounds.DERACIUM_BEAM_ON.get().getLocation(), SoundSource.PLAYERS);
            soundManager.stop(ModSounds.SOLGENT_BEAM.get().getLocation(), SoundSource.PLAYERS);
            soundManager.stop(ModSounds.ZEPERION_BEAM_START.get().getLocation(), SoundSource.PLAYERS);
            soundManager.stop(ModSounds.DERACIUM_BEAM_START.get().getLocation(), SoundSource.PLAYERS);
            soundManager.stop(ModSounds.ZEPERION_POWER_BEAM_START.get().getLocation(), SoundSource.PLAYERS);
            soundManager.stop(ModSounds.STRIUM_BEAM_START.get().getLocation(), SoundSource.PLAYERS);
            soundManager.stop(ModSounds.STRIUM_BEAM_VFX.get().getLocation(), SoundSource.PLAYERS);
            soundManager.stop(ModSounds.COSMO_MIRACLE_BEAM.get().getLocation(), SoundSource.PLAYERS);
            soundManager.stop(ModSounds.PHOTON_EDGE.get().getLocation(), SoundSource.PLAYERS);
            soundManager.stop(ModSounds.QUANTUM_STREAM.get().getLocation(), SoundSource.PLAYERS);
            soundManager.stop(ModSounds.PHOTON_CRUSHER.get().getLocation(), SoundSource.PLAYERS);
        } catch (Throwable ignored) {
        }
        

        // Runs after the stops even if one of them threw, ending every LoopingSoundManager loop.
        LoopingSoundManager.stopAllLoopingSounds();
    }


    /**
     * Starts a remote player's windup from a server notice; the local player's UUID is ignored
     * because clientTick drives it. Windup counters rise as on the local path, the phase becomes
     * WINDUP with zero length, and the windup length is taken from the start animation.
     */
    public static void applyRemoteWindup(Player player) {
        Minecraft mc = Minecraft.getInstance();
        if (player == null) return;
        if (mc.player != null && player.getUUID().equals(mc.player.getUUID())) return;

        UUID id = player.getUUID();

        int newWindupId = ZEPERION_VFX_WINDUP_ID.getOrDefault(id, 0) + 1;
        ZEPERION_VFX_WINDUP_ID.put(id, newWindupId);
        
        int newZeperionPowerWindupId = ZEPERION_POWER_VFX_WINDUP_ID.getOrDefault(id, 0) + 1;
        ZEPERION_POWER_VFX_WINDUP_ID.put(id, newZeperionPowerWindupId);
        
        int newDeraciumWindupId = DERACIUM_VFX_WINDUP_ID.getOrDefault(id, 0) + 1;
        DERACIUM_VFX_WINDUP_ID.put(id, newDeraciumWindupId);
        
        // Photon Edge VFX windup ID
        int newPhotonEdgeWindupId = PHOTON_EDGE_VFX_WINDUP_ID.getOrDefault(id, 0) + 1;
        PHOTON_EDGE_VFX_WINDUP_ID.put(id, newPhotonEdgeWindupId);
        
        // Photon Crusher VFX windup ID
        int newPhotonCrusherWindupId = PHOTON_CRUSHER_VFX_WINDUP_ID.getOrDefault(id, 0) + 1;
        PHOTON_CRUSHER_VFX_WINDUP_ID.put(id, newPhotonCrusherWindupId);
        
        // A previous state is overwritten, so a windup notice during ACTIVE restarts the cycle.
        BEAM_PHASES.put(id, BeamPhase.WINDUP);
        PHASE_TICKS.put(id, 0);
        BEAM_VALUES.put(id, 0.0f);
        PREV_BEAM_VALUES.put(id, 0.0f);

        // The start animation name is derived from the remote "on" name: "photon_edge.on" becomes
        // "photon_edge.start", and an empty name stays empty.
        String startAnimName = getRemotePlayerBeamAnimationName(player).replace(".on", ".start");
        String animationFile = getBeamAnimationFile(player);
        int animDuration = UltramanAnimationHelper.getAnimationDuration(player, animationFile, startAnimName);
        if (animDuration <= 0) {
            animDuration = DEFAULT_WINDUP_DURATION;
        }
        WINDUP_DURATION.put(id, animDuration);

        if (player instanceof AbstractClientPlayer clientPlayer) {
            try {
                // The start animation plays with no fade.
                UltramanAnimationHelper.playNamedWithFade(clientPlayer, animationFile, startAnimName, 0);
            } catch (Throwable ignored) {
            }
            
            try {
                SoundEvent startSound = getBeamStartSound(player);
                // The remote start sound plays at volume 1.0, half the local 2.0.
                if (startSound != null && mc.level != null) {
                    mc.level.playLocalSound(
                            clientPlayer.getX(), clientPlayer.getEyeY(), clientPlayer.getZ(),
                            startSound,
                            SoundSource.PLAYERS,
                            1.0f, 1.0f, false
                    );
                }
            } catch (Throwable ignored) {
            }
        }
    }

    /**
     * Applies a server beam state to a remote player. Active during WINDUP is held as pending, and
     * active during ACTIVE only switches the animation when the flying flag changes. Active from
     * IDLE or COOLDOWN starts ACTIVE at once with length 0. Inactive resets everything to IDLE
     * with length 0, so remote beams vanish without retracting.
     */
    public static void applyRemoteState(Player player, boolean active, boolean isFlying) {
        Minecraft mc = Minecraft.getInstance();
        if (player == null) return;
        if (mc.player != null && player.getUUID().equals(mc.player.getUUID())) return;

        UUID id = player.getUUID();
        BeamPhase currentPhase = BEAM_PHASES.getOrDefault(id, BeamPhase.IDLE);
        
        if (active) {
            if (currentPhase == BeamPhase.WINDUP) {
                // updateRemotePlayerBeamStates finishes this transition once the windup has run
                // its length.
                PENDING_ACTIVE.put(id, true);
                PENDING_ACTIVE_FLYING.put(id, isFlying);
            } else if (currentPhase == BeamPhase.ACTIVE) {
                // 在激光发射期间，检查飞行状态是否变化，如果变化则切换动画
                Boolean currentAnimFlying = REMOTE_WAS_FLYING.get(id);
                // A missing record counts as a change, so the first message with a known state
                // always chooses an animation.
                if (currentAnimFlying == null || currentAnimFlying != isFlying) {
                    // 飞行状态发生变化，切换动画
                    REMOTE_WAS_FLYING.put(id, isFlying);
                    if (player instanceof AbstractClientPlayer clientPlayer) {
                        try {
                            String baseAnimName = getRemotePlayerBeamAnimationName(player);
                            String animationName = isFlying ? "flying." + baseAnimName : baseAnimName;
                            String animationFile = getBeamAnimationFile(clientPlayer);
                            UltramanAnimationHelper.playNamedWithFade(clientPlayer, animationFile, animationName, 0);
                            PLAYING_LOOP_ANIM.put(id, true);
                            UltramanMod.LOGGER.info("[applyRemoteState] Switching animation for {}: currentAnimFlying={} -> serverIsFlying={}, playing {}",
                                    player.getName().getString(), currentAnimFlying, isFlying, animationName);
                        } catch (Throwable ignored) {
                        }
                    }
                }
            } else {
                // Records the flying state this activation starts with.
                REMOTE_WAS_FLYING.put(id, isFlying);

                BEAM_PHASES.put(id, BeamPhase.ACTIVE);
                PHASE_TICKS.put(id, 0);
                BEAM_EXTENDING.put(id, true);
                BEAM_VALUES.put(id, 0.0f);
                PREV_BEAM_VALUES.put(id, 0.0f);

                if (player instanceof AbstractClientPlayer clientPlayer) {
                    // The loop flag stops a repeated activation from restarting the animation and
                    // sound.
                    if (!PLAYING_LOOP_ANIM.getOrDefault(id, false)) {
                        String baseAnimName = getRemotePlayerBeamAnimationName(player);
                        String animationName = isFlying ? "flying." + baseAnimName : baseAnimName;
                        String animationFile = getBeamAnimationFile(clientPlayer);
                        UltramanAnimationHelper.playNamedWithFade(clientPlayer, animationFile, animationName, 0);
                        PLAYING_LOOP_ANIM.put(id, true);

                        playRemoteBeamSound(clientPlayer, baseAnimName);
                    }
                }
            }
        } else {
            // Only a cancelled windup stops the listed beam sounds here; this player's remote
            // sounds are cleared further down.
            if (currentPhase == BeamPhase.WINDUP) {
                if (player instanceof AbstractClientPlayer clientPlayer) {
                    try {
                        UltramanAnimationHelper.stopAnimation(clientPlayer, 2);
                        if (clientPlayer.isFallFlying()) {
                            UltramanAnimationHelper.playNamedWithFade(clientPlayer, "player_animations/pose_animation", "flying.on", 2);
                        }
                    } catch (Throwable ignored) {
                    }
                    forceStopAllSpaciumSounds();
                }
            }
            
            // Every remote stop ends in IDLE with the pending message dropped, whichever phase it
            // came from.
            BEAM_PHASES.put(id, BeamPhase.IDLE);
            PHASE_TICKS.put(id, 0);
            // Removal makes calculateBeamPoints read extending as true by default.
            BEAM_EXTENDING.remove(id);
            BEAM_VALUES.put(id, 0.0f);
            PREV_BEAM_VALUES.put(id, 0.0f);
            WINDUP_DURATION.remove(id);
            PLAYING_LOOP_ANIM.remove(id);
            REMOTE_WAS_FLYING.remove(id);
            PENDING_ACTIVE.remove(id);
            PENDING_ACTIVE_FLYING.remove(id);

            if (player instanceof AbstractClientPlayer clientPlayer) {
                try {
                    UltramanAnimationHelper.stopAnimation(clientPlayer, 5);
                    if (clientPlayer.isFallFlying()) {
                        UltramanAnimationHelper.playNamedWithFade(clientPlayer, "player_animations/pose_animation", "flying.on", 5);
                    }
                } catch (Throwable ignored) {
                }
                try {
                    RemoteSoundManager.clearPlayerSounds(player.getId());
                } catch (Throwable ignored) {
                }
            }
        }
    }

    /**
     * 刷新激光光束动画（用于飞行状态变化时）
     * 激光发射期间如果飞行状态改变，需要中断当前动画并播放对应的动画
     */
    public static void refreshBeamAnimation(Player player) {
        // Replays the remote loop animation with the current glide state. It only acts on remote
        // players in ACTIVE, and first stops the current animation with no fade.
        Minecraft mc = Minecraft.getInstance();
        if (player == null) return;
        if (mc.player != null && player.getUUID().equals(mc.player.getUUID())) return;
        
        UUID id = player.getUUID();
        BeamPhase currentPhase = BEAM_PHASES.getOrDefault(id, BeamPhase.IDLE);
        
        // Outside ACTIVE there is no loop animation to refresh.
        if (currentPhase != BeamPhase.ACTIVE) {
            return;
        }
        
        if (player instanceof AbstractClientPlayer clientPlayer) {
            try {
                UltramanAnimationHelper.stopAnimation(clientPlayer, 0);
                
                String baseAnimName = getRemotePlayerBeamAnimationName(player);
                String animationName = clientPlayer.isFallFlying() ? "flying." + baseAnimName : baseAnimName;
                String animationFile = getBeamAnimationFile(clientPlayer);
                UltramanAnimationHelper.playNamedWithFade(clientPlayer, animationFile, animationName, 0);
                PLAYING_LOOP_ANIM.put(id, true);
                UltramanMod.LOGGER.info("Refreshed beam animation for player {} (flying={}): {}",
                        player.getName().getString(), clientPlayer.isFallFlying(), animationName);
            } catch (Throwable ignored) {
            }
        }
    }

    /**
     * Shoot delay for the local selection; the checks run in order and the first match wins. A
     * null type throws inside the try and yields the default of 8.
     */
    private static int getCurrentBeamShootDelay() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return BEAM_SHOOT_DELAY_DEFAULT;
        try {
            UltramanEnergyData data = UltramanEnergyData.getData(mc.player);
            String ultramanType = data.getUltramanType();
            int selectedAbility = UltramanAbilityManager.getSelection().getSelectedIndex();
            // Fast delay (3 ticks) for these pairs; Agul's ability 1 and Gaia's ability 4 below
            // get 1 tick.
            if (ultramanType.contains("seven") && selectedAbility == 1) return BEAM_SHOOT_DELAY_FAST;
            if (ultramanType.contains("ace") && selectedAbility == 0) return BEAM_SHOOT_DELAY_FAST;
            if (ultramanType.contains("ace") && selectedAbility == 4) return BEAM_SHOOT_DELAY_FAST;
            if (ultramanType.contains("gaia") && selectedAbility == 0) return BEAM_SHOOT_DELAY_FAST;
            if (ultramanType.contains("agul") && selectedAbility == 1) return BEAM_SHOOT_DELAY_INSTANT;
            if (ultramanType.contains("gaia") && selectedAbility == 4) return BEAM_SHOOT_DELAY_INSTANT;
            // The energy-charge group waits 20 ticks before the length grows.
            if ((ultramanType.contains("first") && selectedAbility == 4) ||
                (ultramanType.contains("jack") && selectedAbility == 4) ||
                (ultramanType.contains("seven") && selectedAbility == 5) ||
                (ultramanType.contains("ace") && selectedAbility == 8) ||
                (ultramanType.contains("ultraman_leo") && selectedAbility == 3) ||
                (ultramanType.contains("gaia") && selectedAbility == 6) ||
                (ultramanType.contains("agul") && selectedAbility == 3)) {
                return BEAM_SHOOT_DELAY_ENERGY_CHARGE;
            }
        } catch (Throwable ignored) {
        }
        return BEAM_SHOOT_DELAY_DEFAULT;
    }

    /**
     * Remote version using the synced ability index, with the same table.
     */
    private static int getRemotePlayerBeamShootDelay(Player player) {
        try {
            UltramanEnergyData data = UltramanEnergyData.getData(player);
            String ultramanType = data.getUltramanType();
            int selectedAbility = AbilitySelectionSyncMessage.getRemotePlayerAbility(player.getId());
            if (ultramanType.contains("seven") && selectedAbility == 1) return BEAM_SHOOT_DELAY_FAST;
            if (ultramanType.contains("ace") && selectedAbility == 0) return BEAM_SHOOT_DELAY_FAST;
            if (ultramanType.contains("ace") && selectedAbility == 4) return BEAM_SHOOT_DELAY_FAST;
            if (ultramanType.contains("gaia") && selectedAbility == 0) return BEAM_SHOOT_DELAY_FAST;
            if (ultramanType.contains("agul") && selectedAbility == 1) return BEAM_SHOOT_DELAY_INSTANT;
            if (ultramanType.contains("gaia") && selectedAbility == 4) return BEAM_SHOOT_DELAY_INSTANT;
            if ((ultramanType.contains("first") && selectedAbility == 4) ||
                (ultramanType.contains("jack") && selectedAbility == 4) ||
                (ultramanType.contains("seven") && selectedAbility == 5) ||
                (ultramanType.contains("ace") && selectedAbility == 8) ||
                (ultramanType.contains("ultraman_leo") && selectedAbility == 3) ||
                (ultramanType.contains("gaia") && selectedAbility == 6) ||
                (ultramanType.contains("agul") && selectedAbility == 3)) {
                return BEAM_SHOOT_DELAY_ENERGY_CHARGE;
            }
        } catch (Throwable ignored) {
        }
        return BEAM_SHOOT_DELAY_DEFAULT;
    }

    /**
     * Builds the local animation name from the type and selected index as a prefix plus the
     * suffix. An empty string means the selection has no beam animation, for example dyna types
     * without "flash". Unmatched indices and errors fall back to "spacium_beam".
     */
    private static String getBeamAnimationName(String suffix) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return "spacium_beam." + suffix;
        try {
            UltramanEnergyData data = UltramanEnergyData.getData(mc.player);
            String ultramanType = data.getUltramanType();
            int selectedAbility = UltramanAbilityManager.getSelection().getSelectedIndex();
            // Branches test type substrings in a fixed order, so only the first matching type
            // branch is used.
            if (ultramanType.contains("seven")) {
                if (selectedAbility == 0) return "wide_shot." + suffix;
                if (selectedAbility == 1) return "emerium." + suffix;
                if (selectedAbility == 5) return "energy_up." + suffix;
            } else if (ultramanType.contains("jack")) {
                if (selectedAbility == 0) return "cinerama_shot." + suffix;
                if (selectedAbility == 1) return "spacium_beam." + suffix;
                if (selectedAbility == 4) return "energy_up." + suffix;
            } else if (ultramanType.contains("ace")) {
                if (selectedAbility == 0) return "metalium_beam." + suffix;
                if (selectedAbility == 4) return "punch_laser." + suffix;
                if (selectedAbility == 8) return "energy_up." + suffix;
            } else if (ultramanType.contains("first")) {
                if (selectedAbility == 4) return "energy_up." + suffix;
                if (selectedAbility == 0) return "spacium_beam." + suffix;
                if (selectedAbility == 6) return "giga_spacium_beam." + suffix;
            } else if (ultramanType.contains("tiga") || ultramanType.contains("trigger")) {
                if (selectedAbility == 0) {
                    if (ultramanType.contains("strong")) {
                        return "deracium_beam." + suffix;
                    } else {
                        return "zeperion_beam." + suffix;
                    }
                }

                // On ability 1, strong tiga types use zeperion_power_beam and multi types use
                // spacium_beam; other forms reach the default.
                if (selectedAbility == 1) {
                    if (ultramanType.contains("strong") && ultramanType.contains("tiga")) {
                        return "zeperion_power_beam." + suffix;
                    }
                    if (ultramanType.contains("multi")) return "spacium_beam." + suffix;
                } else {
                    if (selectedAbility == 2 && ultramanType.contains("sky")) {
                        return "heal." + suffix;
                    }
                    if (selectedAbility == 4 && ultramanType.contains("multi")) {
                        return "energy_up." + suffix;
                    }
                    if (selectedAbility == 4 && ultramanType.contains("tiga") && ultramanType.contains("strong")) {
                        // The empty name makes clientTick's IDLE branch return without starting a
                        // windup.
                        return "";
                    }
                    if (selectedAbility == 3 && ultramanType.contains("trigger") && ultramanType.contains("strong")) {
                        return "";
                    }
                }
            } else if (ultramanType.contains("dyna")) {
                // dyna 只有 flash 形态的 index 0 / 2 是光束技能
                if (ultramanType.contains("flash") && selectedAbility == 0) return "solgent_beam." + suffix;
                if (ultramanType.contains("flash") && selectedAbility == 2) return "energy_up." + suffix;
                // Any dyna selection not listed above has no beam animation.
                return "";
            } else if (ultramanType.contains("taro")) {
                if (selectedAbility == 0) return "strium_beam." + suffix;
                if (selectedAbility == 4) return "energy_up." + suffix;
                if (selectedAbility == 5) return "cosmo_miracle_beam." + suffix;
            } else if (ultramanType.contains("ultraman_max")) {
                if (selectedAbility == 1) return "maxium_cannon." + suffix;
                if (selectedAbility == 6) return "galaxy_cannon." + suffix;
            } else if (ultramanType.contains("zoffy")) {
                if (selectedAbility == 0) return "m87_beam." + suffix;
                if (selectedAbility == 1) return "spacium_beam." + suffix;
                if (selectedAbility == 2) return "energy_up." + suffix;
            } else if (ultramanType.contains("ultraman_leo")) {
                if (selectedAbility == 3) return "energy_up." + suffix;
            } else if (ultramanType.contains("gaia")) {
                if (selectedAbility == 0) return "photon_edge." + suffix;
                if (selectedAbility == 1) return "quantum_stream." + suffix;
                if (selectedAbility == 3) return "photon_stream." + suffix;
                if (selectedAbility == 4) return "photon_crusher." + suffix;
                if (selectedAbility == 6) return "energy_up." + suffix;
            } else if (ultramanType.contains("agul")) {
                if (selectedAbility == 1) return "photon_crusher." + suffix;
                if (selectedAbility == 3) return "energy_up." + suffix;
            } else if (ultramanType.contains("mebius")) {
                if (selectedAbility == 1) return "mebium_shoot." + suffix;
                // Mebius slots 4 to 7 take the copied skill's beam type.
                if (selectedAbility >= 4 && selectedAbility <= 7) {
                    String copiedAnimName = getCopiedBeamAnimationName(mc.player, selectedAbility - 4, suffix);
                    if (copiedAnimName != null) return copiedAnimName;
                }
            }
        } catch (Throwable ignored) {
        }
        return "spacium_beam." + suffix;
    }

    /**
     * Remote variant that always returns the "on" suffix. Unlike the local version, each type has
     * its own fallback, for example "wide_shot.on" for seven.
     */
    private static String getRemotePlayerBeamAnimationName(Player player) {
        try {
            UltramanEnergyData data = UltramanEnergyData.getData(player);
            String ultramanType = data.getUltramanType();
            int selectedAbility = AbilitySelectionSyncMessage.getRemotePlayerAbility(player.getId());
            if (ultramanType.contains("seven")) {
                if (selectedAbility == 0) return "wide_shot.on";
                if (selectedAbility == 1) return "emerium.on";
                if (selectedAbility == 5) return "energy_up.on";
                return "wide_shot.on";
            } else if (ultramanType.contains("jack")) {
                if (selectedAbility == 0) return "cinerama_shot.on";
                if (selectedAbility == 1) return "spacium_beam.on";
                if (selectedAbility == 4) return "energy_up.on";
                return "cinerama_shot.on";
            } else if (ultramanType.contains("ace")) {
                if (selectedAbility == 0) return "metalium_beam.on";
                if (selectedAbility == 4) return "punch_laser.on";
                if (selectedAbility == 8) return "energy_up.on";
                return "spacium_beam.on";
            } else if (ultramanType.contains("first")) {
                if (selectedAbility == 4) return "energy_up.on";
                if (selectedAbility == 0) return "spacium_beam.on";
                if (selectedAbility == 6) return "giga_spacium_beam.on";
                return "spacium_beam.on";
            } else if (ultramanType.contains("tiga") || ultramanType.contains("trigger")) {
                if (selectedAbility == 0) {
                    if (ultramanType.contains("strong")) {
                        return "deracium_beam.on";
                    } else {
                        return "zeperion_beam.on";
                    }
                }

                if (selectedAbility == 1) {
                    if (ultramanType.contains("strong") && ultramanType.contains("tiga")) {
                        return "zeperion_power_beam.on";
                    }
                    if (ultramanType.contains("multi")) return "spacium_beam.on";
                } else {
                    if (selectedAbility == 2 && ultramanType.contains("sky")) {
                        return "heal.on";
                    }
                    if (selectedAbility == 4 && ultramanType.contains("multi")) {
                        return "energy_up.on";
                    }
                    if (selectedAbility == 4 && ultramanType.contains("tiga") && ultramanType.contains("strong")) {
                        return "";
                    }
                    if (selectedAbility == 3 && ultramanType.contains("trigger") && ultramanType.contains("strong")) {
                        return "";
                    }
                }

                // Tiga selections without a specific rule fall back to the Deracium or Zeperion
                // name.
                return ultramanType.contains("strong") ? "deracium_beam.on" : "zeperion_beam.on";
            } else if (ultramanType.contains("dyna")) {
                // dyna 只有 flash 形态的 index 0 / 2 是光束技能（远程玩家）
                if (ultramanType.contains("flash") && selectedAbility == 0) return "solgent_beam.on";
                if (ultramanType.contains("flash") && selectedAbility == 2) return "energy_up.on";
                // Empty for dyna forms without a beam; applyRemoteWindup keeps it empty when
                // deriving the start name.
                return "";
            } else if (ultramanType.contains("taro")) {
                if (selectedAbility == 0) return "strium_beam.on";
                if (selectedAbility == 4) return "energy_up.on";
                if (selectedAbility == 5) return "cosmo_miracle_beam.on";
                return "spacium_beam.on";
            } else if (ultramanType.contains("ultraman_max")) {
                if (selectedAbility == 1) return "maxium_cannon.on";
                if (selectedAbility == 6) return "galaxy_cannon.on";
                return "spacium_beam.on";
            } else if (ultramanType.contains("zoffy")) {
                if (selectedAbility == 0) return "m87_beam.on";
                if (selectedAbility == 1) return "spacium_beam.on";
                if (selectedAbility == 2) return "energy_up.on";
                return "m87_beam.on";
            } else if (ultramanType.contains("ultraman_leo")) {
                if (selectedAbility == 3) return "energy_up.on";
                return "spacium_beam.on";
            } else if (ultramanType.contains("gaia")) {
                if (selectedAbility == 0) return "photon_edge.on";
                if (selectedAbility == 1) return "quantum_stream.on";
                if (selectedAbility == 3) return "photon_stream.on";
                if (selectedAbility == 4) return "photon_crusher.on";
                if (selectedAbility == 6) return "energy_up.on";
                return "spacium_beam.on";
            } else if (ultramanType.contains("agul")) {
                if (selectedAbility == 1) return "photon_crusher.on";
                if (selectedAbility == 3) return "energy_up.on";
                return "spacium_beam.on";
            } else if (ultramanType.contains("mebius")) {
                if (selectedAbility == 1) return "mebium_shoot.on";
                if (selectedAbility >= 4 && selectedAbility <= 7) {
                    String copiedAnimName = getCopiedBeamAnimationName(player, selectedAbility - 4, "on");
                    if (copiedAnimName != null) return copiedAnimName;
                }
            }
        } catch (Throwable ignored) {
        }
        return "spacium_beam.on";
    }

    /**
     * Decides which selected indices count as beam abilities for a type string. Index 0 is a beam
     * except for the listed forms, and other indices need an explicit match. An exception, such as
     * a null type, makes only index 0 a beam.
     */
    private static boolean isBeamAbility(Player player, int abilityIndex) {
        try {
            UltramanEnergyData data = UltramanEnergyData.getData(player);
            String ultramanType = data.getUltramanType();
            if (abilityIndex == 0) {
                // These forms have no beam on index 0.
                if ((ultramanType.contains("tiga") || ultramanType.contains("trigger")) && ultramanType.contains("sky")) return false;
                if (ultramanType.contains("dyna") && ultramanType.contains("miracle")) return false;
                if (ultramanType.contains("dyna") && ultramanType.contains("strong")) return false;
                if (ultramanType.contains("leo")) return false;
                if (ultramanType.contains("ultraman_max")) return false;
                if (ultramanType.contains("mebius")) return false;
                return true;
            }

            // Tiga Glitter 的 ability index 3 不是光束
            if ((abilityIndex == 3) && ultramanType.contains("tiga") && ultramanType.contains("glitter")) {
                return false;
            }

            if (abilityIndex == 1) {
                if ((ultramanType.contains("tiga") || ultramanType.contains("trigger")) && ultramanType.contains("sky")) return false;
                if (ultramanType.contains("tiga") && ultramanType.contains("glitter")) return false;
                if (ultramanType.contains("tiga") && ultramanType.contains("strong")) return true;
                if ((ultramanType.contains("tiga") || ultramanType.contains("trigger")) && ultramanType.contains("multi")) return true;
                if (ultramanType.contains("seven")) return true;
                if (ultramanType.contains("jack")) return true;
                if (ultramanType.contains("zoffy")) return true;
                if (ultramanType.contains("gaia")) return true;
                if (ultramanType.contains("agul")) return true;
                if (ultramanType.contains("ultraman_max")) return true;
                if (ultramanType.contains("mebius")) return true;
                return false;
            }

            if (abilityIndex == 2 && ultramanType.contains("zoffy")) return true;

            // Index 4 returns true here for ace, first, jack, taro and multi tiga types, before
            // the Gaia rule below that needs "v2" or "sv".
            if (abilityIndex == 4) {
                if (ultramanType.contains("ace")) return true;
                if (ultramanType.contains("first")) return true;
                if (ultramanType.contains("jack")) return true;
                if (ultramanType.contains("taro")) return true;
                if (ultramanType.contains("tiga") && ultramanType.contains("multi")) return true;
            }

            if (abilityIndex == 2 && ultramanType.contains("dyna") && ultramanType.contains("flash")) return true;
            if (abilityIndex == 5 && ultramanType.contains("seven")) return true;
            if (abilityIndex == 8 && ultramanType.contains("ace")) return true;
            if (abilityIndex == 3 && ultramanType.contains("ultraman_leo")) return true;
            if (abilityIndex == 6 && ultramanType.contains("first")) return true;
            if (abilityIndex == 6 && ultramanType.contains("ultraman_max")) return true;
            if (abilityIndex == 5 && ultramanType.contains("taro")) return true;
            if (abilityIndex == 3 && ultramanType.contains("gaia")) return true;
            if (abilityIndex == 4 && ultramanType.contains("gaia")) {
                if (ultramanType.contains("v2") || ultramanType.contains("sv")) return true;
                return false;
            }
            if (abilityIndex == 6 && ultramanType.contains("gaia")) return true;
            if (abilityIndex == 3 && ultramanType.contains("agul")) return true;
            
            // 检查 mebius 的复制技能是否为光束技能 (index 4-7)
            if (abilityIndex >= 4 && abilityIndex <= 7 && ultramanType.contains("mebius")) {
                // Mebius indices 4 to 7 count only when the copy slot holds a skill whose BeamType
                // is not NONE.
                int copySlotIndex = abilityIndex - 4;
                SkillCopySlot slot = SkillCopyManager.getSlot(player.getUUID(), copySlotIndex);
                if (slot == null || !slot.isCopied()) return false;
                
                // 获取来源技能的光束类型
                UltramanType sourceType = AbilityRegistry.getTypeById(slot.getCopiedFromTypeId());
                if (sourceType == null) return false;
                
                Ability copiedAbility = sourceType.getAbilityById(slot.getCopiedSkillId());
                if (copiedAbility == null || copiedAbility.getBeamType() == Ability.BeamType.NONE) return false;
                
                return true;
            }
        } catch (Throwable ignored) {
            // On failure only index 0 is still treated as a beam.
            return abilityIndex == 0;
        }
        return false;
    }

    /**
     * At least 1.0 energy is needed to start or keep a beam. clientTick checks it every tick
     * through keyDown.
     */
    private static boolean hasEnoughEnergyForBeam(Player player) {
        UltramanEnergyData data = UltramanEnergyData.getData(player);
        return data.getCurrentEnergy() >= 1.0f;
    }
    
    /**
     * 检查指定索引的技能是否在技能栏中已配置
     */
    private static boolean isAbilityConfigured(int abilityIndex) {
        // True when the index appears anywhere in the skillbar configuration; an empty array gives
        // false.
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return false;
        
        int[] config = UltramanPanelScreen.getSkillbarConfig(mc.player);
        for (int configuredAbility : config) {
            if (configuredAbility == abilityIndex) {
                return true;
            }
        }
        return false;
    }

    // VFX 动画实例 ID 获取方法
    // 每个 windup 周期会生成唯一的 ID，确保每次发射都创建新的动画实例
    // 通过在 ID 中编码 player 和 windup ID，渲染时可以区分不同周期的动画实例
    
    // Zeperion Base VFX
    public static long getZeperionVfxInstanceId(Player player) {
        // The instance id is the hashCode times 1,000,000 plus the windup id, computed in long. A
        // negative hashCode gives a negative id: -2 with windup 5 gives -1,999,995.
        UUID playerId = player.getUUID();
        int windupId = ZEPERION_VFX_WINDUP_ID.getOrDefault(playerId, 0);
        // 组合 playerId 和 windupId 生成唯一的动画实例 ID
        return playerId.hashCode() * 1000000L + windupId;
    }
    
    // Zeperion Power VFX（Tiga Strong专用）
    public static long getZeperionPowerVfxInstanceId(Player player) {
        // Same scheme, using the Power windup counter.
        UUID playerId = player.getUUID();
        int windupId = ZEPERION_POWER_VFX_WINDUP_ID.getOrDefault(playerId, 0);
        return playerId.hashCode() * 1000000L + windupId;
    }
    
    // Deracium VFX
    public static long getDeraciumVfxInstanceId(Player player) {
        // Same scheme, using the Deracium windup counter.
        UUID playerId = player.getUUID();
        int windupId = DERACIUM_VFX_WINDUP_ID.getOrDefault(playerId, 0);
        return playerId.hashCode() * 1000000L + windupId;
    }
    
    // Deracium Ball VFX（使用递增的 ball ID）
    public static long getDeraciumBallVfxInstanceId(Player player) {
        // Uses the ball counter, which rises on each play instead of each windup.
        UUID playerId = player.getUUID();
        int ballId = DERACIUM_BALL_VFX_ACTIVE_ID.getOrDefault(playerId, 0);
        return playerId.hashCode() * 1000000L + ballId;
    }
    
    // Photon Edge VFX
    // 使用固定 ID 999999，与 windup ID 无关
    public static long getPhotonEdgeVfxInstanceId(Player player) {
        // The fixed suffix gives one id per player across all windups.
        return player.getUUID().hashCode() * 1000000L + 999999L;
    }

    // Photon Edge VFX 触发标记消费方法（由渲染器调用）
    // 存在标记时清除并返回 true
    public static boolean consumePhotonEdgeVfxTrigger(Player player) {
        // ConcurrentHashMap.remove returns the old value, so a raised flag yields true exactly
        // once.
        UUID playerId = player.getUUID();
        return PHOTON_EDGE_VFX_NEEDS_TRIGGER.remove(playerId) != null;
    }

    // 检查是否应该渲染 Photon Edge VFX
    // 在 windup 状态 + ability 0 + windupId 未变化 + 第30-61 tick 时返回 true
    public static boolean shouldRenderPhotonEdgeVfx(Player player) {
        // True only for Gaia types whose played marker matches the current windup, during WINDUP
        // from tick 30 to tick 61 inclusive, with ability 0.
        try {
            UltramanEnergyData data = UltramanEnergyData.getData(player);
            String ultramanType = data.getUltramanType();
            if (ultramanType == null || !ultramanType.contains("gaia")) return false;

            UUID playerId = player.getUUID();
            int currentWindupId = PHOTON_EDGE_VFX_WINDUP_ID.getOrDefault(playerId, 0);
            int playingWindupId = PHOTON_EDGE_VFX_PLAYING_ID.getOrDefault(playerId, -1);

            // An absent marker (-1) or one left from an older windup suppresses rendering.
            if (playingWindupId == -1 || playingWindupId != currentWindupId) return false;

            Minecraft mc = Minecraft.getInstance();
            boolean isLocalPlayer = mc.player != null && playerId.equals(mc.player.getUUID());
            BeamPhase currentPhase;
            int phaseTicks;

            if (isLocalPlayer) {
                currentPhase = LOCAL_BEAM_PHASES.getOrDefault(playerId, BeamPhase.IDLE);
                phaseTicks = LOCAL_PHASE_TICKS.getOrDefault(playerId, 0);
            } else {
                currentPhase = BEAM_PHASES.getOrDefault(playerId, BeamPhase.IDLE);
                phaseTicks = PHASE_TICKS.getOrDefault(playerId, 0);
            }

            if (currentPhase != BeamPhase.WINDUP) return false;

            int vfxEndTick = PHOTON_EDGE_VFX_START_TICK + PHOTON_EDGE_VFX_DURATION_TICK;
            // Both ends are inclusive: tick 30 and tick 61 render.
            if (phaseTicks < PHOTON_EDGE_VFX_START_TICK || phaseTicks > vfxEndTick) return false;

            int selectedAbility;
            if (isLocalPlayer) {
                selectedAbility = UltramanAbilityManager.getSelection().getSelectedIndex();
            } else {
                selectedAbility = AbilitySelectionSyncMessage.getRemotePlayerAbility(player.getId());
            }
            return selectedAbility == 0;

        } catch (Throwable ignored) {
            return false;
        }
    }

    // Photon Crusher VFX
    public static long getPhotonCrusherVfxInstanceId(Player player) {
        // A fixed suffix one below Photon Edge's, so the two effects of one player have distinct
        // ids.
        return player.getUUID().hashCode() * 1000000L + 999998L;
    }

    /**
     * Same consume-once rule as the Photon Edge trigger.
     */
    public static boolean consumePhotonCrusherVfxTrigger(Player player) {
        UUID playerId = player.getUUID();
        return PHOTON_CRUSHER_VFX_NEEDS_TRIGGER.remove(playerId) != null;
    }

    /**
     * Agul types need ability 1 and Gaia types need ability 4, during WINDUP ticks 20 to 100. A
     * type containing both names would need both indices, so it returns false.
     */
    public static boolean shouldRenderPhotonCrusherVfx(Player player) {
        try {
            UltramanEnergyData data = UltramanEnergyData.getData(player);
            String ultramanType = data.getUltramanType();
            if (ultramanType == null) return false;
            boolean isAgulPhotonCrusher = ultramanType.contains("agul");
            boolean isGaiaPhotonCrusher = ultramanType.contains("gaia");
            if (!isAgulPhotonCrusher && !isGaiaPhotonCrusher) return false;
            
            UUID playerId = player.getUUID();
            int currentWindupId = PHOTON_CRUSHER_VFX_WINDUP_ID.getOrDefault(playerId, 0);
            int playingWindupId = PHOTON_CRUSHER_VFX_PLAYING_ID.getOrDefault(playerId, -1);
            
            // The marker must belong to the current windup.
            if (playingWindupId == -1 || playingWindupId != currentWindupId) return false;
            
            Minecraft mc = Minecraft.getInstance();
            boolean isLocalPlayer = mc.player != null && playerId.equals(mc.player.getUUID());
            BeamPhase currentPhase;
            int phaseTicks;
            if (isLocalPlayer) {
                currentPhase = LOCAL_BEAM_PHASES.getOrDefault(playerId, BeamPhase.IDLE);
                phaseTicks = LOCAL_PHASE_TICKS.getOrDefault(playerId, 0);
            } else {
                currentPhase = BEAM_PHASES.getOrDefault(playerId, BeamPhase.IDLE);
                phaseTicks = PHASE_TICKS.getOrDefault(playerId, 0);
            }
            if (currentPhase != BeamPhase.WINDUP) return false;
            
            int vfxEndTick = PHOTON_CRUSHER_VFX_START_TICK + PHOTON_CRUSHER_VFX_DURATION_TICK;
            if (phaseTicks < PHOTON_CRUSHER_VFX_START_TICK || phaseTicks > vfxEndTick) return false;
            
            int selectedAbility;
            if (isLocalPlayer) {
                selectedAbility = UltramanAbilityManager.getSelection().getSelectedIndex();
            } else {
                selectedAbility = AbilitySelectionSyncMessage.getRemotePlayerAbility(player.getId());
            }
            if (isAgulPhotonCrusher && selectedAbility != 1) return false;
            if (isGaiaPhotonCrusher && selectedAbility != 4) return false;
            return true;
        } catch (Throwable ignored) {
            return false;
        }
    }

    // Strium Beam VFX（Taro专用）
    // 第55-70 tick 时返回 true
    public static boolean shouldRenderStriumVfx(Player player) {
        // True for Taro's ability 0 during WINDUP ticks 55 to 70 inclusive.
        try {
            UltramanEnergyData data = UltramanEnergyData.getData(player);
            String ultramanType = data.getUltramanType();
            if (ultramanType == null || !ultramanType.contains("taro")) return false;

            UUID playerId = player.getUUID();

            // 检查能力索引（必须是 index 0）
            Minecraft mc = Minecraft.getInstance();
            boolean isLocal = mc.player != null && mc.player.getUUID().equals(playerId);
            int selectedAbility;
            if (isLocal) {
                selectedAbility = UltramanAbilityManager.getSelection().getSelectedIndex();
            } else {
                selectedAbility = AbilitySelectionSyncMessage.getRemotePlayerAbility(player.getId());
            }
            if (selectedAbility != 0) return false;

            BeamPhase phase;
            int phaseTicks;
            if (isLocal) {
                phase = LOCAL_BEAM_PHASES.getOrDefault(playerId, BeamPhase.IDLE);
                phaseTicks = LOCAL_PHASE_TICKS.getOrDefault(playerId, 0);
            } else {
                phase = BEAM_PHASES.getOrDefault(playerId, BeamPhase.IDLE);
                phaseTicks = PHASE_TICKS.getOrDefault(playerId, 0);
            }
            
            if (phase != BeamPhase.WINDUP) return false;
            // Ticks outside 55 to 70 return false.
            if (phaseTicks < STRIUM_VFX_START_TICK || phaseTicks > STRIUM_VFX_END_TICK) return false;

            return true;
        } catch (Throwable ignored) {
            return false;
        }
    }

    // 获取 Strium VFX 的动画进度（基于 phaseTicks）
    // 返回 0.0 到 1.0 的进度值，第55 tick为0，第70 tick为1；范围外返回 -1
    public static float getStriumVfxProgress(Player player) {
        // Maps ticks 55 to 70 onto 0 to 1; tick 61 gives 6/15 = 0.4. It reads only the tick
        // counter, not the phase or the type.
        try {
            UUID playerId = player.getUUID();
            Minecraft mc = Minecraft.getInstance();
            boolean isLocal = mc.player != null && mc.player.getUUID().equals(playerId);
            int phaseTicks;
            if (isLocal) {
                phaseTicks = LOCAL_PHASE_TICKS.getOrDefault(playerId, 0);
            } else {
                phaseTicks = PHASE_TICKS.getOrDefault(playerId, 0);
            }

            if (phaseTicks < STRIUM_VFX_START_TICK || phaseTicks > STRIUM_VFX_END_TICK) {
                return -1.0f;
            }

            // 进度 = (phaseTicks - 55) / 15
            int duration = STRIUM_VFX_END_TICK - STRIUM_VFX_START_TICK;
            int elapsed = phaseTicks - STRIUM_VFX_START_TICK;
            // Integer operands are cast to float first, so the result is fractional.
            return (float) elapsed / duration;
        } catch (Throwable ignored) {
            return -1.0f;
        }
    }

    // 检查是否应该渲染 Zeperion VFX（泽贝利昂光束）
    // 在 windup 状态 + Tiga 类型 + 非 Strong 形态 + ability 0 + windupId 未变化时返回 true
    // 持续时间约0.6秒（13 ticks），第25 tick播放，第38 tick停止
    public static boolean shouldRenderZeperionVfx(Player player) {
        // True for non-strong tiga or trigger types on ability 0, with the played marker matching
        // the windup, during WINDUP ticks 25 to 38.
        try {
            UltramanEnergyData data = UltramanEnergyData.getData(player);
            String ultramanType = data.getUltramanType();
            // Tiga 类型但非 Strong 形态
            if (ultramanType == null || (!ultramanType.contains("tiga") && !ultramanType.contains("trigger")) || ultramanType.contains("strong")) {
                return false;
            }

            UUID playerId = player.getUUID();
            int currentWindupId = ZEPERION_VFX_WINDUP_ID.getOrDefault(playerId, 0);
            int playingWindupId = ZEPERION_VFX_PLAYING_ID.getOrDefault(playerId, -1);

            // The marker is set on tick 25 and dropped after tick 38, which bounds the window
            // together with the tick check.
            if (playingWindupId == -1 || playingWindupId != currentWindupId) return false;

            Minecraft mc = Minecraft.getInstance();
            boolean isLocalPlayer = mc.player != null && playerId.equals(mc.player.getUUID());
            BeamPhase currentPhase;
            int phaseTicks;

            if (isLocalPlayer) {
                // 本地玩家使用 LOCAL_BEAM_PHASES
                currentPhase = LOCAL_BEAM_PHASES.getOrDefault(playerId, BeamPhase.IDLE);
                phaseTicks = LOCAL_PHASE_TICKS.getOrDefault(playerId, 0);
            } else {
                // 远程玩家使用 BEAM_PHASES
                currentPhase = BEAM_PHASES.getOrDefault(playerId, BeamPhase.IDLE);
                phaseTicks = PHASE_TICKS.getOrDefault(playerId, 0);
            }
            
            if (currentPhase != BeamPhase.WINDUP) return false;
            
            // 检查是否在有效时间范围内（使用绝对 tick 数）
            // 在蓄力阶段的第25-38帧播放 VFX（约0.6秒，13 ticks）
            int vfxEndTick = ZEPERION_VFX_START_TICK + ZEPERION_VFX_DURATION_TICK;
            if (phaseTicks < ZEPERION_VFX_START_TICK || phaseTicks > vfxEndTick) return false;
            
            int selectedAbility;
            if (isLocalPlayer) {
                selectedAbility = UltramanAbilityManager.getSelection().getSelectedIndex();
            } else {
                selectedAbility = AbilitySelectionSyncMessage.getRemotePlayerAbility(player.getId());
            }
            if (selectedAbility == 0) return true;
            return false;
        } catch (Throwable ignored) {
            return false;
        }
    }
    
    /**
     * 检查是否应该渲染 Zeperion Power VFX（泽贝利昂强型瀑布光束，Tiga Strong专用）
     * 在 windup 状态 + Tiga Strong 形态 + ability 1 + windupId 未变化时返回 true
     * 持续时间约2秒（40 ticks），第15 tick播放，播放1次
     */
    public static boolean shouldRenderZeperionPowerVfx(Player player) {
        // True for strong tiga or trigger types on ability 1 during WINDUP ticks 15 to 55, with
        // the marker matching.
        try {
            UltramanEnergyData data = UltramanEnergyData.getData(player);
            String ultramanType = data.getUltramanType();
            // Tiga Strong 形态
            if (ultramanType == null || (!ultramanType.contains("tiga") && !ultramanType.contains("trigger")) || !ultramanType.contains("strong")) {
                return false;
            }

            UUID playerId = player.getUUID();
            int currentWindupId = ZEPERION_POWER_VFX_WINDUP_ID.getOrDefault(playerId, 0);
            int playingWindupId = ZEPERION_POWER_VFX_PLAYING_ID.getOrDefault(playerId, -1);

            if (playingWindupId == -1 || playingWindupId != currentWindupId) return false;

            Minecraft mc = Minecraft.getInstance();
            boolean isLocalPlayer = mc.player != null && playerId.equals(mc.player.getUUID());
            BeamPhase currentPhase;
            int phaseTicks;

            if (isLocalPlayer) {
                // 本地玩家使用 LOCAL_BEAM_PHASES
                currentPhase = LOCAL_BEAM_PHASES.getOrDefault(playerId, BeamPhase.IDLE);
                phaseTicks = LOCAL_PHASE_TICKS.getOrDefault(playerId, 0);
            } else {
                // 远程玩家使用 BEAM_PHASES
                currentPhase = BEAM_PHASES.getOrDefault(playerId, BeamPhase.IDLE);
                phaseTicks = PHASE_TICKS.getOrDefault(playerId, 0);
            }
            
            if (currentPhase != BeamPhase.WINDUP) return false;
            
            // 检查是否在有效时间范围内（使用绝对 tick 数）
            // 在蓄力阶段的第15-55帧播放 VFX（约2秒，40 ticks）
            int vfxEndTick = ZEPERION_POWER_VFX_START_TICK + ZEPERION_POWER_VFX_DURATION_TICK;
            if (phaseTicks < ZEPERION_POWER_VFX_START_TICK || phaseTicks > vfxEndTick) return false;
            
            int selectedAbility;
            if (isLocalPlayer) {
                selectedAbility = UltramanAbilityManager.getSelection().getSelectedIndex();
            } else {
                selectedAbility = AbilitySelectionSyncMessage.getRemotePlayerAbility(player.getId());
            }
            if (selectedAbility == 1) return true;
            return false;
        } catch (Throwable ignored) {
            return false;
        }
    }
    
    /**
     * 检查是否应该渲染 Deracium Ball VFX（Tiga Strong 专用能量球）
     * 在 windup 状态时，从第35 tick开始返回 true
     */
    public static boolean shouldRenderDeraciumBall(Player player) {
        // True for strong types on ability 0 with matching ball ids, during WINDUP from tick 35.
        // Rendering ends when the windup ends and the playing id is removed.
        try {
            UltramanEnergyData data = UltramanEnergyData.getData(player);
            String ultramanType = data.getUltramanType();
            // Tiga Strong 变身形态（Deracium Type）
            if (ultramanType == null || (!ultramanType.contains("tiga") && !ultramanType.contains("trigger")) || !ultramanType.contains("strong")) {
                return false;
            }

            UUID playerId = player.getUUID();
            int currentBallId = DERACIUM_BALL_VFX_ACTIVE_ID.getOrDefault(playerId, 0);
            int playingBallId = DERACIUM_BALL_VFX_PLAYING_ID.getOrDefault(playerId, -1);

            // The playing id is removed on leaving WINDUP, so a later windup shows no ball before
            // it plays again.
            if (playingBallId == -1 || playingBallId != currentBallId) return false;

            Minecraft mc = Minecraft.getInstance();
            boolean isLocalPlayer = mc.player != null && playerId.equals(mc.player.getUUID());
            BeamPhase currentPhase;
            int phaseTicks;

            if (isLocalPlayer) {
                // 本地玩家使用 LOCAL_BEAM_PHASES
                currentPhase = LOCAL_BEAM_PHASES.getOrDefault(playerId, BeamPhase.IDLE);
                phaseTicks = LOCAL_PHASE_TICKS.getOrDefault(playerId, 0);
            } else {
                // 远程玩家使用 BEAM_PHASES
                currentPhase = BEAM_PHASES.getOrDefault(playerId, BeamPhase.IDLE);
                phaseTicks = PHASE_TICKS.getOrDefault(playerId, 0);
            }
            
            // 只在 windup 状态时显示能量球特效
            if (currentPhase != BeamPhase.WINDUP) return false;
            
            // 蓄力35 tick后才显示
            if (phaseTicks < DERACIUM_BALL_START_TICK) return false;
            
            int selectedAbility;
            if (isLocalPlayer) {
                selectedAbility = UltramanAbilityManager.getSelection().getSelectedIndex();
            } else {
                selectedAbility = AbilitySelectionSyncMessage.getRemotePlayerAbility(player.getId());
            }
            if (selectedAbility == 0) return true;
            return false;
        } catch (Throwable ignored) {
            return false;
        }
    }
    
    /**
     * 检查是否应该渲染 Deracium VFX（泽德拉希姆光束，Tiga Strong Type专用）
     * 在 windup 状态 + Tiga Strong Type + ability 0 + windupId 未变化时返回 true
     * 持续时间约0.6秒（13 ticks），第25 tick播放，第38 tick停止
     */
    public static boolean shouldRenderDeraciumVfx(Player player) {
        // Deracium window from tick 25 to tick 38, for strong types on ability 0.
        try {
            UltramanEnergyData data = UltramanEnergyData.getData(player);
            String ultramanType = data.getUltramanType();
            // Tiga Strong Type
            if (ultramanType == null || (!ultramanType.contains("tiga") && !ultramanType.contains("trigger")) || !ultramanType.contains("strong")) {
                return false;
            }

            UUID playerId = player.getUUID();
            int currentWindupId = DERACIUM_VFX_WINDUP_ID.getOrDefault(playerId, 0);
            int playingWindupId = DERACIUM_VFX_PLAYING_ID.getOrDefault(playerId, -1);

            if (playingWindupId == -1 || playingWindupId != currentWindupId) return false;

            Minecraft mc = Minecraft.getInstance();
            boolean isLocalPlayer = mc.player != null && playerId.equals(mc.player.getUUID());
            BeamPhase currentPhase;
            int phaseTicks;

            if (isLocalPlayer) {
                // 本地玩家使用 LOCAL_BEAM_PHASES
                currentPhase = LOCAL_BEAM_PHASES.getOrDefault(playerId, BeamPhase.IDLE);
                phaseTicks = LOCAL_PHASE_TICKS.getOrDefault(playerId, 0);
            } else {
                // 远程玩家使用 BEAM_PHASES
                currentPhase = BEAM_PHASES.getOrDefault(playerId, BeamPhase.IDLE);
                phaseTicks = PHASE_TICKS.getOrDefault(playerId, 0);
            }
            
            if (currentPhase != BeamPhase.WINDUP) return false;
            
            // 检查是否在有效时间范围内（使用绝对 tick 数）
            // 在蓄力阶段的第25-38帧播放 VFX（约0.6秒，13 ticks）
            int vfxEndTick = DERACIUM_VFX_START_TICK + DERACIUM_VFX_DURATION_TICK;
            if (phaseTicks < DERACIUM_VFX_START_TICK || phaseTicks > vfxEndTick) return false;
            
            int selectedAbility;
            if (isLocalPlayer) {
                selectedAbility = UltramanAbilityManager.getSelection().getSelectedIndex();
            } else {
                selectedAbility = AbilitySelectionSyncMessage.getRemotePlayerAbility(player.getId());
            }
            if (selectedAbility == 0) return true;
            return false;
        } catch (Throwable ignored) {
            return false;
        }
    }
    
    /**
     * 获取光束的唯一标识符（包含奥特曼类型和技能索引）
     */
    private static String getBeamSkillId(Player player, int abilityIndex) {
        // Returns "type:index", so type "x" at index 3 gives "x:3". It returns null when the index
        // is not a beam or the type is missing.
        if (player == null || !isBeamAbility(player, abilityIndex)) return null;
        try {
            UltramanEnergyData data = UltramanEnergyData.getData(player);
            String ultramanType = data.getUltramanType();
            if (ultramanType == null) return null;
            return ultramanType + ":" + abilityIndex;
        } catch (Throwable ignored) {
            return null;
        }
    }
    
    /**
     * 设置激光冷却
     */
    private static void setBeamCooldown(Player player, int abilityIndex) {
        // Replaces any earlier entry; indices that are not beams set nothing.
        if (player == null) return;
        String skillId = getBeamSkillId(player, abilityIndex);
        if (skillId != null) {
            BEAM_COOLDOWN_SKILLS.put(player.getUUID(), skillId);
        }
    }
    
    /**
     * 检查激光是否在冷却中
     */
    public static boolean isBeamOnCooldown(Player player, int abilityIndex) {
        // True only while the same skill id is stored, the phase is COOLDOWN, and fewer than 40
        // COOLDOWN ticks have passed. Leaving COOLDOWN ends the cooldown at once.
        if (player == null) return false;
        String skillId = getBeamSkillId(player, abilityIndex);
        if (skillId == null) return false;
        
        UUID playerId = player.getUUID();
        String currentCooldownSkill = BEAM_COOLDOWN_SKILLS.get(playerId);
        
        if (!skillId.equals(currentCooldownSkill)) return false;
        
        Minecraft mc = Minecraft.getInstance();
        boolean isLocalPlayer = mc.player != null && playerId.equals(mc.player.getUUID());
        BeamPhase currentPhase;
        int phaseTicks;
        
        if (isLocalPlayer) {
            currentPhase = LOCAL_BEAM_PHASES.getOrDefault(playerId, BeamPhase.IDLE);
            phaseTicks = LOCAL_PHASE_TICKS.getOrDefault(playerId, 0);
        } else {
            currentPhase = BEAM_PHASES.getOrDefault(playerId, BeamPhase.IDLE);
            phaseTicks = PHASE_TICKS.getOrDefault(playerId, 0);
        }
        
        // The timer is the COOLDOWN phase counter, so there is no separate cooldown clock.
        return currentPhase == BeamPhase.COOLDOWN && phaseTicks < BEAM_COOLDOWN_DURATION;
    }
    
    /**
     * 获取激光冷却剩余时间（用于渲染进度条）
     * @param player 玩家
     * @param abilityIndex 技能索引
     * @return 剩余冷却ticks，如果不在冷却中则返回0
     */
    public static int getBeamCooldownTicks(Player player, int abilityIndex) {
        // Remaining ticks for a progress bar: 15 COOLDOWN ticks leave 25.
        if (!isBeamOnCooldown(player, abilityIndex)) return 0;
        
        UUID playerId = player.getUUID();
        Minecraft mc = Minecraft.getInstance();
        boolean isLocalPlayer = mc.player != null && playerId.equals(mc.player.getUUID());
        
        int phaseTicks;
        if (isLocalPlayer) {
            phaseTicks = LOCAL_PHASE_TICKS.getOrDefault(playerId, 0);
        } else {
            phaseTicks = PHASE_TICKS.getOrDefault(playerId, 0);
        }
        
        int remainingCooldown = BEAM_COOLDOWN_DURATION - phaseTicks;
        // Clamped at 0, although the guard above already keeps ticks below 40.
        return Math.max(0, remainingCooldown);
    }
    
    /**
     * 获取激光冷却时间（固定值）
     */
    public static int getBeamCooldownDuration() {
        // The fixed length of the cooldown, 40 ticks.
        return BEAM_COOLDOWN_DURATION;
    }
    
    /**
     * @deprecated 使用新的统一冷却系统，保留用于兼容性
     */
    @Deprecated
    public static int getDeraciumBeamCooldownTicks(Player player) {
        // Returns the unified cooldown only for strong tiga or trigger types in COOLDOWN with
        // ability 0; otherwise it returns 0.
        try {
            UltramanEnergyData data = UltramanEnergyData.getData(player);
            String ultramanType = data.getUltramanType();
            if (ultramanType == null || (!ultramanType.contains("tiga") && !ultramanType.contains("trigger")) || !ultramanType.contains("strong")) {
                return 0;
            }
            
            UUID playerId = player.getUUID();
            Minecraft mc = Minecraft.getInstance();
            boolean isLocalPlayer = mc.player != null && playerId.equals(mc.player.getUUID());
            BeamPhase currentPhase;
            int phaseTicks;
            int selectedAbility;
            
            if (isLocalPlayer) {
                currentPhase = LOCAL_BEAM_PHASES.getOrDefault(playerId, BeamPhase.IDLE);
                phaseTicks = LOCAL_PHASE_TICKS.getOrDefault(playerId, 0);
                selectedAbility = UltramanAbilityManager.getSelection().getSelectedIndex();
            } else {
                currentPhase = BEAM_PHASES.getOrDefault(playerId, BeamPhase.IDLE);
                phaseTicks = PHASE_TICKS.getOrDefault(playerId, 0);
                selectedAbility = AbilitySelectionSyncMessage.getRemotePlayerAbility(player.getId());
            }
            
            if (currentPhase != BeamPhase.COOLDOWN || selectedAbility != 0) {
                return 0;
            }
            
            // Defers to the unified cooldown for index 0.
            return getBeamCooldownTicks(player, 0);
        } catch (Throwable ignored) {
            return 0;
        }
    }
    
    /**
     * @deprecated 使用新的统一冷却系统，保留用于兼容性
     */
    @Deprecated
    public static int getDeraciumBeamCooldownDuration() {
        // The same fixed 40 ticks as getBeamCooldownDuration.
        return BEAM_COOLDOWN_DURATION;
    }
    
    /**
     * @deprecated 使用新的统一冷却系统，保留用于兼容性
     */
    @Deprecated
    public static boolean isDeraciumBeamOnCooldown(Player player, int selectedAbility) {
        // Applies the same form and index checks, then defers to isBeamOnCooldown.
        try {
            UltramanEnergyData data = UltramanEnergyData.getData(player);
            String ultramanType = data.getUltramanType();
            if (ultramanType == null || (!ultramanType.contains("tiga") && !ultramanType.contains("trigger")) || !ultramanType.contains("strong")) {
                return false;
            }
            if (selectedAbility != 0) return false;
        } catch (Throwable ignored) {
            return false;
        }
        
        return isBeamOnCooldown(player, selectedAbility);
    }
    
    /**
     * True during WINDUP or ACTIVE when the selected index is a beam ability; errors give false.
     */
    public static boolean shouldBlockMovement(Player player) {

        try {
            UUID playerId = player.getUUID();
            Minecraft mc = Minecraft.getInstance();
            boolean isLocalPlayer = mc.player != null && playerId.equals(mc.player.getUUID());
            BeamPhase currentPhase;
            int selectedAbility;
            
            if (isLocalPlayer) {
                currentPhase = LOCAL_BEAM_PHASES.getOrDefault(playerId, BeamPhase.IDLE);
                selectedAbility = UltramanAbilityManager.getSelection().getSelectedIndex();
            } else {
                currentPhase = BEAM_PHASES.getOrDefault(playerId, BeamPhase.IDLE);
                selectedAbility = AbilitySelectionSyncMessage.getRemotePlayerAbility(player.getId());
            }

            if ((currentPhase == BeamPhase.WINDUP || currentPhase == BeamPhase.ACTIVE)) {
                if (isBeamAbility(player, selectedAbility)) {
                    return true;
                }
            }
            return false;
        } catch (Throwable ignored) {
            return false;
        }
    }
    
    /**
     * 检查玩家是否正在使用光束技能
     * 包括蓄力（WINDUP）和发射（ACTIVE）阶段
     * @param player 玩家
     * @return 是否正在使用光束
     */
    public static boolean isUsingBeam(Player player) {
        // Ignores the selected ability, so the phase alone decides.
        try {
            UUID playerId = player.getUUID();
            Minecraft mc = Minecraft.getInstance();
            boolean isLocalPlayer = mc.player != null && playerId.equals(mc.player.getUUID());
            BeamPhase currentPhase;
            
            if (isLocalPlayer) {
                currentPhase = LOCAL_BEAM_PHASES.getOrDefault(playerId, BeamPhase.IDLE);
            } else {
                currentPhase = BEAM_PHASES.getOrDefault(playerId, BeamPhase.IDLE);
            }
            
            // 蓄力和发射阶段都视为正在使用光束
            return currentPhase == BeamPhase.WINDUP || currentPhase == BeamPhase.ACTIVE;
        } catch (Throwable ignored) {
            return false;
        }
    }
    
    /**
     * 检查初代 giga spacium（ability 6）是否应该渲染手部VFX
     * 在 windup 状态的前35 tick 返回 true
     */
    public static boolean shouldRenderGigaSpaciumHandsVfx(Player player) {
        // True for the first type on ability 6 during WINDUP ticks 0 to 34.
        try {
            UltramanEnergyData data = UltramanEnergyData.getData(player);
            String ultramanType = data.getUltramanType();
            if (ultramanType == null || !ultramanType.contains("first")) return false;
            
            UUID playerId = player.getUUID();
            Minecraft mc = Minecraft.getInstance();
            boolean isLocalPlayer = mc.player != null && playerId.equals(mc.player.getUUID());
            int selectedAbility;
            if (isLocalPlayer) {
                selectedAbility = UltramanAbilityManager.getSelection().getSelectedIndex();
            } else {
                selectedAbility = AbilitySelectionSyncMessage.getRemotePlayerAbility(player.getId());
            }
            if (selectedAbility != 6) return false;
            
            BeamPhase currentPhase;
            int phaseTicks;
            if (isLocalPlayer) {
                currentPhase = LOCAL_BEAM_PHASES.getOrDefault(playerId, BeamPhase.IDLE);
                phaseTicks = LOCAL_PHASE_TICKS.getOrDefault(playerId, 0);
            } else {
                currentPhase = BEAM_PHASES.getOrDefault(playerId, BeamPhase.IDLE);
                phaseTicks = PHASE_TICKS.getOrDefault(playerId, 0);
            }
            
            if (currentPhase != BeamPhase.WINDUP) return false;
            
            // Tick 35 is the first tick handed to the body VFX.
            if (phaseTicks >= 0 && phaseTicks < GIGA_SPACIUM_HANDS_VFX_END_TICK) {
                return true;
            }
            return false;
        } catch (Throwable ignored) {
            return false;
        }
    }
    
    /**
     * 检查初代 giga spacium（ability 6）是否应该渲染身体VFX
     * 在 windup 第35 tick 之后以及 ACTIVE 阶段返回 true
     */
    public static boolean shouldRenderGigaSpaciumBodyVfx(Player player) {
        // The body VFX runs from WINDUP tick 35 and throughout ACTIVE, taking over from the hands.
        try {
            UltramanEnergyData data = UltramanEnergyData.getData(player);
            String ultramanType = data.getUltramanType();
            if (ultramanType == null || !ultramanType.contains("first")) return false;
            
            UUID playerId = player.getUUID();
            Minecraft mc = Minecraft.getInstance();
            boolean isLocalPlayer = mc.player != null && playerId.equals(mc.player.getUUID());
            int selectedAbility;
            if (isLocalPlayer) {
                selectedAbility = UltramanAbilityManager.getSelection().getSelectedIndex();
            } else {
                selectedAbility = AbilitySelectionSyncMessage.getRemotePlayerAbility(player.getId());
            }
            if (selectedAbility != 6) return false;
            
            BeamPhase currentPhase;
            int phaseTicks;
            if (isLocalPlayer) {
                currentPhase = LOCAL_BEAM_PHASES.getOrDefault(playerId, BeamPhase.IDLE);
                phaseTicks = LOCAL_PHASE_TICKS.getOrDefault(playerId, 0);
            } else {
                currentPhase = BEAM_PHASES.getOrDefault(playerId, BeamPhase.IDLE);
                phaseTicks = PHASE_TICKS.getOrDefault(playerId, 0);
            }
            
            if (currentPhase == BeamPhase.ACTIVE) {
                return true;
            }
            if (currentPhase == BeamPhase.WINDUP && phaseTicks >= GIGA_SPACIUM_HANDS_VFX_END_TICK) {
                return true;
            }
            return false;
        } catch (Throwable ignored) {
            return false;
        }
    }
    
    /**
     * 检查初代 giga spacium（ability 6）是否应该渲染 lizi VFX
     * 在 ACTIVE 状态时返回 true
     */
    public static boolean shouldRenderGigaSpaciumLiziVfx(Player player) {
        // True only during ACTIVE, for the first type on ability 6.
        try {
            UltramanEnergyData data = UltramanEnergyData.getData(player);
            String ultramanType = data.getUltramanType();
            if (ultramanType == null || !ultramanType.contains("first")) return false;
            
            UUID playerId = player.getUUID();
            Minecraft mc = Minecraft.getInstance();
            boolean isLocalPlayer = mc.player != null && playerId.equals(mc.player.getUUID());
            int selectedAbility;
            if (isLocalPlayer) {
                selectedAbility = UltramanAbilityManager.getSelection().getSelectedIndex();
            } else {
                selectedAbility = AbilitySelectionSyncMessage.getRemotePlayerAbility(player.getId());
            }
            if (selectedAbility != 6) return false;
            
            BeamPhase currentPhase;
            if (isLocalPlayer) {
                currentPhase = LOCAL_BEAM_PHASES.getOrDefault(playerId, BeamPhase.IDLE);
            } else {
                currentPhase = BEAM_PHASES.getOrDefault(playerId, BeamPhase.IDLE);
            }
            
            return currentPhase == BeamPhase.ACTIVE;
        } catch (Throwable ignored) {
            return false;
        }
    }
    
    /**
     * 获取 giga spacium VFX 的渲染颜色
     * 返回随时间变化的 ARGB 颜色
     */
    public static int getGigaSpaciumVfxColor(Player player) {
        // The colour cycles with tickCount. The sine is mapped into 0 to 1, giving red 25 to 102,
        // green 153 to 229 and blue 229 to 255. At tick 0 the phase is 0.5, giving A=25, R=63,
        // G=191 and B=242, packed as 0x193FBFF2.
        int gameTick = player.tickCount;
        // sin·0.5+0.5 shifts the range from -1..1 to 0..1.
        float colorPhase = (float)Math.sin(gameTick * 0.15) * 0.5f + 0.5f;
        int r = (int)(255 * (0.1f + 0.3f * colorPhase));
        int g = (int)(255 * (0.6f + 0.3f * colorPhase));
        int b = (int)(255 * (0.9f + 0.1f * colorPhase));
        double flickerNoise = 0.02 * Math.sin(gameTick * 0.5) + 0.02 * Math.sin(gameTick * 0.7);
        // Alpha is clamped to 0.08 to 0.12, which is 20 to 30 out of 255.
        float alpha = (float)Math.max(0.08, Math.min(0.12, 0.1 + flickerNoise));
        int a = (int)(255 * alpha);
        // Packs alpha, red, green and blue into one ARGB int, eight bits each.
        return (a << 24) | (r << 16) | (g << 8) | b;
    }
    
    /**
     * 检查太罗 cosmo miracle（ability 5）是否应该渲染手部VFX
     * 在 windup 状态的 5-10/20-25/35-40 tick 时返回 true
     */
    public static boolean shouldRenderCosmoMiracleHandsVfx(Player player) {
        // True for Taro's ability 5 during WINDUP in three 5-tick bursts: ticks 5 to 9, 20 to 24,
        // and 35 to 39.
        try {
            UltramanEnergyData data = UltramanEnergyData.getData(player);
            String ultramanType = data.getUltramanType();
            if (ultramanType == null || !ultramanType.contains("taro")) return false;
            
            UUID playerId = player.getUUID();
            Minecraft mc = Minecraft.getInstance();
            boolean isLocalPlayer = mc.player != null && playerId.equals(mc.player.getUUID());
            int selectedAbility;
            if (isLocalPlayer) {
                selectedAbility = UltramanAbilityManager.getSelection().getSelectedIndex();
            } else {
                selectedAbility = AbilitySelectionSyncMessage.getRemotePlayerAbility(player.getId());
            }
            if (selectedAbility != 5) return false;
            
            BeamPhase currentPhase;
            int phaseTicks;
            if (isLocalPlayer) {
                currentPhase = LOCAL_BEAM_PHASES.getOrDefault(playerId, BeamPhase.IDLE);
                phaseTicks = LOCAL_PHASE_TICKS.getOrDefault(playerId, 0);
            } else {
                currentPhase = BEAM_PHASES.getOrDefault(playerId, BeamPhase.IDLE);
                phaseTicks = PHASE_TICKS.getOrDefault(playerId, 0);
            }
            
            if (currentPhase != BeamPhase.WINDUP) return false;
            
            // 在5-10、20-25、35-40 tick时显示
            if ((phaseTicks >= 5 && phaseTicks < 10) ||
                (phaseTicks >= 20 && phaseTicks < 25) ||
                (phaseTicks >= 35 && phaseTicks < 40)) {
                // Upper bounds are exclusive, so ticks 10, 25 and 40 do not show.
                return true;
            }
            return false;
        } catch (Throwable ignored) {
            return false;
        }
    }
    
    /**
     * 获取 cosmo miracle VFX 的渲染颜色
     * 返回随时间闪烁的橙红色 ARGB 颜色
     */
    public static int getCosmoMiracleVfxColor(Player player) {
        // Red 229 to 255, green 76 to 178, blue 25 to 51. At tick 0: R=242, G=127, B=38 and alpha
        // 0.7, giving A=178.
        int gameTick = player.tickCount;
        float colorPhase = (float)Math.sin(gameTick * 0.3) * 0.5f + 0.5f;
        int r = (int)(255 * (0.9f + 0.1f * colorPhase));
        int g = (int)(255 * (0.3f + 0.4f * colorPhase));
        int b = (int)(255 * (0.1f + 0.1f * colorPhase));
        double base = 0.7 + 0.3 * Math.sin(gameTick * 0.5);
        double noise = 0.1 * Math.sin(gameTick * 1.7) + 0.1 * Math.sin(gameTick * 2.3);
        // A base of 0.7 ± 0.3 plus noise is clamped to 0.5 to 1.0. Alpha above 127 makes the
        // packed int negative, which is still valid ARGB.
        float alpha = (float)Math.max(0.5, Math.min(1.0, base + noise));
        int a = (int)(255 * alpha);
        return (a << 24) | (r << 16) | (g << 8) | b;
    }
}
