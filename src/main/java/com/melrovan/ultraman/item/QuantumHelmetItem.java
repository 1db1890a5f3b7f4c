/*
 * Defines a helmet armor item on the diamond material with its own durability of 165 and armor
 * value of 3, rendered through GeckoLib when worn and when held. The constructor forces the
 * durability onto the properties, and getDefense reports the fixed value. registerControllers adds
 * a single controller that never stops, and its state lives in this item's instance cache.
 * createGeoRenderer supplies GeckoLib with a provider that creates a QuantumHelmetRenderer and a
 * QuantumHelmetItemRenderer the first time each is needed and returns the same ones afterwards.
 */
package com.melrovan.ultraman.item;

import com.melrovan.ultraman.client.renderer.QuantumHelmetItemRenderer;
import com.melrovan.ultraman.client.renderer.QuantumHelmetRenderer;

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
 * 量子头盔：钻石材质，固定防御值与耐久，使用 GeckoLib 渲染。
 * 戴着它按住 Shift 5 秒进出量子领域（见 QuantumRealmHandler）。
 */
public class QuantumHelmetItem extends ArmorItem implements GeoItem {
    /**
     * The item's GeckoLib cache, handed out by getAnimatableInstanceCache.
     */
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    public QuantumHelmetItem(Properties properties) {
        // Durability 165 goes onto the properties before they reach the ArmorItem constructor.
        super(ArmorMaterials.DIAMOND, Type.HELMET, properties.durability(165));
    }

    @Override
    public int getDefense() {
        // Fixed armor value of 3, the same as GutsHelmetItem.
        return 3;
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar registrar) {
        // The transition lasts 20 ticks; the predicate always says CONTINUE and never picks an
        // animation, so the controller keeps running.
        registrar.add(new AnimationController(this, "controller", 20, state -> PlayState.CONTINUE));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return this.cache;
    }

    @Override
    public void createGeoRenderer(Consumer<GeoRenderProvider> consumer) {
        consumer.accept(new GeoRenderProvider() {
            // Both fields are null until first requested and then hold the one renderer each
            // getter returns.
            private GeoArmorRenderer<?> armorRenderer;
            private QuantumHelmetItemRenderer itemRenderer;

            @Override
            public <T extends LivingEntity> HumanoidModel<?> getGeoArmorRenderer(
                    @Nullable T entity, ItemStack stack, @Nullable EquipmentSlot slot, @Nullable HumanoidModel<T> baseModel
            ) {
                // The parameters are never read, so every wearer and slot shares one
                // QuantumHelmetRenderer.
                if (this.armorRenderer == null) {
                    this.armorRenderer = new QuantumHelmetRenderer();
                }
                return this.armorRenderer;
            }

            @Override
            public BlockEntityWithoutLevelRenderer getGeoItemRenderer() {
                // The renderer for hand and inventory is built the same lazy way and kept for
                // later calls.
                if (this.itemRenderer == null) {
                    this.itemRenderer = new QuantumHelmetItemRenderer();
                }
                return this.itemRenderer;
            }
        });
    }
}
