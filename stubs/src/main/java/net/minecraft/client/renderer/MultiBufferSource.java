// Stand-in for Minecraft's MultiBufferSource: hands out one vertex consumer per RenderType; BufferSource keeps a BufferBuilder per type until endBatch.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.ByteBufferBuilder;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.LinkedHashMap;
import java.util.Map;

public interface MultiBufferSource {
    VertexConsumer getBuffer(RenderType renderType);

    static BufferSource immediate(ByteBufferBuilder sharedBuffer) {
        return new BufferSource(sharedBuffer);
    }

    class BufferSource implements MultiBufferSource, com.melrovan.ultraman.mixin.client.BufferSourceAccessor {
        protected final ByteBufferBuilder sharedBuffer;
        /** The builder started for each render type since the last endBatch. */
        protected final Map<RenderType, BufferBuilder> fixedBuffers = new LinkedHashMap<>();

        protected BufferSource(ByteBufferBuilder sharedBuffer) {
            this.sharedBuffer = sharedBuffer;
        }

        @Override
        public VertexConsumer getBuffer(RenderType renderType) {
            return fixedBuffers.computeIfAbsent(renderType,
                    type -> new BufferBuilder(sharedBuffer, type.mode(), type.format()));
        }

        /** Ends every started batch (nothing is drawn) and frees the shared buffer. */
        public void endBatch() {
            fixedBuffers.clear();
            sharedBuffer.clear();
        }

        /** Ends the batch of one render type (nothing is drawn). */
        public void endBatch(RenderType renderType) {
            fixedBuffers.remove(renderType);
            if (fixedBuffers.isEmpty()) {
                sharedBuffer.clear();
            }
        }

        @Override
        public Map<RenderType, BufferBuilder> getFixedBuffers() {
            return fixedBuffers;
        }
    }
}
