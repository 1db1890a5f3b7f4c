/*
 * Reads back the vertices already written into a BufferBuilder and turns them into triangle
 * groups. It reaches the builder's private buffer, write position and format through reflection.
 * Only the NEW_ENTITY format is decoded; any other format, a failed field lookup or an exception
 * gives back whatever list was gathered so far. Vertices are grouped by count alone: each run of
 * 24 becomes one 12-triangle array, and a trailing run that is a multiple of four becomes one last
 * array.
 */
package com.melrovan.ultraman.client.slice;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.util.FastColor;
import net.minecraft.world.phys.Vec3;

public class BufferBuilderReader {

    private static Field bufferField;
    private static Field nextElementByteField;
    private static Field formatField;

    static {
        // If any lookup throws, the fields after it stay null, and readTriangles checks all three
        // before touching the builder.
        try {
            bufferField = BufferBuilder.class.getDeclaredField("buffer");
            bufferField.setAccessible(true);
            nextElementByteField = BufferBuilder.class.getDeclaredField("nextElementByte");
            nextElementByteField.setAccessible(true);
            formatField = BufferBuilder.class.getDeclaredField("format");
            formatField.setAccessible(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static List<RigidBody.Triangle[]> readTriangles(BufferBuilder builder) {
        List<RigidBody.Triangle[]> result = new ArrayList<>();
        try {
            if (bufferField == null || nextElementByteField == null || formatField == null) return result;

            VertexFormat format = (VertexFormat) formatField.get(builder);
            // The format is compared by identity with the shared constant, and the fixed byte
            // offsets read below only hold for this layout.
            if (format != DefaultVertexFormat.NEW_ENTITY) return result;

            ByteBuffer buffer = (ByteBuffer) bufferField.get(builder);
            // This is the number of bytes written so far, so it bounds the loop. A value of zero
            // gives an empty result.
            int nextElementLimit = nextElementByteField.getInt(builder);

            // 缓存一个立方体的顶点，因为需要拼装成四边形
            List<RigidBody.Triangle.TexVertex> vertices = new ArrayList<>();

            // Each vertex is read with the format's own stride, and only position, color and UV at its
            // start are used.
            int vertexSize = format.getVertexSize();

            for (int offset = 0; offset < nextElementLimit; offset += vertexSize) {
                float x = buffer.getFloat(offset);
                float y = buffer.getFloat(offset + 4);
                float z = buffer.getFloat(offset + 8);

                // 按 R、G、B、A 字节读取颜色，再组合为 ARGB
                int r = buffer.get(offset + 12) & 0xFF;
                // Masking with 0xFF turns each signed byte into 0–255, so a stored 0xFF reads as
                // 255 rather than -1.
                int g = buffer.get(offset + 13) & 0xFF;
                int b = buffer.get(offset + 14) & 0xFF;
                int a = buffer.get(offset + 15) & 0xFF;

                // The UV floats sit right after the three position floats (bytes 0–11) and the
                // four colour bytes (12–15).
                float u = buffer.getFloat(offset + 16);
                float v = buffer.getFloat(offset + 20);

                // The arguments are passed alpha first, so r=255, g=0, b=0, a=255 packs to
                // 0xFFFF0000.
                vertices.add(new RigidBody.Triangle.TexVertex(new Vec3(x, y, z), u, v, FastColor.ARGB32.color(a, r, g, b)));

                // 一个立方体读满 24 个顶点后，生成 12 个三角形
                if (vertices.size() == 24) {
                    RigidBody.Triangle[] triangles = new RigidBody.Triangle[12];
                    // Face i uses vertices 4i..4i+3 and fills triangle slots 2i and 2i+1. For
                    // example, face 5 uses vertices 20–23 and fills slots 10 and 11. Both
                    // triangles share the v2–v0 diagonal and keep the quad's winding.
                    for (int i = 0; i < 6; i++) {
                        int base = i * 4;
                        // 0,1,2,3
                        var v0 = vertices.get(base);
                        var v1 = vertices.get(base + 1);
                        var v2 = vertices.get(base + 2);
                        var v3 = vertices.get(base + 3);
                        // 三角形0: (0, 1, 2)
                        triangles[i * 2] = new RigidBody.Triangle(
                                v0.pos, v1.pos, v2.pos,
                                new float[]{v0.u, v0.v, v1.u, v1.v, v2.u, v2.v},
                                new int[]{v0.color, v1.color, v2.color}
                        );
                        // 三角形1: (2, 3, 0)
                        triangles[i * 2 + 1] = new RigidBody.Triangle(
                                v2.pos, v3.pos, v0.pos,
                                new float[]{v2.u, v2.v, v3.u, v3.v, v0.u, v0.v},
                                new int[]{v2.color, v3.color, v0.color}
                        );
                    }
                    result.add(triangles);
                    // Clearing restarts the count at zero, so grouping follows buffer order and
                    // not geometry.
                    vertices.clear();
                }
            }
            // Trailing vertices become quads only when their count divides by four. With 52
            // vertices, 48 form two cubes and the last 4 give one 2-triangle array. With 30
            // vertices, the 6 left over are dropped.
            if (!vertices.isEmpty() && vertices.size() % 4 == 0) {
                int quadCount = vertices.size() / 4;
                RigidBody.Triangle[] triangles = new RigidBody.Triangle[quadCount * 2];

                for (int i = 0; i < quadCount; i++) {
                    int base = i * 4;
                    // 0,1,2,3
                    var v0 = vertices.get(base);
                    var v1 = vertices.get(base + 1);
                    var v2 = vertices.get(base + 2);
                    var v3 = vertices.get(base + 3);
                    triangles[i * 2] = new RigidBody.Triangle(
                            v0.pos, v1.pos, v2.pos,
                            new float[]{v0.u, v0.v, v1.u, v1.v, v2.u, v2.v},
                            new int[]{v0.color, v1.color, v2.color}
                    );
                    triangles[i * 2 + 1] = new RigidBody.Triangle(
                            v2.pos, v3.pos, v0.pos,
                            new float[]{v2.u, v2.v, v3.u, v3.v, v0.u, v0.v},
                            new int[]{v2.color, v3.color, v0.color}
                    );
                }

                if (triangles.length > 0) {
                    result.add(triangles);
                }
            }

        } catch (Exception e) {
            // Arrays already added to result are kept and returned after the stack trace is
            // printed.
            e.printStackTrace();
        }
        return result;
    }
}
