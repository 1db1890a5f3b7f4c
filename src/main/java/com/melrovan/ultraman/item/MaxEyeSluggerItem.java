/*
 * A weapon item that adds custom-type damage and a radius sweep to melee hits and can be thrown as
 * a projectile. Melee hits run through hurtEnemy, which on the server adds extra damage to the
 * struck target and a fixed 9-point sweep to nearby living entities; the sweep radius depends on
 * the wielder's full-scale state. Right-click goes through use on both sides. Both sides check
 * transformed state, the "ultraman_max" form type and that no projectile of the player's own is
 * flying. Only the client then plays the throw animation and, 150 ms later, sends
 * ThrowEyeSluggerMessage. The public static throwMaxEyeSluggerOnServer repeats every check against
 * server state, spawns the projectile, syncs the animation and empties the hand.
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
import net.minecraft.world.item.Item;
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
 * 迈克斯专用光线枪物品类
 * 提供右键投掷功能，投掷后从手中消失
 * 
 * 物品模型使用空闲动画（idle）
 * 
 * 伤害系统：
 * - 攻击伤害15真实伤害
 * - 横扫伤害9真实伤害
 */
public class MaxEyeSluggerItem extends EasyGeoItem {
    /**
     * Read both by hurtEnemy for the extra hit and by the tooltip, cast to int (15), so changing
     * it changes the shown number too.
     */
    private static final float TRUE_DAMAGE = 15.0F; // 攻击伤害
    /**
     * Only the tooltip reads this, showing its absolute value 2.0; createAttributes builds no
     * modifier from it.
     */
    private static final float ATTACK_SPEED = -2.0F; // 攻击速度属性修饰符

    public MaxEyeSluggerItem(Item.Properties properties) {
        // 构造新系统：geoModelPath、textureName
        super(properties, "geo/items/max_eye_slugger.geo.json", "items/max_eye_slugger");
    }

    /**
     * Returns a builder with nothing added, and ModItems passes it to Item.Properties.attributes,
     * so the item carries no attack damage or attack speed modifiers of its own.
     */
    public static ItemAttributeModifiers createAttributes() {
        return ItemAttributeModifiers.builder()
                .build();
    }

    @Override
    public String getAnimation() {
        return "idle";
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltipComponents, TooltipFlag tooltipFlag) {
        // The blank literal line separates these stats from earlier tooltip lines. It is followed
        // by a gray main-hand header and two green lines, each indented by a leading space
        // literal.
        tooltipComponents.add(Component.literal(""));
        tooltipComponents.add(Component.translatable("item.modifiers.mainhand")
                .withStyle(ChatFormatting.GRAY));

        tooltipComponents.add(Component.literal(" ")
                .append(Component.translatable("item.ultraman_mod.eye_slugger.cutting_damage",
                        (int)TRUE_DAMAGE)
                        .withStyle(ChatFormatting.DARK_GREEN)));

        // Math.abs turns the stored -2.0 into 2.0 for display.
        tooltipComponents.add(Component.literal(" ")
                .append(Component.translatable("item.ultraman_mod.eye_slugger.attack_speed",
                        Math.abs(ATTACK_SPEED))
                        .withStyle(ChatFormatting.DARK_GREEN)));
    }

    @Override
    public boolean hurtEnemy(ItemStack stack, LivingEntity target, LivingEntity attacker) {
        // Extra effects run only on the logical server and only when a Player is the attacker;
        // mobs holding the item and the client side get nothing extra, but true is returned in
        // every case.
        if (attacker instanceof Player player && !player.level().isClientSide) {
            // 给目标实体附加15点真实伤害
            this.dealTrueDamage(target, player, TRUE_DAMAGE);
            // 执行横扫攻击
            this.performSweepAttack(player, target);
            // 播放攻击音效
            player.level().playSound(null, player.getX(), player.getY(), player.getZ(),
                    SoundEvents.PLAYER_ATTACK_CRIT, SoundSource.PLAYERS, 1.0F, 1.2F);
        }
        return true;
    }

