// Stand-in for the host's GeoObjectRenderer (skeleton; members follow the mod's calls).
package software.bernie.geckolib.renderer;

public class GeoObjectRenderer<T> {
}
