// Stand-in for the host's Ease (skeleton; members follow the mod's calls).
package dev.kosmx.playerAnim.core.util;

public class Ease {
}
