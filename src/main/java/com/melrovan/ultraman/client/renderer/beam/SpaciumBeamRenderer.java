/*
 * Gives the blue-white spacium colours to the shared beam drawing code.
 */
package com.melrovan.ultraman.client.renderer.beam;

/**
 * 太阳神光束（蓝白）
 */
public class SpaciumBeamRenderer extends ColoredBeamRenderer {
    @Override
    public BeamColorConfig getColorConfig() {
        return BeamColorConfig.spacium();
    }
}
