// Stand-in for PlayerAnimator's ModifierLayer: holds the current animation behind a chain of modifiers; finished fades are dropped.
package dev.kosmx.playerAnim.api.layered;

import java.util.ArrayList;
import java.util.List;

import dev.kosmx.playerAnim.api.TransformType;
import dev.kosmx.playerAnim.api.layered.modifier.AbstractFadeModifier;
import dev.kosmx.playerAnim.api.layered.modifier.AbstractModifier;
import dev.kosmx.playerAnim.core.util.Vec3f;

/**
 * Unlike PlayerAnimator's layer, only the no-argument constructor exists, and there is no
 * addModifierBefore, addModifierLast or removeModifier, so modifiers enter only through
 * addModifier or a fade.
 */
public class ModifierLayer<T extends IAnimation> implements IAnimation {
    private final List<AbstractModifier> modifiers = new ArrayList<>();
    private T animation;

    public ModifierLayer() {
    }

    public T getAnimation() {
        return this.animation;
    }

    public void setAnimation(T animation) {
        this.animation = animation;
        linkModifiers();
    }

    /** Swaps in a new animation (null stops), fading into it when something plays or fadeFromNothing is set. */
    public void replaceAnimationWithFade(AbstractFadeModifier fadeModifier, T newAnimation, boolean fadeFromNothing) {
        if (fadeModifier != null && (fadeFromNothing || isActive())) {
            this.modifiers.add(fadeModifier);
        }
        setAnimation(newAnimation);
    }

    public void addModifier(AbstractModifier modifier, int idx) {
        this.modifiers.add(idx, modifier);
        linkModifiers();
    }

    @Override
    public boolean isActive() {
        return this.animation != null && this.animation.isActive();
    }

    @Override
    public void tick() {
        if (this.modifiers.isEmpty()) {
            if (this.animation != null) {
                this.animation.tick();
            }
        } else {
            this.modifiers.get(0).tick();
        }
        if (this.modifiers.removeIf(m -> m instanceof AbstractFadeModifier fade && fade.isFinished())) {
            linkModifiers();
        }
    }

    @Override
    public Vec3f get3DTransform(String modelName, TransformType type, float tickDelta, Vec3f value0) {
        if (!this.modifiers.isEmpty()) {
            return this.modifiers.get(0).get3DTransform(modelName, type, tickDelta, value0);
        }
        return this.animation == null ? value0 : this.animation.get3DTransform(modelName, type, tickDelta, value0);
    }

    /** Each modifier wraps the next; the last one wraps the animation. */
    private void linkModifiers() {
        for (int i = 0; i < this.modifiers.size(); i++) {
            this.modifiers.get(i).setAnim(i + 1 < this.modifiers.size() ? this.modifiers.get(i + 1) : this.animation);
        }
    }
}
