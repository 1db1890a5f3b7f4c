// Stand-in for the host's VertexConsumer (skeleton; members follow the mod's calls).
package com.mojang.blaze3d.vertex;

public interface VertexConsumer {
}
