// Stand-in for the host's GeoItemRenderer (skeleton; members follow the mod's calls).
package software.bernie.geckolib.renderer;

public class GeoItemRenderer<T> {
}
