/*
 * Mixed into ModelPart, this exposes the part's own cube list and child map through
 * IModelPartAccessor and keeps a per-part Workaround value that starts as None. At the head of
 * compile, a part set to ExportQuads casts each of its cubes to CuboidSideAccessor and has it swap
 * its sides before vanilla writes the polygons. setWorkaround must therefore run before the draw
 * it is meant to change.
 */
package com.melrovan.ultraman.mixin.client;

import com.melrovan.ultraman.client.bendylib.ModelPartAccessor;
import com.melrovan.ultraman.client.bendylib.impl.accessors.CuboidSideAccessor;
import com.melrovan.ultraman.client.bendylib.impl.accessors.IModelPartAccessor;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.List;
import java.util.Map;

import net.minecraft.client.model.geom.ModelPart;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Opens a ModelPart's cubes and children to the bending code, and keeps its Workaround.
 */
@Mixin(ModelPart.class)
public class ModelPartAccessorMixin implements IModelPartAccessor {
    /**
     * Both shadows are the part's live collections: the getters hand them out as they are, so
     * edits made through them change what this part draws and which children it has.
     */
    @Shadow @Final private List<ModelPart.Cube> cubes;
    @Shadow @Final private Map<String, ModelPart> children;

    /**
     * The Unique field gets the mod prefix so it cannot clash with other mixins' fields; with None
     * no side swapping happens.
     */
    @Unique
    private ModelPartAccessor.Workaround ultramanmod$workaround = ModelPartAccessor.Workaround.None;

    @Override
    public List<ModelPart.Cube> getCuboids() {
        return this.cubes;
    }

    @Override
    public Map<String, ModelPart> getChildren() {
        return this.children;
    }

    @Override
    public void setWorkaround(ModelPartAccessor.Workaround w) {
        this.ultramanmod$workaround = w;
    }

    /**
     * With ExportQuads, each cube's sides are brought in line with its active mutator just before
     * the cubes draw (or back to the originals when none is active).
     */
    @Inject(method = "compile(Lcom/mojang/blaze3d/vertex/PoseStack$Pose;Lcom/mojang/blaze3d/vertex/VertexConsumer;III)V",
            at = @At("HEAD"))
    private void ultramanmod$exportQuads(PoseStack.Pose pose, VertexConsumer buffer, int packedLight, int packedOverlay,
                                         int color, CallbackInfo ci) {
        if (this.ultramanmod$workaround == ModelPartAccessor.Workaround.ExportQuads) {
            // The cast goes through Object because the compiler only sees ModelPart.Cube, while
            // the mixin adds CuboidSideAccessor to that class at runtime.
            for (ModelPart.Cube cube : this.cubes) {
                ((CuboidSideAccessor) (Object) cube).doSideSwapping();
            }
        }
    }
}
