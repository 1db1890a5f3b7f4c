/*
 * Gives the orange zeperion power colours to the shared beam drawing code.
 */
package com.melrovan.ultraman.client.renderer.beam;

/**
 * 捷欧逆奥力微博（橙）
 */
public class ZeperionPowerBeamRenderer extends ColoredBeamRenderer {
    @Override
    public BeamColorConfig getColorConfig() {
        return BeamColorConfig.zeperionPower();
    }
}
