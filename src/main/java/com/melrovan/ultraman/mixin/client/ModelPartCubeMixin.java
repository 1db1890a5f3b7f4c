package com.melrovan.ultraman.mixin.client;

import com.melrovan.ultraman.client.bendylib.ICuboidBuilder;
import com.melrovan.ultraman.client.bendylib.MutableCuboid;
import com.melrovan.ultraman.client.bendylib.impl.ICuboid;
import com.melrovan.ultraman.client.bendylib.impl.accessors.CuboidSideAccessor;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.util.Tuple;

import org.jetbrains.annotations.Nullable;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Makes every cube a MutableCuboid: keyed mutators built from the cube's data, at most one active,
 * drawn in the cube's place while active. Also lets the cube's sides be swapped and reset.
 */
@Mixin(ModelPart.Cube.class)
public class ModelPartCubeMixin implements MutableCuboid, CuboidSideAccessor {
    @Shadow @Final @Mutable private ModelPart.Polygon[] polygons;
    @Shadow @Final public float minX;
    @Shadow @Final public float minY;
    @Shadow @Final public float minZ;
    @Shadow @Final public float maxX;
    @Shadow @Final public float maxY;
    @Shadow @Final public float maxZ;

    @Unique private final Map<String, ICuboidBuilder<ICuboid>> ultramanmod$builders = new HashMap<>();
    @Unique private final Map<String, ICuboid> ultramanmod$mutators = new HashMap<>();
    @Unique @Nullable private String ultramanmod$activeKey;
    @Unique private ModelPart.Polygon[] ultramanmod$originalPolygons;

    /**
     * Keeps the sides as built; mutators are built from them and resetSides returns to them.
     */
    @Inject(method = "<init>", at = @At("RETURN"))
    private void ultramanmod$keepSides(CallbackInfo ci) {
        this.ultramanmod$originalPolygons = this.polygons;
    }

    /**
     * While a mutator is active it draws instead of the cube's sides.
     */
    @Inject(method = "compile(Lcom/mojang/blaze3d/vertex/PoseStack$Pose;Lcom/mojang/blaze3d/vertex/VertexConsumer;III)V",
            at = @At("HEAD"), cancellable = true)
    private void ultramanmod$drawMutator(PoseStack.Pose pose, VertexConsumer buffer, int packedLight, int packedOverlay,
                                         int color, CallbackInfo ci) {
        if (this.ultramanmod$activeKey == null) {
            return;
        }
        ICuboid mutator = this.ultramanmod$mutators.get(this.ultramanmod$activeKey);
        mutator.render(pose, buffer, packedLight, packedOverlay, color);
        if (mutator.disableAfterDraw()) {
            this.ultramanmod$activeKey = null;
        }
        ci.cancel();
    }

    @Override
    public boolean registerMutator(String key, ICuboidBuilder<ICuboid> builder) {
        if (this.ultramanmod$builders.containsKey(key)) {
            return false;
        }
        this.ultramanmod$builders.put(key, builder);
        this.ultramanmod$mutators.put(key, builder.build(new ICuboidBuilder.Data(
                this.minX, this.minY, this.minZ, this.maxX, this.maxY, this.maxZ, this.ultramanmod$originalPolygons)));
        return true;
    }

    @Override
    public boolean unregisterMutator(String key) {
        if (this.ultramanmod$builders.remove(key) == null) {
            return false;
        }
        this.ultramanmod$mutators.remove(key);
        if (key.equals(this.ultramanmod$activeKey)) {
            this.ultramanmod$activeKey = null;
        }
        return true;
    }

    @Override
    @Nullable
    public Tuple<String, ICuboid> getActiveMutator() {
        if (this.ultramanmod$activeKey == null) {
            return null;
        }
        return new Tuple<>(this.ultramanmod$activeKey, this.ultramanmod$mutators.get(this.ultramanmod$activeKey));
    }

    @Override
    public boolean hasMutator(String mutatorKey) {
        return this.ultramanmod$builders.containsKey(mutatorKey);
    }

    @Override
    @Nullable
    public ICuboidBuilder<ICuboid> getCuboidBuilder(String mutatorKey) {
        return this.ultramanmod$builders.get(mutatorKey);
    }

    @Override
    @Deprecated
    @Nullable
    public ICuboid getMutator(String mutatorKey) {
        return this.ultramanmod$mutators.get(mutatorKey);
    }

    /**
     * An unregistered key leaves no mutator active, as null does.
     */
    @Override
    @Nullable
    public ICuboid getAndActivateMutator(@Nullable String mutatorKey) {
        ICuboid mutator = mutatorKey == null ? null : this.ultramanmod$mutators.get(mutatorKey);
        this.ultramanmod$activeKey = mutator == null ? null : mutatorKey;
        return mutator;
    }

    /**
     * Takes over the other cube's active mutator: the same key becomes active here and its state
     * is copied. With none active there, none stays active here.
     */
    @Override
    public void copyStateFrom(MutableCuboid other) {
        Tuple<String, ICuboid> otherActive = other.getActiveMutator();
        if (otherActive == null) {
            getAndActivateMutator(null);
            return;
        }
        ICuboid mutator = getAndActivateMutator(otherActive.getA());
        if (mutator != null) {
            mutator.copyState(otherActive.getB());
        }
    }

    @Override
    public ModelPart.Polygon[] getSides() {
        return this.polygons;
    }

    @Override
    public void setSides(ModelPart.Polygon[] sides) {
        this.polygons = sides;
    }

    @Override
    public void resetSides() {
        this.polygons = this.ultramanmod$originalPolygons;
    }

    /**
     * Swaps in the active mutator's quads, or the original sides when no mutator is active or it
     * has no quads.
     */
    @Override
    public void doSideSwapping() {
        Tuple<String, ICuboid> active = getActiveMutator();
        List<ModelPart.Polygon> quads = active == null ? null : active.getB().getQuads();
        if (quads == null) {
            resetSides();
        } else {
            setSides(quads.toArray(new ModelPart.Polygon[0]));
        }
    }
}
