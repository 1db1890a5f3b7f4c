// Stand-in for Minecraft's VertexFormat: a named layout with its vertex size in bytes, and the primitive modes.
package com.mojang.blaze3d.vertex;

public class VertexFormat {
    private final String name;
    private final int vertexSize;

    public VertexFormat(String name, int vertexSize) {
        this.name = name;
        this.vertexSize = vertexSize;
    }

    public int getVertexSize() {
        return vertexSize;
    }

    @Override
    public String toString() {
        return name;
    }

    public enum Mode {
        TRIANGLES,
        QUADS
    }
}
