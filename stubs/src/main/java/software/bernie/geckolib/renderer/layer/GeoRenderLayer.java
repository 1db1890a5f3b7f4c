// Stand-in for the host's GeoRenderLayer (skeleton; members follow the mod's calls).
package software.bernie.geckolib.renderer.layer;

public class GeoRenderLayer<T> {
}
