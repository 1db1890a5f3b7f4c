// Stand-in for GeckoLib's GeoItem: an animatable item; triggers run directly on the manager of the given instance id.
package software.bernie.geckolib.animatable;

import java.util.function.Consumer;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

import software.bernie.geckolib.animatable.client.GeoRenderProvider;

public interface GeoItem extends SingletonGeoAnimatable {
    /** Hands the item's render provider to the host; the stand-in host keeps none unless the item gives one. */
    default void createGeoRenderer(Consumer<GeoRenderProvider> consumer) {
    }

    /** Resource paths an item may report about itself (null unless overridden). */
    default ResourceLocation getModelResource() {
        return null;
    }

    default ResourceLocation getTextureResource() {
        return null;
    }

    default ResourceLocation getAnimationResource() {
        return null;
    }

    /** Triggers a triggerable animation on the named controller of the manager for instanceId. */
    default void triggerAnim(Entity relatedEntity, long instanceId, String controllerName, String animName) {
        getAnimatableInstanceCache().getManagerForId(instanceId).tryTriggerAnimation(controllerName, animName);
    }

    @Override
    default double getTick(Object itemStack) {
        return SingletonGeoAnimatable.clientTick();
    }
}
