// Stand-in for Minecraft's EntityRenderer: keeps the dispatcher and shadow radius; culls by the frustum; render draws nothing
// but asks for the name tag where one shows (RenderNameTagEvent).
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.neoforged.neoforge.client.event.RenderNameTagEvent;
import net.neoforged.neoforge.common.NeoForge;

public abstract class EntityRenderer<T extends Entity> {
    protected final EntityRenderDispatcher entityRenderDispatcher;
    protected float shadowRadius;

    protected EntityRenderer(EntityRendererProvider.Context context) {
        this.entityRenderDispatcher = context.getEntityRenderDispatcher();
    }

    /** Visible when there is no frustum, or when the culling box (grown by half a block) is inside it. */
    public boolean shouldRender(T entity, Frustum frustum, double camX, double camY, double camZ) {
        return frustum == null || frustum.isVisible(entity.getBoundingBoxForCulling().inflate(0.5D));
    }

    /** The name tag, where it shows: RenderNameTagEvent gives its text (drawn by nothing here). */
    public void render(T entity, float entityYaw, float partialTick, PoseStack poseStack,
                       MultiBufferSource bufferSource, int packedLight) {
        if (shouldShowName(entity)) {
            NeoForge.EVENT_BUS.post(new RenderNameTagEvent(entity, entity.getDisplayName()));
        }
    }

    public abstract ResourceLocation getTextureLocation(T entity);

    protected boolean shouldShowName(T entity) {
        return entity.shouldShowName();
    }
}
