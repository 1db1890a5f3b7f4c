// Stand-in for PlayerAnimator's BendHelper: bend hooks (replaced by the mod's mixin); with no bending library here they change nothing.
package dev.kosmx.playerAnim.impl.animation;

import dev.kosmx.playerAnim.core.util.Pair;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.core.Direction;

public class BendHelper implements IBendHelper {
    @Override
    public void bend(ModelPart modelPart, float axis, float rotation) {
    }

    @Override
    public void bend(ModelPart modelPart, Pair<Float, Float> pair) {
        if (pair != null) {
            bend(modelPart, pair.getLeft(), pair.getRight());
        }
    }

    @Override
    public void initBend(ModelPart modelPart, Direction direction) {
    }

    @Override
    public void initCapeBend(ModelPart modelPart) {
    }
}
