// Stand-in for Minecraft's BlockEntityRenderDispatcher: builds the registered block entity renderers once (its resource
// reload, each from a Context) and renders a block entity of a level with its type's renderer when that renderer says it
// should render from the camera, moved to the block's place relative to the camera (drawing nothing).
package net.minecraft.client.renderer.blockentity;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.phys.Vec3;

public class BlockEntityRenderDispatcher {
    private final Map<BlockEntityType<?>, BlockEntityRenderer<?>> renderers = new HashMap<>();

    /** Stands in for the resource reload: a renderer from each registered provider, given a context. */
    public void reload(Map<BlockEntityType<?>, BlockEntityRendererProvider<?>> providers) {
        BlockEntityRendererProvider.Context context = new BlockEntityRendererProvider.Context();
        renderers.clear();
        providers.forEach((type, provider) -> renderers.put(type, provider.create(context)));
    }

    @SuppressWarnings("unchecked")
    public <E extends BlockEntity> BlockEntityRenderer<E> getRenderer(E blockEntity) {
        return (BlockEntityRenderer<E>) renderers.get(blockEntity.getType());
    }

    /** Renders it (full-bright: no light engine here, no overlay) if it has a renderer, a level, and should render from the camera. */
    public <E extends BlockEntity> void render(E blockEntity, Vec3 camera, float partialTick, PoseStack poseStack, MultiBufferSource buffers) {
        BlockEntityRenderer<E> renderer = getRenderer(blockEntity);
        if (renderer != null && blockEntity.getLevel() != null && renderer.shouldRender(blockEntity, camera)) {
            poseStack.pushPose();
            poseStack.translate(blockEntity.getBlockPos().getX() - camera.x, blockEntity.getBlockPos().getY() - camera.y,
                    blockEntity.getBlockPos().getZ() - camera.z);
            renderer.render(blockEntity, partialTick, poseStack, buffers, LightTexture.FULL_BRIGHT, OverlayTexture.NO_OVERLAY);
            poseStack.popPose();
        }
    }
}
