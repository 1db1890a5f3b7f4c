package com.melrovan.ultraman.client.renderer;

import com.melrovan.ultraman.client.model.GutsHelmetModel;
import com.melrovan.ultraman.item.GutsHelmetItem;

import software.bernie.geckolib.renderer.GeoArmorRenderer;

/**
 * Renderer for Guts Helmet armor worn on player
 * <p>
 * Extends GeoArmorRenderer to integrate with GeckoLib's armor system.
 * The GeoArmorRenderer automatically handles:
 * <ul>
 *   <li>Matching bones to vanilla ModelParts</li>
 *   <li>Hiding the base model's geometry</li>
 *   <li>Animation playback from GeckoLib scheduler</li>
 *   <li>Positioning relative to player model</li>
 * </ul>
 */
public class GutsHelmetRenderer extends GeoArmorRenderer<GutsHelmetItem> {
    /**
     * Unlike the chestplate and leggings, this renderer sets no bend bones and relies only on
     * GeckoLib's standard bone matching.
     */
    public GutsHelmetRenderer() {
        super(new GutsHelmetModel());
    }
}
