/*
 * Runs a timed dash skill on the server side. activateThunderSprint checks transform state,
 * cooldown and form type, stores a 30-tick counter in the player's data, and seeds a per-player
 * trail position and hit set. onPlayerTick counts down once per tick. For the first 15 ticks it
 * drives forward motion, raises step height, drops trail entities and damages touched entities;
 * afterwards it only removes the step boost. deactivateThunderSprint runs when the counter reaches
 * zero or the player is no longer transformed. It clears the maps and modifier, starts the
 * cooldown and syncs the owning client.
 */
package com.melrovan.ultraman.common.handlers;

import com.melrovan.ultraman.UltramanMod;
import com.melrovan.ultraman.common.skillcopy.SkillCopyManager;
import com.melrovan.ultraman.entity.ThunderSprintTrailEntity;
import com.melrovan.ultraman.network.ThunderSprintSyncMessage;
import com.melrovan.ultraman.registry.attachments.UltramanEnergyData;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.network.protocol.game.ClientboundSetEntityMotionPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * 雷电冲刺技能处理器
 *
 * 技能持续30tick：前15tick向前猛冲 + 强化攀爬 + 拖尾 + 对接触的实体造成伤害
 */
@EventBusSubscriber(modid = "ultraman_mod")
public class ThunderSprintHandler {

    /**
     * A fixed id lets the step modifier be checked for, added once and removed again by identity.
     */
    private static final ResourceLocation STEP_HEIGHT_MOD = UltramanMod.prefix("thunder_sprint_climb");

    private static final double SPRINT_SPEED = 2.5;
    /**
     * Applied with ADD_VALUE, so the default player step height of 0.6 becomes 2.6 blocks.
     */
    private static final double STEP_HEIGHT_BOOST = 2.0;

    // 冲刺阶段为总时间的前一半（15tick）
    private static final int ANIMATION_DURATION = 15;
    /**
     * Also sent to clients as the active duration when the sprint starts.
     */
    private static final int SPRINT_DURATION = 30;

    private static final float TRAIL_SPACING = 0.8F;

    private static final float DAMAGE_AMOUNT = 15.0F;
    /**
     * The player's bounding box grows by this much on every side when searching for targets.
     */
    private static final double DAMAGE_RANGE = 1.5;

    private static final Map<UUID, Vec3> lastTrailPosition = new HashMap<>();
    /**
     * Holds the victims of the current sprint, keyed by the sprinter, so each entity is hit at
     * most once per activation.
     */
    private static final Map<UUID, Set<UUID>> damagedEntities = new HashMap<>();

    /**
     * 玩家tick事件处理
     */
    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        Player player = event.getEntity();
        // Client ticks are ignored; the server owns the countdown and pushes motion to the client.
        if (player.level().isClientSide()) return;

        UltramanEnergyData data = UltramanEnergyData.getData(player);

        if (data.isThunderSprintActive()) {
            int remainingTicks = data.getThunderSprintRemainingTicks();
            if (remainingTicks > 0) {
                data.setThunderSprintRemainingTicks(remainingTicks - 1);
                // Elapsed time is taken from the value before the decrement. Remaining 30 gives
                // elapsed 0, and remaining 16 gives 14, the last dash tick. Remaining 15 through 1
                // run the else branch, and a counter of 0 deactivates on the next tick.
                int elapsedTicks = SPRINT_DURATION - remainingTicks;

                // 前15tick：猛冲 + 攀爬加成 + 放电
                if (elapsedTicks < ANIMATION_DURATION) {
                    applyForwardMovement(player);
                    applyClimbBoost(player);
                    spawnTrailIfNeeded(player);
                    damageNearbyEntities(player);
                } else {
                    // 后15tick：移除攀爬加成
                    removeClimbBoost(player);
                }
            } else {
                // The counter already reached zero on an earlier tick, so the sprint ends one tick
                // after its last counted tick.
                deactivateThunderSprint(player, data);
            }
        }

