// Stand-in for PlayerAnimator's Vec3f: an immutable float vector.
package dev.kosmx.playerAnim.core.util;

/**
 * Unlike PlayerAnimator's vector, this offers only add and scale, with no subtract, multiply, dot
 * or cross product.
 */
public class Vec3f {
    public static final Vec3f ZERO = new Vec3f(0, 0, 0);

    private final float x;
    private final float y;
    private final float z;

    public Vec3f(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public float getX() {
        return this.x;
    }

    public float getY() {
        return this.y;
    }

    public float getZ() {
        return this.z;
    }

    public Vec3f add(Vec3f other) {
        return new Vec3f(this.x + other.x, this.y + other.y, this.z + other.z);
    }

    public Vec3f scale(float scalar) {
        return new Vec3f(this.x * scalar, this.y * scalar, this.z * scalar);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Vec3f v && v.x == this.x && v.y == this.y && v.z == this.z;
    }

    @Override
    public int hashCode() {
        return Float.hashCode(this.x) * 961 + Float.hashCode(this.y) * 31 + Float.hashCode(this.z);
    }

    @Override
    public String toString() {
        return "Vec3f[" + this.x + ", " + this.y + ", " + this.z + "]";
    }
}
