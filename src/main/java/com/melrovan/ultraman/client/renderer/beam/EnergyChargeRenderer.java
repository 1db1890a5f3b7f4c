/*
 * Gives the gold energy charge colours to the shared beam drawing code.
 */
package com.melrovan.ultraman.client.renderer.beam;

/**
 * 能量聚积（金）
 */
public class EnergyChargeRenderer extends ColoredBeamRenderer {
    @Override
    public BeamColorConfig getColorConfig() {
        return BeamColorConfig.energyCharge();
    }
}
