// Stand-in for the host's ByteBufferBuilder (skeleton; members follow the mod's calls).
package com.mojang.blaze3d.vertex;

public class ByteBufferBuilder {
}
