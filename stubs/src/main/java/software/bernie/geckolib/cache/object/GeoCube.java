// Stand-in for GeckoLib's GeoCube: a cube of a bone, as its quads.
package software.bernie.geckolib.cache.object;

public record GeoCube(GeoQuad[] quads) {
}
