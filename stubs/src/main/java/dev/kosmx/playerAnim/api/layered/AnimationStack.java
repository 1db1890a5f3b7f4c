// Stand-in for PlayerAnimator's AnimationStack: a player's animation layers by priority; ticks them all.
package dev.kosmx.playerAnim.api.layered;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import dev.kosmx.playerAnim.api.TransformType;
import dev.kosmx.playerAnim.core.util.Pair;
import dev.kosmx.playerAnim.core.util.Vec3f;

/**
 * Unlike PlayerAnimator's stack, layers can't be removed once added, and there is no setupAnim or
 * first-person handling.
 */
public class AnimationStack implements IAnimation {
    private final List<Pair<Integer, IAnimation>> layers = new ArrayList<>();

    public void addAnimLayer(int priority, IAnimation layer) {
        this.layers.add(new Pair<>(priority, layer));
        this.layers.sort(Comparator.comparingInt(Pair::getLeft));
    }

    @Override
    public boolean isActive() {
        for (Pair<Integer, IAnimation> layer : this.layers) {
            if (layer.getRight().isActive()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void tick() {
        for (Pair<Integer, IAnimation> layer : this.layers) {
            layer.getRight().tick();
        }
    }

    /** Layers apply in priority order, the higher ones on top. */
    @Override
    public Vec3f get3DTransform(String modelName, TransformType type, float tickDelta, Vec3f value0) {
        Vec3f value = value0;
        for (Pair<Integer, IAnimation> layer : this.layers) {
            if (layer.getRight().isActive()) {
                value = layer.getRight().get3DTransform(modelName, type, tickDelta, value);
            }
        }
        return value;
    }
}
