// Stand-in for the host's AnimatableInstanceCache (skeleton; members follow the mod's calls).
package software.bernie.geckolib.animatable.instance;

public class AnimatableInstanceCache {
}
