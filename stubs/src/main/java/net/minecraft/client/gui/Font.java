// Stand-in for the host's Font (skeleton; members follow the mod's calls).
package net.minecraft.client.gui;

public class Font {
}
