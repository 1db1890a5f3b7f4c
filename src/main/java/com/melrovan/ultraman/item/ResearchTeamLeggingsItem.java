/*
 * Defines leggings on the vanilla diamond armour material, with a max damage of 225 and a fixed
 * defense figure. The same figure is also pushed into the item's default armour attribute. The
 * attribute override starts from the modifiers the superclass produces and adds one ARMOR entry
 * for the leggings slot. GeckoLib rendering works as in the other armour items: a per-item cache,
 * one idle controller, and a provider that builds the worn and inventory renderers on first use
 * and then reuses them.
 */
package com.melrovan.ultraman.item;

import com.melrovan.ultraman.client.renderer.ResearchTeamLeggingsItemRenderer;
import com.melrovan.ultraman.client.renderer.ResearchTeamLeggingsRenderer;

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
 * 研究队腿甲：钻石材质，固定防御值与耐久，使用 GeckoLib 渲染。
 */
public class ResearchTeamLeggingsItem extends ArmorItem implements GeoItem {
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    /**
     * Shared by getDefense and getDefaultAttributeModifiers, so the reported defense and the
     * attribute value can't drift apart; changing it changes both.
     */
    private static final int COMBINED_DEFENSE = 9;
    private static final int IRON_LEGGINGS_DURABILITY = 225;

    public ResearchTeamLeggingsItem(Properties properties) {
        // The leggings' max damage becomes 225 because durability is set on the properties before
        // they are passed to the superclass.
        super(ArmorMaterials.DIAMOND, ArmorItem.Type.LEGGINGS, properties.durability(IRON_LEGGINGS_DURABILITY));
    }

    @Override
    public int getDefense() {
        // Returns 9 no matter what the diamond material defines for leggings.
        return COMBINED_DEFENSE;
    }

    @Override
    public ItemAttributeModifiers getDefaultAttributeModifiers() {
        // Rebuilt on every call from the superclass modifiers. The added ARMOR modifier uses the
        // value 9 with ADD_VALUE. Its id is the default namespace plus "armor." and the type name.
        // It applies to the slot group of the leggings' equipment slot, so the bonus counts only
        // while the leggings are worn there.
        return super.getDefaultAttributeModifiers().withModifierAdded(Attributes.ARMOR,
                new AttributeModifier(ResourceLocation.withDefaultNamespace("armor." + this.getType().getName()),
                        COMBINED_DEFENSE, AttributeModifier.Operation.ADD_VALUE),
                EquipmentSlotGroup.bySlot(this.getEquipmentSlot()));
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // Registers one controller with a 20-tick transition whose handler returns CONTINUE
        // without choosing any animation.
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
            private ResearchTeamLeggingsItemRenderer itemRenderer;

            @SuppressWarnings({"unchecked", "rawtypes"})
            @Override
            public <T extends LivingEntity> HumanoidModel<?> getGeoArmorRenderer(@Nullable T livingEntity, ItemStack itemStack, @Nullable EquipmentSlot equipmentSlot, @Nullable HumanoidModel<T> original) {
                // Creates the worn-armour renderer on first request and returns that instance for
                // every later entity, stack and slot.
                if (this.armorRenderer == null) {
                    this.armorRenderer = new ResearchTeamLeggingsRenderer();
                }
                return this.armorRenderer;
            }

            @Override
            public BlockEntityWithoutLevelRenderer getGeoItemRenderer() {
                // Same lazy caching for the inventory renderer.
                if (this.itemRenderer == null) {
                    this.itemRenderer = new ResearchTeamLeggingsItemRenderer();
                }
                return this.itemRenderer;
            }
        });
    }
}
