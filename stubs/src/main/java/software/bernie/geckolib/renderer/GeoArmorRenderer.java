// Stand-in for the host's GeoArmorRenderer (skeleton; members follow the mod's calls).
package software.bernie.geckolib.renderer;

public class GeoArmorRenderer<T> {
}
