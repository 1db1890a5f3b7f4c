// Stand-in for the host's GeoAnimatable (skeleton; members follow the mod's calls).
package software.bernie.geckolib.animatable;

public interface GeoAnimatable {
}
