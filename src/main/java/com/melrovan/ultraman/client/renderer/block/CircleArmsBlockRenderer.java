/*
 * Draws the circle arms block entity through GeckoLib with CircleArmsBlockModel, and keeps it from
 * being culled: the distance check always passes and the render box reaches well past the block.
 */
package com.melrovan.ultraman.client.renderer.block;

import com.melrovan.ultraman.block.entity.CircleArmsBlockEntity;
import com.melrovan.ultraman.client.model.block.CircleArmsBlockModel;

import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import software.bernie.geckolib.renderer.GeoBlockRenderer;

public class CircleArmsBlockRenderer extends GeoBlockRenderer<CircleArmsBlockEntity> {

    public CircleArmsBlockRenderer(BlockEntityRendererProvider.Context rendererProvider) {
        super(new CircleArmsBlockModel());
    }

    @Override
    public boolean shouldRender(CircleArmsBlockEntity blockEntity, Vec3 cameraPos) {
        return true;
    }

    @Override
    public AABB getRenderBoundingBox(CircleArmsBlockEntity blockEntity) {
        // The block's unit box grows by 5 on every side, giving an 11×11×11 region centred on the
        // block.
        return new AABB(blockEntity.getBlockPos()).inflate(5, 5, 5);
    }
}
