// Stand-in for the host's BufferBuilder (skeleton; members follow the mod's calls).
package com.mojang.blaze3d.vertex;

public class BufferBuilder {
}
