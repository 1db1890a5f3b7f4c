/*
 * Runs a ten-slot crafting console: items in the slots are matched against four fixed recipes, a
 * preview of the matching output is kept in slot 3, and craft() or consumeMatchedRecipeMaterials()
 * removes the ingredients. Every change to a slot other than 3 goes through the handler's
 * onContentsChanged, which marks the entity dirty and calls updateResultSlot, and that method runs
 * the four check methods in a fixed order. Each recipe demands a different item in slot 0 (blaze
 * rods, ender pearls, a diamond block or ancient debris), so at most one check can pass for any
 * slot contents. The inventory is saved under the "inventory" tag, and the same entity supplies
 * the menu and a looping GeckoLib animation.
 */
package com.melrovan.ultraman.block.entity;

import com.melrovan.ultraman.client.gui.ScienceConsoleMenu;
import com.melrovan.ultraman.item.ModItems;
import com.melrovan.ultraman.item.QuitLightItem;
import com.melrovan.ultraman.registry.ModBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.items.ItemStackHandler;

import org.jetbrains.annotations.Nullable;

import software.bernie.geckolib.animatable.GeoBlockEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * 科学控制台方块实体
 * 支持GeckoLib动画渲染和GUI界面
 */
public class ScienceConsoleBlockEntity extends BlockEntity implements GeoBlockEntity, MenuProvider {
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    
    // 定义动画
    private static final RawAnimation ANIMATION = RawAnimation.begin()
            .thenLoop("animation");
    
    // 物品处理器 - 10个槽位（9个输入 + 1个输出）
    private final ItemStackHandler itemHandler;
    
    /**
     * Set on entry to updateResultSlot and cleared in its finally block, so a change fired while
     * the preview is being written returns at once instead of running the checks again.
     */
    private boolean updatingResult = false; // 防止递归更新
    
