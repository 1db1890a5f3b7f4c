/*
 * Stands in for a MultiBufferSource and records the vertices a renderer emits instead of drawing
 * them, keeping one capturing consumer per RenderType. Callers render into it, call finish so each
 * consumer's pending vertex is stored, then call collect. Collect turns each consumer's vertex
 * list into triangle arrays and pairs them with the render type they came from.
 */
package com.melrovan.ultraman.client.slice;

import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.util.FastColor;
import net.minecraft.world.phys.Vec3;

/**
 * 捕获渲染器生成的顶点数据，输出为 Triangle 数组。
 *
 * 数据流：
 * 1. addVertex(x, y, z) -> finishVertex() -> 开始新顶点
 * 2. setUv(u, v), setColor(...) -> 在当前顶点上设置属性
 * 3. 完成的顶点存入 vertices 列表
 * 4. buildTriangles() -> 聚合顶点为四边形并转换为三角形
 */
public class CapturingMultiBufferSource implements MultiBufferSource {

    /**
     * The LinkedHashMap keeps insertion order, so collect returns captures in the order the render
     * types were first requested.
     */
    private final Map<RenderType, CapturingVertexConsumer> buffers = new LinkedHashMap<>();

    @Override
    public VertexConsumer getBuffer(RenderType renderType) {
        // A repeated request for the same type gets the same consumer back, so its vertices build
        // up across calls.
        return buffers.computeIfAbsent(renderType, CapturingVertexConsumer::new);
    }

    public void finish() {
        for (CapturingVertexConsumer consumer : buffers.values()) {
            consumer.finishVertex();  // 完成最后一个顶点
            consumer.ensureFinalized();
        }
    }

    /**
     * Triangles are rebuilt from the stored vertices on every call, because the vertex lists are
     * never cleared.
     */
    public List<Capture> collect() {
        List<Capture> captures = new ArrayList<>();
        for (CapturingVertexConsumer consumer : buffers.values()) {
            captures.add(new Capture(consumer.type, consumer.buildTriangles()));
        }
        return captures;
    }

    public record Capture(RenderType type, List<RigidBody.Triangle[]> triangles) {}

    /**
     * 捕获的 VertexConsumer，实现直接顶点输出。
     *
     * 关键设计：
     * - addVertex(x, y, z) 是顶点边界，表示新顶点开始
     * - setUv, setColor 在当前顶点上设置属性
     * - 当新的 addVertex 被调用时，前一个顶点被推入缓冲区
     */
    private static class CapturingVertexConsumer implements VertexConsumer {
        /**
         * The consumer keeps its render type so collect can tag its triangles with it.
         */
        private final RenderType type;
        private final List<Vertex> vertices = new ArrayList<>();

        // --- 追踪当前顶点状态 ---
        private Vertex currentVertex = null;
        private boolean useDirectMethod = false;  // 是否使用 addVertex(..11args)

        CapturingVertexConsumer(RenderType type) {
            this.type = type;
        }

        // --- 逐属性顶点入口 ---

        public VertexConsumer addVertex(float x, float y, float z) {
            // The flag is never reset, so once a single 11-argument call has happened, every later
            // three-argument call returns without starting a vertex.
            if (useDirectMethod) return this; // 已使用直接方法时忽略逐属性调用
            // 前一个顶点已完成，将其捕获
            finishVertex();
            // 开始新顶点
            currentVertex = new Vertex();
            currentVertex.pos = new Vec3(x, y, z);
            return this;
        }

        // --- 颜色设置 ---
        @Override public VertexConsumer setColor(int r, int g, int b, int a) {
            // A colour set before the first addVertex has no vertex to land on and is dropped.
            if (currentVertex != null) {
                // Parts are packed alpha first. For example, r=255, g=128, b=0, a=255 gives
                // 0xFFFF8000.
                currentVertex.color = FastColor.ARGB32.color(a, r, g, b);
            }
            return this;
        }

        /**
         * An already packed colour is stored as is.
         */
        public VertexConsumer setColor(int color) {
            if (currentVertex != null) {
                currentVertex.color = color;
            }
            return this;
        }

        // --- UV 设置 ---
        @Override public VertexConsumer setUv(float u, float v) {
            if (currentVertex != null) {
                currentVertex.u = u;
                currentVertex.v = v;
            }
            return this;
        }

        /**
         * Overlay, lightmap and normal data are accepted but discarded, because Vertex holds only
         * position, UV and colour.
         */
        public VertexConsumer setUv1(int u, int v) { return this; }
        @Override public VertexConsumer setOverlay(int overlay) { return this; }
        public VertexConsumer setUv2(int u, int v) { return this; }
        @Override public VertexConsumer setLight(int packedLight) { return this; }
        @Override public VertexConsumer setNormal(float normalX, float normalY, float normalZ) { return this; }

