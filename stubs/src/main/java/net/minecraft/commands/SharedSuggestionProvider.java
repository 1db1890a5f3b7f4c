// Stand-in for the host's SharedSuggestionProvider (skeleton; members follow the mod's calls).
package net.minecraft.commands;

public class SharedSuggestionProvider {
}
