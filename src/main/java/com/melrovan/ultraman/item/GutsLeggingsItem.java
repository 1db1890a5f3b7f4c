/*
 * Defines a leggings armor item on the diamond material, with its own durability and armor value,
 * rendered through GeckoLib. The constructor overrides durability on the incoming properties, and
 * getDefense supplies the armor value. registerControllers registers one controller that keeps
 * running, and its state lives in the item's instance cache. createGeoRenderer passes GeckoLib a
 * provider that creates the worn renderer and the held renderer lazily on their first request and
 * reuses them after that.
 */
package com.melrovan.ultraman.item;

import com.melrovan.ultraman.client.renderer.GutsLeggingsItemRenderer;
import com.melrovan.ultraman.client.renderer.GutsLeggingsRenderer;

import java.util.function.Consumer;

import javax.annotation.Nullable;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterials;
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
 * GUTS 护腿：钻石材质，固定防御值与耐久，使用 GeckoLib 渲染（穿戴时随玩家腿部弯曲）。
 */
public class GutsLeggingsItem extends ArmorItem implements GeoItem {
    /**
     * Per-item GeckoLib cache for animation state, handed out by getAnimatableInstanceCache.
     */
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    public GutsLeggingsItem(Properties properties) {
        // Durability is forced to 225 on the properties before they reach the superclass.
        super(ArmorMaterials.DIAMOND, Type.LEGGINGS, properties.durability(225));
    }

    @Override
    public int getDefense() {
        // A fixed armor value of 6, whatever the material supplies.
        return 6;
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar registrar) {
        // A single controller with a 20-tick transition; the predicate always gives CONTINUE and
        // never chooses an animation, so the controller does not stop on its own.
        registrar.add(new AnimationController(this, "controller", 20, state -> PlayState.CONTINUE));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return this.cache;
    }

    @Override
    public void createGeoRenderer(Consumer<GeoRenderProvider> consumer) {
        consumer.accept(new GeoRenderProvider() {
            // Both renderer fields stay null until their getter is first called.
            private GeoArmorRenderer<?> armorRenderer;
            private GutsLeggingsItemRenderer itemRenderer;

            @Override
            public <T extends LivingEntity> HumanoidModel<?> getGeoArmorRenderer(
                    @Nullable T entity, ItemStack stack, @Nullable EquipmentSlot slot, @Nullable HumanoidModel<T> baseModel
            ) {
                // The arguments go unused, so every wearer, stack and slot gets the same
                // GutsLeggingsRenderer.
                if (this.armorRenderer == null) {
                    this.armorRenderer = new GutsLeggingsRenderer();
                }
                return this.armorRenderer;
            }

            @Override
            public BlockEntityWithoutLevelRenderer getGeoItemRenderer() {
                // The renderer for inventory and hand is likewise created once, on demand.
                if (this.itemRenderer == null) {
                    this.itemRenderer = new GutsLeggingsItemRenderer();
                }
                return this.itemRenderer;
            }
        });
    }
}
