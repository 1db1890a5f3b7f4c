/*
 * While a crouching player is rendered, bends the first cuboid of each arm and sleeve of the
 * player model, then turns the bend off once rendering ends. The Pre handler registers a
 * BendableCuboid mutator under one key the first time it sees each cuboid, then activates it and
 * applies the bend. The Post handler activates the null key on the same four parts, which
 * deactivates any mutator.
 */
package com.melrovan.ultraman.client.bendylib;

import com.melrovan.ultraman.client.bendylib.impl.BendableCuboid;
import com.melrovan.ultraman.client.bendylib.impl.ICuboid;

import java.util.Optional;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.client.event.RenderLivingEvent;

public class BendingTest {

    /**
     * One key serves all four parts; hasMutator is checked on each part's own MutableCuboid, so
     * each cuboid gets its own registration.
     */
    private static final String BEND_MUTATOR_KEY = "ultraman_bend_test";

    @SubscribeEvent
    public static void onRenderLivingPre(RenderLivingEvent.Pre<?, ?> event) {
        if (!(event.getEntity() instanceof Player player)) return;

        if (!player.isCrouching()) return;

        if (!(event.getRenderer().getModel() instanceof PlayerModel<?> model)) return;

        // Exceptions are swallowed so a bending failure never interrupts rendering the player.
        try {
            // This goes to applyBend as radians (0.6 is about 34 degrees); right
            // parts get the negated value so both sides mirror.
            float bendRadians = 0.6f;

            // The right side gets -0.6 and the left side +0.6, mirroring the bend.
            applyBendToModelPart(model.rightArm, Direction.UP, -bendRadians);
            applyBendToModelPart(model.leftArm, Direction.UP, bendRadians);

            applyBendToModelPart(model.rightSleeve, Direction.UP, -bendRadians);
            applyBendToModelPart(model.leftSleeve, Direction.UP, bendRadians);

        } catch (Exception ignored) {
        }
    }

    /**
     * Only cuboid index 0 of the part is bent. A null part, or a part with no cuboid at that
     * index, is left as it is.
     */
    private static void applyBendToModelPart(ModelPart part, Direction bendDir, float angleRad) {
        if (part == null) return;

        Optional<MutableCuboid> cuboidOpt = ModelPartAccessor.optionalGetCuboid(part, 0);

        if (cuboidOpt.isEmpty()) return;

        MutableCuboid mutable = cuboidOpt.get();

        if (!mutable.hasMutator(BEND_MUTATOR_KEY)) {
            // The builder captures bendDir only on the first registration; later calls reuse that
            // builder even if they pass a different direction.
            mutable.registerMutator(BEND_MUTATOR_KEY, (data) ->
                            new BendableCuboid.Builder().setDirection(bendDir).build(data)
                    );
        }

        // If a builder registered under the same key produced something other than a
        // BendableCuboid, the instanceof check skips the bend.
        ICuboid instance = mutable.getAndActivateMutator(BEND_MUTATOR_KEY);

        if (instance instanceof BendableCuboid bendable) {
            // The first argument is always π/2 (about 1.571). The second is the signed angle, such
            // as -0.6 for the right arm.
            bendable.applyBend((float) (Math.PI / 2), angleRad);
        }
    }

    @SubscribeEvent
    public static void onRenderLivingPost(RenderLivingEvent.Post<?, ?> event) {
        // These are the same three guards as in the Pre handler, so reset runs only for renders
        // where a bend was applied.
        if (!(event.getEntity() instanceof Player player)) return;
        if (!player.isCrouching()) return;
        if (!(event.getRenderer().getModel() instanceof PlayerModel<?> model)) return;

        try {
            resetBend(model.rightArm);
            resetBend(model.leftArm);
            resetBend(model.rightSleeve);
            resetBend(model.leftSleeve);
        } catch (Exception ignored) {
        }
    }

    private static void resetBend(ModelPart part) {
        if (part == null) return;
        Optional<MutableCuboid> cuboidOpt = ModelPartAccessor.optionalGetCuboid(part, 0);
        if (cuboidOpt.isEmpty()) return;

        // The interface treats a null key as "deactivate any mutator", which restores the plain
        // cuboid for later renders.
        cuboidOpt.get().getAndActivateMutator(null);
    }
}
