// Stand-in for the host's PlayState (skeleton; members follow the mod's calls).
package software.bernie.geckolib.animation;

public class PlayState {
}
