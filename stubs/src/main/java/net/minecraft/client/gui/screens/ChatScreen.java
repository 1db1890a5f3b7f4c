// Stand-in for the host's ChatScreen (skeleton; members follow the mod's calls).
package net.minecraft.client.gui.screens;

public class ChatScreen {
}
