// Stand-in for the host's TransformType (skeleton; members follow the mod's calls).
package dev.kosmx.playerAnim.api;

public class TransformType {
}
