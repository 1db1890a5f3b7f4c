// Stand-in for the host's AnimationState (skeleton; members follow the mod's calls).
package software.bernie.geckolib.animation;

public class AnimationState<T> {
}