    /**
     * 给实体附加真实伤害
     * 使用自定义DamageType伤害源
     *
     * @param target 目标实体（对其附加真实伤害）
     * @param attacker 攻击者玩家
     * @param damage 真实伤害量
     */
    private void dealTrueDamage(LivingEntity target, Player attacker, float damage) {
        // 创建迈克斯光线枪的伤害源
        DamageSource damageSource = attacker.damageSources().source(ModDamageTypes.EYE_SLUGGER, attacker);
        // 清除近战命中留下的无敌时间，使额外伤害叠加
        target.invulnerableTime = 0;
        target.hurt(damageSource, damage);

        // 设置受伤动画时间
        target.hurtTime = 10;
        // Set after hurt, so the 10-tick hurt flash applies whatever values hurt itself left.
        target.hurtDuration = 10;
    }

    /**
     * 执行横扫攻击
     * 对主目标周围范围内的实体造成9点真实伤害并击退
     *
     * @param player 攻击玩家
     * @param mainTarget 主目标（不受横扫伤害，仅作为范围中心）
     */
    private void performSweepAttack(Player player, LivingEntity mainTarget) {
        // Energy data is read on every hit, so a change to full-scale state affects the very next
        // sweep.
        UltramanEnergyData data = UltramanEnergyData.getData(player);

        // 根据变身状态调整扫描范围
        double sweepRange;
        // The radius inflates the main target's box on both horizontal sides. A target 0.6 wide
        // gives a box about 7.6 wide when full scale (3.5 each side) and 2.6 wide otherwise (1.0
        // each side), always only 0.25 taller above and below.
        if (data.isFullScale()) {
            sweepRange = 3.5; // 全身状态大范围
        } else {
            sweepRange = 1.0; // 持有状态扫描范围
        }

        // Fixed at 9 and independent of TRUE_DAMAGE. Unlike dealTrueDamage, the sweep does not
        // reset invulnerableTime, so an entity still in its invulnerability window may take
        // reduced or no damage.
        float sweepDamage = 9.0F; // 横扫真实伤害9点

        // 获取以目标实体位置为中心的周围生物
        List<LivingEntity> nearbyEntities = player.level().getEntitiesOfClass(
                LivingEntity.class,
                mainTarget.getBoundingBox().inflate(sweepRange, 0.25, sweepRange),
                entity -> entity != player && entity != mainTarget
        );

        // 对周围实体施加真实横扫伤害和击退效果
        for (LivingEntity entity : nearbyEntities) {
            // A fresh source per entity, with the player as attacker, so kills and retaliation are
            // credited to the player.
            DamageSource damageSource = player.damageSources().source(ModDamageTypes.EYE_SLUGGER, player);
            entity.hurt(damageSource, sweepDamage);

            // 设置受伤动画时间
            entity.hurtTime = 10;
            entity.hurtDuration = 10;

            // 击退效果：以攻击者为中心向周围推开实体
            double dx = player.getX() - entity.getX();
            double dz = player.getZ() - entity.getZ();
            // Vanilla knockback pushes against the given direction, so the vector from entity to
            // player sends the entity away. Example: player at x=0 and entity at x=2 give dx=-2,
            // and the entity is pushed toward +x.
            entity.knockback(0.3, dx, dz);
        }

        // 如果有实体被横扫伤害，播放横扫音效和粒子效果
        if (!nearbyEntities.isEmpty()) {
            // The sound and sweep particles play only when at least one entity besides the player
            // and the main target was in the box.
            player.level().playSound(null, player.getX(), player.getY(), player.getZ(),
                    SoundEvents.PLAYER_ATTACK_SWEEP, SoundSource.PLAYERS, 1.5F, 0.9F);

            // 触发横扫攻击视觉效果
            player.sweepAttack(); // 横扫闪烁效果
        }
    }

    @Override
    public boolean mineBlock(ItemStack stack, Level level, BlockState state, BlockPos pos, LivingEntity miner) {
        // Reports success without touching the stack, so breaking blocks costs nothing.
        return true;
    }

    @Override
    public boolean canAttackBlock(BlockState state, Level level, BlockPos pos, Player player) {
        // Like a vanilla sword, creative players cannot break blocks while holding it.
        return !player.isCreative();
    }

    @Override
    public int getEnchantmentValue() {
        // Enchantability 15 sets how good enchanting-table offers are.
        return 15;
    }

    @Override
    public boolean canPerformAction(ItemStack stack, ItemAbility itemAbility) {
        // Accepts exactly the default sword abilities and nothing else.
        return ItemAbilities.DEFAULT_SWORD_ACTIONS.contains(itemAbility);
    }

