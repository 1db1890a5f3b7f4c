// Stand-in for the host's FirstPersonConfiguration (skeleton; members follow the mod's calls).
package dev.kosmx.playerAnim.api.firstPerson;

public class FirstPersonConfiguration {
}
