// Stand-in for PlayerAnimator's KeyframeAnimationPlayer: tick() advances `currentTick` (reflected by the mod); active until past the end unless looping.
package dev.kosmx.playerAnim.api.layered;

import dev.kosmx.playerAnim.api.TransformType;
import dev.kosmx.playerAnim.api.firstPerson.FirstPersonConfiguration;
import dev.kosmx.playerAnim.api.firstPerson.FirstPersonMode;
import dev.kosmx.playerAnim.core.data.KeyframeAnimation;
import dev.kosmx.playerAnim.core.util.Vec3f;

public class KeyframeAnimationPlayer implements IAnimation {
    private final KeyframeAnimation data;
    private int currentTick;
    private boolean isRunning = true;
    private FirstPersonMode firstPersonMode = FirstPersonMode.NONE;
    private FirstPersonConfiguration firstPersonConfiguration;

    public KeyframeAnimationPlayer(KeyframeAnimation animation) {
        this.data = animation;
    }

    private void stop() {
        this.isRunning = false;
    }

    @Override
    public boolean isActive() {
        return this.isRunning;
    }

    @Override
    public void tick() {
        if (!this.isRunning) {
            return;
        }
        this.currentTick++;
        if (this.currentTick > this.data.endTick) {
            // A looping animation restarts at tick 0 here, whereas PlayerAnimator's player jumps
            // back to the animation's returnToTick.
            if (this.data.isInfinite) {
                this.currentTick = 0;
            } else {
                stop();
            }
        }
    }

    /** No keyframes are kept, so every part keeps its own value. */
    @Override
    public Vec3f get3DTransform(String modelName, TransformType type, float tickDelta, Vec3f value0) {
        return value0;
    }

    public void setFirstPersonMode(FirstPersonMode firstPersonMode) {
        this.firstPersonMode = firstPersonMode;
    }

    public FirstPersonMode getFirstPersonMode(float tickDelta) {
        return this.firstPersonMode;
    }

    public void setFirstPersonConfiguration(FirstPersonConfiguration firstPersonConfiguration) {
        this.firstPersonConfiguration = firstPersonConfiguration;
    }

    public FirstPersonConfiguration getFirstPersonConfiguration(float tickDelta) {
        return this.firstPersonConfiguration;
    }
}
