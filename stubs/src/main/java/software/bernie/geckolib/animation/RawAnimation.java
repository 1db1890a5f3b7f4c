// Stand-in for the host's RawAnimation (skeleton; members follow the mod's calls).
package software.bernie.geckolib.animation;

public class RawAnimation {
}
