// Stand-in for Minecraft's Vec2: an immutable float pair.
package net.minecraft.world.phys;

public class Vec2 {
    public final float x;
    public final float y;

    public Vec2(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float distanceToSqr(Vec2 o) {
        float dx = o.x - x;
        float dy = o.y - y;
        return dx * dx + dy * dy;
    }
}
