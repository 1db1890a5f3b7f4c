/*
 * Client sky and fog settings for a dimension. A NaN cloud level means no clouds are drawn, and
 * the sky type is normal. Fog is a fixed orange-brown scaled by brightness, and no column is
 * forced foggy.
 */
package com.melrovan.ultraman.client.dimension;

import net.minecraft.client.renderer.DimensionSpecialEffects;
import net.minecraft.world.phys.Vec3;

public class MarsEffects extends DimensionSpecialEffects {

    private static final Vec3 SKY_COLOR = new Vec3(0.76, 0.4, 0.2);
    private static final Vec3 FOG_COLOR = new Vec3(0.8, 0.5, 0.3);

    public MarsEffects() {
        super(Float.NaN, true, SkyType.NORMAL, true, true);
    }

    @Override
    public Vec3 getBrightnessDependentFogColor(Vec3 fogColor, float brightness) {
        // Ignores the incoming fog colour. For example, brightness 0.5 gives (0.4, 0.25, 0.15).
        return FOG_COLOR.scale(brightness);
    }

    @Override
    public boolean isFoggyAt(int x, int z) {
        return false;
    }

    public Vec3 getSkyColor() {
        return SKY_COLOR;
    }

    public Vec3 getFogColor() {
        return FOG_COLOR;
    }
}
