/*
 * Draws the strium beam with the shared white colour config.
 */
package com.melrovan.ultraman.client.renderer.beam;

/**
 * 斯特利姆光束（白）
 */
public class StriumBeamRenderer extends ColoredBeamRenderer {
    @Override
    public BeamColorConfig getColorConfig() {
        return BeamColorConfig.white();
    }
}
