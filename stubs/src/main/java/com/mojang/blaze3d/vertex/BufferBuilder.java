// Stand-in for Minecraft's BufferBuilder: counts the vertices added and reserves their bytes in its ByteBufferBuilder; writes no data.
package com.mojang.blaze3d.vertex;

import com.melrovan.ultraman.mixin.client.BufferBuilderAccessor;

public class BufferBuilder implements VertexConsumer, BufferBuilderAccessor {
    private final ByteBufferBuilder buffer;
    private final VertexFormat.Mode mode;
    private final VertexFormat format;
    private final int vertexSize;
    private int vertices;

    public BufferBuilder(ByteBufferBuilder buffer, VertexFormat.Mode mode, VertexFormat format) {
        this.buffer = buffer;
        this.mode = mode;
        this.format = format;
        this.vertexSize = format.getVertexSize();
    }

    @Override
    public VertexConsumer addVertex(float x, float y, float z) {
        // Reserves one vertex's bytes but stores no position, and setColor, setUv and the other
        // setters below ignore their arguments, whereas Minecraft writes each of them into the
        // vertex.
        buffer.reserve(vertexSize);
        vertices++;
        return this;
    }

    @Override
    public VertexConsumer setColor(int red, int green, int blue, int alpha) {
        return this;
    }

    @Override
    public VertexConsumer setUv(float u, float v) {
        return this;
    }

    @Override
    public VertexConsumer setUv1(int u, int v) {
        return this;
    }

    @Override
    public VertexConsumer setUv2(int u, int v) {
        return this;
    }

    @Override
    public VertexConsumer setNormal(float normalX, float normalY, float normalZ) {
        return this;
    }

    @Override
    public ByteBufferBuilder getBufferBuilder() {
        return buffer;
    }

    @Override
    public int getVertices() {
        return vertices;
    }

    @Override
    public int getVertexSize() {
        return vertexSize;
    }

    @Override
    public VertexFormat getFormat() {
        return format;
    }
}
