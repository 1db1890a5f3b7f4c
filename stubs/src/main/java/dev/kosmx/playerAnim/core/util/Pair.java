// Stand-in for the host's Pair (skeleton; members follow the mod's calls).
package dev.kosmx.playerAnim.core.util;

public class Pair<T, U> {
}
