/*
 * Enforces item rules on the server every player tick. Exclusive weapons (both eye sluggers,
 * Jack's four weapons and circle arms) are deleted from any slot unless the player is transformed
 * into a type whose name contains the matching text. Eye sluggers are capped at one. While the
 * player is transformed, and unless the debug flag allows it, every item shouldKeepItem rejects is
 * dropped from the main inventory and offhand, along with all armor. canPlayerHoldItem allows by
 * default and decides deletion, while shouldKeepItem denies by default and decides dropping.
 * Exclusive weapons are also discarded on toss or whenever an item entity carrying one joins a
 * server level.
 */
package com.melrovan.ultraman.common.handlers;

import com.melrovan.ultraman.client.DebugConfig;
import com.melrovan.ultraman.item.ModItems;
import com.melrovan.ultraman.registry.attachments.UltramanEnergyData;
import com.melrovan.ultraman.registry.attachments.UltramanEquipmentData;

import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.item.ItemTossEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * 奥特曼背包锁定处理器
 * 1. 专属武器只能由变身后的对应奥特曼持有，否则从背包中移除
 * 2. 背包中最多只保留一个视觉光镜
 * 3. 变身时，背包、副手中不允许的物品以及装备栏物品被强制掉落到地上
 * 4. 专属武器不能被丢出，也不能以物品实体的形式出现在世界中
 */
@EventBusSubscriber(modid = "ultraman_mod")  
public class UltramanInventoryLockHandler {

    /**
     * 检查玩家是否在变身状态下可以保留此物品
     */
    private static boolean shouldKeepItem(Player player, ItemStack stack) {
        // Returns false for empty stacks, though the callers here pass only non-empty ones.
        if (stack.isEmpty()) {
            return false;
        }
        UltramanEnergyData data = UltramanEnergyData.getData(player);
        String ultramanType = data.getUltramanType();
        
        // 白名单物品在任何情况下都允许
        if (UltramanEquipmentData.isWhitelistItem(stack)) {
            return true;
        }

        // 视觉增强光镜只有赛文能放入背包，其他奥特曼不应该能够放入背包
        if (ultramanType != null && ultramanType.contains("seven")) {
            // Matching is by substring, so any type name containing "seven" keeps the eye slugger;
            // each exclusive item is kept only for its own type check.
            if (stack.is(ModItems.EYE_SLUGGER.get())) {
                return true;
            }
        }
        
        // 麦克斯视觉增强光镜只有麦克斯能放入背包
        if (ultramanType != null && ultramanType.contains("ultraman_max")) {
            if (stack.is(ModItems.MAX_EYE_SLUGGER.get())) {
                return true;
            }
        }

        // Jack的所有武器都允许放入背包
        if (ultramanType != null && ultramanType.contains("jack")) {
            if (isJackWeapon(stack)) {
                return true;
            }
        }

        // 崔斯特的圆形机械臂允许放入背包
        if (ultramanType != null && ultramanType.contains("trigger")) {
            if (stack.is(ModItems.CIRCLE_ARMS.get())) {
                return true;
            }
        }

        
        // Everything else, ordinary items included, is dropped while transformed; whitelisted
        // items are the only general exception.
        return false;
    }
    
    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        Player player = event.getEntity();
        if (player == null) return;
        if (player.level().isClientSide()) return;

        Inventory inv = player.getInventory();

        // 在每次tick时检查并移除玩家不能持有的物品（无论变身状态）
        for (int i = 0; i < inv.getContainerSize(); i++) {
            ItemStack st = inv.getItem(i);
            // getContainerSize spans the main, armor and offhand slots, so this pass already
            // reaches every slot, not just the main inventory.
            if (!st.isEmpty() && !canPlayerHoldItem(player, st)) {
                // Disallowed exclusive weapons are deleted outright rather than dropped, so no
                // item entity is created.
                inv.setItem(i, ItemStack.EMPTY);
            }
        }
        
