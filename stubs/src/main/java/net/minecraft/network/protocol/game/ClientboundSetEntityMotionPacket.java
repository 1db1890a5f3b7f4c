// Stand-in for Minecraft's ClientboundSetEntityMotionPacket: keeps the entity id and its motion.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class ClientboundSetEntityMotionPacket implements Packet<ClientGamePacketListener> {
    private final int id;
    private final Vec3 motion;

    /**
     * This stub keeps the exact motion, while Minecraft clamps each component to ±3.9 and
     * quantizes it.
     */
    public ClientboundSetEntityMotionPacket(Entity entity) {
        this.id = entity.getId();
        this.motion = entity.getDeltaMovement();
    }

    public int getId() {
        return id;
    }

    public Vec3 getMotion() {
        return motion;
    }
}
