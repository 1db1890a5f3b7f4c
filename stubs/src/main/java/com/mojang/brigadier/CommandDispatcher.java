// Stand-in for the host's CommandDispatcher (skeleton; members follow the mod's calls).
package com.mojang.brigadier;

public class CommandDispatcher<T> {
}
