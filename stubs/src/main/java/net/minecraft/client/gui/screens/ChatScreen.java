// Stand-in for Minecraft's ChatScreen: the chat input screen, keeping its initial text; does not pause.
package net.minecraft.client.gui.screens;

import net.minecraft.network.chat.Component;

public class ChatScreen extends Screen {
    private final String initial;

    public ChatScreen(String initial) {
        super(Component.translatable("chat_screen.title"));
        this.initial = initial;
    }

    public String getInitial() {
        return initial;
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
