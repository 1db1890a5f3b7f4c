/*
 * Draws the science console block entity through GeckoLib with ScienceConsoleBlockModel; it is
 * drawn at any distance and gets a render box larger than its block so visibility culling keeps it
 * on screen.
 */
package com.melrovan.ultraman.client.renderer.block;

import com.melrovan.ultraman.block.entity.ScienceConsoleBlockEntity;
import com.melrovan.ultraman.client.model.block.ScienceConsoleBlockModel;

import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import software.bernie.geckolib.renderer.GeoBlockRenderer;

public class ScienceConsoleBlockRenderer extends GeoBlockRenderer<ScienceConsoleBlockEntity> {
    public ScienceConsoleBlockRenderer(BlockEntityRendererProvider.Context rendererProvider) {
        super(new ScienceConsoleBlockModel());
    }

    @Override
    public boolean shouldRender(ScienceConsoleBlockEntity blockEntity, Vec3 cameraPos) {
        return true;
    }

    @Override
    public AABB getRenderBoundingBox(ScienceConsoleBlockEntity blockEntity) {
        // Growing the one-block box by 2 on each side gives a 5×5×5 box centred on the block.
        return new AABB(blockEntity.getBlockPos()).inflate(2, 2, 2);
    }

}
