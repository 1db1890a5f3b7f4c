/*
 * Draws the maxium cannon beam with the shared white colour config.
 */
package com.melrovan.ultraman.client.renderer.beam;

/**
 * 马克西姆加农（白）
 */
public class MaxiumCannonBeamRenderer extends ColoredBeamRenderer {
    @Override
    public BeamColorConfig getColorConfig() {
        return BeamColorConfig.white();
    }
}
