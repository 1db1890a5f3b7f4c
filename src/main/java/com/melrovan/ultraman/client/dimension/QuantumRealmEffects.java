/*
 * Client sky and fog settings for a dimension with no clouds and no sky rendering (SkyType.NONE).
 * Fog is dark red everywhere, and its colour is scaled by brightness with a lower bound.
 */
package com.melrovan.ultraman.client.dimension;

import net.minecraft.client.renderer.DimensionSpecialEffects;
import net.minecraft.world.phys.Vec3;

public class QuantumRealmEffects extends DimensionSpecialEffects {

    private static final Vec3 SKY_COLOR = new Vec3(0.8, 0.1, 0.1);
    private static final Vec3 FOG_COLOR = new Vec3(0.6, 0.15, 0.15);

    public QuantumRealmEffects() {
        super(Float.NaN, false, SkyType.NONE, false, false);
    }

    @Override
    public Vec3 getBrightnessDependentFogColor(Vec3 fogColor, float brightness) {
        // Brightness is floored at 0.3, so the darkest fog is (0.18, 0.045, 0.045). Brightness 0.8
        // gives (0.48, 0.12, 0.12).
        return FOG_COLOR.scale(Math.max(brightness, 0.3f));
    }

    @Override
    public boolean isFoggyAt(int x, int z) {
        // Every column reports fog.
        return true;
    }

    public Vec3 getSkyColor() {
        return SKY_COLOR;
    }

    public Vec3 getFogColor() {
        return FOG_COLOR;
    }
}
