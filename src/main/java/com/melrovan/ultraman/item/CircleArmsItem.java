/*
 * A charged, bow-style held item, rendered through the Geo base class, that only works while the
 * player is transformed into a type containing both "trigger" and "sky". The use method starts the
 * hold, and releaseUsing measures how long it was held from the remaining use time. After at least
 * MIN_CHARGE_TICKS, the client sends a ThrowSkyArrowMessage to the server, which does the actual
 * shot. Static helpers map a form type to one of three animation names and apply it to one stack
 * or to every matching stack in a player's inventory.
 */
package com.melrovan.ultraman.item;

import com.melrovan.ultraman.interfaces.IGeoItem;
import com.melrovan.ultraman.item.base.EasyGeoItem;
import com.melrovan.ultraman.network.ThrowSkyArrowMessage;
import com.melrovan.ultraman.registry.attachments.UltramanEnergyData;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * 环臂炮物品
 * 天空形态下长按蓄力，松开后向服务器发送射箭消息
 */
public class CircleArmsItem extends EasyGeoItem {

    /**
     * Minimum hold before release fires: 10 ticks, which is half a second at 20 ticks per second.
     */
    private static final int MIN_CHARGE_TICKS = 10;

    public CircleArmsItem(Properties properties) {
        super(properties, "geo/items/circle_arms.geo.json", "items/circle_arms");
    }

    @Override
    public String getAnimation() {
        return "circle_arms_multi_sword";
    }

    @Override
    public UseAnim getUseAnimation(ItemStack stack) {
        return UseAnim.BOW;
    }

    @Override
    public int getUseDuration(ItemStack stack, LivingEntity entity) {
        // This makes the hold effectively unlimited. releaseUsing subtracts timeLeft from this
        // value to get the charge time.
        return 72000;
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // The form is checked on both sides. Outside the sky form the item passes, so it does
        // nothing and the hold never starts.
        if (isTriggerSkyType(player)) {
            player.startUsingItem(hand);
            return InteractionResultHolder.consume(stack);
        }
        return InteractionResultHolder.pass(stack);
    }

    @Override
    public void releaseUsing(ItemStack stack, Level level, LivingEntity entity, int timeLeft) {
        if (entity instanceof Player player) {
            // Example: released with timeLeft 71985, this gives 72000 - 71985 = 15 ticks, which
            // clears the 10-tick minimum.
            int chargeTime = this.getUseDuration(stack, entity) - timeLeft;
            if (chargeTime >= MIN_CHARGE_TICKS) {
                // The form is checked again at release, because the player may change form while
                // charging.
                if (isTriggerSkyType(player)) {
                    // Only the client sends the message. The server's call of releaseUsing does
                    // nothing, so the shot comes solely from the message handler.
                    if (level.isClientSide) {
                        // 客户端直接向服务器发送无参数的释放消息
                        PacketDistributor.sendToServer(new ThrowSkyArrowMessage());
                    }
                }
            }
        }
    }

    private static boolean isTriggerSkyType(Player player) {
        // Any failure reading player data counts as not in the sky form, so use and release
        // quietly do nothing.
        try {
            UltramanEnergyData data = UltramanEnergyData.getData(player);
            if (!data.isTransformed()) return false;
            String ut = data.getUltramanType();
            return ut != null && ut.contains("trigger") && ut.contains("sky");
        } catch (Throwable e) {
            return false;
        }
    }

    /**
     * 根据所选形态获取对应的动画名
     */
    public static String getAnimationForForm(String ultramanType) {
        if (ultramanType != null) {
            // "sky" is tested before "strong", so a type containing both gets the sky arrow. Null
            // or neither falls back to the same name getAnimation returns.
            if (ultramanType.contains("sky")) {
                return "circle_arms_sky_arrow";
            } else if (ultramanType.contains("strong")) {
                return "circle_arms_power_claw";
            }
        }
        return "circle_arms_multi_sword";
    }

    /**
     * 根据给定的变身形态播放对应的环臂炮动画
     */
    public static void updateFormAnimation(ItemStack stack, String ultramanType) {
        String animName = getAnimationForForm(ultramanType);
        IGeoItem.playAnimation(stack, animName);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltipComponents, TooltipFlag tooltipFlag) {
        tooltipComponents.add(Component.translatable("item.ultraman_mod.circle_arms.desc").withStyle(ChatFormatting.GRAY));
    }

    /**
     * 遍历玩家背包，把所有环臂炮切换为对应形态的动画
     */
    public static void updateAllCircleArmsAnimation(Player player, String newUltramanType) {
        Inventory inventory = player.getInventory();
        // Every slot index up to getContainerSize is visited, and empty slots and other items are
        // skipped.
        for (int i = 0; i < inventory.getContainerSize(); i++) {
            ItemStack stack = inventory.getItem(i);
            if (!stack.isEmpty() && stack.is(ModItems.CIRCLE_ARMS.get())) {
                updateFormAnimation(stack, newUltramanType);
            }
        }
    }
}
