/*
 * Handles a client's beam state change on the server and relays the result to other clients.
 * handleServer first checks that the player is transformed, then splits the message three ways.
 * Active and continuous means a real beam: it records skill use, enforces the three-second
 * Deracium cap, checks energy against a per-type table and starts sounds. Inactive means a stop.
 * Active without continuous is animation only and changes no server state. Every path that doesn't
 * return early ends by broadcasting the selected ability and the beam state to trackers and the
 * sender, while three static UUID-keyed maps hold per-player beam, sound and Deracium timing
 * state.
 */
package com.melrovan.ultraman.network;

import com.melrovan.ultraman.UltramanMod;
import com.melrovan.ultraman.client.ability.Ability;
import com.melrovan.ultraman.client.ability.AbilityRegistry;
import com.melrovan.ultraman.client.ability.UltramanType;
import com.melrovan.ultraman.common.skillcopy.SkillCopyManager;
import com.melrovan.ultraman.registry.ModSounds;
import com.melrovan.ultraman.registry.attachments.UltramanEnergyData;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * C->S: 玩家光束激活状态变化
 * 注意: 此类既处理动画状态，也处理实际光束状态
 *
 * 服务端处理逻辑：
 * 1. 验证玩家是否处于变身状态
 * 2. 对于实际光束操作，检查能量是否足够
 * 3. 更新 PLAYER_BEAM_ACTIVE 状态
 */
