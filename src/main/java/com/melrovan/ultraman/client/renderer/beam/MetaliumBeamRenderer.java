/*
 * Draws the metalium beam with the shared white colour config.
 */
package com.melrovan.ultraman.client.renderer.beam;

/**
 * 麦塔利姆光束（白）
 */
public class MetaliumBeamRenderer extends ColoredBeamRenderer {
    @Override
    public BeamColorConfig getColorConfig() {
        return BeamColorConfig.white();
    }
}
