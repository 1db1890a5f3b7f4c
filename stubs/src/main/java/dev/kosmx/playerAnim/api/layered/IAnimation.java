// Stand-in for the host's IAnimation (skeleton; members follow the mod's calls).
package dev.kosmx.playerAnim.api.layered;

public class IAnimation {
}
