// Stand-in for Minecraft's RenderSystem: blend and shader-colour calls take their arguments and draw nothing; the
// shader fog (colour, start, end) a frame sets is kept.
package com.mojang.blaze3d.systems;

public class RenderSystem {
    public static void enableBlend() {
    }

    public static void disableBlend() {
    }

    public static void defaultBlendFunc() {
    }

    public static void setShaderColor(float red, float green, float blue, float alpha) {
    }

    private static final float[] shaderFogColor = {0, 0, 0, 1};
    private static float shaderFogStart;
    private static float shaderFogEnd;

    public static void setShaderFogColor(float red, float green, float blue) {
        shaderFogColor[0] = red;
        shaderFogColor[1] = green;
        shaderFogColor[2] = blue;
    }

    public static float[] getShaderFogColor() {
        return shaderFogColor;
    }

    public static void setShaderFogStart(float start) {
        shaderFogStart = start;
    }

    public static float getShaderFogStart() {
        return shaderFogStart;
    }

    public static void setShaderFogEnd(float end) {
        shaderFogEnd = end;
    }

    public static float getShaderFogEnd() {
        return shaderFogEnd;
    }
}
