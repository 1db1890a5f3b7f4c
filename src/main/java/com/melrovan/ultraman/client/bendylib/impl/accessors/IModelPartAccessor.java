/*
 * Exposes a model part's cube list and its named children map, and accepts a
 * ModelPartAccessor.Workaround to attach.
 */
package com.melrovan.ultraman.client.bendylib.impl.accessors;

import com.melrovan.ultraman.client.bendylib.ModelPartAccessor;

import java.util.List;
import java.util.Map;

import net.minecraft.client.model.geom.ModelPart;

public interface IModelPartAccessor {
    List<ModelPart.Cube> getCuboids();

    Map<String, ModelPart> getChildren();

    void setWorkaround(ModelPartAccessor.Workaround w);
}
