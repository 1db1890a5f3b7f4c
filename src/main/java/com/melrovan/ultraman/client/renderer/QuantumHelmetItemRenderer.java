/*
 * Draws the quantum helmet as an item with GeckoLib, using QuantumHelmetItemModel and the parent's
 * default behaviour.
 */
package com.melrovan.ultraman.client.renderer;

import com.melrovan.ultraman.client.model.QuantumHelmetItemModel;
import com.melrovan.ultraman.item.QuantumHelmetItem;

import software.bernie.geckolib.renderer.GeoItemRenderer;

public class QuantumHelmetItemRenderer extends GeoItemRenderer<QuantumHelmetItem> {
    public QuantumHelmetItemRenderer() {
        super(new QuantumHelmetItemModel());
    }
}
