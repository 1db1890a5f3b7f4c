// Stand-in for the host's StringArgumentType (skeleton; members follow the mod's calls).
package com.mojang.brigadier.arguments;

public class StringArgumentType {
}
