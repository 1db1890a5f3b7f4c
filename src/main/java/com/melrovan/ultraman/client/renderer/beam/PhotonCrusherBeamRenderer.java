/*
 * Gives the blue-white photon crusher colours to the shared beam drawing code.
 */
package com.melrovan.ultraman.client.renderer.beam;

/**
 * 光子轰击机（蓝白）
 */
public class PhotonCrusherBeamRenderer extends ColoredBeamRenderer {
    @Override
    public BeamColorConfig getColorConfig() {
        return BeamColorConfig.photonCrusher();
    }
}
