/*
 * A GeckoLib-animated leggings item that uses the diamond armor material with a fixed defense of 9
 * and a durability of 225 set through its item properties. Beyond overriding `getDefense`, it adds
 * an armor attribute modifier of 9 to the default modifiers for its own slot group. Animation and
 * rendering follow the same pattern as the chestplate: one always-continuing controller, and
 * lazily built armor and item renderers.
 */
package com.melrovan.ultraman.item;

import com.melrovan.ultraman.client.renderer.ResearchTeamBlueSuitLeggingsItemRenderer;
import com.melrovan.ultraman.client.renderer.ResearchTeamBlueSuitLeggingsRenderer;

import java.util.function.Consumer;

import javax.annotation.Nullable;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterials;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemAttributeModifiers;

import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.animatable.client.GeoRenderProvider;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.PlayState;
import software.bernie.geckolib.renderer.GeoArmorRenderer;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * 特异蓝色装甲 - 护腿（钻石护甲强度）
 */
public class ResearchTeamBlueSuitLeggingsItem extends ArmorItem implements GeoItem {
    /**
     * This cache holds GeckoLib animation state for the item and is returned by
     * `getAnimatableInstanceCache`.
     */
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    // 护腿防御点数为 9
    private static final int COMBINED_DEFENSE = 9;
    // 铁护腿耐久为 225
    private static final int IRON_LEGGINGS_DURABILITY = 225;
    
    public ResearchTeamBlueSuitLeggingsItem(Item.Properties properties) {
        // 使用 ArmorMaterials.DIAMOND 作为基础，将耐久调整为铁护腿的耐久
        super(ArmorMaterials.DIAMOND, ArmorItem.Type.LEGGINGS, properties.durability(IRON_LEGGINGS_DURABILITY));
    }
    
    /**
     * This overrides the material's per-type value with the constant 9.
     */
    @Override
    public int getDefense() {
        // 强制护腿防御为 9
        return COMBINED_DEFENSE;
    }
    
    @Override
    public ItemAttributeModifiers getDefaultAttributeModifiers() {
        // This starts from the superclass modifiers and adds an `ADD_VALUE` armor modifier worth
        // 9. Its id is "armor." plus the armor type name in the default namespace, and it is bound
        // to the slot group of the leggings' equipment slot. This is the value that changes armor
        // points in play, separate from what `getDefense` reports.
        return super.getDefaultAttributeModifiers().withModifierAdded(Attributes.ARMOR,
                new AttributeModifier(ResourceLocation.withDefaultNamespace("armor." + this.getType().getName()),
                        COMBINED_DEFENSE, AttributeModifier.Operation.ADD_VALUE),
                EquipmentSlotGroup.bySlot(this.getEquipmentSlot()));
    }
    
    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // This single controller has a 20-tick transition and returns `CONTINUE` each tick without
        // setting an animation.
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
            private ResearchTeamBlueSuitLeggingsItemRenderer itemRenderer;
            
            @Override
            public <T extends LivingEntity> HumanoidModel<?> getGeoArmorRenderer(
                    @Nullable T livingEntity, 
                    ItemStack itemStack, 
                    @Nullable EquipmentSlot equipmentSlot, 
                    @Nullable HumanoidModel<T> original) {
                // Created on first request and then reused for every entity and slot. The nullable
                // arguments are not read.
                if (this.armorRenderer == null) {
                    this.armorRenderer = new ResearchTeamBlueSuitLeggingsRenderer();
                }
                return this.armorRenderer;
            }
            
            @Override
            public BlockEntityWithoutLevelRenderer getGeoItemRenderer() {
                // The item-form renderer is cached in its own field, so the two renderer kinds are
                // built independently.
                if (this.itemRenderer == null) {
                    this.itemRenderer = new ResearchTeamBlueSuitLeggingsItemRenderer();
                }
                return this.itemRenderer;
            }
        });
    }
}
