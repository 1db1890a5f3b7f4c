package com.melrovan.ultraman.client.bendylib;

import com.melrovan.ultraman.client.bendylib.impl.accessors.IModelPartAccessor;

import java.util.List;
import java.util.Optional;

import net.minecraft.client.model.geom.ModelPart;

/**
 * Reaches the cubes of a ModelPart through the interface the ModelPart mixin adds.
 */
public class ModelPartAccessor {

    /**
     * Empty when the part has no cube at that index. Every cube is a MutableCuboid through the cube
     * mixin.
     */
    public static Optional<MutableCuboid> optionalGetCuboid(ModelPart part, int index) {
        List<ModelPart.Cube> cuboids = ((IModelPartAccessor) (Object) part).getCuboids();
        if (index >= cuboids.size()) {
            return Optional.empty();
        }
        return Optional.of((MutableCuboid) (Object) cuboids.get(index));
    }

    /**
     * How a part hands its cubes' active mutators to the renderer.
     */
    public enum Workaround {
        /** Each cube draws its active mutator itself. */
        None,
        /**
         * Before drawing, each cube's sides are swapped for its active mutator's quads, so renderers
         * that read the sides directly draw the mutated shape too.
         */
        ExportQuads
    }
}
