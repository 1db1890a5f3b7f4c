// Stand-in for GeckoLib's PlayState: what a controller's handler answers each frame.
package software.bernie.geckolib.animation;

public enum PlayState {
    CONTINUE,
    STOP
}
