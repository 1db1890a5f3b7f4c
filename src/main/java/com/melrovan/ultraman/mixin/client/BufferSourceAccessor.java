/*
 * Exposes the private fixedBuffers map of MultiBufferSource.BufferSource, which holds one
 * BufferBuilder per RenderType, through a getter that returns the field itself.
 */
package com.melrovan.ultraman.mixin.client;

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
