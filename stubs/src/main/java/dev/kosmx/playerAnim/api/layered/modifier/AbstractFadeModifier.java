// Stand-in for PlayerAnimator's AbstractFadeModifier: eases from the part's own pose into the inner animation over `length` ticks.
package dev.kosmx.playerAnim.api.layered.modifier;

import dev.kosmx.playerAnim.api.TransformType;
import dev.kosmx.playerAnim.core.util.Ease;
import dev.kosmx.playerAnim.core.util.Vec3f;

public abstract class AbstractFadeModifier extends AbstractModifier {
    protected final int length;
    protected int time;

    protected AbstractFadeModifier(int length) {
        this.length = length;
    }

    public static AbstractFadeModifier standardFadeIn(int length, Ease ease) {
        return new AbstractFadeModifier(length) {
            @Override
            protected float getAlpha(String modelName, TransformType type, float progress) {
                return ease.invoke(progress);
            }
        };
    }

    /** Weight of the inner animation at this progress (0 to 1). */
    protected abstract float getAlpha(String modelName, TransformType type, float progress);

    public boolean isFinished() {
        return this.time >= this.length;
    }

    @Override
    public boolean isActive() {
        return !isFinished() || super.isActive();
    }

    @Override
    public void tick() {
        super.tick();
        if (this.time < this.length) {
            this.time++;
        }
    }

    @Override
    public Vec3f get3DTransform(String modelName, TransformType type, float tickDelta, Vec3f value0) {
        Vec3f target = super.get3DTransform(modelName, type, tickDelta, value0);
        if (this.length <= 0 || isFinished()) {
            return target;
        }
        float progress = Math.min(1f, (this.time + tickDelta) / this.length);
        float alpha = getAlpha(modelName, type, progress);
        // Blends from value0 only, whereas PlayerAnimator's fade starts from its begin animation's
        // transform, which its ModifierLayer sets to the animation being replaced.
        return value0.scale(1 - alpha).add(target.scale(alpha));
    }
}
