/*
 * Exposes BufferBuilder's private buffer, vertex count, vertex size and format fields as getters,
 * for callers that need to inspect the vertex data written so far.
 */
package com.melrovan.ultraman.mixin.client;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.ByteBufferBuilder;
import com.mojang.blaze3d.vertex.VertexFormat;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(BufferBuilder.class)
public interface BufferBuilderAccessor {
    @Accessor("buffer")
    ByteBufferBuilder getBufferBuilder();

    @Accessor("vertices")
    int getVertices();

    @Accessor("vertexSize")
    int getVertexSize();

    @Accessor("format")
    VertexFormat getFormat();
}
