/*
 * Gives the gold quantum stream colours to the shared beam drawing code.
 */
package com.melrovan.ultraman.client.renderer.beam;

/**
 * 量子流束（金）
 */
public class QuantumStreamBeamRenderer extends ColoredBeamRenderer {
    @Override
    public BeamColorConfig getColorConfig() {
        return BeamColorConfig.quantumStream();
    }
}
