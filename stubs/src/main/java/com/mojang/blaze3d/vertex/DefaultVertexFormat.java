// Stand-in for Minecraft's DefaultVertexFormat: the entity vertex layout (position, colour, uv, overlay, light, normal: 36 bytes)
// and the particle one (position, uv, colour, light: 28 bytes).
package com.mojang.blaze3d.vertex;

public class DefaultVertexFormat {
    public static final VertexFormat NEW_ENTITY = new VertexFormat("NEW_ENTITY", 36);
    public static final VertexFormat PARTICLE = new VertexFormat("PARTICLE", 28);
}
