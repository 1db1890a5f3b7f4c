// Stand-in for Minecraft's LightTexture: the packed full-bright light value.
package net.minecraft.client.renderer;

public class LightTexture {
    /** Block light 15 and sky light 15, each shifted left by 4, packed as block | sky << 16. */
    public static final int FULL_BRIGHT = 0xF000F0;
}
