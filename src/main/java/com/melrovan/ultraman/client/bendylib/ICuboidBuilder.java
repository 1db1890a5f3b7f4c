package com.melrovan.ultraman.client.bendylib;

import com.melrovan.ultraman.client.bendylib.impl.ICuboid;

import net.minecraft.client.model.geom.ModelPart;

/**
 * Builds a mutator for one cube from that cube's data. MutableCuboid keeps one builder per key.
 */
@FunctionalInterface
public interface ICuboidBuilder<C extends ICuboid> {
    C build(Data data);

    /**
     * The cube's bounds in model pixels and its unchanged sides, as the cube was built.
     */
    record Data(float minX, float minY, float minZ, float maxX, float maxY, float maxZ, ModelPart.Polygon[] sides) {}
}
