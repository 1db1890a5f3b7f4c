// Stand-in for the host's VertexFormat (skeleton; members follow the mod's calls).
package com.mojang.blaze3d.vertex;

public class VertexFormat {
    public static class Mode {
    }
}
