package com.melrovan.ultraman.item;

import com.melrovan.ultraman.client.renderer.ScienceConsoleItemRenderer;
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
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * 科学特搜队终端的方块物品：放置 science_console_block，手持与物品栏中用 GeckoLib 渲染。
 */
public class ScienceConsoleItem extends BlockItem implements GeoItem {
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    /**
     * The block is read when the item is built, which the registry does after blocks exist.
     */
    public ScienceConsoleItem(Properties properties) {
        super(ModBlocks.SCIENCE_CONSOLE_BLOCK.get(), properties);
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
            private ScienceConsoleItemRenderer renderer;

            @Override
            public BlockEntityWithoutLevelRenderer getGeoItemRenderer() {
                // Built on first request and reused afterwards.
                if (this.renderer == null) {
                    this.renderer = new ScienceConsoleItemRenderer();
                }
                return this.renderer;
            }
        });
    }
}
