// Stand-in for the host's Vec3f (skeleton; members follow the mod's calls).
package dev.kosmx.playerAnim.core.util;

public class Vec3f {
}
