// Stand-in for Minecraft's WalkAnimationState: limb-swing speed and position of a walking entity.
package net.minecraft.world.entity;

public class WalkAnimationState {
    private float speed;
    private float position;

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    // Eases the speed towards target by factor and advances the swing position by it.
    public void update(float target, float factor) {
        this.speed += (target - speed) * factor;
        this.position += speed;
    }

    public float speed() {
        return speed;
    }

    public float position() {
        return position;
    }
}
