// Stand-in for the host's GeoModel (skeleton; members follow the mod's calls).
package software.bernie.geckolib.model;

public class GeoModel<T> {
}
