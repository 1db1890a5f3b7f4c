// Stand-in for Minecraft's ClientboundAddEntityPacket: keeps the spawned entity's id, UUID, position and motion.
package net.minecraft.network.protocol.game;

import java.util.UUID;
import net.minecraft.network.protocol.Packet;
import net.minecraft.server.level.ServerEntity;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class ClientboundAddEntityPacket implements Packet<ClientGamePacketListener> {
    private final int id;
    private final UUID uuid;
    private final double x;
    private final double y;
    private final double z;
    private final Vec3 motion;

    /**
     * This stub ignores serverEntity, while Minecraft reads the position from it and also keeps
     * the entity type, rotations and extra data.
     */
    public ClientboundAddEntityPacket(Entity entity, ServerEntity serverEntity) {
        this.id = entity.getId();
        this.uuid = entity.getUUID();
        this.x = entity.getX();
        this.y = entity.getY();
        this.z = entity.getZ();
        this.motion = entity.getDeltaMovement();
    }

    public int getId() {
        return id;
    }

    public UUID getUUID() {
        return uuid;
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

    public Vec3 getMotion() {
        return motion;
    }
}
