// Stand-in for the host's ItemAbility (skeleton; members follow the mod's calls).
package net.neoforged.neoforge.common;

public class ItemAbility {
}