    /**
     * 右键使用 - 播放投掷动画并发送服务端消息
     * 客户端：播放 eye_slugger.throw 动画并延迟 150 毫秒后发送 ThrowEyeSluggerMessage
     * 实际的投掷逻辑由 throwMaxEyeSluggerOnServer 在服务端执行
     */
    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        // The cheap state checks come first; each failure returns fail so the use does not
        // register on that side.
        ItemStack itemStack = player.getItemInHand(hand);

        // 检查变身状态
        UltramanEnergyData data = UltramanEnergyData.getData(player);
        if (!data.isTransformed()) {
            return InteractionResultHolder.fail(itemStack);
        }

        // 必须是迈克斯形态才能使用
        String ultramanType = data.getUltramanType();
        // The form type is tested with contains, so any type string containing "ultraman_max"
        // passes; a null type fails.
        if (ultramanType == null || !ultramanType.contains("ultraman_max")) {
            return InteractionResultHolder.fail(itemStack);
        }

        // 检查是否已经有自己的投掷光线枪在飞行
        if (hasActiveFlyingEyeSlugger(level, player)) {
            // On the client this sees only projectiles the client knows about; the server repeats
            // the check against its own entities.
            return InteractionResultHolder.fail(itemStack);
        }

        // 客户端：播放投掷动画并延迟 + 同步到服务端
        if (level.isClientSide) {
            // 1. 播放动画
            this.playThrowAnimation(player);

            // 2. 延迟 150 毫秒后发送网络消息到服务端
            this.scheduleThrowAfterAnimation(player, hand);
        }

