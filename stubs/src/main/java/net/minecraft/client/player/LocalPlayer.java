// Stand-in for Minecraft's LocalPlayer: the client's own player; keeps its movement input and the messages
// shown to it (chat and action bar; the start class prints them).
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.network.chat.Component;

import java.util.ArrayList;
import java.util.List;

public class LocalPlayer extends AbstractClientPlayer {
    protected final Minecraft minecraft;
    public Input input = new Input();
    private final List<Component> receivedMessages = new ArrayList<>();

    public LocalPlayer(Minecraft minecraft, ClientLevel level, GameProfile profile) {
        super(level, profile);
        this.minecraft = minecraft;
    }

    @Override
    public boolean isLocalPlayer() {
        return true;
    }

    @Override
    public void displayClientMessage(Component message, boolean actionBar) {
        receivedMessages.add(message);
    }

    @Override
    public void sendSystemMessage(Component message) {
        receivedMessages.add(message);
    }

    /** What was shown to this player, oldest first. */
    public List<Component> getReceivedMessages() {
        return receivedMessages;
    }
}
