// Stand-in for the host's Codec (skeleton; members follow the mod's calls).
package com.mojang.serialization;

public class Codec<T> {
}
