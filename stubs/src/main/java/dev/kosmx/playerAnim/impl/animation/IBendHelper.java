// Stand-in for PlayerAnimator's IBendHelper: bends a model part by (axis, angle).
package dev.kosmx.playerAnim.impl.animation;

import dev.kosmx.playerAnim.core.util.Pair;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.core.Direction;

public interface IBendHelper {
    IBendHelper INSTANCE = new BendHelper();

    void bend(ModelPart modelPart, float axis, float rotation);

    void bend(ModelPart modelPart, Pair<Float, Float> pair);

    void initBend(ModelPart modelPart, Direction direction);

    void initCapeBend(ModelPart modelPart);
}
