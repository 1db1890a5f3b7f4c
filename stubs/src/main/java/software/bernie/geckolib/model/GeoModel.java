// Stand-in for GeckoLib's GeoModel: resource names per animatable, baked models by location (bones by name), runs controllers per frame.
package software.bernie.geckolib.model;

import java.util.ArrayList;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.AnimationProcessor;
import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.cache.object.GeoBone;

public abstract class GeoModel<T extends GeoAnimatable> {
    /** Baked models by location, shared by every GeoModel; no geo.json is read, so each starts with no bones. */
    protected static final Map<ResourceLocation, BakedGeoModel> BAKED_MODELS = new ConcurrentHashMap<>();

    private final AnimationProcessor<T> processor = new AnimationProcessor<>();

    public abstract ResourceLocation getModelResource(T animatable);

    public abstract ResourceLocation getTextureResource(T animatable);

    public abstract ResourceLocation getAnimationResource(T animatable);

    /** Returns the baked model at this location and makes it this model's active one (its bones become reachable by name). */
    public BakedGeoModel getBakedModel(ResourceLocation location) {
        BakedGeoModel model = BAKED_MODELS.computeIfAbsent(location, loc -> new BakedGeoModel(new ArrayList<>()));
        this.processor.setActiveModel(model);
        return model;
    }

    public Optional<GeoBone> getBone(String name) {
        return Optional.ofNullable(this.processor.getBone(name));
    }

    public AnimationProcessor<T> getAnimationProcessor() {
        return this.processor;
    }

    /** Runs one frame of every controller of the given instance, then the molang and custom hooks. */
    public void handleAnimations(T animatable, long instanceId, AnimationState<T> animationState, float partialTick) {
        AnimatableManager<T> manager = animatable.getAnimatableInstanceCache().getManagerForId(instanceId);
        double animTime = animatable.getTick(animatable) + partialTick;
        for (AnimationController<T> controller : manager.getAnimationControllers().values()) {
            controller.process(animationState);
        }
        applyMolangQueries(animationState, animTime);
        setCustomAnimations(animatable, instanceId, animationState);
    }

    public void applyMolangQueries(AnimationState<T> animationState, double animTime) {
    }

    public void setCustomAnimations(T animatable, long instanceId, AnimationState<T> animationState) {
    }
}
