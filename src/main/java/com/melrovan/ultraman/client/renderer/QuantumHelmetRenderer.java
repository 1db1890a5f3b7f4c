/*
 * Draws the worn quantum helmet as GeckoLib armour with QuantumHelmetModel, adding no behaviour
 * beyond the GeoArmorRenderer parent.
 */
package com.melrovan.ultraman.client.renderer;

import com.melrovan.ultraman.client.model.QuantumHelmetModel;
import com.melrovan.ultraman.item.QuantumHelmetItem;

import software.bernie.geckolib.renderer.GeoArmorRenderer;

public class QuantumHelmetRenderer extends GeoArmorRenderer<QuantumHelmetItem> {
    public QuantumHelmetRenderer() {
        super(new QuantumHelmetModel());
    }
}
