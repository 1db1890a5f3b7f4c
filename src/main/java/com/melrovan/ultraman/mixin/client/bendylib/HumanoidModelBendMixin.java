/*
 * Makes the first cuboid of a humanoid model's body, arms and legs bendable with BendableCuboid,
 * and carries that bend state across when one model's properties are copied to another. At
 * construction, each of the five parts gets a fresh "bend" mutator that replaces whatever was
 * registered under that key. When copyPropertiesTo finishes, the active mutator state of each
 * source part is copied onto the matching part of the target model.
 */
package com.melrovan.ultraman.mixin.client.bendylib;

import com.melrovan.ultraman.client.bendylib.ModelPartAccessor;
import com.melrovan.ultraman.client.bendylib.impl.BendableCuboid;

import java.util.function.Function;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = HumanoidModel.class, priority = 3000)
public class HumanoidModelBendMixin<T extends LivingEntity> {

    @Shadow @Final public ModelPart rightArm;
    @Shadow @Final public ModelPart leftArm;
    @Shadow @Final public ModelPart rightLeg;
    @Shadow @Final public ModelPart leftLeg;
    @Shadow @Final public ModelPart body;

    @Unique private static final String MUTATOR_KEY = "bend";

    /**
     * Runs after the constructor has built the model, so the five children can be looked up by
     * name. The body bends from Direction.DOWN, while the arms and legs bend from Direction.UP.
     */
    @Inject(method = "<init>(Lnet/minecraft/client/model/geom/ModelPart;Ljava/util/function/Function;)V", at = @At("RETURN"))
    private void overridePlayerAnimatorBendInit(ModelPart modelPart, Function<ResourceLocation, RenderType> function, CallbackInfo ci) {
        forceRegisterBend(modelPart.getChild("body"), Direction.DOWN);
        forceRegisterBend(modelPart.getChild("right_arm"), Direction.UP);
        forceRegisterBend(modelPart.getChild("left_arm"), Direction.UP);
        forceRegisterBend(modelPart.getChild("right_leg"), Direction.UP);
        forceRegisterBend(modelPart.getChild("left_leg"), Direction.UP);
    }

    @Unique
    private static void forceRegisterBend(ModelPart part, Direction direction) {
        // Parts with no cuboid at index 0 are left untouched.
        ModelPartAccessor.optionalGetCuboid(part, 0).ifPresent(cuboid -> {
            // Unregistering first lets the registration below replace any mutator already stored
            // under the same key.
            if (cuboid.hasMutator(MUTATOR_KEY)) {
                cuboid.unregisterMutator(MUTATOR_KEY);
            }
            
            // The factory builds a BendableCuboid with the given direction from the data passed to
            // it.
            cuboid.registerMutator(MUTATOR_KEY, data -> new BendableCuboid.Builder()
                    .setDirection(direction)
                    .build(data));
        });
    }

    @Inject(method = "copyPropertiesTo", at = @At("RETURN"))
    private void copyBendProperties(HumanoidModel<T> target, CallbackInfo ci) {
        copyBendState(this.rightArm, target.rightArm);
        copyBendState(this.leftArm, target.leftArm);
        copyBendState(this.rightLeg, target.rightLeg);
        copyBendState(this.leftLeg, target.leftLeg);
        copyBendState(this.body, target.body);
    }

    @Unique
    private static void copyBendState(ModelPart source, ModelPart target) {
        ModelPartAccessor.optionalGetCuboid(source, 0).ifPresent(sourceCuboid -> {
            ModelPartAccessor.optionalGetCuboid(target, 0).ifPresent(targetCuboid -> {
                // Nothing is copied unless the source part has an active mutator; otherwise the
                // target keeps its own state.
                if (sourceCuboid.getActiveMutator() != null) {
                    String mutatorKey = sourceCuboid.getActiveMutator().getA();
                    
                    // Direction.UP is the fallback when the active mutator's data is not a
                    // BendableCuboid.
                    Direction sourceDirection = Direction.UP;
                    Object mutatorData = sourceCuboid.getActiveMutator().getB();
                    if (mutatorData instanceof BendableCuboid b) {
                        sourceDirection = b.getBendDirection();
                    }
                    
                    final Direction dirToUse = sourceDirection;
                    
                    // A mutator already registered on the target under this key is kept as it is,
                    // even if its direction differs from the source's.
                    if (!targetCuboid.hasMutator(mutatorKey)) {
                        targetCuboid.registerMutator(mutatorKey, data -> new BendableCuboid.Builder()
                                .setDirection(dirToUse)
                                .build(data));
                    }
                    targetCuboid.copyStateFrom(sourceCuboid);
                }
            });
        });
    }
}
