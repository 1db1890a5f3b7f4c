// Stand-in for the host's AnimationApplier (skeleton; members follow the mod's calls).
package dev.kosmx.playerAnim.impl.animation;

public class AnimationApplier {
}