        // --- 直接顶点方法 ---
        // 一次调用提供完整顶点数据，直接捕获并缓存

        @Override
        public void addVertex(float x, float y, float z, int color, float u, float v,
                              int overlay, int light, float normalX, float normalY, float normalZ) {
            // The vertex goes straight into the list, so no finishVertex call is needed for it.
            useDirectMethod = true;
            // 直接捕获顶点数据
            Vertex vertex = new Vertex();
            vertex.pos = new Vec3(x, y, z);
            vertex.color = color;
            vertex.u = u;
            vertex.v = v;
            vertices.add(vertex);
        }

        // --- 顶点完成 ---

        private void finishVertex() {
            // Vertices that never received a position are not stored.
            if (currentVertex != null && currentVertex.pos != null) {
                vertices.add(currentVertex);
            }
            currentVertex = null;
        }

        private void ensureFinalized() {
            finishVertex();
        }

        /**
         * 将捕获的顶点数据转换为三角形。
         *
         * 策略：
         * 1. 每凑满 24 个顶点（6 面 × 4 顶点）作为一个立方体，生成 12 个三角形
         * 2. 剩余顶点若为 4 的倍数，每组 4 个顶点形成一个四边形
         */
        private List<RigidBody.Triangle[]> buildTriangles() {
            // Grouping is by count, as in BufferBuilderReader: runs of 24 make cubes, and a
            // trailing multiple of four makes quads.
            List<RigidBody.Triangle[]> result = new ArrayList<>();
            if (vertices.isEmpty()) {
                return result;
            }

            // 按照四边形顺序处理顶点，每 4 个顶点转换为 2 个三角形
            int vertexCount = vertices.size();
            List<Vertex> currentBatch = new ArrayList<>();

            // 每 24 个顶点按立方体方式处理
            for (int i = 0; i < vertexCount; i++) {
                currentBatch.add(vertices.get(i));
                if (currentBatch.size() == 24) {
                    // 完整的立方体
                    RigidBody.Triangle[] triangles = new RigidBody.Triangle[12];
                    for (int j = 0; j < currentBatch.size(); j += 4) {
                        Vertex v0 = currentBatch.get(j);
                        Vertex v1 = currentBatch.get(j + 1);
                        Vertex v2 = currentBatch.get(j + 2);
                        Vertex v3 = currentBatch.get(j + 3);

                        // Quad j/4 fills slots j/2 and j/2+1. For example, j=20 fills slots 10 and
                        // 11 of the 12.
                        triangles[j / 2] = createTriangle(v0, v1, v2);
                        triangles[j / 2 + 1] = createTriangle(v2, v3, v0);
                    }
                    result.add(triangles);
                    currentBatch.clear();
                }
            }
            // With 28 vertices, one cube is built and the last 4 give a 2-triangle array. With 26
            // vertices, the 2 left over are dropped.
            if (!currentBatch.isEmpty() && currentBatch.size() % 4 == 0) {
                // 剩余顶点按四边形分组处理
                List<RigidBody.Triangle> remaining = new ArrayList<>();
                for (int i = 0; i < currentBatch.size(); i += 4) {
                    Vertex v0 = currentBatch.get(i);
                    Vertex v1 = currentBatch.get(i + 1);
                    Vertex v2 = currentBatch.get(i + 2);
                    Vertex v3 = currentBatch.get(i + 3);

                    remaining.add(createTriangle(v0, v1, v2));
                    remaining.add(createTriangle(v2, v3, v0));
                }
                if (!remaining.isEmpty()) {
                    result.add(remaining.toArray(new RigidBody.Triangle[0]));
                }
            }

            if (!result.isEmpty()) {
                // The sum counts triangles across all arrays. It is printed only while
                // SliceDebugHelper.ENABLE_DEBUG is true.
                SliceDebugHelper.logVertexCapture(vertexCount, result.stream().mapToInt(arr -> arr.length).sum());
            }

            return result;
        }

        /**
         * A missing position becomes the origin. UVs are laid out as a.u, a.v, b.u, b.v, c.u, c.v,
         * and colours follow the same vertex order.
         */
        private static RigidBody.Triangle createTriangle(Vertex a, Vertex b, Vertex c) {
            Vec3 pa = a.pos == null ? Vec3.ZERO : a.pos;
            Vec3 pb = b.pos == null ? Vec3.ZERO : b.pos;
            Vec3 pc = c.pos == null ? Vec3.ZERO : c.pos;
            float[] uv = new float[] {a.u, a.v, b.u, b.v, c.u, c.v};
            int[] color = new int[] {a.color, b.color, c.color};
            return new RigidBody.Triangle(pa, pb, pc, uv, color);
        }

        private static class Vertex {
            Vec3 pos;
            float u;
            float v;
            /**
             * -1 has every bit set, which in ARGB is opaque white. Vertices whose colour is never
             * set keep this value.
             */
            int color = -1;
        }
    }
}
