/*
 * Gives the orange-red photon stream colours to the shared beam drawing code.
 */
package com.melrovan.ultraman.client.renderer.beam;

/**
 * 光子流束（橙红）
 */
public class PhotonStreamBeamRenderer extends ColoredBeamRenderer {
    @Override
    public BeamColorConfig getColorConfig() {
        return BeamColorConfig.photonStream();
    }
}
