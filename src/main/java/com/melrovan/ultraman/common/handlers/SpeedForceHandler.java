/*
 * Runs a toggled flight-and-phasing mode for transformed players whose type string contains
 * "ultraman_max". toggleSpeedForce sets or clears the active flag held in UltramanEnergyData, and
 * onPlayerTick acts on every tick while that flag is set. On the client side it steers the player
 * straight from movement input with collision and gravity off. On the server side it drains
 * energy, keeps invisibility, invulnerability and a movement-speed modifier in place, spawns a
 * trail entity when an arm swing starts, and sends particles. When a server-side check fails,
 * deactivateSpeedForce undoes those effects and sends SpeedForceSyncMessage(false) to the player,
 * while swing history is kept per player UUID in lastSwingState and dropped at logout.
 */
package com.melrovan.ultraman.common.handlers;

import com.melrovan.ultraman.UltramanMod;
import com.melrovan.ultraman.common.skillcopy.SkillCopyManager;
import com.melrovan.ultraman.entity.ThunderSprintTrailEntity;
import com.melrovan.ultraman.mixin.LivingEntityJumpingAccessor;
import com.melrovan.ultraman.network.SpeedForceSyncMessage;
import com.melrovan.ultraman.registry.attachments.UltramanEnergyData;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

@EventBusSubscriber(modid = "ultraman_mod")
public class SpeedForceHandler {

    // 速度加成修饰符ID
    private static final ResourceLocation SPEED_FORCE_MOD = UltramanMod.prefix("speed_force_boost");
    /**
     * Used with ADD_MULTIPLIED_BASE, so the modifier adds twice the base speed: a base of 0.1
     * becomes 0.1 + 0.1 × 2.0 = 0.3, ignoring other modifiers.
     */
    private static final double SPEED_MULTIPLIER = 2.0;  // 比SpeedMove更快

    // 每tick能量消耗
    private static final float ENERGY_COST_PER_TICK = 2.0f;

    // 粒子生成间隔（每2tick生成一次）
    private static final int PARTICLE_INTERVAL = 2;

    // ==================== 挥击检测相关 ====================
    // 记录玩家上一次的挥击状态（用于检测挥击动作开始）
    private static final Map<UUID, Boolean> lastSwingState = new ConcurrentHashMap<>();

