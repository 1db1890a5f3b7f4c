// Stand-in for Minecraft's ServerGamePacketListenerImpl: a server player's connection. Both sides share one
// process, so sent packets go nowhere.
package net.minecraft.server.network;

import net.minecraft.network.protocol.Packet;
import net.minecraft.server.level.ServerPlayer;

public class ServerGamePacketListenerImpl {
    public final ServerPlayer player;

    public ServerGamePacketListenerImpl(ServerPlayer player) {
        this.player = player;
    }

    public void send(Packet<?> packet) {
    }

    public void resetPosition() {
    }
}
