// Stand-in for the host's GeoEntityRenderer (skeleton; members follow the mod's calls).
package software.bernie.geckolib.renderer;

public class GeoEntityRenderer<T> {
}
