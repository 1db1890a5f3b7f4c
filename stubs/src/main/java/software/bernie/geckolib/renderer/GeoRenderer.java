// Stand-in for the host's GeoRenderer (skeleton; members follow the mod's calls).
package software.bernie.geckolib.renderer;

public class GeoRenderer<T> {
}