    public ScienceConsoleBlockEntity(BlockPos pos, BlockState blockState) {
        super(ModBlockEntities.SCIENCE_CONSOLE_BLOCK_ENTITY.get(), pos, blockState);
        // 创建物品处理器，槽位变化时自动保存和更新结果槽
        this.itemHandler = new ItemStackHandler(10) {
            // Fires after every content change, including each extractItem and setStackInSlot in
            // this class, so each ingredient removed during crafting recomputes the preview. Slot
            // 3 is excluded so that writing the preview does not trigger another recalculation.
            @Override
            protected void onContentsChanged(int slot) {
                setChanged(); // 标记方块实体已更改
                // 如果变化的不是结果槽（slot 3），则更新结果槽
                if (slot != 3) {
                    updateResultSlot();
                }
            }
        };
    }
    
    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // One controller that sets the same looping animation on every evaluation, with no
        // transition time.
        controllers.add(new AnimationController<ScienceConsoleBlockEntity>(this, "controller", 0, 
                state -> state.setAndContinue(ANIMATION)));
    }
    
    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }
    
    @Override
    public Component getDisplayName() {
        return Component.translatable("container.ultraman_mod.science_console");
    }
    
    @Nullable
    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory playerInventory, Player player) {
        // The menu gets this entity directly, so it works on the live handler rather than on a
        // snapshot.
        return new ScienceConsoleMenu(containerId, playerInventory, this);
    }
    
    /**
     * 获取物品处理器
     */
    public ItemStackHandler getItemHandler() {
        // Returns the field itself; anything changed through it fires the same onContentsChanged
        // logic as changes made inside this class.
        return itemHandler;
    }
    
    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        // The contents are written under "inventory"; loadAdditional reads the same key, so the
        // two must stay in step.
        tag.put("inventory", itemHandler.serializeNBT(registries));
    }
    
    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // A tag without that key leaves the handler as constructed, with all ten slots empty.
        if (tag.contains("inventory")) {
            itemHandler.deserializeNBT(registries, tag.getCompound("inventory"));
        }
    }
    
    /**
     * 检查合成图一的材料是否输入完毕
     * 合成图一：
     * 第1类：1个远古残骸
     * 第2类：青金石至少10个
     * 第3类：金锭10-64个
     * 第4类：1个铅绳
     * 第5类：1个等离子晶体
     * 输出：合成图一 ×1
     */
    public boolean checkRecipe() {
        // 槽位0-2为金字塔上方第一行
        // 槽位4为上方第二行中间
        // 槽位8为铅绳
        
        // 检查第1类：远古残骸（槽位0）- 1个
        ItemStack slot0 = itemHandler.getStackInSlot(0);
        // Counts are minimums: 25 lapis in slot 1 passes and a craft removes 10, leaving 15. The
        // slots are tested in the order 0, 1, 2, 8, 4, and the first failure ends the method.
        if (!slot0.is(Items.ANCIENT_DEBRIS) || slot0.getCount() < 1) {
            return false;
        }
        
        // 检查第2类：青金石（槽位1）- 至少10个
        ItemStack slot1 = itemHandler.getStackInSlot(1);
        if (!slot1.is(Items.LAPIS_LAZULI) || slot1.getCount() < 10) {
            return false;
        }
        
        // 检查第3类：金锭（槽位2）- 10-64个
        ItemStack slot2 = itemHandler.getStackInSlot(2);
        // Only the lower bound of 10 is checked; no upper limit is tested.
        if (!slot2.is(Items.GOLD_INGOT) || slot2.getCount() < 10) {
            return false;
        }
        
        // 检查第4类：铅绳（槽位8）- 1个
        ItemStack slot8 = itemHandler.getStackInSlot(8);
        if (!slot8.is(Items.LEAD) || slot8.getCount() < 1) {
            return false;
        }
        
        // 检查第5类：等离子晶体（槽位4）- 1个
        ItemStack slot4 = itemHandler.getStackInSlot(4);
        if (!slot4.is(ModItems.PLASMA_CRYSTAL.get()) || slot4.getCount() < 1) {
            return false;
        }
        
        // Slots 5, 6 and 7 are not looked at, so anything left in them does not block this recipe.
        return true;
    }
    
    /**
     * 检查合成图二的材料是否输入完毕
     * 合成图二：
     * 第1类：1个钻石块
     * 第2类：末影珍珠10个
     * 第3类：10个铁块
     * 第4类：1个究极皓星盖亚的光之翼
     * 第5类：1个等离子晶体
     * 第6类：10个究极皓星的精金
     * 输出：究极皓星的等离子点2艾纳 ×1
     */
    public boolean checkPlasmaType100Recipe() {
        // 槽位0-2为金字塔上方第一行
        // 槽位4为上方第二行中间
        
        // 检查第1类：钻石块（槽位0）- 1个
        ItemStack slot0 = itemHandler.getStackInSlot(0);
        // A diamond block in slot 0 is unique to this recipe, which keeps it from matching
        // together with any of the other three.
        if (!slot0.is(Items.DIAMOND_BLOCK) || slot0.getCount() < 1) {
            return false;
        }
        
        // 检查第2类：末影珍珠（槽位1）- 10个
        ItemStack slot1 = itemHandler.getStackInSlot(1);
        if (!slot1.is(Items.ENDER_PEARL) || slot1.getCount() < 10) {
            return false;
        }
        
        // 检查第3类：铁块（槽位2）- 10个
        ItemStack slot2 = itemHandler.getStackInSlot(2);
        if (!slot2.is(Items.IRON_BLOCK) || slot2.getCount() < 10) {
            return false;
        }
        
        // 检查第4类：究极皓星盖亚的光之翼（槽位7）- 1个
        ItemStack slot7 = itemHandler.getStackInSlot(7);
        // Slot 7 must hold the wing item; the two Quit Light recipes use the same slot for a
        // different item.
        if (!slot7.is(ModItems.GUTS_WING_2.get()) || slot7.getCount() < 1) {
            return false;
        }
        
        // 检查第5类：等离子晶体（槽位4）- 1个
        ItemStack slot4 = itemHandler.getStackInSlot(4);
        if (!slot4.is(ModItems.PLASMA_CRYSTAL.get()) || slot4.getCount() < 1) {
            return false;
        }
        
        // 检查第6类：究极皓星的精金（槽位5）- 10个
        ItemStack slot5 = itemHandler.getStackInSlot(5);
        // Slots 4 and 5 are shared with both Quit Light recipes, with the same crystal and a count
        // of at least 10 here.
        if (!slot5.is(ModItems.SPACIUM_MATTER.get()) || slot5.getCount() < 10) {
            return false;
        }
        
        return true;
    }
    
    /**
     * 最大共鸣光制作配方
     * 第1类：末影珍珠16个
     * 第2类：究极皓星的标识暗
     * 第3类：空光
     * 第4类：究极皓星的等离子点
     * 第5类：10个究极皓星的精金
     * 输出：究极皓星的共鸣光
     */
    public boolean checkMaxQuitLightRecipe() {
        // 槽位0-2为金字塔上方第一行
        // 槽位4为上方第二行中间
        
        // 检查第1类：末影珍珠（槽位0）- 16个
        ItemStack slot0 = itemHandler.getStackInSlot(0);
        if (!slot0.is(Items.ENDER_PEARL) || slot0.getCount() < 16) {
            return false;
        }
        
        // 检查第2类：究极皓星的标识暗（槽位7）- 1个
        ItemStack slot7 = itemHandler.getStackInSlot(7);
        if (!slot7.is(ModItems.SIGN_BEACON.get()) || slot7.getCount() < 1) {
            return false;
        }
        
        // 检查第3类：空光（槽位8）- 1个
        ItemStack slot8 = itemHandler.getStackInSlot(8);
        // Here slot 8 holds the Quit Light and slot 7 holds the sign beacon; the Mebius recipe
        // takes its Quit Light from slot 7 instead.
        if (!slot8.is(ModItems.QUIT_LIGHT.get()) || slot8.getCount() < 1) {
            return false;
        }
        
        // 如果槽位8已经有存储形态，则不能继续制作
        if (QuitLightItem.hasStoredForm(slot8)) {
            return false;
        }
        
        // 检查第4类：究极皓星的等离子点（槽位4）- 1个
        ItemStack slot4 = itemHandler.getStackInSlot(4);
        if (!slot4.is(ModItems.PLASMA_CRYSTAL.get()) || slot4.getCount() < 1) {
            return false;
        }
        
        // 检查第5类：究极皓星的精金（槽位5）- 10个
        ItemStack slot5 = itemHandler.getStackInSlot(5);
        if (!slot5.is(ModItems.SPACIUM_MATTER.get()) || slot5.getCount() < 10) {
            return false;
        }
        
        return true;
    }
    
    /**
     * 梅比乌斯共鸣光制作配方
     * 第1类：10个烈焰棒
     * 第2类：10个烈焰粉
     * 第3类：10个岩浆膏
     * 第4类：空光
     * 第5类：究极皓星的等离子点
     * 第6类：20个究极皓星的精金
     * 第7类：梅比乌斯-ZRIA的技能书
     * 输出：梅比乌斯的共鸣光
     */
    public boolean checkMebiusQuitLightRecipe() {
        // 槽位0-2为金字塔上方第一行
        // 槽位4为上方第二行中间
        // 槽位7为第二行右侧
        // 槽位8为第二行右侧右边第二个
        
        // 检查第1类：烈焰棒（槽位0）- 10个
        ItemStack slot0 = itemHandler.getStackInSlot(0);
        if (!slot0.is(Items.BLAZE_ROD) || slot0.getCount() < 10) {
            return false;
        }
        
        // 检查第2类：烈焰粉（槽位1）- 10个
        ItemStack slot1 = itemHandler.getStackInSlot(1);
        if (!slot1.is(Items.BLAZE_POWDER) || slot1.getCount() < 10) {
            return false;
        }
        
        // 检查第3类：岩浆膏（槽位2）- 10个
        ItemStack slot2 = itemHandler.getStackInSlot(2);
        if (!slot2.is(Items.MAGMA_CREAM) || slot2.getCount() < 10) {
            return false;
        }
        
        // 检查第4类：空光（槽位7）- 1个
        ItemStack slot7 = itemHandler.getStackInSlot(7);
        // This recipe takes its Quit Light from slot 7, and like the Max recipe it refuses one
        // that already has a stored form.
        if (!slot7.is(ModItems.QUIT_LIGHT.get()) || slot7.getCount() < 1) {
            return false;
        }
        
        // 如果槽位7已经有存储形态，则不能继续制作
        if (QuitLightItem.hasStoredForm(slot7)) {
            return false;
        }
        
        // 检查第5类：究极皓星的等离子点（槽位4）- 1个
        ItemStack slot4 = itemHandler.getStackInSlot(4);
        if (!slot4.is(ModItems.PLASMA_CRYSTAL.get()) || slot4.getCount() < 1) {
            return false;
        }
        
        // 检查第6类：究极皓星的精金（槽位5）- 20个
        ItemStack slot5 = itemHandler.getStackInSlot(5);
        // At least 20 are needed here, twice the amount the Max and Plasma 100 recipes ask for in
        // the same slot.
        if (!slot5.is(ModItems.SPACIUM_MATTER.get()) || slot5.getCount() < 20) {
            return false;
        }
        
        // 检查第7类：梅比乌斯-ZRIA的技能书（槽位6）- 1个
        // gighuizhang 来自 aotesw 模组
        ItemStack slot6 = itemHandler.getStackInSlot(6);
        // If no item has this id, the registry lookup yields air; an empty slot still fails on its
        // count of 0, so the recipe can pass only when the real item is present.
        ResourceLocation gighuizhangId = ResourceLocation.parse("aotesw:gighuizhang");
        if (!slot6.is(BuiltInRegistries.ITEM.get(gighuizhangId)) || slot6.getCount() < 1) {
            return false;
        }
        
        return true;
    }
    
    /**
     * 执行合成
     * 优先检查梅比乌斯共鸣光配方，其次检查最大共鸣光配方，然后检查等离子100配方，最后检查合成图一配方
     * 如果材料匹配，消耗材料并在方块上方生成物品
     */
    public boolean craft() {
        // 检查梅比乌斯共鸣光配方
        if (checkMebiusQuitLightRecipe()) {
            // The order only decides which check runs first, since the slot 0 items differ and at
            // most one recipe can match. Nothing is removed when no recipe matches and false is
            // returned.
            return craftMebiusQuitLight();
        }
        
        // 检查最大共鸣光配方
        if (checkMaxQuitLightRecipe()) {
            return craftMaxQuitLight();
        }
        
        // 检查等离子100配方
        if (checkPlasmaType100Recipe()) {
            return craftPlasmaType100();
        }
        
        // 检查合成图一配方
        if (checkRecipe()) {
            return craftTujian();
        }
        
        return false;
    }
    
    /**
     * 执行合成图一
     */
    private boolean craftTujian() {
        // 消耗材料
        itemHandler.extractItem(0, 1, false); // 远古残骸 ×1
        // Each extraction fires onContentsChanged, so the slot 3 preview is recomputed after every
        // removal and ends up matching what is left. The ingredients are taken before the side
        // check below, so they are gone even on a path that spawns nothing and returns false.
        itemHandler.extractItem(1, 10, false); // 青金石 ×10
        itemHandler.extractItem(2, 10, false); // 金锭 ×10
        itemHandler.extractItem(8, 1, false); // 铅绳 ×1
        itemHandler.extractItem(4, 1, false); // 等离子晶体 ×1
        
        // 生成结果物品到世界
        if (level != null && !level.isClientSide) {
            // The result comes from the item registry by id; an unregistered id gives air, an
            // empty stack, and a false return.
            ResourceLocation itemId = ResourceLocation.parse("aotesw:tujian_1");
            Item item = BuiltInRegistries.ITEM.get(itemId);
            ItemStack result = new ItemStack(item);
            if (!result.isEmpty()) {
                // The drop appears centred half a block above the top: a console at (10, 64, -3)
                // spawns it at (10.5, 65.5, -2.5), and the 0.2 upward velocity lifts it before it
                // falls.
                double x = worldPosition.getX() + 0.5;
                double y = worldPosition.getY() + 1.5; // 在方块上方
                double z = worldPosition.getZ() + 0.5;
                
                ItemEntity itemEntity = new ItemEntity(level, x, y, z, result);
                itemEntity.setDeltaMovement(0, 0.2, 0); // 向上飞
                // true is returned only once the entity has been added, so a true result means the
                // output exists in the world.
                level.addFreshEntity(itemEntity);
                return true;
            }
        }
        
        return false;
    }
    
    /**
     * 执行等离子100合成
     */
    private boolean craftPlasmaType100() {
        // 消耗材料
        itemHandler.extractItem(0, 1, false); // 钻石块 ×1
        // Same removal order as consumeMatchedRecipeMaterials uses for this recipe, with the wing
        // from slot 7 and 10 matter from slot 5.
        itemHandler.extractItem(1, 10, false); // 末影珍珠 ×10
        itemHandler.extractItem(2, 10, false); // 铁块 ×10
        itemHandler.extractItem(7, 1, false); // 究极皓星盖亚的光之翼 ×1
        itemHandler.extractItem(4, 1, false); // 等离子晶体 ×1
        itemHandler.extractItem(5, 10, false); // 究极皓星的精金 ×10
        
        // 生成结果物品到世界
        if (level != null && !level.isClientSide) {
            // 使用项目自己的等离子类型100物品
            ItemStack result = new ItemStack(ModItems.PLASMA_TYPE_100.get());
            if (!result.isEmpty()) {
                double x = worldPosition.getX() + 0.5;
                double y = worldPosition.getY() + 1.5; // 在方块上方
                double z = worldPosition.getZ() + 0.5;
                
                ItemEntity itemEntity = new ItemEntity(level, x, y, z, result);
                itemEntity.setDeltaMovement(0, 0.2, 0); // 向上飞
                level.addFreshEntity(itemEntity);
                return true;
            }
        }
        
        return false;
    }
    
    /**
     * 执行最大共鸣光合成
     */
    private boolean craftMaxQuitLight() {
        // 消耗材料
        itemHandler.extractItem(0, 16, false); // 末影珍珠 ×16
        itemHandler.extractItem(7, 1, false); // 究极皓星的标识暗 ×1
        itemHandler.extractItem(8, 1, false); // 空光 ×1
        itemHandler.extractItem(4, 1, false); // 究极皓星的等离子点 ×1
        itemHandler.extractItem(5, 10, false); // 究极皓星的精金 ×10
        
        // 生成结果物品到世界
        if (level != null && !level.isClientSide) {
            // The stored form is written onto the new stack before it is dropped, giving the same
            // item the slot 3 preview shows through createMaxQuitLightOutput.
            ItemStack result = new ItemStack(ModItems.QUIT_LIGHT.get());
            // 设置共鸣光的存储形态为 ultraman_max_normal
            QuitLightItem.setStoredForm(result, "ultraman_max_normal");
            
            if (!result.isEmpty()) {
                double x = worldPosition.getX() + 0.5;
                double y = worldPosition.getY() + 1.5; // 在方块上方
                double z = worldPosition.getZ() + 0.5;
                
                ItemEntity itemEntity = new ItemEntity(level, x, y, z, result);
                itemEntity.setDeltaMovement(0, 0.2, 0); // 向上飞
                level.addFreshEntity(itemEntity);
                return true;
            }
        }
        
        return false;
    }
    
    /**
     * 执行梅比乌斯共鸣光合成
     */
    private boolean craftMebiusQuitLight() {
        // 消耗材料
        itemHandler.extractItem(0, 10, false); // 烈焰棒 ×10
        // Seven slots are drawn from, including 20 matter from slot 5 and the skill book from slot
        // 6, matching checkMebiusQuitLightRecipe exactly.
        itemHandler.extractItem(1, 10, false); // 烈焰粉 ×10
        itemHandler.extractItem(2, 10, false); // 岩浆膏 ×10
        itemHandler.extractItem(7, 1, false); // 空光 ×1
        itemHandler.extractItem(4, 1, false); // 究极皓星的等离子点 ×1
        itemHandler.extractItem(5, 20, false); // 究极皓星的精金 ×20
        itemHandler.extractItem(6, 1, false); // 梅比乌斯-ZRIA的技能书 ×1
        
        // 生成结果物品到世界
        if (level != null && !level.isClientSide) {
            // The drop carries the ultraman_mebius_normal form, the same as
            // createMebiusQuitLightOutput builds for the preview.
            ItemStack result = new ItemStack(ModItems.QUIT_LIGHT.get());
            // 设置共鸣光的存储形态为 ultraman_mebius_normal
            QuitLightItem.setStoredForm(result, "ultraman_mebius_normal");
            
            if (!result.isEmpty()) {
                double x = worldPosition.getX() + 0.5;
                double y = worldPosition.getY() + 1.5; // 在方块上方
                double z = worldPosition.getZ() + 0.5;
                
                ItemEntity itemEntity = new ItemEntity(level, x, y, z, result);
                itemEntity.setDeltaMovement(0, 0.2, 0); // 向上飞
                level.addFreshEntity(itemEntity);
                return true;
            }
        }
        
        return false;
    }
    
    /**
     * 创建梅比乌斯共鸣光输出物品，并设置存储形态
     */
    private ItemStack createMebiusQuitLightOutput() {
        // Builds only the preview stack for slot 3; it matches what craftMebiusQuitLight drops but
        // removes nothing.
        ItemStack result = new ItemStack(ModItems.QUIT_LIGHT.get());
        QuitLightItem.setStoredForm(result, "ultraman_mebius_normal");
        return result;
    }
    
    /**
     * 创建最大共鸣光输出物品，并设置存储形态
     */
    private ItemStack createMaxQuitLightOutput() {
        // Preview counterpart of craftMaxQuitLight's drop; it removes nothing.
        ItemStack result = new ItemStack(ModItems.QUIT_LIGHT.get());
        QuitLightItem.setStoredForm(result, "ultraman_max_normal");
        return result;
    }
    
    /**
     * 更新结果槽位
     * 如果材料匹配配方，在结果槽显示预览物品
     */
    public void updateResultSlot() {
        // A call that comes in while one is already running returns without touching slot 3.
        if (updatingResult) {
            return;
        }
        updatingResult = true;
        try {
            // 优先检查梅比乌斯共鸣光配方
            if (checkMebiusQuitLightRecipe()) {
                // Writing slot 3 fires onContentsChanged for slot 3, which skips the update, so
                // this write does not loop.
                itemHandler.setStackInSlot(3, createMebiusQuitLightOutput());
            } else if (checkMaxQuitLightRecipe()) {
                // 然后检查最大共鸣光配方
                itemHandler.setStackInSlot(3, createMaxQuitLightOutput());
            } else if (checkPlasmaType100Recipe()) {
                // 然后检查等离子100配方
                ItemStack result = new ItemStack(ModItems.PLASMA_TYPE_100.get());
                itemHandler.setStackInSlot(3, result);
            } else if (checkRecipe()) {
                // 最后检查合成图一配方
                ResourceLocation itemId = ResourceLocation.parse("aotesw:tujian_1");
                // The same id lookup as in craftTujian; if it gives air the preview is an empty
                // stack, so slot 3 looks empty even though the recipe matched.
                Item item = BuiltInRegistries.ITEM.get(itemId);
                ItemStack result = new ItemStack(item);
                itemHandler.setStackInSlot(3, result);
            } else {
                // When nothing matches the preview is cleared, so removing any required ingredient
                // empties slot 3.
                itemHandler.setStackInSlot(3, ItemStack.EMPTY);
            }
        } finally {
            // The guard is reset in finally so a failure inside a check cannot leave updates
            // blocked for good.
            updatingResult = false;
        }
    }
    
    /**
     * 消耗匹配配方的材料
     */
    public void consumeMatchedRecipeMaterials() {
        // 优先检查梅比乌斯共鸣光配方并消耗材料
        if (checkMebiusQuitLightRecipe()) {
            // Removes the same amounts as the matching craft method but spawns nothing and returns
            // nothing; if no recipe matches the slots stay as they are. The first extraction
            // recomputes slot 3 before the remaining ingredients are taken.
            itemHandler.extractItem(0, 10, false); // 烈焰棒 ×10
            itemHandler.extractItem(1, 10, false); // 烈焰粉 ×10
            itemHandler.extractItem(2, 10, false); // 岩浆膏 ×10
            itemHandler.extractItem(7, 1, false); // 空光 ×1
            itemHandler.extractItem(4, 1, false); // 究极皓星的等离子点 ×1
            itemHandler.extractItem(5, 20, false); // 究极皓星的精金 ×20
            itemHandler.extractItem(6, 1, false); // 梅比乌斯-ZRIA的技能书 ×1
        } else if (checkMaxQuitLightRecipe()) {
            // 然后检查最大共鸣光配方并消耗材料
            itemHandler.extractItem(0, 16, false); // 末影珍珠 ×16
            itemHandler.extractItem(7, 1, false); // 究极皓星的标识暗 ×1
            itemHandler.extractItem(8, 1, false); // 空光 ×1
            itemHandler.extractItem(4, 1, false); // 究极皓星的等离子点 ×1
            itemHandler.extractItem(5, 10, false); // 究极皓星的精金 ×10
        } else if (checkPlasmaType100Recipe()) {
            // 然后检查等离子100配方并消耗材料
            itemHandler.extractItem(0, 1, false); // 钻石块 ×1
            itemHandler.extractItem(1, 10, false); // 末影珍珠 ×10
            itemHandler.extractItem(2, 10, false); // 铁块 ×10
            itemHandler.extractItem(7, 1, false); // 究极皓星盖亚的光之翼 ×1
            itemHandler.extractItem(4, 1, false); // 等离子晶体 ×1
            itemHandler.extractItem(5, 10, false); // 究极皓星的精金 ×10
        } else if (checkRecipe()) {
            // 最后检查合成图一配方并消耗材料
            itemHandler.extractItem(0, 1, false); // 远古残骸 ×1
            itemHandler.extractItem(1, 10, false); // 青金石 ×10
            itemHandler.extractItem(2, 10, false); // 金锭 ×10
            itemHandler.extractItem(8, 1, false); // 铅绳 ×1
            itemHandler.extractItem(4, 1, false); // 等离子晶体 ×1
        }
    }
    
}
