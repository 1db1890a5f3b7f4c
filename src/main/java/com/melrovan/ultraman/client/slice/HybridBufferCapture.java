/*
 * Captures a FakeEntityRenderer's geometry by rendering it into a CapturingMultiBufferSource and
 * counting the resulting triangles. When the total falls below 50, the result comes from
 * captureViaReflection instead.
 */
package com.melrovan.ultraman.client.slice;

import com.melrovan.ultraman.UltramanMod;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;

/**
 * 混合方案捕获器。
 *
 * 策略：
 * 1. 首先尝试 BufferSource 方案（快速）
 * 2. 如果三角形数量不足，改用反射捕获
 */
public class HybridBufferCapture {

    /**
     * 执行混合捕获。
     * 先尝试 BufferSource，三角形不足则使用反射
     */
    public static List<CapturingMultiBufferSource.Capture> capture(FakeEntityRenderer renderer, float partialTicks) {
        // 首先尝试 BufferSource 方案
        CapturingMultiBufferSource captureSource = new CapturingMultiBufferSource();
        // A fresh PoseStack starts from the identity transform, so vertices are captured in the
        // renderer's own coordinates.
        renderer.render(new PoseStack(), partialTicks, captureSource);
        // finish must run before collect, or each consumer's last per-attribute vertex is left
        // out.
        captureSource.finish();
        List<CapturingMultiBufferSource.Capture> captures = captureSource.collect();

        // 验证捕获结果
        int totalTriangles = 0;
        for (CapturingMultiBufferSource.Capture capture : captures) {
            for (RigidBody.Triangle[] tris : capture.triangles()) {
                totalTriangles += tris.length;
            }
        }

        // 如果三角形不足，尝试反射方案
        if (totalTriangles < 50) {
            UltramanMod.LOGGER.warn("[Slice] Low vertex capture ({} triangles), attempting reflection method", totalTriangles);
            // The fallback's list replaces the first capture entirely, and the first capture is
            // discarded.
            return captureViaReflection(renderer, partialTicks);
        }

        return captures;
    }

    /**
     * 反射捕获方案，尚未实现：只记录错误并返回空列表。
     */
    private static List<CapturingMultiBufferSource.Capture> captureViaReflection(FakeEntityRenderer renderer, float partialTicks) {
        List<CapturingMultiBufferSource.Capture> result = new ArrayList<>();

        try {
            Minecraft mc = Minecraft.getInstance();
            mc.renderBuffers().bufferSource();

            UltramanMod.LOGGER.error("[Slice] Reflection method not fully implemented - would render to screen");

        } catch (Exception e) {
            UltramanMod.LOGGER.error("[Slice] Reflection capture failed", e);
        }

        return result;
    }
}
