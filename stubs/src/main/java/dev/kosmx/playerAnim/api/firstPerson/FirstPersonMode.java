// Stand-in for the host's FirstPersonMode (skeleton; members follow the mod's calls).
package dev.kosmx.playerAnim.api.firstPerson;

public class FirstPersonMode {
}
