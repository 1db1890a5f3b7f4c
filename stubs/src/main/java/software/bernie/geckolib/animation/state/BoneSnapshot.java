// Stand-in for the host's BoneSnapshot (skeleton; members follow the mod's calls).
package software.bernie.geckolib.animation.state;

public class BoneSnapshot {
}
