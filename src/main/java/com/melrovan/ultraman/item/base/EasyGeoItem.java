package com.melrovan.ultraman.item.base;

import com.melrovan.ultraman.client.renderer.EasyGeoItemRenderer;
import com.melrovan.ultraman.interfaces.IGeoItem;

import java.util.function.Consumer;

import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

import software.bernie.geckolib.animatable.client.GeoRenderProvider;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.PlayState;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.constant.DataTickets;

/**
 * A GeckoLib item described by two paths: its geo model and its texture. The animation file is
 * found from the model path by EasyGeoItemModel, and it is drawn by EasyGeoItemRenderer unless a
 * subclass supplies its own renderer.
 */
public class EasyGeoItem extends BaseGeoItem {
    private final String geoPath;
    private final String texturePath;

    public EasyGeoItem(Properties properties, String geoPath, String texturePath) {
        super(properties);
        this.geoPath = geoPath;
        this.texturePath = texturePath;
    }

    @Override
    public String getModel() {
        return this.geoPath;
    }

    @Override
    public String getTexture() {
        return this.texturePath;
    }

    /**
     * Looping animation played when the stack has not been told to play another. Null plays
     * nothing.
     */
    public String getAnimation() {
        return null;
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        controllers.add(new AnimationController<>(this, "controller", 0, state -> {
            // An animation written to the rendered stack by IGeoItem.playAnimation wins over the
            // item's default.
            String animation = this.getAnimation();
            ItemStack stack = state.getData(DataTickets.ITEMSTACK);
            if (stack != null) {
                CustomData data = stack.get(DataComponents.CUSTOM_DATA);
                if (data != null) {
                    CompoundTag tag = data.copyTag();
                    if (tag.contains(IGeoItem.ANIMATION_TAG)) {
                        animation = tag.getString(IGeoItem.ANIMATION_TAG);
                    }
                }
            }
            if (animation == null || animation.isEmpty()) {
                return PlayState.STOP;
            }
            return state.setAndContinue(RawAnimation.begin().thenLoop(animation));
        }));
    }

    @Override
    public void createGeoRenderer(Consumer<GeoRenderProvider> consumer) {
        consumer.accept(new GeoRenderProvider() {
            private EasyGeoItemRenderer<EasyGeoItem> renderer;

            @Override
            public BlockEntityWithoutLevelRenderer getGeoItemRenderer() {
                // Built on first request and reused afterwards.
                if (this.renderer == null) {
                    this.renderer = new EasyGeoItemRenderer<>();
                }
                return this.renderer;
            }
        });
    }
}
