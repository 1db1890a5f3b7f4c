/*
 * Draws the M87 beam with the shared white colour config.
 */
package com.melrovan.ultraman.client.renderer.beam;

/**
 * M87 光线（白）
 */
public class M87BeamRenderer extends ColoredBeamRenderer {
    @Override
    public BeamColorConfig getColorConfig() {
        return BeamColorConfig.white();
    }
}
