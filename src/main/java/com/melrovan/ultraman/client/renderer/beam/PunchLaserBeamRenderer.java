/*
 * Gives the blue punch laser colours to the shared beam drawing code.
 */
package com.melrovan.ultraman.client.renderer.beam;

/**
 * 重拳镭射（蓝）
 */
public class PunchLaserBeamRenderer extends ColoredBeamRenderer {
    @Override
    public BeamColorConfig getColorConfig() {
        return BeamColorConfig.punchLaser();
    }
}
