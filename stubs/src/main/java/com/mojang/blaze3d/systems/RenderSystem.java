// Stand-in for Minecraft's RenderSystem: blend and shader-colour calls take their arguments and draw nothing (the mod reads none back).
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
}
