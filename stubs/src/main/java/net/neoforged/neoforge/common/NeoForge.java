// Stand-in for the host's NeoForge (skeleton; members follow the mod's calls).
package net.neoforged.neoforge.common;

public class NeoForge {
}
