/*
 * Gives the orange cosmo miracle colours to the shared beam drawing code.
 */
package com.melrovan.ultraman.client.renderer.beam;

/**
 * 宇宙奇迹光线（橙）
 */
public class CosmoMiracleBeamRenderer extends ColoredBeamRenderer {
    @Override
    public BeamColorConfig getColorConfig() {
        return BeamColorConfig.cosmoMiracle();
    }
}
