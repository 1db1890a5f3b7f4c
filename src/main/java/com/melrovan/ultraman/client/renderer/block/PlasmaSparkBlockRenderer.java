/*
 * Plugs the plasma spark block entity into GeckoLib's block renderer and adds no drawing code of
 * its own.
 */
package com.melrovan.ultraman.client.renderer.block;

import com.melrovan.ultraman.block.entity.PlasmaSparkBlockEntity;
import com.melrovan.ultraman.client.model.block.PlasmaSparkBlockModel;

import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;

import software.bernie.geckolib.renderer.GeoBlockRenderer;

/**
 * Renders the plasma spark block entity with PlasmaSparkBlockModel through GeckoLib.
 */
public class PlasmaSparkBlockRenderer extends GeoBlockRenderer<PlasmaSparkBlockEntity> {

    /**
     * The provider context goes unused; all the base renderer gets from here is the model passed
     * to super.
     */
    public PlasmaSparkBlockRenderer(BlockEntityRendererProvider.Context rendererProvider) {
        super(new PlasmaSparkBlockModel());
    }
}
