/*
 * Gets and replaces a cuboid's side polygon array, with operations to reset and swap sides.
 */
package com.melrovan.ultraman.client.bendylib.impl.accessors;

import net.minecraft.client.model.geom.ModelPart;

public interface CuboidSideAccessor {
    ModelPart.Polygon[] getSides();

    void setSides(ModelPart.Polygon[] sides);

    void resetSides();

    void doSideSwapping();
}
