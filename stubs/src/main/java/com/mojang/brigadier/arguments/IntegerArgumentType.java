// Stand-in for the host's IntegerArgumentType (skeleton; members follow the mod's calls).
package com.mojang.brigadier.arguments;

public class IntegerArgumentType {
}