        // 变身取消时清理状态
        if (!data.isTransformed() && data.isThunderSprintActive()) {
            // Leaving transformation ends the sprint at once, whichever phase it is in.
            deactivateThunderSprint(player, data);
        }
    }

    /**
     * 向前猛冲移动
     */
    private static void applyForwardMovement(Player player) {
        // 只取视线方向的水平分量，竖直速度置零
        Vec3 lookAngle = player.getLookAngle();
        // getLookAngle is a unit vector, so horizontal speed shrinks with pitch. Looking 60
        // degrees up or down gives 2.5 × 0.5 = 1.25 blocks per tick.
        Vec3 motion = lookAngle.scale(SPRINT_SPEED);
        player.setDeltaMovement(motion.x, 0, motion.z);

        // 同步到客户端
        if (player instanceof ServerPlayer serverPlayer) {
            // A player's movement is driven by their own client, so the server-set velocity has to
            // be sent explicitly.
            serverPlayer.connection.send(new ClientboundSetEntityMotionPacket(player));
        }
    }

    /**
     * 应用攀爬加成
     */
    private static void applyClimbBoost(Player player) {
        AttributeInstance stepHeight = player.getAttribute(Attributes.STEP_HEIGHT);
        // The guard runs on every dash tick and keeps the modifier applied only once.
        if (stepHeight != null && !stepHeight.hasModifier(STEP_HEIGHT_MOD)) {
            AttributeModifier mod = new AttributeModifier(
                STEP_HEIGHT_MOD,
                STEP_HEIGHT_BOOST,
                AttributeModifier.Operation.ADD_VALUE
            );
            // Transient, so the boost is not saved with the player.
            stepHeight.addTransientModifier(mod);
        }
    }

    /**
     * 移除攀爬加成
     */
    private static void removeClimbBoost(Player player) {
        AttributeInstance stepHeight = player.getAttribute(Attributes.STEP_HEIGHT);
        // Called on every tick of the second half; after the first removal it does nothing.
        if (stepHeight != null && stepHeight.hasModifier(STEP_HEIGHT_MOD)) {
            stepHeight.removeModifier(STEP_HEIGHT_MOD);
        }
    }

    /**
     * 生成雷电拖尾
     */
    private static void spawnTrailIfNeeded(Player player) {
        Vec3 currentPos = player.position();
        Vec3 lastPos = lastTrailPosition.get(player.getUUID());

        // Normally seeded by activateThunderSprint; when missing, this tick only records the
        // position.
        if (lastPos == null) {
            lastTrailPosition.put(player.getUUID(), currentPos);
            return;
        }

        double distance = currentPos.distanceTo(lastPos);

        // At most one trail entity spawns per tick, at the previously recorded point, however far
        // the player moved since.
        if (distance >= TRAIL_SPACING) {
            ThunderSprintTrailEntity trail = ThunderSprintTrailEntity.create(
                player.level(), player, lastPos.x, lastPos.y, lastPos.z
            );
            player.level().addFreshEntity(trail);
            lastTrailPosition.put(player.getUUID(), currentPos);
        }
    }

    /**
     * 攻击附近的实体
     */
    private static void damageNearbyEntities(Player player) {
        Set<UUID> damaged = damagedEntities.get(player.getUUID());
        // Without a hit set, which activateThunderSprint creates, no damage is dealt.
        if (damaged == null) return;

        AABB damageBox = player.getBoundingBox().inflate(DAMAGE_RANGE);

        // 排除自身和本次冲刺已命中过的实体
        List<LivingEntity> nearbyEntities = player.level().getEntitiesOfClass(
            LivingEntity.class,
            damageBox,
            entity -> entity != player && !damaged.contains(entity.getUUID())
        );

        for (LivingEntity entity : nearbyEntities) {
            entity.hurt(player.damageSources().playerAttack(player), DAMAGE_AMOUNT);

            // Pushes 0.5 horizontally away from the player plus 0.3 upward. If both positions
            // coincide, Vec3.normalize yields a zero vector and only the upward push applies.
            Vec3 knockback = entity.position()
                .subtract(player.position())
                .normalize()
                .scale(0.5);
            entity.setDeltaMovement(entity.getDeltaMovement().add(knockback.x, 0.3, knockback.z));

            // Recording the UUID after the hit makes later ticks' searches skip this entity.
            damaged.add(entity.getUUID());
        }
    }

    /**
     * 取消雷电冲刺
     */
    private static void deactivateThunderSprint(Player player, UltramanEnergyData data) {
        data.deactivateThunderSprint();

        // 移除攀爬属性
        AttributeInstance stepHeight = player.getAttribute(Attributes.STEP_HEIGHT);
        if (stepHeight != null && stepHeight.hasModifier(STEP_HEIGHT_MOD)) {
            stepHeight.removeModifier(STEP_HEIGHT_MOD);
        }

        lastTrailPosition.remove(player.getUUID());
        // Clearing the hit set means the next activation starts with no recorded victims.
        damagedEntities.remove(player.getUUID());

        long currentTime = player.level().getGameTime();
        data.setThunderSprintCooldown(currentTime);
        // The remaining cooldown is read back from the data right after the start time is stored,
        // and that value is what the client receives.
        int cooldownTicks = data.getThunderSprintCooldownRemaining(currentTime);

        if (player instanceof ServerPlayer sp) {
            // Only the sprinting player is told about the end, while activation is sent to
            // trackers as well.
            PacketDistributor.sendToPlayer(sp,
                new ThunderSprintSyncMessage(
                    player.getId(), false, 0, cooldownTicks
                )
            );
        }
    }

    /**
     * 激活雷电冲刺
     */
    public static boolean activateThunderSprint(Player player) {
        // Calls from the client side are rejected outright.
        if (player.level().isClientSide()) return false;

        UltramanEnergyData data = UltramanEnergyData.getData(player);
        long currentTime = player.level().getGameTime();

        if (!data.isTransformed()) return false;

        if (data.isThunderSprintActive()) return false;

        if (data.isThunderSprintOnCooldown(currentTime)) return false;

        String ultramanType = data.getUltramanType();
        // Any form type containing "sky" qualifies, as does a player for whom SkillCopyManager
        // reports a copied skill.
        boolean hasSkill = ultramanType.contains("tiga_sky") || ultramanType.contains("sky") ||
                           SkillCopyManager.isMebiusWithCopiedSkill(player);

        if (!hasSkill) return false;

        // 激活技能
        data.activateThunderSprint(SPRINT_DURATION, currentTime);
        SkillCopyManager.notifySkillUsed(player);

        lastTrailPosition.put(player.getUUID(), player.position());
        // Seeding the start position and a fresh hit set makes trail spacing and damage tracking
        // begin at this tick.
        damagedEntities.put(player.getUUID(), new HashSet<>());

        ThunderSprintSyncMessage syncMsg = new ThunderSprintSyncMessage(
            player.getId(), true, SPRINT_DURATION, 0
        );
        // Sent to the player and to everyone tracking them, so other clients also see the sprint
        // start.
        PacketDistributor.sendToPlayersTrackingEntityAndSelf(player, syncMsg);

        return true;
    }
}
