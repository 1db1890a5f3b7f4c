/*
 * Holds one shared immediate-mode BufferSource and brackets its use with a static capturing flag,
 * flushing the batch before the flag is cleared.
 */
package com.melrovan.ultraman.client.slice;

import com.mojang.blaze3d.vertex.ByteBufferBuilder;

import java.util.function.Consumer;

import net.minecraft.client.renderer.MultiBufferSource;

public class MultiBufferSourceSingleton {

    // 768 KiB
    private static final int BUFFER_BUILDER_CAPACITY = 786432;
    /**
     * Backed by a single 786432-byte ByteBufferBuilder that is reused by every call to use.
     */
    private static final MultiBufferSource.BufferSource bufferSource = MultiBufferSource.immediate(new ByteBufferBuilder(BUFFER_BUILDER_CAPACITY));

    // 标记 Slice 系统正在捕获
    public static boolean isCapturing = false;

    /**
     * The flag is true only while the consumer runs and endBatch flushes. Code that reads
     * isCapturing can see it during that window.
     */
    public static void use(Consumer<MultiBufferSource.BufferSource> consumer) {
        isCapturing = true;
        consumer.accept(bufferSource);
        bufferSource.endBatch(); // 触发渲染
        isCapturing = false;
    }

    public static MultiBufferSource.BufferSource getBufferSource() {
        return bufferSource;
    }
}
