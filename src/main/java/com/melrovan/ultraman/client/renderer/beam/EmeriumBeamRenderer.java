/*
 * Gives the green emerium colours to the shared beam drawing code.
 */
package com.melrovan.ultraman.client.renderer.beam;

/**
 * 艾美利姆光束（绿）
 */
public class EmeriumBeamRenderer extends ColoredBeamRenderer {
    @Override
    public BeamColorConfig getColorConfig() {
        return BeamColorConfig.emerium();
    }
}
