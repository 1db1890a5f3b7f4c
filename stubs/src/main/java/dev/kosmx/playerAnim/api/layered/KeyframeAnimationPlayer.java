// Stand-in for the host's KeyframeAnimationPlayer (skeleton; members follow the mod's calls).
package dev.kosmx.playerAnim.api.layered;

public class KeyframeAnimationPlayer {
}
