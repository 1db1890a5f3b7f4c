// Stand-in for the host's GeoRenderProvider (skeleton; members follow the mod's calls).
package software.bernie.geckolib.animatable.client;

public class GeoRenderProvider {
}
