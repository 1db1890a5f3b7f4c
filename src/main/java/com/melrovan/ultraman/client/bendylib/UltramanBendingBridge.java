package com.melrovan.ultraman.client.bendylib;

import com.melrovan.ultraman.client.bendylib.impl.BendableCuboid;
import com.melrovan.ultraman.client.bendylib.impl.ICuboid;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.core.Direction;
import net.minecraft.util.Tuple;

/**
 * The one place player animator's bending and the mod's own resets reach a part's first cube.
 * Bends live in the "bend" mutator, the key HumanoidModelBendMixin registers.
 */
public class UltramanBendingBridge {

    private static final String MUTATOR_KEY = "bend";

    /**
     * Activates the part's bend mutator and bends it. A part whose first cube has no bend mutator
     * is left unbent.
     */
    public static void bend(ModelPart part, float axis, float rotation) {
        ModelPartAccessor.optionalGetCuboid(part, 0).ifPresent(cuboid -> {
            if (cuboid.getAndActivateMutator(MUTATOR_KEY) instanceof BendableCuboid bendable) {
                bendable.applyBend(axis, rotation);
            }
        });
    }

    /**
     * Registers a bend mutator with this direction, unless the cube already has one.
     */
    public static void initBend(ModelPart part, Direction direction) {
        ModelPartAccessor.optionalGetCuboid(part, 0).ifPresent(cuboid -> {
            if (!cuboid.hasMutator(MUTATOR_KEY)) {
                cuboid.registerMutator(MUTATOR_KEY, data -> new BendableCuboid.Builder()
                        .setDirection(direction)
                        .build(data));
            }
        });
    }

    /**
     * The cape hangs from its top edge like an arm from the shoulder, so its lower end bends (UP).
     */
    public static void initCapeBend(ModelPart part) {
        initBend(part, Direction.UP);
    }

    /**
     * Straightens the active bend but leaves it active, so parts that copy it (sleeves, pants,
     * jacket) straighten too.
     */
    public static void resetBend(ModelPart part) {
        ModelPartAccessor.optionalGetCuboid(part, 0).ifPresent(cuboid -> {
            Tuple<String, ICuboid> active = cuboid.getActiveMutator();
            if (active != null && active.getB() instanceof BendableCuboid bendable) {
                bendable.applyBend(0.0f, 0.0f);
            }
        });
    }
}
