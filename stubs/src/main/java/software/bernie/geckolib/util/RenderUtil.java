// Stand-in for the host's RenderUtil (skeleton; members follow the mod's calls).
package software.bernie.geckolib.util;

public class RenderUtil {
}
