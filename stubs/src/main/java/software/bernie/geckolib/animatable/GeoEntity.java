// Stand-in for the host's GeoEntity (skeleton; members follow the mod's calls).
package software.bernie.geckolib.animatable;

public interface GeoEntity {
}
