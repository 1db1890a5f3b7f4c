package com.melrovan.ultraman.item;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.Level;

/**
 * 奥特盾（杰克的武器）
 * 右键举盾；格挡由 UltraShieldDefenseHandler 处理，它通过这里的盾牌耐久扣除吸收的伤害。
 * 盾牌耐久存在物品的自定义数据里，可以被扣到负数：负值的绝对值就是破盾时溢出的伤害。
 */
public class UltraShieldItem extends Item {

    private static final String TAG_SHIELD_HEALTH = "ShieldHealth";
    /**
     * A new shield, with no health stored yet, has this much.
     */
    private static final float MAX_SHIELD_HEALTH = 100.0F;

    public UltraShieldItem(Properties properties) {
        super(properties);
    }

    @Override
    public UseAnim getUseAnimation(ItemStack stack) {
        return UseAnim.BLOCK;
    }

    @Override
    public int getUseDuration(ItemStack stack, LivingEntity entity) {
        // The shield stays raised for as long as the button is held.
        return 72000;
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        player.startUsingItem(hand);
        return InteractionResultHolder.consume(stack);
    }

    /**
     * 扣除盾牌耐久，返回盾牌是否破碎（耐久降到 0 或以下）
     */
    public static boolean damageShield(ItemStack stack, float damage) {
        // Not clamped at 0: what is left below zero is the overflow the handler passes on.
        float health = getShieldHealth(stack) - damage;
        CustomData data = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
        stack.set(DataComponents.CUSTOM_DATA, data.update(tag -> tag.putFloat(TAG_SHIELD_HEALTH, health)));
        return health <= 0.0F;
    }

    /**
     * 获取盾牌当前耐久（可能为负）
     */
    public static float getShieldHealth(ItemStack stack) {
        CustomData data = stack.get(DataComponents.CUSTOM_DATA);
        if (data == null) {
            return MAX_SHIELD_HEALTH;
        }
        CompoundTag tag = data.copyTag();
        return tag.contains(TAG_SHIELD_HEALTH) ? tag.getFloat(TAG_SHIELD_HEALTH) : MAX_SHIELD_HEALTH;
    }
}
