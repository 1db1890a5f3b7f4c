// Stand-in for GeckoLib's BakedGeoModel: the top-level bones of a model; finds any bone by name.
package software.bernie.geckolib.cache.object;

import java.util.List;
import java.util.Optional;

/**
 * Holds only the bones, unlike GeckoLib's baked model, which also carries model properties.
 */
public record BakedGeoModel(List<GeoBone> topLevelBones) {
    public Optional<GeoBone> getBone(String name) {
        for (GeoBone bone : this.topLevelBones) {
            GeoBone found = searchForChildBone(bone, name);
            if (found != null) {
                return Optional.of(found);
            }
        }
        return Optional.empty();
    }

    private static GeoBone searchForChildBone(GeoBone parent, String name) {
        if (parent.getName().equals(name)) {
            return parent;
        }
        for (GeoBone child : parent.getChildBones()) {
            GeoBone found = searchForChildBone(child, name);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
