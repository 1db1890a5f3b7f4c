// Stand-in for the host's GeoQuad (skeleton; members follow the mod's calls).
package software.bernie.geckolib.cache.object;

public class GeoQuad {
}
