package com.melrovan.ultraman.client.slice;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.entity.Entity;

/**
 * Draws one entity through its own renderer at the origin of the given pose, so what it draws
 * lands in the entity's model space (HybridBufferCapture captures it this way).
 */
public class FakeEntityRenderer {
    private final Entity entity;

    public FakeEntityRenderer(Entity entity) {
        this.entity = entity;
    }

    /**
     * Drawn at full brightness, facing the entity's own yaw.
     */
    public void render(PoseStack poseStack, float partialTicks, MultiBufferSource bufferSource) {
        Minecraft.getInstance().getEntityRenderDispatcher().getRenderer(entity)
                .render(entity, entity.getYRot(), partialTicks, poseStack, bufferSource, LightTexture.FULL_BRIGHT);
    }
}
