// Stand-in for the host's ModifierLayer (skeleton; members follow the mod's calls).
package dev.kosmx.playerAnim.api.layered;

public class ModifierLayer<T> {
}
