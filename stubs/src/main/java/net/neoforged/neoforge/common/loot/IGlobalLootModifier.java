// Stand-in for the host's IGlobalLootModifier (skeleton; members follow the mod's calls).
package net.neoforged.neoforge.common.loot;

public class IGlobalLootModifier {
}