        // 处理副手
        ItemStack offhandStack = inv.offhand.get(0);
        if (!offhandStack.isEmpty() && !canPlayerHoldItem(player, offhandStack)) {
            inv.offhand.set(0, ItemStack.EMPTY);
        }
        
        // 确保背包中最多只有一个视觉光镜，第二个立即丢弃
        ensureOnlyOneEyeSlugger(player, inv);
        
        // 如果未变身，跳过背包检查
        if (!UltramanEnergyData.getData(player).isTransformed()) return;

        // 如果允许变身状态下使用背包，跳过变身状态下的背包检查
        if (DebugConfig.ALLOW_INVENTORY_WHILE_TRANSFORMED) {
            return;
        }

        // 背包物品非允许一律丢地
        for (int i = 0; i < 36; i++) { // 主背包
            ItemStack st = inv.getItem(i);
            if (!st.isEmpty() && !shouldKeepItem(player, st)) {
                // The copy is taken before the slot is cleared, so the dropped entity carries the
                // full stack while the slot ends up empty.
                ItemStack copy = st.copy();
                inv.setItem(i, ItemStack.EMPTY);
                player.drop(copy, true);
            }
        }

        // 处理副手物品
        offhandStack = inv.offhand.get(0);
        if (!offhandStack.isEmpty() && !shouldKeepItem(player, offhandStack)) {
            ItemStack copy = offhandStack.copy();
            inv.offhand.set(0, ItemStack.EMPTY);
            player.drop(copy, true);
        }
        
        // 处理装备栏物品
        for (int i = 0; i < 4; i++) { // 装备栏
            // Armor is dropped with no whitelist or type check at all.
            ItemStack st = inv.armor.get(i);
            if (!st.isEmpty()) {
                ItemStack copy = st.copy();
                inv.armor.set(i, ItemStack.EMPTY);
                player.drop(copy, true);
            }
        }
        
