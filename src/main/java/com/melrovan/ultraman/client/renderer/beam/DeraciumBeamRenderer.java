/*
 * Gives the red deracium colours to the shared beam drawing code.
 */
package com.melrovan.ultraman.client.renderer.beam;

/**
 * 戴拉西姆光束（红）
 */
public class DeraciumBeamRenderer extends ColoredBeamRenderer {
    @Override
    public BeamColorConfig getColorConfig() {
        return BeamColorConfig.deracium();
    }
}
