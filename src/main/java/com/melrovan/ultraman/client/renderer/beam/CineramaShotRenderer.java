/*
 * Gives the red cinerama shot colours to the shared beam drawing code.
 */
package com.melrovan.ultraman.client.renderer.beam;

/**
 * 连珠光束（红）
 */
public class CineramaShotRenderer extends ColoredBeamRenderer {
    @Override
    public BeamColorConfig getColorConfig() {
        return BeamColorConfig.cineramaShot();
    }
}
