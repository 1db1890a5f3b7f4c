// Stand-in for Minecraft's ServerGamePacketListenerImpl: a server player's connection. Both sides share one
// process, so a sent packet is handled at once by the client it leads to (an entity's motion and teleport packets set
// on its entity of that id); the client's move packet is a call, and a move the server made itself reaches
// the client (the host's teleport and motion packets) at the end of each server tick, the client's moves ignored until
// it has followed a teleport; what the host sends on it
// (entities, the player's own state) the server's tracking hands straight to the client level it leads to.
package net.minecraft.server.network;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundSetEntityMotionPacket;
import net.minecraft.network.protocol.game.ClientboundTeleportEntityPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

public class ServerGamePacketListenerImpl {
    public final ServerPlayer player;
    // Where the client last put the player (or the server last sent it).
    private double knownX = Double.NaN;
    private double knownY;
    private double knownZ;
    private float knownYRot;
    private float knownXRot;
    // A teleport the client has not followed yet, and whether it leaves the client its own facing (a relative turn of 0).
    private boolean awaitingTeleport;
    private boolean keepFacing;

    public ServerGamePacketListenerImpl(ServerPlayer player) {
        this.player = player;
    }

    /** The client's handling of the packet: the entity of that id in its level takes the motion, or the teleport's place. */
    public void send(Packet<?> packet) {
        ClientLevel level = clientLevel();
        if (level == null) {
            return;
        }
        if (packet instanceof ClientboundSetEntityMotionPacket motion && level.getEntity(motion.getId()) instanceof Entity entity) {
            entity.setDeltaMovement(motion.getMotion());
        } else if (packet instanceof ClientboundTeleportEntityPacket to && level.getEntity(to.getId()) instanceof Entity entity) {
            entity.moveTo(to.getX(), to.getY(), to.getZ(), to.getyRot(), to.getxRot());
        }
    }

    public void resetPosition() {
    }

    /** The host's teleport: the player is put there, and the client's moves are ignored until it has followed. */
    public void teleport(double x, double y, double z, float yRot, float xRot, boolean keepFacing) {
        player.moveTo(x, y, z, yRot, xRot);
        awaitingTeleport = true;
        this.keepFacing = keepFacing;
    }

    /** The client level this connection leads to: its client's, while that shows this player's dimension. */
    public ClientLevel clientLevel() {
        ClientLevel level = Minecraft.getInstance().level;
        return client() != null && level != null && level.dimension() == player.level().dimension() ? level : null;
    }

    /** Whether this player is the one the local client plays (the others here have no client). */
    public boolean hasClient() {
        return client() != null;
    }

    private Player client() {
        Player local = Minecraft.getInstance().player;
        return local != null && local.getUUID().equals(player.getUUID()) ? local : null;
    }

    /**
     * The client's move: the player takes its position (moving by the difference), rotation and ground; a fall adds
     * to its fall distance and a landing takes fall damage from it; leaving the ground upwards is a jump,
     * as the host reads it (the server's jumpFromGround, with its LivingJumpEvent).
     */
    public void handleMovePlayer(double x, double y, double z, float yRot, float xRot, boolean onGround) {
        if (awaitingTeleport) {
            return;
        }
        boolean jumped = player.onGround() && !onGround && y > player.getY();
        double dy = y - player.getY();
        player.setDeltaMovement(x - player.getX(), dy, z - player.getZ());
        player.setPos(x, y, z);
        if (onGround) {
            if (player.fallDistance > 0) {
                player.causeFallDamage(player.fallDistance, 1.0f, player.damageSources().source(net.minecraft.world.damagesource.DamageTypes.FALL));
            }
            player.fallDistance = 0;
        } else if (dy < 0) {
            player.fallDistance -= (float) dy;
        }
        player.setYRot(yRot);
        player.setXRot(xRot);
        player.setYHeadRot(yRot);
        player.setOnGround(onGround);
        if (jumped) {
            player.jumpFromGround();
        }
        remember();
    }

    /**
     * End of a server tick: a position or rotation the server gave the player, and motion it marked, reach the client;
     * it follows a teleport (keeping its own facing where the teleport leaves it) and confirms it.
     */
    public void tick() {
        Player client = client();
        if (client == null) {
            return;
        }
        if (awaitingTeleport && keepFacing) {
            player.setYRot(client.getYRot());
            player.setXRot(client.getXRot());
        }
        awaitingTeleport = false;
        if (player.getX() != knownX || player.getY() != knownY || player.getZ() != knownZ
                || player.getYRot() != knownYRot || player.getXRot() != knownXRot) {
            client.moveTo(player.getX(), player.getY(), player.getZ(), player.getYRot(), player.getXRot());
            client.setYHeadRot(player.getYRot());
            remember();
        }
        if (player.hurtMarked) {
            player.hurtMarked = false;
            client.setDeltaMovement(player.getDeltaMovement());
        }
    }

    private void remember() {
        knownX = player.getX();
        knownY = player.getY();
        knownZ = player.getZ();
        knownYRot = player.getYRot();
        knownXRot = player.getXRot();
    }
}
