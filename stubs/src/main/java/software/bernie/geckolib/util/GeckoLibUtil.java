// Stand-in for the host's GeckoLibUtil (skeleton; members follow the mod's calls).
package software.bernie.geckolib.util;

public class GeckoLibUtil {
}
