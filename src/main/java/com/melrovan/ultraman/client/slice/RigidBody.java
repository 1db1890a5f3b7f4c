package com.melrovan.ultraman.client.slice;

import net.minecraft.world.phys.Vec3;

/**
 * The geometry a sliced body is made of: triangles captured from a renderer, and mesh data in
 * flat arrays.
 */
public class RigidBody {

    /**
     * One triangle: three corners, their texture coordinates as u,v pairs (corner i at 2i and
     * 2i+1) and their ARGB colours.
     */
    public static class Triangle {
        public final Vec3 p1;
        public final Vec3 p2;
        public final Vec3 p3;
        public final float[] uv;
        public final int[] color;

        public Triangle(Vec3 p1, Vec3 p2, Vec3 p3, float[] uv, int[] color) {
            this.p1 = p1;
            this.p2 = p2;
            this.p3 = p3;
            this.uv = uv;
            this.color = color;
        }

        /**
         * One captured vertex: position, texture coordinates and ARGB colour.
         */
        public static class TexVertex {
            public final Vec3 pos;
            public final float u;
            public final float v;
            public final int color;

            public TexVertex(Vec3 pos, float u, float v, int color) {
                this.pos = pos;
                this.u = u;
                this.v = v;
                this.color = color;
            }
        }
    }

    /**
     * A mesh in flat arrays: x,y,z per position, three indices per triangle, and per triangle
     * corner two UV values and one ARGB colour.
     */
    public static class VertexData {
        public float[] positions;
        public int[] indices;
        public float[] uv;
        public int[] color;
    }
}
