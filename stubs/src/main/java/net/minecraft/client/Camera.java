// Stand-in for Minecraft's Camera: keeps position, angles and the entity it follows; no view math.
package net.minecraft.client;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class Camera {
    private Vec3 position = Vec3.ZERO;
    private BlockPos blockPosition = BlockPos.ZERO;
    private Entity entity;
    private float yRot;
    private float xRot;
    private float roll;

    public Vec3 getPosition() {
        return position;
    }

    public BlockPos getBlockPosition() {
        return blockPosition;
    }

    public void setPosition(double x, double y, double z) {
        this.position = new Vec3(x, y, z);
        this.blockPosition = BlockPos.containing(x, y, z);
    }

    public Entity getEntity() {
        return entity;
    }

    public float getYRot() {
        return yRot;
    }

    public float getXRot() {
        return xRot;
    }

    public float getRoll() {
        return roll;
    }

    public void setRotation(float yRot, float xRot, float roll) {
        this.yRot = yRot;
        this.xRot = xRot;
        this.roll = roll;
    }

    /** Puts the camera at the eyes of the entity, looking where it looks (first-person view). */
    public void setup(Entity entity) {
        this.entity = entity;
        setPosition(entity.getX(), entity.getEyeY(), entity.getZ());
        setRotation(entity.getYRot(), entity.getXRot(), 0);
    }
}
