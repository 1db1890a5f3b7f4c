// Stand-in for Minecraft's DimensionSpecialEffects: a dimension's sky settings and its fog hooks.
package net.minecraft.client.renderer;

import net.minecraft.world.phys.Vec3;

/**
 * Keeps its five sky settings but, unlike Minecraft's class, offers no getters, so they cannot be
 * read.
 */
public abstract class DimensionSpecialEffects {
    private final float cloudLevel;
    private final boolean hasGround;
    private final SkyType skyType;
    private final boolean forceBrightLightmap;
    private final boolean constantAmbientLight;

    public DimensionSpecialEffects(float cloudLevel, boolean hasGround, SkyType skyType,
                                   boolean forceBrightLightmap, boolean constantAmbientLight) {
        this.cloudLevel = cloudLevel;
        this.hasGround = hasGround;
        this.skyType = skyType;
        this.forceBrightLightmap = forceBrightLightmap;
        this.constantAmbientLight = constantAmbientLight;
    }

    public abstract Vec3 getBrightnessDependentFogColor(Vec3 fogColor, float brightness);

    public abstract boolean isFoggyAt(int x, int z);

    public enum SkyType {
        NONE,
        NORMAL,
        END
    }
}
