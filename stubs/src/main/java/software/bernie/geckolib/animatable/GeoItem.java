// Stand-in for the host's GeoItem (skeleton; members follow the mod's calls).
package software.bernie.geckolib.animatable;

public interface GeoItem {
}
