package com.melrovan.ultraman.item;

import com.melrovan.ultraman.entity.projectile.ThrownJackWeaponEntity;

import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.Level;

/**
 * 奥特长矛（杰克的武器）
 * 像三叉戟一样长按蓄力、松开投出；投出的 ThrownJackWeaponEntity 命中后会飞回主人。
 */
public class UltraLanceItem extends Item {

    /**
     * The minimum hold before a release throws, in ticks (half a second).
     */
    private static final int MIN_CHARGE_TICKS = 10;

    public UltraLanceItem(Properties properties) {
        super(properties);
    }

    @Override
    public UseAnim getUseAnimation(ItemStack stack) {
        return UseAnim.SPEAR;
    }

    @Override
    public int getUseDuration(ItemStack stack, LivingEntity entity) {
        // An effectively unlimited hold; the charge is this value minus timeLeft.
        return 72000;
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // A lance on its last point of durability would break on the throw, so it is not drawn.
        if (stack.getDamageValue() >= stack.getMaxDamage() - 1) {
            return InteractionResultHolder.fail(stack);
        }
        player.startUsingItem(hand);
        return InteractionResultHolder.consume(stack);
    }

    @Override
    public void releaseUsing(ItemStack stack, Level level, LivingEntity entity, int timeLeft) {
        if (entity instanceof Player player) {
            int chargeTime = this.getUseDuration(stack, entity) - timeLeft;
            if (chargeTime >= MIN_CHARGE_TICKS && !level.isClientSide) {
                throwWeapon(stack, level, player);
            }
        }
    }

    /**
     * 服务端：投出武器实体并把武器从背包中移走（创造模式保留）
     */
    static void throwWeapon(ItemStack stack, Level level, Player player) {
        // Each throw costs one point of durability, taken before the entity copies the stack.
        stack.hurtAndBreak(1, player, LivingEntity.getSlotForHand(player.getUsedItemHand()));

        ThrownJackWeaponEntity weapon = new ThrownJackWeaponEntity(level, player, stack);
        weapon.shootFromRotation(player, player.getXRot(), player.getYRot(), 0.0F, 2.5F, 1.0F);
        // In creative the thrown copy cannot be picked up, since the held one is kept.
        if (player.hasInfiniteMaterials()) {
            weapon.pickup = AbstractArrow.Pickup.CREATIVE_ONLY;
        }
        level.addFreshEntity(weapon);
        level.playSound(null, weapon.getX(), weapon.getY(), weapon.getZ(),
                SoundEvents.TRIDENT_THROW.value(), SoundSource.PLAYERS, 1.0F, 1.0F);

        // The thrown entity holds its own copy; the held stack is used up.
        if (!player.hasInfiniteMaterials()) {
            stack.shrink(1);
        }
    }
}
