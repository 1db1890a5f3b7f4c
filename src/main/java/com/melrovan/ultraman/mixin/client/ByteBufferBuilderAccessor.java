/*
 * Reads ByteBufferBuilder's private pointer and writeOffset fields through generated getters,
 * without changing the buffer.
 */
package com.melrovan.ultraman.mixin.client;

import com.mojang.blaze3d.vertex.ByteBufferBuilder;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(ByteBufferBuilder.class)
public interface ByteBufferBuilderAccessor {
    @Accessor("pointer")
    long getPointer();

    @Accessor("writeOffset")
    int getWriteOffset();
}
