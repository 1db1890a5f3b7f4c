// Stand-in for PlayerAnimator's IAnimation: a tickable animation that transforms named body parts.
package dev.kosmx.playerAnim.api.layered;

import dev.kosmx.playerAnim.api.TransformType;
import dev.kosmx.playerAnim.core.util.Vec3f;

public interface IAnimation {
    boolean isActive();

    default void tick() {
    }

    /** The transform of one body part, starting from value0 (the part's own value). */
    Vec3f get3DTransform(String modelName, TransformType type, float tickDelta, Vec3f value0);
}
