// Stand-in for the host's KeyframeAnimation (skeleton; members follow the mod's calls).
package dev.kosmx.playerAnim.core.data;

public class KeyframeAnimation {
}
