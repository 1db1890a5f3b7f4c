/*
 * A sword-like Geo item with a melee role and a throw role. On a server-side melee hit, it adds
 * TRUE_DAMAGE of its own damage type to the target and sweeps nearby living entities for 9 each,
 * over a wider range in full-scale form. Right-click, while transformed into a type containing
 * "seven" and with no owned projectile of this kind in flight nearby, plays a throw animation on
 * the client and sends ThrowEyeSluggerMessage 150 ms later. The server handler
 * throwEyeSluggerOnServer repeats the checks, spawns the projectile from an offset start point
 * aimed 80 blocks ahead, broadcasts the throw animation and empties the hand. The in-flight check
 * hasActiveFlyingEyeSlugger is shared by both sides.
 */
package com.melrovan.ultraman.item;

import com.melrovan.ultraman.client.animation.UltramanAnimationHelper;
import com.melrovan.ultraman.entity.projectile.EyeSluggerProjectile;
import com.melrovan.ultraman.item.base.EasyGeoItem;
import com.melrovan.ultraman.network.EyeSluggerThrowAnimationSyncMessage;
import com.melrovan.ultraman.network.ThrowEyeSluggerMessage;
import com.melrovan.ultraman.registry.ModDamageTypes;
import com.melrovan.ultraman.registry.ModSounds;
import com.melrovan.ultraman.registry.attachments.UltramanEnergyData;
import com.melrovan.ultraman.util.ProjectileOffsetUtil;

import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.ItemAbilities;
import net.neoforged.neoforge.common.ItemAbility;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * 尤杰眼镜物品
 * 需 seven 变身状态右键使用触发飞行
 */
public class EyeSluggerItem extends EasyGeoItem {

    /**
     * 命中时的伤害值
     */
    private static final float TRUE_DAMAGE = 15.0F;

    /**
     * 攻击速度
     */
    private static final float ATTACK_SPEED = -2.0F;

    /**
     * 创建物品属性修饰符
     */
    public static ItemAttributeModifiers createAttributes() {
        // The builder is given no modifiers, so the tooltip figures come from the constants above
        // rather than from attributes.
        return ItemAttributeModifiers.builder()
                .build();
    }

    public EyeSluggerItem(Properties properties) {
        super(properties, "geo/items/eye_slugger.geo.json", "items/eye_slugger");
    }

    @Override
    public String getAnimation() {
        return "idle";
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltipComponents, TooltipFlag tooltipFlag) {
        // The empty line separates these entries from the tooltip lines above them.
        tooltipComponents.add(Component.literal(""));
        tooltipComponents.add(Component.translatable("item.modifiers.mainhand").withStyle(ChatFormatting.GRAY));

        // The cast truncates, so 15.0F shows as 15.
        int displayDamage = (int) TRUE_DAMAGE;
        tooltipComponents.add(Component.literal(" ")
                .append(Component.translatable("item.ultraman_mod.eye_slugger.cutting_damage", displayDamage)
                        .withStyle(ChatFormatting.DARK_GREEN)));

        // The tooltip shows abs(-2.0F) = 2.0. The constant is used only for this display.
        float attackSpeed = Math.abs(ATTACK_SPEED);
        tooltipComponents.add(Component.literal(" ")
                .append(Component.translatable("item.ultraman_mod.eye_slugger.attack_speed", attackSpeed)
                        .withStyle(ChatFormatting.DARK_GREEN)));
    }

    /**
     * 攻击命中敌人时触发额外伤害和横扫伤害
     */
    @Override
    public boolean hurtEnemy(ItemStack stack, LivingEntity target, LivingEntity attacker) {
        // Extra damage, sweep and sound happen only on the server. True is returned either way.
        if (attacker instanceof Player player && !player.level().isClientSide) {
            dealTrueDamage(target, player, TRUE_DAMAGE);
            performSweepAttack(player, target);
            player.level().playSound(
                    null,
                    player.getX(), player.getY(), player.getZ(),
                    SoundEvents.PLAYER_ATTACK_CRIT,
                    SoundSource.PLAYERS,
                    1.0F, 1.2F
            );
        }
        return true;
    }

    /**
     * 以尤杰眼镜伤害类型对目标造成伤害
     */
    private void dealTrueDamage(LivingEntity target, Player attacker, float damage) {
        // The source carries the player as attacker, so the hit is credited to them.
        DamageSource damageSource = attacker.damageSources().source(ModDamageTypes.EYE_SLUGGER, attacker);
        // 清除近战命中留下的无敌时间，使额外伤害叠加
        target.invulnerableTime = 0;
        target.hurt(damageSource, damage);
        // 重置受击动画计时
        target.hurtTime = 10;
        target.hurtDuration = 10;
    }

