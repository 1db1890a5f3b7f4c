package com.melrovan.ultraman.item;

import com.melrovan.ultraman.client.model.PlasmaSparkItemModel;
import com.melrovan.ultraman.registry.ModBlocks;

import java.util.function.Consumer;

import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.world.item.BlockItem;

import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.animatable.client.GeoRenderProvider;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.PlayState;
import software.bernie.geckolib.renderer.GeoItemRenderer;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * 等离子火花塔的方块物品：放置 plasma_spark_block，手持与物品栏中用 GeckoLib 渲染。
 * 没有专门的物品渲染器，直接用 PlasmaSparkItemModel。
 */
public class PlasmaSparkItem extends BlockItem implements GeoItem {
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    /**
     * The block is read when the item is built, which the registry does after blocks exist.
     */
    public PlasmaSparkItem(Properties properties) {
        super(ModBlocks.PLASMA_SPARK_BLOCK.get(), properties);
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // One controller that keeps running; no animation is chosen for the item form.
        controllers.add(new AnimationController<>(this, "controller", 0, state -> PlayState.CONTINUE));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return this.cache;
    }

    @Override
    public void createGeoRenderer(Consumer<GeoRenderProvider> consumer) {
        consumer.accept(new GeoRenderProvider() {
            private GeoItemRenderer<PlasmaSparkItem> renderer;

            @Override
            public BlockEntityWithoutLevelRenderer getGeoItemRenderer() {
                // Built on first request and reused afterwards.
                if (this.renderer == null) {
                    this.renderer = new GeoItemRenderer<>(new PlasmaSparkItemModel());
                }
                return this.renderer;
            }
        });
    }
}
