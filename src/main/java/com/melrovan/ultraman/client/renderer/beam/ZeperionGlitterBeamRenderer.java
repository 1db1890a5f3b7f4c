/*
 * Draws the zeperion glitter beam with the shared white colour config.
 */
package com.melrovan.ultraman.client.renderer.beam;

/**
 * 捷欧逆闪耀光束（白）
 */
public class ZeperionGlitterBeamRenderer extends ColoredBeamRenderer {
    @Override
    public BeamColorConfig getColorConfig() {
        return BeamColorConfig.white();
    }
}