    /**
     * 执行横扫攻击
     */
    private void performSweepAttack(Player player, LivingEntity mainTarget) {
        // Sweep width depends on full-scale form: 3.5 blocks sideways when full scale, 1.0
        // otherwise.
        UltramanEnergyData data = UltramanEnergyData.getData(player);
        double sweepRange;
        if (data.isFullScale()) {
            // 全身大状态：3.5格（左右）、0.25格（上下）
            sweepRange = 3.5;
        } else {
            // 普通状态：1.0格（左右）、0.25格（上下）
            sweepRange = 1.0;
        }
        float sweepDamage = 9.0F;

        // The search box grows sideways by sweepRange and by 0.25 vertically. For example, a
        // 0.6-wide target in normal form gives a box 2.6 wide. The player and the main target are
        // excluded because the target was already hit above.
        List<LivingEntity> nearbyEntities = player.level().getEntitiesOfClass(
                LivingEntity.class,
                mainTarget.getBoundingBox().inflate(sweepRange, 0.25, sweepRange),
                entity -> entity != player && entity != mainTarget
        );

        for (LivingEntity entity : nearbyEntities) {
            DamageSource damageSource = player.damageSources().source(ModDamageTypes.EYE_SLUGGER, player);
            entity.hurt(damageSource, sweepDamage);
            // 重置受击动画计时
            entity.hurtTime = 10;
            entity.hurtDuration = 10;

            // The vector points from the entity toward the player. Vanilla knockback pushes
            // opposite to the given vector, so each entity is pushed away from the player with
            // strength 0.3.
            double dx = player.getX() - entity.getX();
            double dz = player.getZ() - entity.getZ();
            entity.knockback(0.3, dx, dz);
        }

        // The sweep sound and particles play only when at least one extra entity was hit.
        if (!nearbyEntities.isEmpty()) {
            player.level().playSound(
                    null,
                    player.getX(), player.getY(), player.getZ(),
                    SoundEvents.PLAYER_ATTACK_SWEEP,
                    SoundSource.PLAYERS,
                    1.5F, 0.9F
            );
            player.sweepAttack();
        }
    }

    /**
     * 挖掘方块后不做额外处理
     */
    @Override
    public boolean mineBlock(ItemStack stack, Level level, BlockState state, BlockPos pos, LivingEntity miner) {
        return true;
    }

    /**
     * 防止在创造模式下破坏方块
     */
    @Override
    public boolean canAttackBlock(BlockState state, Level level, BlockPos pos, Player player) {
        // Returning false in creative stops creative players from breaking blocks by attacking
        // with it. Survival players can.
        return !player.isCreative();
    }

    /**
     * 附魔能力值
     */
    @Override
    public int getEnchantmentValue() {
        return 15;
    }

    /**
     * 支持剑的默认行为
     */
    @Override
    public boolean canPerformAction(ItemStack stack, ItemAbility itemAbility) {
        return ItemAbilities.DEFAULT_SWORD_ACTIONS.contains(itemAbility);
    }

    // ===== 右键使用（赛文变身状态下使用） =====

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack itemStack = player.getItemInHand(hand);
        UltramanEnergyData data = UltramanEnergyData.getData(player);

        // These checks run on both sides. A player not transformed into a "seven" type gets a
        // failed use.
        if (!data.isTransformed()) {
            return InteractionResultHolder.fail(itemStack);
        }

        String ultramanType = data.getUltramanType();
        if (ultramanType == null || !ultramanType.contains("seven")) {
            return InteractionResultHolder.fail(itemStack);
        }

        // 安全校验：拒绝重复投掷
        if (hasActiveFlyingEyeSlugger(level, player)) {
            return InteractionResultHolder.fail(itemStack);
        }

        // The server's use only consumes the action. The projectile is spawned later, when the
        // delayed message arrives.
        if (level.isClientSide) {
            // 客户端：播放投掷手势动画
            playThrowAnimation(player);
            // 等待 150 毫秒后发送网络包
            scheduleThrowAfterAnimation(player, hand);
        }

