// Stand-in for Minecraft's ServerGamePacketListenerImpl: a server player's connection. Both sides share one
// process, so sent packets go nowhere; what the host sends on it (entities, the player's own state) the server's
// tracking hands straight to the client level it leads to.
package net.minecraft.server.network;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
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

    /** The client level this connection leads to: the client's, when its player is this one and it shows this one's dimension. */
    public ClientLevel clientLevel() {
        Minecraft mc = Minecraft.getInstance();
        boolean ours = mc.player != null && mc.player.getUUID().equals(player.getUUID());
        return ours && mc.level != null && mc.level.dimension() == player.level().dimension() ? mc.level : null;
    }
}
