// Stand-in for the host's GeoBlockRenderer (skeleton; members follow the mod's calls).
package software.bernie.geckolib.renderer;

public class GeoBlockRenderer<T> {
}
