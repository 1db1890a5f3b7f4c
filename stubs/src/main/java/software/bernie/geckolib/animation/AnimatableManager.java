// Stand-in for the host's AnimatableManager (skeleton; members follow the mod's calls).
package software.bernie.geckolib.animation;

public class AnimatableManager<T> {
    public static class ControllerRegistrar {
    }
}
