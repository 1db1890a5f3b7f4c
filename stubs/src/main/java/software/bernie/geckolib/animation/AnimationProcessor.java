// Stand-in for GeckoLib's AnimationProcessor: keeps the bones of the active model by name.
package software.bernie.geckolib.animation;

import java.util.LinkedHashMap;
import java.util.Map;

import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.cache.object.GeoBone;

public class AnimationProcessor<T extends GeoAnimatable> {
    private final Map<String, GeoBone> bones = new LinkedHashMap<>();

    /** Registers every bone of the model (saving its rest pose), replacing the previous model's bones. */
    public void setActiveModel(BakedGeoModel model) {
        this.bones.clear();
        for (GeoBone bone : model.topLevelBones()) {
            registerGeoBone(bone);
        }
    }

    public void registerGeoBone(GeoBone bone) {
        bone.saveInitialSnapshot();
        this.bones.put(bone.getName(), bone);
        for (GeoBone child : bone.getChildBones()) {
            registerGeoBone(child);
        }
    }

    public GeoBone getBone(String boneName) {
        return this.bones.get(boneName);
    }
}
