// Stand-in for Minecraft's ClientboundTeleportEntityPacket: keeps the entity id, position and rotation.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.Entity;

public class ClientboundTeleportEntityPacket implements Packet<ClientGamePacketListener> {
    private final int id;
    private final double x;
    private final double y;
    private final double z;
    private final float yRot;
    private final float xRot;

    /**
     * This stub keeps the rotations as exact floats and has no on-ground flag, while Minecraft
     * packs each angle into one byte.
     */
    public ClientboundTeleportEntityPacket(Entity entity) {
        this.id = entity.getId();
        this.x = entity.getX();
        this.y = entity.getY();
        this.z = entity.getZ();
        this.yRot = entity.getYRot();
        this.xRot = entity.getXRot();
    }

    public int getId() {
        return id;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    public float getyRot() {
        return yRot;
    }

    public float getxRot() {
        return xRot;
    }
}
