// Stand-in for Minecraft's Particle: a client particle keeping position, motion, age and lifetime; a tick ages and moves it, and it is removed once its lifetime is over;
// render puts it into a frame's buffer.
package net.minecraft.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;

public abstract class Particle {
    protected final ClientLevel level;
    protected double xo;
    protected double yo;
    protected double zo;
    protected double x;
    protected double y;
    protected double z;
    protected double xd;
    protected double yd;
    protected double zd;
    protected boolean hasPhysics = true;
    protected int age;
    protected int lifetime;
    protected float gravity;
    protected float roll;
    protected float oRoll;
    protected float alpha = 1.0f;
    private boolean removed;

    protected Particle(ClientLevel level, double x, double y, double z) {
        this.level = level;
        this.x = this.xo = x;
        this.y = this.yo = y;
        this.z = this.zo = z;
    }

    public void tick() {
        this.xo = this.x;
        this.yo = this.y;
        this.zo = this.z;
        this.oRoll = this.roll;
        if (this.age++ >= this.lifetime) {
            this.remove();
            return;
        }
        this.yd -= 0.04 * this.gravity;
        this.x += this.xd;
        this.y += this.yd;
        this.z += this.zd;
    }

    /** Packed block and sky light the particle is drawn with. */
    protected int getLightColor(float partialTick) {
        return 0;
    }

    public void remove() {
        this.removed = true;
    }

    public boolean isAlive() {
        return !this.removed;
    }

    public abstract ParticleRenderType getRenderType();

    /** Puts it into the frame's buffer, seen from the camera. */
    public abstract void render(com.mojang.blaze3d.vertex.VertexConsumer buffer, net.minecraft.client.Camera camera, float partialTick);
}
