// Stand-in for the host's IBendHelper (skeleton; members follow the mod's calls).
package dev.kosmx.playerAnim.impl.animation;

public class IBendHelper {
}