        return InteractionResultHolder.consume(itemStack);
    }

    /**
     * 客户端：播放投掷动画
     */
    private void playThrowAnimation(Player player) {
        UltramanAnimationHelper.playNamedWithFade(player, "player_animations/seven_animation", "eye_slugger.throw", 2);
    }

    /**
     * 客户端：延迟后发送投掷网络包
     */
    private void scheduleThrowAfterAnimation(Player player, InteractionHand hand) {
        // Each throw creates its own single-thread executor, which only times the 150 ms delay.
        ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
        executor.schedule(() -> {
                    // The timer thread is not the client main thread, so the send is handed back
                    // to the client via Minecraft.execute.
                    Minecraft.getInstance().execute(() -> {
                        PacketDistributor.sendToServer(new ThrowEyeSluggerMessage(hand));
                    });
                }, 150, TimeUnit.MILLISECONDS);
        // 已排队的延迟任务仍会执行，执行完后线程退出
        executor.shutdown();
    }

    /**
     * 服务端处理：尤杰眼镜投掷
     */
    public static void throwEyeSluggerOnServer(Level level, Player player, InteractionHand hand) {
        if (level.isClientSide) return;

        ItemStack itemStack = player.getItemInHand(hand);
        // The hand is checked again because the message arrives 150 ms after use, and the player
        // may have switched items in between.
        if (!itemStack.is(ModItems.EYE_SLUGGER.get())) return;

        // 安全校验：拒绝重复投掷
        if (hasActiveFlyingEyeSlugger(level, player)) return;

        UltramanEnergyData data = UltramanEnergyData.getData(player);
        if (!data.isTransformed()) return;

        String ultramanType = data.getUltramanType();
        if (ultramanType == null || !ultramanType.contains("seven")) return;

        // 创建投射物实体
        EyeSluggerProjectile slugger = new EyeSluggerProjectile(level, player);

        // 使用ProjectileOffsetUtil计算发射位置和方向
        double rightOffset = 0.0;
        double upOffset;
        double forwardOffset;

        // Full-scale form starts the projectile higher and further forward. The offsets are blocks
        // along the player's up and forward axes, with no sideways shift.
        if (data.isFullScale()) {
            // 全身大时：发射位置提到头上
            upOffset = 0.8;       // 向上偏移0.8格（放在玩家头上）
            forwardOffset = 1.0;  // 向前偏移1格（避免卡在脸上）
        } else {
            // 普通状态下：较小的上移和前移
            upOffset = 0.3;
            forwardOffset = 0.5;
        }

        // 计算偏移后的发射位置
        ProjectileOffsetUtil.ProjectileOffsetResult offset =
                ProjectileOffsetUtil.calculateOffsetPosition(player, rightOffset, upOffset, forwardOffset);

        slugger.setPos(offset.startPosition());

        // 计算目标位置（玩家视线前方80格）
        Vec3 lookVec = player.getLookAngle();
        // The target is 80 blocks along the raw look vector, measured from the offset start point
        // rather than the eyes.
        Vec3 targetLocation = offset.startPosition().add(lookVec.scale(80.0));
        slugger.setTargetLocation(targetLocation);

        // 射击（修正后的方向）
        slugger.shoot(offset.shootDirection());

        level.addFreshEntity(slugger);

        // 播放投掷音效
        level.playSound(
                null,
                player.getX(), player.getY(), player.getZ(),
                ModSounds.ULTRA_SLASH_ON.get(),
                SoundSource.PLAYERS,
                data.isFullScale() ? 3.0F : 1.5F, 1.0F
        );

        // 广播动画输出到跟踪客户端
        PacketDistributor.sendToPlayersTrackingEntity(player, new EyeSluggerThrowAnimationSyncMessage(player.getId()));
        // sendToPlayersTrackingEntity does not include the player, so the owner gets a separate
        // copy.
        PacketDistributor.sendToPlayer((ServerPlayer) player, new EyeSluggerThrowAnimationSyncMessage(player.getId()));

        // 清空手持槽位（原物品消失）
        player.setItemInHand(hand, ItemStack.EMPTY);
    }

    /**
     * 安全校验：检查玩家周围是否已有飞行中的 EyeSluggerProjectile
     */
    private static boolean hasActiveFlyingEyeSlugger(Level level, Player player) {
        try {
            // The search box reaches 200 blocks each way around the player. An owned projectile
            // beyond that is not found and does not block a new throw.
            AABB searchBox = player.getBoundingBox().inflate(200.0);
            List<EyeSluggerProjectile> nearby =
                    level.getEntitiesOfClass(EyeSluggerProjectile.class, searchBox);
            for (EyeSluggerProjectile entity : nearby) {
                if (entity.getOwner() == player && !entity.isRemoved()) {
                    return true;
                }
            }
        } catch (Exception ignored) {}
        return false;
    }
}
