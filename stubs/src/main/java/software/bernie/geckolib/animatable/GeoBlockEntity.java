// Stand-in for the host's GeoBlockEntity (skeleton; members follow the mod's calls).
package software.bernie.geckolib.animatable;

public interface GeoBlockEntity {
}
