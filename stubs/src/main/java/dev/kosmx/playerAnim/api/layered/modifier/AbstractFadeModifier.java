// Stand-in for the host's AbstractFadeModifier (skeleton; members follow the mod's calls).
package dev.kosmx.playerAnim.api.layered.modifier;

public class AbstractFadeModifier {
}