public record BeamStateMessage(boolean active, boolean continuous, boolean isFlying)
        implements CustomPacketPayload {

    public static final Type<BeamStateMessage> ID =
            new Type<>(UltramanMod.prefix("beam_state"));

    /**
     * Writes the three flags as one boolean each, in record order. decode must read them back in
     * that same order, or active, continuous and isFlying get swapped.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, BeamStateMessage> CODEC =
            new StreamCodec<>() {
                @Override
                public BeamStateMessage decode(RegistryFriendlyByteBuf buf) {
                    boolean active = buf.readBoolean();
                    boolean cont = buf.readBoolean();
                    boolean flying = buf.readBoolean();
                    return new BeamStateMessage(active, cont, flying);
                }

                @Override
                public void encode(RegistryFriendlyByteBuf buf, BeamStateMessage value) {
                    buf.writeBoolean(value.active);
                    buf.writeBoolean(value.continuous);
                    buf.writeBoolean(value.isFlying);
                }
            };

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }

    /**
     * A null sender, missing energy data or an untransformed player drops the message with no
     * reply and no broadcast. The early returns inside the beam branch send their own stop packet
     * and skip the two closing broadcasts.
     */
    public static void handleServer(BeamStateMessage msg, ServerPlayer sender) {
        if (sender == null)
            return;

        // 校验变身状态
        UltramanEnergyData data = UltramanEnergyData.getData(sender);
        if (data == null || !data.isTransformed())
            return;

        // 检查是否只是动画状态（不需要能量消耗和能量检查）
        boolean justAnimation = msg.active() && !msg.continuous();
        // 检查是否是实际光束操作
        boolean actualBeam = msg.active() && msg.continuous();

        // 仅对实际光束操作进行能量检查
        if (actualBeam) {
        // The type string is only ever matched by substring, so one type id can satisfy several
        // checks, and in each chain the first matching branch wins.
        String ultramanType = data.getUltramanType();
        // 读取服务端当前已选技能编号，用于校验能量
        int selectedAbility = AbilitySelectionMessage.getServerPlayerAbility(sender.getId());

        // 记录技能使用次数（用于技能复制功能）
        try {
            // Skill use is recorded before the Deracium and energy checks, so a beam that is then
            // refused is still recorded. Any Throwable from this lookup is swallowed, so recording
            // can't stop the beam logic.
            String typeId = AbilityRegistry.extractTypeIdPublic(ultramanType);
            UltramanType type = AbilityRegistry.getTypeById(typeId);
            if (type != null) {
                Ability ability = type.getAbility(selectedAbility);
                if (ability != null) {
                    SkillCopyManager.onSkillUsed(sender, ability.getId(), typeId);
                }
            }
        } catch (Throwable ignored) {
        }
        
        // 迪雷尼亚姆光线：3秒后强制停止
        boolean isDeraciumBeam = ultramanType != null && ultramanType.contains("tiga") && 
                                ultramanType.contains("strong") && selectedAbility == 0;
        // Deracium means a tiga strong type with slot 0. The first continuous message stores the
        // start time, and each later one measures from it. E.g. a start at 10000 ms and a message
        // at 13200 ms gives 3200 >= 3000, so the beam is forced off. The entry is removed only
        // here, on an inactive message, in forceStopBeam or in clearPlayerSoundState, so repeated
        // messages of a held beam keep the first start time.
        if (isDeraciumBeam) {
            Long startTime = DERACIUM_BEAM_START_TIME.get(sender.getUUID());
            if (startTime == null) {
                // 第一次调用，记录开始时间
                DERACIUM_BEAM_START_TIME.put(sender.getUUID(), System.currentTimeMillis());
            } else {
                // 检查是否超过3秒
                long elapsedTime = System.currentTimeMillis() - startTime;
                if (elapsedTime >= DERACIUM_MAX_DURATION_MS) {
                    // 超过3秒，强制停止（服务端）
                    PLAYER_BEAM_ACTIVE.put(sender.getUUID(), false);
                    DERACIUM_BEAM_START_TIME.remove(sender.getUUID());
                    
                    // 发送同步消息到所有客户端并直接发送给该玩家
                    BeamStateSyncMessage stopMsg = new BeamStateSyncMessage(
                        sender.getId(),
                        false,
                        false,  // 停止光束，不再continuous
                        msg.isFlying()
                    );
                    // 同步到所有跟踪该实体的玩家
                    PacketDistributor.sendToPlayersTrackingEntity(sender, stopMsg);
                    // 直接发送给该玩家，确保客户端立即收到停止标志
                    PacketDistributor.sendToPlayer(sender, stopMsg);
                    
                    // 同步声音
                    handleSoundSync(sender, new BeamStateMessage(false, false, msg.isFlying()));
                    // Returning here skips the energy check, the cry sound and both closing
                    // broadcasts, so the stop packets above are all that is sent for this message.
                    return;  // 不处理这个消息
                }
            }
        }
        
        // Cost is chosen by the first type substring that matches, then by the selected slot, and
        // anything unmatched costs 1.0. E.g. an ace type with slot 4 costs 0.5, and a tiga strong
        // type with slot 1 costs 3.0. A trigger type with sky in its id and slot 2 costs 10.0,
        // because trigger types share the tiga table.
        float requiredEnergy;
        if (ultramanType.contains("seven")) {
            if (selectedAbility == 1) requiredEnergy = 1.2f; else requiredEnergy = 2.5f;
        } else if (ultramanType.contains("jack")) {
            if (selectedAbility == 0) requiredEnergy = 3.0f; else requiredEnergy = 2.5f;
        } else if (ultramanType.contains("ace")) {
            if (selectedAbility == 0) requiredEnergy = 2.5f;
            else if (selectedAbility == 4) requiredEnergy = 0.5f;
            else requiredEnergy = 1.0f;
        } else if (ultramanType.contains("tiga") || ultramanType.contains("trigger")) {
            // Slot 0 costs 3.0 for any strong tiga or trigger type, 1.0 otherwise. Slot 1 costs
            // 3.0 only when the type has both strong and tiga, and 2.5 for multi types.
            if (selectedAbility == 0) {
                if (ultramanType.contains("strong")) requiredEnergy = 3.0f; else requiredEnergy = 1.0f;
            } else if (selectedAbility == 1) {
                if (ultramanType.contains("strong") && ultramanType.contains("tiga")) requiredEnergy = 3.0f; else if (ultramanType.contains("multi")) requiredEnergy = 2.5f; else requiredEnergy = 1.0f;
            } else if (selectedAbility == 2 && ultramanType.contains("sky")) {
                requiredEnergy = 10.0f;
            } else if (selectedAbility == 4 && ultramanType.contains("multi")) {
                requiredEnergy = 2.0f;
            } else {
                requiredEnergy = 1.0f;
            }
        } else if (ultramanType.contains("taro")) {
            if (selectedAbility == 0) {
                requiredEnergy = 1.0f;
            } else if (selectedAbility == 4) {
                requiredEnergy = 2.0f;
            } else if (selectedAbility == 5) {
                // 5 号技能需要超级泰罗模式
                if (!data.isSuperTaroMode()) {
                    // Slot 5 without Super Taro mode is refused. The beam is marked inactive, a
                    // stop goes only to the sender so its own client cancels the beam, and an
                    // action-bar message gives the reason.
                    PLAYER_BEAM_ACTIVE.put(sender.getUUID(), false);
                    BeamStateSyncMessage stopMsg = new BeamStateSyncMessage(
                        sender.getId(), false, false, msg.isFlying()
                    );
                    PacketDistributor.sendToPlayer(sender, stopMsg);
                    sender.displayClientMessage(Component.translatable("message.ultraman_mod.super_taro.need_brothers"), true);
                    return; // 早退出，终止激活
                }
                requiredEnergy = 15.0f;
            } else {
                requiredEnergy = 1.0f;
            }
        } else if (ultramanType.contains("dyna")) {
            if (selectedAbility == 0) {
                requiredEnergy = 1.0f;
            } else if (selectedAbility == 2 && ultramanType.contains("flash")) {
                requiredEnergy = 2.0f;
            } else {
                requiredEnergy = 1.0f;
            }
        } else if (ultramanType.contains("zoffy")) {
            if (selectedAbility == 0) requiredEnergy = 2.5f;
            else if (selectedAbility == 1) requiredEnergy = 1.0f;
            else if (selectedAbility == 2) requiredEnergy = 2.0f;
            else requiredEnergy = 1.0f;
        } else if (ultramanType.contains("ultraman_leo")) {
            if (selectedAbility == 3) requiredEnergy = 2.0f; else requiredEnergy = 1.0f;
        } else if (ultramanType.contains("ultraman_max")) {
            if (selectedAbility == 1) requiredEnergy = 1.0f; else requiredEnergy = 1.0f;
        } else if (ultramanType.contains("gaia")) {
            if (selectedAbility == 1) requiredEnergy = 0.8f;
            else if (selectedAbility == 3) {
                // 3 号技能需要 sv 形态
                if (!ultramanType.contains("sv")) {
                    // Same refusal pattern for gaia slot 3 when the type lacks sv: stop to the
                    // sender only, an action-bar notice, and no broadcast.
                    PLAYER_BEAM_ACTIVE.put(sender.getUUID(), false);
                    BeamStateSyncMessage stopMsg = new BeamStateSyncMessage(
                        sender.getId(), false, false, msg.isFlying()
                    );
                    PacketDistributor.sendToPlayer(sender, stopMsg);
                    sender.displayClientMessage(Component.translatable("message.ultraman_mod.gaia.photon_stream.need_sv"), true);
                    return; // 早退：未满足变身前提，终止激活
                }
                requiredEnergy = 8.0f;
            }
            else if (selectedAbility == 6) requiredEnergy = 2.0f;
            else requiredEnergy = 1.0f;
        } else if (ultramanType.contains("agul")) {
            if (selectedAbility == 1) requiredEnergy = 1.0f; else if (selectedAbility == 3) requiredEnergy = 2.0f; else requiredEnergy = 1.0f;
        } else if (ultramanType.contains("mebius")) {
            if (selectedAbility == 1) requiredEnergy = 0.75f;
            else if (selectedAbility >= 4 && selectedAbility <= 7) requiredEnergy = 1.0f;
            else requiredEnergy = 1.0f;
        } else if (ultramanType.contains("gaia") && selectedAbility == 4) {
            requiredEnergy = 1.0f;
        } else if (ultramanType.contains("first")) {
            if (selectedAbility == 4) requiredEnergy = 2.0f; else if (selectedAbility == 6) requiredEnergy = 14.0f; else requiredEnergy = 1.0f;
        } else {
            requiredEnergy = 1.0f;
        }

        // 激活时校验能量
        if (data.getCurrentEnergy() < requiredEnergy) {
            // Energy is only compared here, not deducted. E.g. 2.4 energy against a 2.5 cost
            // refuses the beam. The stop goes to the sender alone, so trackers receive no state
            // for this message.
            PLAYER_BEAM_ACTIVE.put(sender.getUUID(), false);
            BeamStateSyncMessage stopMsg = new BeamStateSyncMessage(
                sender.getId(), false, false, msg.isFlying()
            );
        PacketDistributor.sendToPlayer(sender, stopMsg);
            sender.displayClientMessage(Component.translatable("message.ultraman_mod.energy.insufficient.beam"), true);
            return;
        }

            // 更新玩家光束激活状态：检查状态是否发生变化（从false变为true）
            boolean wasActive = PLAYER_BEAM_ACTIVE.getOrDefault(sender.getUUID(), false);
            // The cry plays only when PLAYER_BEAM_ACTIVE goes from false to true, so the repeated
            // continuous messages of a held beam play it once. Each stop path resets the flag to
            // false, so the next activation cries again.
            boolean isFirstActivation = !wasActive;
            
            PLAYER_BEAM_ACTIVE.put(sender.getUUID(), true);
            
            // 播放光线蓄力查看声音（第一次激活时）
            if (isFirstActivation) {
                if (ultramanType != null && ultramanType.contains("taro") && selectedAbility == 0) {
                    // 播放专用的cry音效
                    SoundEvent crySound = ModSounds.STRIUM_BEAM_CRY.get();
                    boolean isFullScale = data.isFullScale();
                    // Full-scale players get double volume, 2.0 instead of 1.0.
                    float volume = isFullScale ? 2.0f : 1.0f;
                    sender.level().playSound(
                        null,  // 不指定发送者 = 所有客户端都能听到
                        sender.getX(),
                        sender.getY(),
                        sender.getZ(),
                        crySound,
                        SoundSource.PLAYERS,
                        volume,
                        1.0f   // pitch
                    );
                } else if (ultramanType != null && ultramanType.contains("agul") && selectedAbility == 1) {
                    // 阿古的 1 号技能不播放cry音效
                } else {
                    // 播放通用的光线蓄力查看声音
                    ModSounds.playCrySound(sender, ultramanType);
                }
            }
            
            // 只有在实际光束操作时才处理声音同步
            handleSoundSync(sender, msg);
        } else if (!justAnimation && !msg.active()) {
            // 停止光束：只有在实际光束操作时才处理声音同步
            PLAYER_BEAM_ACTIVE.put(sender.getUUID(), false);
            // 清除迪雷尼亚姆光线的时间记录
            DERACIUM_BEAM_START_TIME.remove(sender.getUUID());
            // 处理声音同步停止
            handleSoundSync(sender, msg);
        }
        
        // 广播技能选择状态（确保所有客户端知道当前选择的技能）
        int currentAbility = AbilitySelectionMessage.getServerPlayerAbility(sender.getId());
        // Reached by real beams, stops and animation-only messages; the last change no server
        // state but are still relayed. The slot is read again from the server store because the
        // stop and animation paths never read it above.
        AbilitySelectionSyncMessage abilitySync = new AbilitySelectionSyncMessage(
            sender.getId(),
            currentAbility
        );
        // 同步给所有跟踪该实体的玩家
        PacketDistributor.sendToPlayersTrackingEntity(sender, abilitySync);
        // 也发送给自己（确保自己能收到同步）
        PacketDistributor.sendToPlayer(sender, abilitySync);

        // 将收到的光束状态广播到所有跟踪该实体的玩家
        BeamStateSyncMessage syncMessage =
            new BeamStateSyncMessage(
                sender.getId(),
                msg.active(),
                msg.continuous(),
                msg.isFlying() // 使用客户端传来的飞行状态
            );
        // 同步给所有跟踪该实体的玩家
        PacketDistributor.sendToPlayersTrackingEntity(sender, syncMessage);
        // 也发送给自己（确保自己能收到同步）
        PacketDistributor.sendToPlayer(sender, syncMessage);
    }
    
    // Basic multiplayer solution:
    // 1. Server tracks beam state for each player
    // 2. Only stop sound when client command is received or entity is removed
    private static final Map<UUID, Boolean> PLAYER_SOUND_STATES = new ConcurrentHashMap<>();
    // Server-side beam active state management - based on client state
    private static final Map<UUID, Boolean> PLAYER_BEAM_ACTIVE = new ConcurrentHashMap<>();
    // 迪雷尼亚姆光线开始时间记录（用于强制3秒停止）
    private static final Map<UUID, Long> DERACIUM_BEAM_START_TIME = new ConcurrentHashMap<>();
    // 迪雷尼亚姆光线最大持续时间（毫秒）
    private static final int DERACIUM_MAX_DURATION_MS = 3000;
    
    /**
     * 清理玩家声音状态
     */
    public static void clearPlayerSoundState(UUID playerId) {
        // Drops all three per-player entries, so the next beam starts with no active flag, no
        // sound on record and no Deracium timer.
        PLAYER_SOUND_STATES.remove(playerId);
        PLAYER_BEAM_ACTIVE.remove(playerId);
        // 清理迪雷尼亚姆光线时间记录
        DERACIUM_BEAM_START_TIME.remove(playerId);
    }
    
    /**
     * 检查玩家是否正在使用光束技能
     */
    public static boolean isBeamActive(UUID playerId) {
        // Missing entries read as false, so players who never fired a beam or were cleared count
        // as inactive.
        return PLAYER_BEAM_ACTIVE.getOrDefault(playerId, false);
    }
    
    /**
     * 获取玩家迪雷尼亚姆光线开始时间（如果没有则返回null）
     */
    public static Long getDeraciumStartTime(UUID playerId) {
        // Returns the System.currentTimeMillis value stored when the current Deracium beam
        // started, or null when none is being timed.
        return DERACIUM_BEAM_START_TIME.get(playerId);
    }
    
    /**
     * 强制停止玩家的光束技能
     */
    public static void forceStopBeam(ServerPlayer player) {
        // 将光束状态设为 false
        PLAYER_BEAM_ACTIVE.put(player.getUUID(), false);
        // 清除迪雷尼亚姆光线时间记录
        DERACIUM_BEAM_START_TIME.remove(player.getUUID());
        
        // 发送同步消息到所有客户端
        BeamStateSyncMessage stopMsg = new BeamStateSyncMessage(
            player.getId(),
            false,
            false,
            player.isFallFlying()
        );
        // 同步到所有跟踪该实体的玩家
        PacketDistributor.sendToPlayersTrackingEntity(player, stopMsg);
        // 直接发送给该玩家
        PacketDistributor.sendToPlayer(player, stopMsg);
        
        // 同步声音停止
        PLAYER_SOUND_STATES.put(player.getUUID(), false);
    }
    
    /**
     * 处理声音同步
     */
    private static void handleSoundSync(ServerPlayer player, BeamStateMessage msg) {
        // Sound packets are deduplicated through PLAYER_SOUND_STATES: a start is sent only when no
        // sound is on record, and a stop only when one is. E.g. three active messages in a row
        // send one start, and a stop with no prior start sends nothing. forceStopBeam sets the
        // flag to false without a stop packet, so the next active message sends a fresh start.
        UUID playerId = player.getUUID();
        Boolean currentState = PLAYER_SOUND_STATES.get(playerId);
        
        if (msg.active()) {
            // 开始光束
            if (currentState == null || !currentState) {
                PLAYER_SOUND_STATES.put(playerId, true);
                sendSoundStart(player, msg);
            }
        } else {
            // 停止光束
            if (currentState != null && currentState) {
                PLAYER_SOUND_STATES.put(playerId, false);
                sendSoundStop(player, msg);
            }
        }
    }
    
    /**
     * 发送声音开始消息
     */
    private static void sendSoundStart(ServerPlayer player, BeamStateMessage msg) {
        // 计算光束位置（玩家眼部位置）
        double x = player.getX();
        // The sound is placed at the player's horizontal position and eye height.
        double y = player.getEyeY();
        double z = player.getZ();
        
        // 根据玩家当前使用的技能选择对应的光束声音
        SoundEvent beamSound = getBeamSoundForPlayer(player);
        
        // Volume 0.4 and pitch 1.0 are fixed. Looping follows the continuous flag, so an instant
        // skill plays once and a held beam loops until a stop arrives.
        SoundSyncMessage soundMsg = SoundSyncMessage.startSound(
            player.getId(),
            beamSound,
            x, y, z,
            0.4f,
            1.0f,
            msg.continuous()  // 根据消息类型判断是否循环（瞬时技能不循环，持续技能循环）
        );
        
        // Only sendToPlayersTrackingEntity is used here, with no separate sendToPlayer as the
        // state broadcasts have.
        PacketDistributor.sendToPlayersTrackingEntity(player, soundMsg);
    }
    
    /**
     * 发送声音停止消息
     */
    private static void sendSoundStop(ServerPlayer player, @SuppressWarnings("unused") BeamStateMessage msg) {
        // 计算光束位置（玩家眼部位置）
        double x = player.getX();
        double y = player.getEyeY();
        double z = player.getZ();
        
        // 根据玩家当前使用的技能选择对应的光束声音
        SoundEvent beamSound = getBeamSoundForPlayer(player);
        
        // The stop names the sound looked up from the type and slot at the time of stopping, the
        // same way as at start.
        SoundSyncMessage soundMsg = SoundSyncMessage.stopSound(
            player.getId(),
            beamSound,
            x, y, z
        );
        
        PacketDistributor.sendToPlayersTrackingEntity(player, soundMsg);
    }
    
    /**
     * 根据玩家当前使用的奥特曼技能获取对应的声音事件
     */
    private static SoundEvent getBeamSoundForPlayer(ServerPlayer player) {
        // Seven slots 0 and 1 map to WIDESHOT. Tiga or trigger slot 0 maps to DERACIUM_BEAM_ON for
        // strong types and ZEPERION_BEAM_ON otherwise, tiga strong slot 1 to ZEPERION_BEAM_ON, and
        // dyna slot 0 to SOLGENT_BEAM. Every other case, and any Throwable such as from missing
        // energy data, falls through to SPACIUM.
        try {
            UltramanEnergyData data = UltramanEnergyData.getData(player);
            String ultramanType = data.getUltramanType();
            int selectedAbility = AbilitySelectionMessage.getServerPlayerAbility(player.getId());
            
            // 赛文系列光线
            if (ultramanType != null && ultramanType.contains("seven")) {
                if (selectedAbility == 0) {
                    // 技能0 - 使用WIDESHOT
                    return ModSounds.WIDESHOT.get();
                } else if (selectedAbility == 1) {
                    // 技能1 - 使用WIDESHOT
                    return ModSounds.WIDESHOT.get();
                }
            }
            
            // 迪迦/特利迦系列光线
            if (ultramanType != null && (ultramanType.contains("tiga") || ultramanType.contains("trigger"))) {
                if (selectedAbility == 0) {
                    // 检查是否为strong版本（迪雷尼亚姆光线）
                    if (ultramanType.contains("strong")) {
                        // Strong slot 0 is the Deracium beam, the same case handleServer times.
                        return ModSounds.DERACIUM_BEAM_ON.get();
                    } else {
                        return ModSounds.ZEPERION_BEAM_ON.get();
                    }
                } else if (selectedAbility == 1) {
                    // 技能1
                    if (ultramanType.contains("strong") && ultramanType.contains("tiga")) {
                        return ModSounds.ZEPERION_BEAM_ON.get();
                    }
                }
            }
            
            // 戴拿系列Solgent光束
            if (ultramanType != null && ultramanType.contains("dyna")) {
                if (selectedAbility == 0) {
                    return ModSounds.SOLGENT_BEAM.get();
                }
            }
        } catch (Throwable ignored) {
            // 如果出现任何错误，使用默认的光线声音
        }
        
        // 默认使用SPACIUM（适用于大多数奥特曼）
        return ModSounds.SPACIUM.get();
    }
}
