// Stand-in for the host's Color (skeleton; members follow the mod's calls).
package software.bernie.geckolib.util;

public class Color {
}
