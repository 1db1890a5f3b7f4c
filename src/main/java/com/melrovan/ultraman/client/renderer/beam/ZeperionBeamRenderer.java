/*
 * Draws the zeperion beam with the shared white colour config.
 */
package com.melrovan.ultraman.client.renderer.beam;

/**
 * 捷欧逆光束（白）
 */
public class ZeperionBeamRenderer extends ColoredBeamRenderer {
    @Override
    public BeamColorConfig getColorConfig() {
        return BeamColorConfig.white();
    }
}
