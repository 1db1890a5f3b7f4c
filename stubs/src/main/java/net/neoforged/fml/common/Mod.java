// Stand-in for the host's Mod (skeleton; members follow the mod's calls).
package net.neoforged.fml.common;

public class Mod {
}
