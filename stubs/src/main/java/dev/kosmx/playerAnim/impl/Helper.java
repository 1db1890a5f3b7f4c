// Stand-in for the host's Helper (skeleton; members follow the mod's calls).
package dev.kosmx.playerAnim.impl;

public class Helper {
}
