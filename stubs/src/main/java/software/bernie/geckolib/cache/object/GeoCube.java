// Stand-in for the host's GeoCube (skeleton; members follow the mod's calls).
package software.bernie.geckolib.cache.object;

public class GeoCube {
}
