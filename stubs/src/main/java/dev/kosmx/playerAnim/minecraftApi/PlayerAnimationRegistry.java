// Stand-in for the host's PlayerAnimationRegistry (skeleton; members follow the mod's calls).
package dev.kosmx.playerAnim.minecraftApi;

public class PlayerAnimationRegistry {
}
