// Stand-in for PlayerAnimator's AdjustmentModifier: adds a per-part rotation and offset (looked up by part name) to the inner animation.
package dev.kosmx.playerAnim.api.layered.modifier;

import java.util.Optional;
import java.util.function.Function;

import dev.kosmx.playerAnim.api.TransformType;
import dev.kosmx.playerAnim.core.util.Vec3f;

/**
 * Unlike PlayerAnimator's, this has no enabled flag and no fading, so each part's rotation and
 * offset are always added whole.
 */
public class AdjustmentModifier extends AbstractModifier {
    protected final Function<String, Optional<PartModifier>> source;

    public AdjustmentModifier(Function<String, Optional<PartModifier>> source) {
        this.source = source;
    }

    @Override
    public Vec3f get3DTransform(String modelName, TransformType type, float tickDelta, Vec3f value0) {
        Vec3f value = super.get3DTransform(modelName, type, tickDelta, value0);
        Optional<PartModifier> modifier = this.source.apply(modelName);
        if (modifier.isEmpty()) {
            return value;
        }
        return switch (type) {
            case ROTATION -> value.add(modifier.get().rotation());
            case POSITION -> value.add(modifier.get().offset());
            default -> value;
        };
    }

    public record PartModifier(Vec3f rotation, Vec3f offset) {
    }
}
