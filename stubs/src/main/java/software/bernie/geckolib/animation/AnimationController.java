// Stand-in for the host's AnimationController (skeleton; members follow the mod's calls).
package software.bernie.geckolib.animation;

public class AnimationController<T> {
}