    /**
     * 玩家Tick事件处理
     * <p>
     * 在客户端和服务端都处理：
     * - 客户端：处理物理状态和移动控制
     * - 服务端：处理能量消耗和隐身效果
     * </p>
     */
    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Pre event) {
        Player player = event.getEntity();

        // 获取能量数据
        UltramanEnergyData data = UltramanEnergyData.getData(player);

        // 检查magicFastMove是否激活
        if (!data.isSpeedForceActive()) {
            // The event fires on both logical sides; when the mode is off nothing below runs, so
            // no movement or effect is touched.
            return;
        }

        // ==================== 客户端处理 ====================
        if (player.level().isClientSide()) {
            // The client path only rewrites movement and returns; energy, effects and trails are
            // handled solely by tickServerEffects on the server.
            tickClientMovement(player);
            return;
        }

        // ==================== 服务端处理 ====================
        tickServerEffects(player, data);
    }

    @SubscribeEvent
    public static void onPlayerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        // Drops the per-player swing history so the map holds only online players; after the next
        // login the first swing is again treated as a fresh start.
        lastSwingState.remove(event.getEntity().getUUID());
    }

    /**
     * 客户端移动处理
     * <p>
     * 在客户端每tick执行
     * 支持wasd控制、方向跟随、上下模式切换
     * </p>
     */
    private static void tickClientMovement(Player player) {
        // 禁用碰撞，允许穿过方块
        player.noPhysics = true;
        // 禁用重力，实现Creative飞行模式
        player.setNoGravity(true);
        // 清除摔落伤害
        player.fallDistance = 0F;

        // 检查头部和脚部位置是否在实体方块内
        BlockPos headPos = BlockPos.containing(player.getX(), player.getEyeY(), player.getZ());
        // Sampled 0.1 above the feet so a solid block whose top is level with the feet does not
        // count as being inside a block.
        BlockPos feetPos = BlockPos.containing(player.getX(), player.getY() + 0.1, player.getZ());
        // Either sample overlapping a suffocating block selects the free three-dimensional mode
        // below; otherwise the horizontal, terrain-following mode is used.
        boolean insideBlock = player.level().getBlockState(headPos).isSuffocating(player.level(), headPos) ||
                player.level().getBlockState(feetPos).isSuffocating(player.level(), feetPos);

        boolean isCrouching = player.isShiftKeyDown();
        // Reads the living entity's jump-key state through the mixin accessor; zza and xxa below
        // are the forward and sideways inputs.
        boolean isJumping = ((LivingEntityJumpingAccessor) player).ultramanmod$isJumping();
        float yaw = player.getYRot() * Mth.DEG_TO_RAD;
        double forwardInput = player.zza;
        double strafeInput = player.xxa;

        if (insideBlock) {
            // 方块模式：使用视线方向移动
            double moveSpeed = 0.8;
            float pitch = player.getXRot() * Mth.DEG_TO_RAD;

            double mx = 0, my = 0, mz = 0;
            if (forwardInput != 0) {
                // Forward follows the full look vector: with yaw 0, pitch 0 and full forward input
                // this gives (0, 0, 0.8), and looking straight up (pitch −90°) gives (0, 0.8, 0).
                mx += -Math.sin(yaw) * Math.cos(pitch) * forwardInput * moveSpeed;
                my += -Math.sin(pitch) * forwardInput * moveSpeed;
                mz += Math.cos(yaw) * Math.cos(pitch) * forwardInput * moveSpeed;
            }
            if (strafeInput != 0) {
                // Strafe stays horizontal and perpendicular to yaw: yaw 0 with strafe input 1
                // gives +0.8 on X.
                mx += Math.cos(yaw) * strafeInput * moveSpeed;
                mz += Math.sin(yaw) * strafeInput * moveSpeed;
            }
            if (isJumping) {
                my += moveSpeed;
            }
            if (isCrouching) {
                my -= moveSpeed;
            }
            // Velocity is replaced, not added to, so with no input the player stops at once while
            // inside blocks.
            player.setDeltaMovement(mx, my, mz);
        } else {
            // 空气模式：使用水平方向
            double moveSpeed = 0.8;
            double mx = 0, mz = 0;
            if (forwardInput != 0) {
                mx += -Math.sin(yaw) * forwardInput * moveSpeed;
                mz += Math.cos(yaw) * forwardInput * moveSpeed;
            }
            if (strafeInput != 0) {
                mx += Math.cos(yaw) * strafeInput * moveSpeed;
                mz += Math.sin(yaw) * strafeInput * moveSpeed;
            }

            double my = 0;
            BlockPos belowPos = BlockPos.containing(player.getX(), player.getY() - 0.05, player.getZ());
            // The probe sits 0.05 below the feet so ground directly underfoot is found even when
            // the player stands exactly on its top face.
            boolean hasGround = player.level().getBlockState(belowPos).isSuffocating(player.level(), belowPos);

            // Priority is crouch (descend 0.8), then jump (rise 0.5), then ground following, then
            // falling.
            if (isCrouching) {
                my = -moveSpeed;
            } else if (isJumping) {
                my = 0.5;
            } else if (hasGround) {
                // 有地面支撑时跟随地形
                double groundTopY = belowPos.getY() + 1.0;
                // Keeps the feet within ±0.01 of the top of the block below: at Y 65.02 over a
                // block at 64 the diff is 0.02 and the player sinks 0.08; at Y 64.3 the diff is
                // −0.7 and the player rises 0.08; in between no vertical motion is set.
                double diff = player.getY() - groundTopY;
                if (diff > 0.01) {
                    my = -0.08;
                } else if (diff < -0.01) {
                    my = 0.08;
                }
            } else {
                // 无地面支撑时正常下落
                my = player.getDeltaMovement().y - 0.08;
                if (my < -3.0) my = -3.0;
            }
            player.setDeltaMovement(mx, my, mz);
        }
    }

    /**
     * 服务端效果处理
     * <p>
     * 处理能量消耗、隐身、无敌和速度加成
     * 取消变身时自动关闭
     * </p>
     */
    private static void tickServerEffects(Player player, UltramanEnergyData data) {
        // 检查是否变身
        if (!data.isTransformed()) {
            // Every failed check ends the mode through deactivateSpeedForce, which also clears the
            // flag so this method stops running on later ticks.
            deactivateSpeedForce(player, data);
            return;
        }

        // 仅限ultraman_max拥有此能力
        String ultramanType = data.getUltramanType();
        // A substring test, so any type string containing "ultraman_max" qualifies; the same test
        // gates toggleSpeedForce.
        if (ultramanType == null || !ultramanType.contains("ultraman_max")) {
            deactivateSpeedForce(player, data);
            return;
        }

        // 检查能量
        if (!data.hasEnoughEnergy(ENERGY_COST_PER_TICK)) {
            // 能量不足，自动关闭
            deactivateSpeedForce(player, data);
            // The true argument shows the message in the action bar instead of chat.
            if (player instanceof ServerPlayer sp) {
                sp.displayClientMessage(
                        Component.translatable("message.ultraman_mod.speed_force.energy_depleted")
                                .withStyle(ChatFormatting.RED),
                        true
                );
            }
            // Energy is checked before it is consumed, so the last tick with less than 2.0 left
            // ends the mode without spending anything.
            return;
        }

        // 持续消耗能量
        data.consumeEnergy(ENERGY_COST_PER_TICK);

        // 设置隐身和无敌
        if (!player.isInvisible()) {
            // Re-applied each tick only when missing, so these flags are restored if other code
            // clears them while the mode lasts.
            player.setInvisible(true);
        }
        if (!player.isInvulnerable()) {
            player.setInvulnerable(true);
        }

        // 禁用碰撞，允许穿过方块
        player.noPhysics = true;

        // 禁用重力，完全悬空飞行
        player.setNoGravity(true);

        // 锁定速度为0，防止移动
        player.setDeltaMovement(0, 0, 0);

        // 应用速度加成
        applySpeedBoost(player);

        // 清除摔落伤害
        player.fallDistance = 0;

        // ==================== 挥击检测 ====================
        // 检测挥击动作开始（上升沿触发）
        boolean wasSwinging = lastSwingState.getOrDefault(player.getUUID(), false);
        // swinging stays true for several ticks of one swing, so comparing with the previous
        // tick's value gives a rising edge and one 20-tick trail entity per swing.
        boolean isSwinging = player.swinging;

        // 更新状态记录
        lastSwingState.put(player.getUUID(), isSwinging);

        // 仅在挥击开始时生成轨迹实体（上升沿）
        if (isSwinging && !wasSwinging) {
            // 生成ThunderSprintTrailEntity实体，20tick后消失
            ThunderSprintTrailEntity trail = ThunderSprintTrailEntity.createWithLifetime(
                    player.level(), player, 20);
            player.level().addFreshEntity(trail);
        }

        // 服务端粒子效果
        if (player.level() instanceof ServerLevel serverLevel) {
            // Each player's own tick count sets the interval.
            if (player.tickCount % PARTICLE_INTERVAL == 0) {

                double x = player.getX();
                // Particles are centred half a block above the feet and the firework burst 0.3
                // higher; with PARTICLE_INTERVAL 2 they go out on even tickCount values only.
                double y = player.getY() + 0.5;
                double z = player.getZ();

                // 主要粒子
                serverLevel.sendParticles(
                        ParticleTypes.END_ROD,
                        x, y, z,
                        4, 0.2, 0.3, 0.2, 0.02
                );
                // 辅助烟花粒子
                serverLevel.sendParticles(
                        ParticleTypes.FIREWORK,
                        x, y + 0.3, z,
                        3, 0.15, 0.3, 0.15, 0.01
                );
            }
        }
    }

    /**
     * 切换magicFastMove状态
     * <p>
     * 点击一次开启，再点击一次关闭
     * </p>
     *
     * @param player 服务器端玩家
     */
    public static void toggleSpeedForce(ServerPlayer player) {
        // Both checks mirror tickServerEffects, so a player who fails them can neither switch the
        // mode on nor off here.
        UltramanEnergyData data = UltramanEnergyData.getData(player);

        // 检查变身状态
        if (!data.isTransformed()) {
            return;
        }

        // 检查变身类型
        String ultramanType = data.getUltramanType();
        if (ultramanType == null || !ultramanType.contains("ultraman_max")) {
            return;
        }

        // Turning off needs no energy; turning on needs at least one tick's cost of 2.0, though
        // none is spent until the first server tick.
        if (data.isSpeedForceActive()) {
            // 取消激活
            deactivateSpeedForce(player, data);
        } else {
            // 检查能量
            if (!data.hasEnoughEnergy(ENERGY_COST_PER_TICK)) {
                player.displayClientMessage(
                        Component.translatable("message.ultraman_mod.speed_force.no_energy")
                                .withStyle(ChatFormatting.RED),
                        true
                );
                return;
            }
            // 激活
            activateSpeedForce(player, data);
        }
    }

    /**
     * 激活magicFastMove
     */
    private static void activateSpeedForce(Player player, UltramanEnergyData data) {
        // Setting the flag is what makes onPlayerTick start processing this player each tick.
        data.setSpeedForceActive(true);

        // 设置隐身和无敌效果
        player.setInvisible(true);
        player.setInvulnerable(true);

        // 通知技能复制系统
        if (player instanceof ServerPlayer sp) {
            SkillCopyManager.notifySkillUsed(sp);
        }

        // 激活音效
        player.level().playSound(null,
                player.getX(), player.getY(), player.getZ(),
                SoundEvents.ENDERMAN_TELEPORT,
                SoundSource.PLAYERS,
                0.8f, 1.8f);  // 高频音调
    }

    /**
     * 取消magicFastMove
     */
    public static void deactivateSpeedForce(Player player, UltramanEnergyData data) {
        // Public because tickServerEffects and toggleSpeedForce both end the mode here; it resets
        // every flag, effect and modifier those set, whatever their current state.
        data.setSpeedForceActive(false);

        // 取消隐身和无敌效果
        player.setInvisible(false);
        player.setInvulnerable(false);

        // 取消飞行模式状态
        player.setNoGravity(false);
        player.noPhysics = false;  // 取消禁用碰撞

        // 取消速度加成
        removeSpeedBoost(player);

        // 发送取消消息给客户端
        if (player instanceof ServerPlayer sp) {
            // Tells the owning client the mode ended; this class only ever sends
            // SpeedForceSyncMessage with false.
            PacketDistributor.sendToPlayer(sp, new SpeedForceSyncMessage(false));
        }

        // 停用音效
        player.level().playSound(null,
                player.getX(), player.getY(), player.getZ(),
                SoundEvents.ENDERMAN_TELEPORT,
                SoundSource.PLAYERS,
                0.5f, 0.8f);
    }

    /**
     * 应用速度加成
     * 使用瞬时修饰符
     */
    private static void applySpeedBoost(Player player) {
        AttributeInstance attr = player.getAttribute(Attributes.MOVEMENT_SPEED);
        // The guard makes the per-tick call add the modifier once; transient modifiers are not
        // saved with the player.
        if (attr != null && !attr.hasModifier(SPEED_FORCE_MOD)) {
            AttributeModifier modifier = new AttributeModifier(
                    SPEED_FORCE_MOD,
                    SPEED_MULTIPLIER,
                    AttributeModifier.Operation.ADD_MULTIPLIED_BASE
            );
            attr.addTransientModifier(modifier);
        }
    }

    /**
     * 移除速度加成
     */
    private static void removeSpeedBoost(Player player) {
        AttributeInstance attr = player.getAttribute(Attributes.MOVEMENT_SPEED);
        // Checked first so calling this when the boost is absent, as deactivation may, does
        // nothing.
        if (attr != null && attr.hasModifier(SPEED_FORCE_MOD)) {
            attr.removeModifier(SPEED_FORCE_MOD);
        }
    }
}
