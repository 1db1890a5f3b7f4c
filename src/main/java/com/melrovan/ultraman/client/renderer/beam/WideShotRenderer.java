/*
 * Gives the gold wide shot colours to the shared beam drawing code.
 */
package com.melrovan.ultraman.client.renderer.beam;

/**
 * 横断光束（金）
 */
public class WideShotRenderer extends ColoredBeamRenderer {
    @Override
    public BeamColorConfig getColorConfig() {
        return BeamColorConfig.wideShot();
    }
}
