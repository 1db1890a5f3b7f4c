/*
 * Contract for a replacement cuboid that renders itself and copies state from another instance.
 */
package com.melrovan.ultraman.client.bendylib.impl;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.List;

import net.minecraft.client.model.geom.ModelPart;

public interface ICuboid {
    void render(PoseStack.Pose matrix, VertexConsumer vertices, int light, int overlay, int colour);

    void copyState(ICuboid other);

    /**
     * Defaults to true.
     */
    default boolean disableAfterDraw() {
        return true;
    }

    /**
     * The default returns null, so callers must handle a cuboid that exposes no polygon list.
     */
    default List<ModelPart.Polygon> getQuads(){
        return null;
    }
}
