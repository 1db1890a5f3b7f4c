// Stand-in for the host's IPlayable (skeleton; members follow the mod's calls).
package dev.kosmx.playerAnim.api;

public class IPlayable {
}
