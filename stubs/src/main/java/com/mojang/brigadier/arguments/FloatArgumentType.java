// Stand-in for the host's FloatArgumentType (skeleton; members follow the mod's calls).
package com.mojang.brigadier.arguments;

public class FloatArgumentType {
}
