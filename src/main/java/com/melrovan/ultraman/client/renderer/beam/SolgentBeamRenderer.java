/*
 * Draws the solgent beam with the shared white colour config.
 */
package com.melrovan.ultraman.client.renderer.beam;

/**
 * 索尔詹特光线（白）
 */
public class SolgentBeamRenderer extends ColoredBeamRenderer {
    @Override
    public BeamColorConfig getColorConfig() {
        return BeamColorConfig.white();
    }
}
