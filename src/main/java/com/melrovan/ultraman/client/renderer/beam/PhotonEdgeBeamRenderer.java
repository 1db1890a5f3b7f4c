/*
 * Gives the red photon edge colours to the shared beam drawing code.
 */
package com.melrovan.ultraman.client.renderer.beam;

/**
 * 脉冲边缘（红）
 */
public class PhotonEdgeBeamRenderer extends ColoredBeamRenderer {
    @Override
    public BeamColorConfig getColorConfig() {
        return BeamColorConfig.photonEdge();
    }
}
