// Stand-in for the host's SuggestionProvider (skeleton; members follow the mod's calls).
package com.mojang.brigadier.suggestion;

public class SuggestionProvider<T> {
}
