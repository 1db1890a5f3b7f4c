package com.melrovan.ultraman.item;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.Level;

/**
 * 奥特十字斩（杰克的武器）
 * 与奥特长矛相同：长按蓄力、松开投出。ThrownJackWeaponEntity 认出这是十字斩，
 * 命中时以十字形爆炸代替长矛的效果。
 */
public class UltraCrossItem extends Item {

    /**
     * The minimum hold before a release throws, in ticks (half a second).
     */
    private static final int MIN_CHARGE_TICKS = 10;

    public UltraCrossItem(Properties properties) {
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
        // A cross on its last point of durability would break on the throw, so it is not drawn.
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
                // Same throw as the lance; the entity tells the two apart by the stack.
                UltraLanceItem.throwWeapon(stack, level, player);
            }
        }
    }
}
