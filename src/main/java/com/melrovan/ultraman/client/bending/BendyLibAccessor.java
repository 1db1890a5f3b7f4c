/*
 * Reads the bend of a model part's first cuboid into a small value object; it returns null when
 * there is no cuboid, no active mutator, a mutator of another kind, a bend too small to matter, or
 * any exception on the way.
 */
package com.melrovan.ultraman.client.bending;

import com.melrovan.ultraman.client.bendylib.ModelPartAccessor;
import com.melrovan.ultraman.client.bendylib.MutableCuboid;
import com.melrovan.ultraman.client.bendylib.impl.BendableCuboid;
import com.melrovan.ultraman.client.bendylib.impl.ICuboid;

import java.util.Optional;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.core.Direction;
import net.minecraft.util.Tuple;

/**
 * BendyLib 访问器
 * 用于访问 ModelPart 上附加的 BendableCuboid 的弯曲参数
 */
public class BendyLibAccessor {

    /**
     * 检查 BendyLib 是否可用
     */
    public static boolean isBendyLibAvailable() {
        return true;
    }

    /**
     * 获取 ModelPart 上 BendableCuboid 的弯曲参数
     * @return 弯曲参数，如果没有弯曲则返回 null
     */
    public static BendParams getBendParams(ModelPart part) {
        if (part == null) {
            return null;
        }

        try {
            // Only the cuboid at index 0 is examined; any other cuboids on the part are ignored.
            Optional<MutableCuboid> optionalCuboid = ModelPartAccessor.optionalGetCuboid(part, 0);
            if (optionalCuboid.isEmpty()) {
                return null;
            }

            MutableCuboid mutableCuboid = optionalCuboid.get();
            Tuple<String, ICuboid> activeMutator = mutableCuboid.getActiveMutator();

            if (activeMutator == null) {
                return null;
            }

            // The tuple's second element holds the cuboid, and only a BendableCuboid carries bend
            // values.
            ICuboid icuboid = activeMutator.getB();
            if (!(icuboid instanceof BendableCuboid bendable)) {
                return null;
            }

            float bend = bendable.getBend();
            float bendAxis = bendable.getBendAxis();
            Direction direction = bendable.getBendDirection();

            // A bend whose magnitude is under 0.001 counts as none; for example 0.0005 or -0.0005
            // gives null, the same threshold GeoBoneBender.bendBone uses to skip work.
            if (Math.abs(bend) < 0.001f) {
                return null;
            }

            return new BendParams(bendAxis, bend, direction);
        } catch (Exception e) {
            // Any exception while reading the mutator is swallowed and reported as no bend.
            return null;
        }
    }

    /**
     * 弯曲参数数据类
     */
    public static class BendParams {
        /**
         * Values are stored as read from the cuboid: axis, signed bend amount and direction.
         */
        public final float bendAxis;
        public final float bendValue;
        public final Direction direction;

        public BendParams(float bendAxis, float bendValue, Direction direction) {
            this.bendAxis = bendAxis;
            this.bendValue = bendValue;
            this.direction = direction;
        }
    }
}
