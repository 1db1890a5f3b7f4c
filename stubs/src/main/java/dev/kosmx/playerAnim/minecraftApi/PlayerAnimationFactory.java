// Stand-in for the host's PlayerAnimationFactory (skeleton; members follow the mod's calls).
package dev.kosmx.playerAnim.minecraftApi;

public class PlayerAnimationFactory {
}
