/*
 * Writes slice diagnostics to the mod logger only while the public ENABLE_DEBUG flag is true;
 * every method returns at once otherwise. It reports how many vertices and triangles were
 * captured, the array sizes of a VertexData, single triangles with their UVs and hex colours, and
 * the piece counts from a cut. For VertexData it also derives expected UV and colour lengths from
 * the index count and warns when they differ.
 */
package com.melrovan.ultraman.client.slice;

import com.melrovan.ultraman.UltramanMod;

import net.minecraft.world.phys.Vec3;

/**
 * Debug 辅助工具，用于诊断渲染问题。
 *
 * 使用方式：
 * 1. 将 SliceDebugHelper.ENABLE_DEBUG 设为 true
 * 2. 在游戏中触发切割，会输出详细的调试信息
 */
public class SliceDebugHelper {

    /**
     * This is a mutable static, so setting it at runtime turns logging on or off for all callers.
     */
    public static boolean ENABLE_DEBUG = false;

    public static void logVertexCapture(int vertexCount, int triangleCount) {
        if (!ENABLE_DEBUG) return;
        UltramanMod.LOGGER.info("[SliceDebug] Captured {} vertices, generated {} triangles", vertexCount, triangleCount);
    }

    public static void logVertexData(RigidBody.VertexData data, String name) {
        if (!ENABLE_DEBUG) return;
        UltramanMod.LOGGER.info("[SliceDebug] VertexData '{}': {} positions, {} indices, {} uv values, {} colors",
                name,
                data.positions != null ? data.positions.length : 0,
                data.indices != null ? data.indices.length : 0,
                data.uv != null ? data.uv.length : 0,
                data.color != null ? data.color.length : 0);

        // 验证 UV 和颜色数组与三角形数量的对应
        if (data.indices != null && data.uv != null && data.color != null) {
            // Sizes follow from the index count. For example, 36 indices make 12 triangles, which
            // should give 72 UV values and 36 colours. A null array skips this check, while the
            // counts above print 0 for it.
            int triangleCount = data.indices.length / 3;
            int expectedUV = triangleCount * 6;  // 每个三角形 3 个顶点，每个顶点 2 个 UV
            int expectedColor = triangleCount * 3;  // 每个三角形 3 个颜色

            if (data.uv.length != expectedUV) {
                UltramanMod.LOGGER.warn("[SliceDebug] UV size mismatch! Expected {} but got {}", expectedUV, data.uv.length);
            }
            if (data.color.length != expectedColor) {
                UltramanMod.LOGGER.warn("[SliceDebug] Color size mismatch! Expected {} but got {}", expectedColor, data.color.length);
            }
        }
    }

    /**
     * With debug on, uv needs at least six entries and color at least three. Colours print in hex
     * without zero padding.
     */
    public static void logTriangle(Vec3 p1, Vec3 p2, Vec3 p3, float[] uv, int[] color) {
        if (!ENABLE_DEBUG) return;
        UltramanMod.LOGGER.info("[SliceDebug] Triangle: p1={}, p2={}, p3={}", formatVec3(p1), formatVec3(p2), formatVec3(p3));
        UltramanMod.LOGGER.info("  UV: [{},{}] [{},{}] [{},{}]", uv[0], uv[1], uv[2], uv[3], uv[4], uv[5]);
        UltramanMod.LOGGER.info("  Color: 0x{} 0x{} 0x{}", Integer.toHexString(color[0]), Integer.toHexString(color[1]), Integer.toHexString(color[2]));
    }

    public static void logCutResult(int topCount, int bottomCount) {
        if (!ENABLE_DEBUG) return;
        UltramanMod.LOGGER.info("[SliceDebug] Cut result: {} top pieces, {} bottom pieces", topCount, bottomCount);
    }

    private static String formatVec3(Vec3 v) {
        // Each component is rounded to two decimals. For example, (1.0, 0.5, -2.257) prints as
        // (1.00, 0.50, -2.26).
        return String.format("(%.2f, %.2f, %.2f)", v.x, v.y, v.z);
    }
}
