/*
 * Registers the sleeves, pants and jacket to bend from Direction.DOWN, while
 * HumanoidModelBendMixin registers the base arms and legs from Direction.UP. Each outer part
 * mirrors one base part: sleeves follow arms, pants follow legs and the jacket follows the body.
 * The sync only copies state between existing mutators and registers none, so it depends on the
 * constructor hook having set up bending on the outer parts first.
 */
package com.melrovan.ultraman.mixin.client.bendylib;

import com.melrovan.ultraman.client.bendylib.ModelPartAccessor;
import com.melrovan.ultraman.client.bendylib.UltramanBendingBridge;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Initializes bending on the PlayerModel's outer layer parts
 * (sleeves, pants, jacket) and copies the bend state of the base body
 * parts onto them after each animation setup.
 */
@Mixin(PlayerModel.class)
public abstract class PlayerModelOuterLayerMixin<T extends LivingEntity>
        extends HumanoidModel<T> {

    @Shadow @Final private ModelPart rightSleeve;
    @Shadow @Final private ModelPart leftSleeve;
    @Shadow @Final private ModelPart rightPants;
    @Shadow @Final private ModelPart leftPants;
    @Shadow @Final private ModelPart jacket;

    /**
     * Present only so the class compiles against HumanoidModel's constructor.
     */
    public PlayerModelOuterLayerMixin(ModelPart root) {
        super(root);
    }

    /**
     * Runs at the end of the (ModelPart, boolean) constructor, once the shadowed outer-layer
     * fields are assigned.
     */
    @Inject(method = "<init>", at = @At("RETURN"))
    private void initOuterLayerBend(ModelPart modelPart, boolean slim, CallbackInfo ci) {
        UltramanBendingBridge.initBend(this.rightSleeve, Direction.DOWN);
        UltramanBendingBridge.initBend(this.leftSleeve, Direction.DOWN);
        UltramanBendingBridge.initBend(this.rightPants, Direction.DOWN);
        UltramanBendingBridge.initBend(this.leftPants, Direction.DOWN);
        UltramanBendingBridge.initBend(this.jacket, Direction.DOWN);
    }

    /**
     * Running at return copies the bend the base parts hold once setupAnim has finished with them.
     */
    @Inject(method = "setupAnim(Lnet/minecraft/world/entity/LivingEntity;FFFFF)V", at = @At("RETURN"))
    private void syncOuterLayerBend(T entity, float limbSwing, float limbSwingAmount,
                                    float ageInTicks, float netHeadYaw, float headPitch,
                                    CallbackInfo ci) {
        copyBendState(this.rightArm, this.rightSleeve);
        copyBendState(this.leftArm, this.leftSleeve);
        copyBendState(this.rightLeg, this.rightPants);
        copyBendState(this.leftLeg, this.leftPants);
        copyBendState(this.body, this.jacket);
    }

    private static void copyBendState(ModelPart source, ModelPart target) {
        // Nothing happens if either part lacks a cuboid at index 0.
        ModelPartAccessor.optionalGetCuboid(source, 0).ifPresent(sourceCuboid -> {
            ModelPartAccessor.optionalGetCuboid(target, 0).ifPresent(targetCuboid -> {
                // When a base part has no active mutator, its outer part is not reset and keeps
                // whatever state it last received.
                if (sourceCuboid.getActiveMutator() != null) {
                    targetCuboid.copyStateFrom(sourceCuboid);
                }
            });
        });
    }
}