        // Both sides return consume, even though the server does nothing here; the server spawns
        // the projectile only when the later network message arrives.
        return InteractionResultHolder.consume(itemStack);
    }

    /**
     * 播放投掷动画
     * 立即播放，2 tick 淡入
     *
     * @param player 玩家实体
     */
    private void playThrowAnimation(Player player) {
        // The 2-tick fade is passed to the helper; the server also sends
        // EyeSluggerThrowAnimationSyncMessage to the thrower after spawning.
        UltramanAnimationHelper.playNamedWithFade(
                player,
                "player_animations/seven_animation",
                "eye_slugger.throw",
                2  // 2 tick 淡入
        );
    }

    /**
     * 动画 150 毫秒后投掷光线枪到服务端
     *
     * @param player 玩家实体
     * @param hand 交互手
     */
    private void scheduleThrowAfterAnimation(Player player, InteractionHand hand) {
        // A new single-thread executor is created for each throw, so repeated clicks each get
        // their own short-lived thread.
        ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
        // The delayed task runs on the executor thread, so it hands the send to the client main
        // thread through Minecraft.execute before touching networking.
        executor.schedule(() -> {
            // 在客户端执行网络包发送
            Minecraft.getInstance().execute(() -> {
                // The hand is fixed at click time; if the slot no longer holds the item 150 ms
                // later, the server's item check drops the throw.
                PacketDistributor.sendToServer(new ThrowEyeSluggerMessage(hand));
            });
        }, 150, TimeUnit.MILLISECONDS);
        // 已计划的任务仍会执行，之后线程结束
        executor.shutdown();
    }

    /**
     * 服务端处理投掷逻辑
     * 发射 EyeSluggerProjectile 实体，播放声音并同步投掷动画
     *
     * @param level 世界
     * @param player 玩家实体
     * @param hand 持有物品的手
     */
    public static void throwMaxEyeSluggerOnServer(Level level, Player player, InteractionHand hand) {
        // Guard for callers on the client; everything below changes server state.
        if (level.isClientSide) {
            return;
        }

        ItemStack itemStack = player.getItemInHand(hand);
        // The stack is re-read from the given hand, so a swap during the client delay cancels the
        // throw here.
        if (!itemStack.is(ModItems.MAX_EYE_SLUGGER.get())) {
            return;
        }

        // 再次检查是否已有光线枪
        if (hasActiveFlyingEyeSlugger(level, player)) {
            // Repeated on the server because the client check saw only client-side entities and
            // time has passed since then.
            return;
        }

        // 检查变身状态
        UltramanEnergyData data = UltramanEnergyData.getData(player);
        if (!data.isTransformed()) {
            return;
        }

        // 只有迈克斯形态才能使用
        String ultramanType = data.getUltramanType();
        if (ultramanType == null || !ultramanType.contains("ultraman_max")) {
            return;
        }

        // 创建 EyeSluggerProjectile 实体
        EyeSluggerProjectile eyeSluggerProjectile = new EyeSluggerProjectile(level, player);

        // 根据是否全身设置发射偏移定位
        double localLeftRightOffset, localUpDownOffset, localFrontBackOffset;
        // Full scale starts the projectile 0.8 up and 1.0 forward relative to the player;
        // otherwise it starts 0.3 up and 0.5 forward. There is no sideways offset in either case.
        if (data.isFullScale()) {
            localLeftRightOffset = 0.0;
            localUpDownOffset = 0.8;
            localFrontBackOffset = 1.0;  // 前移1格
        } else {
            localLeftRightOffset = 0.0;
            localUpDownOffset = 0.3;
            localFrontBackOffset = 0.5;  // 发射偏移
        }

        // 计算发射偏移后的位置
        ProjectileOffsetUtil.ProjectileOffsetResult offsetResult =
                ProjectileOffsetUtil.calculateOffsetPosition(
                        player,
                        localLeftRightOffset,
                        localUpDownOffset,
                        localFrontBackOffset
                );

        // The projectile starts at the offset point instead of the eye.
        eyeSluggerProjectile.setPos(offsetResult.startPosition());

        // 从偏移后的位置设置目标位置（沿瞄准线延伸 80 格）
        Vec3 lookVec = player.getLookAngle();
        // The target is 80 blocks from the offset start along the raw look vector; the flight
        // direction comes separately from shootDirection.
        Vec3 targetLocation = offsetResult.startPosition().add(lookVec.scale(80.0));
        eyeSluggerProjectile.setTargetLocation(targetLocation);

        eyeSluggerProjectile.shoot(offsetResult.shootDirection());
        // Only after this is the projectile found by hasActiveFlyingEyeSlugger, which blocks
        // further throws.
        level.addFreshEntity(eyeSluggerProjectile);

        // 播放音效（全身状态音量更高）
        level.playSound(null, player.getX(), player.getY(), player.getZ(),
                ModSounds.ULTRA_SLASH_ON.get(), SoundSource.PLAYERS,
                data.isFullScale() ? 3.0F : 1.5F, 1.0F);

        // 发送投掷动画同步包到所有追踪该玩家的客户端及玩家自身
        PacketDistributor.sendToPlayersTrackingEntity(player, new EyeSluggerThrowAnimationSyncMessage(player.getId()));
        // The tracking send does not include the player, so a second send reaches the thrower. The
        // cast assumes a ServerPlayer, which the earlier client guard makes hold on a dedicated or
        // integrated server. The hand is cleared last, after the projectile exists.
        PacketDistributor.sendToPlayer((ServerPlayer) player, new EyeSluggerThrowAnimationSyncMessage(player.getId()));

        // 消耗物品（投掷后消失）
        player.setItemInHand(hand, ItemStack.EMPTY);
    }

    /**
     * 检查玩家是否已经有发射出的光线枪
     * 搜索范围为玩家周围 200 格
     *
     * @param level 游戏世界
     * @param player 玩家
     * @return 如果已有自己的光线枪发射则返回 true
     */
    private static boolean hasActiveFlyingEyeSlugger(Level level, Player player) {
        // Any exception during the search yields false, so a failed lookup allows a throw rather
        // than blocking it.
        try {
            // 使用范围为 ±200 格
            AABB searchBox = player.getBoundingBox().inflate(200.0);
            // Only projectiles within 200 blocks of the player's box are found; one that has flown
            // farther no longer blocks a new throw.
            List<EyeSluggerProjectile> projectiles = level.getEntitiesOfClass(
                    EyeSluggerProjectile.class,
                    searchBox
            );
            // 只检查自己的光线枪
            for (EyeSluggerProjectile projectile : projectiles) {
                // Ownership is compared by identity, and removed projectiles still listed are
                // ignored.
                if (projectile.getOwner() == player && !projectile.isRemoved()) {
                    return true;
                }
            }
            // No owned, live projectile in range means a throw is allowed.
            return false;
        } catch (Exception e) {
            // 如果检查失败，返回 false 以不阻止投掷
            return false;
        }
    }
}
