/*
 * Mixin accessor that exposes the private fixedBuffers map of MultiBufferSource.BufferSource;
 * callers cast a BufferSource to this interface to read it.
 */
package com.melrovan.ultraman.client.slice;

import com.mojang.blaze3d.vertex.BufferBuilder;

import java.util.Map;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(MultiBufferSource.BufferSource.class)
public interface BufferSourceAccessor {
    @Accessor("fixedBuffers")
    Map<RenderType, BufferBuilder> getFixedBuffers();
}
