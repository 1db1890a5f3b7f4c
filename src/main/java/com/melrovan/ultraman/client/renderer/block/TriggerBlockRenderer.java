/*
 * Draws the trigger block entity with GeckoLib's TriggerBlockModel, always passing the distance
 * check and using a render box far larger than the block so the model is not culled.
 */
package com.melrovan.ultraman.client.renderer.block;

import com.melrovan.ultraman.block.entity.TriggerBlockEntity;
import com.melrovan.ultraman.client.model.block.TriggerBlockModel;

import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import software.bernie.geckolib.renderer.GeoBlockRenderer;

public class TriggerBlockRenderer extends GeoBlockRenderer<TriggerBlockEntity> {

    public TriggerBlockRenderer(BlockEntityRendererProvider.Context rendererProvider) {

        super(new TriggerBlockModel());
    }

    @Override
    public boolean shouldRender(TriggerBlockEntity blockEntity, Vec3 cameraPos) {

        return true;
    }

    @Override
    public AABB getRenderBoundingBox(TriggerBlockEntity blockEntity) {
        // The unit box becomes 21 wide, 41 tall and 21 deep, spanning 20 blocks above and below
        // the block.
        return new AABB(blockEntity.getBlockPos()).inflate(10, 20, 10);
    }
}
