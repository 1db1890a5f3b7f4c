// Stand-in for GeckoLib's Color: an ARGB colour value.
package software.bernie.geckolib.util;

public record Color(int argbInt) {
    public static final Color WHITE = new Color(0xFFFFFFFF);

    public static Color ofRGB(int red, int green, int blue) {
        return ofRGBA(red, green, blue, 255);
    }

    public static Color ofRGBA(int red, int green, int blue, int alpha) {
        return new Color((alpha & 0xFF) << 24 | (red & 0xFF) << 16 | (green & 0xFF) << 8 | (blue & 0xFF));
    }

    public int getAlpha() {
        return this.argbInt >>> 24;
    }

    public int getRed() {
        return this.argbInt >> 16 & 0xFF;
    }

    public int getGreen() {
        return this.argbInt >> 8 & 0xFF;
    }

    public int getBlue() {
        return this.argbInt & 0xFF;
    }
}
