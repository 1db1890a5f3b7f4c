// Stand-in for the host's AnimationProcessor (skeleton; members follow the mod's calls).
package software.bernie.geckolib.animation;

public class AnimationProcessor<T> {
}
