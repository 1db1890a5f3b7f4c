// Stand-in for Minecraft's Window: keeps screen size and GUI scale (no real window); scaled sizes are computed.
package com.mojang.blaze3d.platform;

public class Window {
    private int screenWidth;
    private int screenHeight;
    private double guiScale = 1.0;

    public Window(int screenWidth, int screenHeight) {
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
    }

    public int getScreenWidth() {
        return screenWidth;
    }

    public int getScreenHeight() {
        return screenHeight;
    }

    public void setScreenSize(int width, int height) {
        this.screenWidth = width;
        this.screenHeight = height;
    }

    public double getGuiScale() {
        return guiScale;
    }

    public void setGuiScale(double guiScale) {
        this.guiScale = guiScale;
    }

    /**
     * Computed from the screen width on each call, whereas Minecraft stores this value when the
     * GUI scale is set and derives it from the framebuffer width.
     */
    public int getGuiScaledWidth() {
        int w = (int) (screenWidth / guiScale);
        return screenWidth / guiScale > w ? w + 1 : w;
    }

    public int getGuiScaledHeight() {
        int h = (int) (screenHeight / guiScale);
        return screenHeight / guiScale > h ? h + 1 : h;
    }
}
