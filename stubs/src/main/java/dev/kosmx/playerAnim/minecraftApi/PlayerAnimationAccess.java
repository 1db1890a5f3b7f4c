// Stand-in for the host's PlayerAnimationAccess (skeleton; members follow the mod's calls).
package dev.kosmx.playerAnim.minecraftApi;

public class PlayerAnimationAccess {
}
