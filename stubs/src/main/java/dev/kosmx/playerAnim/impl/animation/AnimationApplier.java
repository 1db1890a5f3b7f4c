// Stand-in for PlayerAnimator's AnimationApplier: applies an animation's transforms to the named parts of a player model.
package dev.kosmx.playerAnim.impl.animation;

import dev.kosmx.playerAnim.api.TransformType;
import dev.kosmx.playerAnim.api.layered.IAnimation;
import dev.kosmx.playerAnim.core.util.Pair;
import dev.kosmx.playerAnim.core.util.Vec3f;

import net.minecraft.client.model.geom.ModelPart;

public class AnimationApplier {
    private final IAnimation animation;

    public AnimationApplier(IAnimation animation) {
        this.animation = animation;
    }

    public Vec3f get3DTransform(String modelName, TransformType type, Vec3f value0) {
        return this.animation.get3DTransform(modelName, type, 0f, value0);
    }

    /** Moves, rotates and bends one part as the animation says. */
    public void updatePart(String partName, ModelPart part) {
        Vec3f pos = get3DTransform(partName, TransformType.POSITION, new Vec3f(part.x, part.y, part.z));
        part.x = pos.getX();
        part.y = pos.getY();
        part.z = pos.getZ();
        Vec3f rot = get3DTransform(partName, TransformType.ROTATION, new Vec3f(part.xRot, part.yRot, part.zRot));
        part.setRotation(rot.getX(), rot.getY(), rot.getZ());
        Vec3f bend = get3DTransform(partName, TransformType.BEND, Vec3f.ZERO);
        IBendHelper.INSTANCE.bend(part, new Pair<>(bend.getX(), bend.getY()));
    }
}
