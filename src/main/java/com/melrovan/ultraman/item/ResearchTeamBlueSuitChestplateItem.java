/*
 * A GeckoLib-animated chestplate that uses the diamond armor material but has a fixed defense of 8
 * and a durability of 240 set through its item properties. It registers one always-continuing
 * animation controller. It also supplies two lazily built renderers, one for the armor worn on an
 * entity and one for the item form.
 */
package com.melrovan.ultraman.item;

import com.melrovan.ultraman.client.renderer.ResearchTeamBlueSuitChestplateItemRenderer;
import com.melrovan.ultraman.client.renderer.ResearchTeamBlueSuitChestplateRenderer;

import java.util.function.Consumer;

import javax.annotation.Nullable;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterials;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.animatable.client.GeoRenderProvider;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.PlayState;
import software.bernie.geckolib.renderer.GeoArmorRenderer;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * 特异蓝色装甲 - 胸甲（钻石护甲强度）
 */
public class ResearchTeamBlueSuitChestplateItem extends ArmorItem implements GeoItem {
    /**
     * GeckoLib keeps per-instance animation state in this cache, which is handed back through
     * `getAnimatableInstanceCache`.
     */
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    // 钻石胸甲防御点数是 8
    private static final int DIAMOND_CHESTPLATE_DEFENSE = 8;
    // 铁胸甲耐久为 240
    private static final int IRON_CHESTPLATE_DURABILITY = 240;
    
    public ResearchTeamBlueSuitChestplateItem(Item.Properties properties) {
        // 使用 ArmorMaterials.DIAMOND 以获得钻石级防御值，但修改耐久为铁级
        super(ArmorMaterials.DIAMOND, ArmorItem.Type.CHESTPLATE, properties.durability(IRON_CHESTPLATE_DURABILITY));
    }
    
    /**
     * This returns the constant 8 regardless of the material's per-type defense.
     */
    @Override
    public int getDefense() {
        // 强制返回钻石胸甲的防御点数（8），覆盖材料默认值
        return DIAMOND_CHESTPLATE_DEFENSE;
    }
    
    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // This controller, named "controller", has a 20-tick transition and always continues
        // without choosing an animation, so GeckoLib keeps it active every frame.
        controllers.add(new AnimationController<>(this, "controller", 20, state -> PlayState.CONTINUE));
    }
    
    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }
    
    @Override
    public void createGeoRenderer(Consumer<GeoRenderProvider> consumer) {
        consumer.accept(new GeoRenderProvider() {
            private GeoArmorRenderer<?> armorRenderer;
            private ResearchTeamBlueSuitChestplateItemRenderer itemRenderer;
            
            @Override
            public <T extends LivingEntity> HumanoidModel<?> getGeoArmorRenderer(
                    @Nullable T livingEntity, 
                    ItemStack itemStack, 
                    @Nullable EquipmentSlot equipmentSlot, 
                    @Nullable HumanoidModel<T> original) {
                // Built on the first call and cached in this provider. The same renderer is
                // returned for every entity, stack and slot, and the arguments are ignored.
                if (this.armorRenderer == null) {
                    this.armorRenderer = new ResearchTeamBlueSuitChestplateRenderer();
                }
                return this.armorRenderer;
            }
            
            @Override
            public BlockEntityWithoutLevelRenderer getGeoItemRenderer() {
                // The item renderer is built lazily as well and kept separate from the worn-armor
                // renderer.
                if (this.itemRenderer == null) {
                    this.itemRenderer = new ResearchTeamBlueSuitChestplateItemRenderer();
                }
                return this.itemRenderer;
            }
        });
    }
}
