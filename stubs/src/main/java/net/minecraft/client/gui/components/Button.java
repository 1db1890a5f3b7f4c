// Stand-in for the host's Button (skeleton; members follow the mod's calls).
package net.minecraft.client.gui.components;

public class Button {
}
