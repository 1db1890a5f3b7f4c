// Stand-in for the host's ItemAbilities (skeleton; members follow the mod's calls).
package net.neoforged.neoforge.common;

public class ItemAbilities {
}