        // Marks the inventory changed after the slot edits above.
        inv.setChanged();
    }

    @SubscribeEvent
    public static void onItemToss(ItemTossEvent event) {
        event.getPlayer();
        ItemEntity itemEntity = event.getEntity();
        ItemStack stack = itemEntity.getItem();
        
        // 专属武器不能被丢出（防止复制）
        if (stack.is(ModItems.EYE_SLUGGER.get()) || 
            stack.is(ModItems.MAX_EYE_SLUGGER.get()) ||
            isJackWeapon(stack) ||
            stack.is(ModItems.CIRCLE_ARMS.get())) {
            // Nothing here returns the stack to the inventory, so a tossed exclusive weapon is
            // destroyed rather than kept.
            itemEntity.discard(); // 直接消除，不生成物品实体
            event.setCanceled(true);
        }
    }
    
    /**
     * 阻止专属武器作为物品实体出现在世界中
     */
    @SubscribeEvent
    public static void onEntityJoinLevel(EntityJoinLevelEvent event) {

        if (event.getLevel().isClientSide()) {
            return; // 只在服务器端处理
        }
        
        // This applies to every item entity joining a server level, not just tossed ones, so drops
        // from the transformed-inventory sweep or from any other source are discarded too.
        if (event.getEntity() instanceof ItemEntity itemEntity) {
            ItemStack stack = itemEntity.getItem();
            if (stack.is(ModItems.EYE_SLUGGER.get()) || 
                stack.is(ModItems.MAX_EYE_SLUGGER.get()) ||
                isJackWeapon(stack) ||
                stack.is(ModItems.CIRCLE_ARMS.get())) {
                // 立即消除物品实体，不让它出现在世界中
                itemEntity.discard();
                event.setCanceled(true);
            }
        }
    }
    
    /**
     * 确保背包中最多只有一个视觉光镜
     * 保留第一个找到的视觉光镜，第二个及以后立即丢弃
     */
    private static void ensureOnlyOneEyeSlugger(Player player, Inventory inv) {
        // 统计视觉光镜数量
        try {
            // 检查全部槽位（包括副手）
            int sluggerCount = 0;
            int firstSluggerSlot = -1;
            // Both slugger kinds share one limit: the lowest-index slugger of either kind is kept
            // and later ones are cleared. Example: an EYE_SLUGGER in slot 3 and a MAX_EYE_SLUGGER
            // in slot 10 leaves only the one in slot 3.
            for (int i = 0; i < inv.getContainerSize(); i++) {
                ItemStack stack = inv.getItem(i);
                if (stack.is(ModItems.EYE_SLUGGER.get()) || 
                    stack.is(ModItems.MAX_EYE_SLUGGER.get())) {
                    sluggerCount++;
                    if (firstSluggerSlot == -1) {
                        firstSluggerSlot = i;
                    } else {
                        // 第二个及以后的视觉光镜立即丢弃
                        inv.setItem(i, ItemStack.EMPTY);
                    }
                }
            }
            
            // 检查副手
            ItemStack offhand = inv.offhand.get(0);
            // sluggerCount was counted over every container slot in the loop above, offhand
            // included.
            if (offhand.is(ModItems.EYE_SLUGGER.get()) || 
                offhand.is(ModItems.MAX_EYE_SLUGGER.get())) {
                // 上面的统计已包含副手本身，只有另有一个时才丢弃副手的
                if (sluggerCount > 1) {
                    inv.offhand.set(0, ItemStack.EMPTY);
                }
            }
        } catch (Exception e) {
        }
    }
    

    /**
     * 检查玩家是否可以持有此物品
     * 专属武器只有变身后的对应奥特曼才能持有，其他物品默认允许
     */
    private static boolean canPlayerHoldItem(Player player, ItemStack stack) {
        // Only the four exclusive categories are restricted, and each requires both the
        // transformed flag and a substring match on the type.
        if (stack.isEmpty()) {
            return true;
        }
        
        UltramanEnergyData data = UltramanEnergyData.getData(player);
        String ultramanType = data.getUltramanType();
        

        // 首先检查白名单
        if (UltramanEquipmentData.isWhitelistItem(stack)) {
            return true;
        }
        
        // EYE_SLUGGER: 只有赛文奥特曼才能放入背包
        if (stack.is(ModItems.EYE_SLUGGER.get())) {
            // Example: a player whose type contains "seven" but who is not transformed gets false
            // here, so the slugger is deleted on the next tick.
            return data.isTransformed() && ultramanType != null && ultramanType.contains("seven");
        }
        
        // MAX_EYE_SLUGGER: 只有麦克斯奥特曼才能放入背包
        if (stack.is(ModItems.MAX_EYE_SLUGGER.get())) {
            return data.isTransformed() && ultramanType != null && ultramanType.contains("ultraman_max");
        }
        
        // Jack的所有武器：只有Jack奥特曼才能放入背包
        if (isJackWeapon(stack)) {
            return data.isTransformed() && ultramanType != null && ultramanType.contains("jack");
        }

        // 崔斯特的圆形机械臂：只有崔斯特奥特曼才能放入背包
        if (stack.is(ModItems.CIRCLE_ARMS.get())) {
            return data.isTransformed() && ultramanType != null && ultramanType.contains("trigger");
        }
        
        // 其他物品：默认允许放入背包
        return true;
    }
    
    /**
     * 检查是否是Jack的武器
     */
    private static boolean isJackWeapon(ItemStack stack) {
        // Empty stacks are never Jack weapons, so the toss and join checks can call this without a
        // prior empty check.
        if (stack.isEmpty()) {
            return false;
        }
        return stack.is(ModItems.ULTRA_SPARK.get()) ||
               stack.is(ModItems.ULTRA_LANCE.get()) ||
               stack.is(ModItems.ULTRA_CROSS.get()) ||
               stack.is(ModItems.ULTRA_SHIELD.get());
    }

    @SubscribeEvent
    public static void onRightClickItem(PlayerInteractEvent.RightClickItem event) {

    }
}
