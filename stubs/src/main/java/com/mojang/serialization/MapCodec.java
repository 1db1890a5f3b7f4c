// Stand-in for the host's MapCodec (skeleton; members follow the mod's calls).
package com.mojang.serialization;

public class MapCodec<T> {
}
