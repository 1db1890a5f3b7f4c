/*
 * The class animates a scale from initialScale toward targetScale over totalScaleTicks, shaping
 * progress with an easing curve. tick() advances one step per call, keeping the result in
 * baseScale and the prior value in prevBaseScale. getScale() evaluates the same curve at
 * scaleTicks plus a partial tick for smooth in-between values. setTargetScale() restarts the
 * animation from the current scale, and the full state round-trips through NBT.
 */
package com.melrovan.ultraman.common.scale;

import java.util.function.Function;

import net.minecraft.nbt.CompoundTag;

public class SmoothScaleData {

    private float baseScale;
    private float prevBaseScale;
    private float initialScale;
    private float targetScale;
    private int scaleTicks;
    private int totalScaleTicks;
    private EasingType easingType;

    private static final String NBT_BASE_SCALE = "base_scale";
    private static final String NBT_PREV_BASE_SCALE = "prev_base_scale";
    private static final String NBT_INITIAL_SCALE = "initial_scale";
    private static final String NBT_TARGET_SCALE = "target_scale";
    private static final String NBT_SCALE_TICKS = "scale_ticks";
    private static final String NBT_TOTAL_SCALE_TICKS = "total_scale_ticks";
    private static final String NBT_EASING_TYPE = "easing_type";

    public SmoothScaleData() {
        // Defaults to a scale of 1 with no change pending, 20 animation ticks and linear easing.
        this(1.0F, 1.0F, 20, EasingType.LINEAR);
    }

    public SmoothScaleData(float initialScale, float targetScale, int totalScaleTicks, EasingType easingType) {
        this.baseScale = initialScale;
        this.prevBaseScale = initialScale;
        this.initialScale = initialScale;
        this.targetScale = targetScale;
        this.scaleTicks = 0;
        // The duration is clamped to at least one tick here and in setScaleTickDelay.
        this.totalScaleTicks = Math.max(1, totalScaleTicks);
        this.easingType = easingType;
    }

    public void tick() {
        float currScale = baseScale;
        float target = targetScale;
        if (currScale != target) {
            // Once all steps have run, the scale snaps to the exact target. For example, linear
            // from 1 to 3 over 20 ticks gives 1.1 after one tick and 2.0 after ten.
            if (scaleTicks >= totalScaleTicks) {
                initialScale = target;
                scaleTicks = 0;
                setBaseScale(target);
            } else {
                scaleTicks++;
                setBaseScale(calculateScaleForTick(scaleTicks, 0.0f));
            }
        } else {
            // When idle, the previous scale, start scale and counter are aligned with the target,
            // so later interpolation starts from rest.
            if (prevBaseScale != currScale) prevBaseScale = currScale;
            if (initialScale != target) initialScale = target;
            if (scaleTicks != 0) scaleTicks = 0;
        }
    }

    public float getScale(float partialTick) {
        // At partialTick 1.0 the stored scale is returned. Otherwise the curve is evaluated at
        // scaleTicks + partialTick: for linear 1 to 3 over 20 ticks, 10 + 0.5 gives 1 + 0.525 * 2
        // = 2.05.
        return partialTick == 1.0f ? baseScale : calculateScaleForTick(scaleTicks, partialTick);
    }

    protected float calculateScaleForTick(int ticks, float delta) {
        float progress = ticks + delta;
        int total = totalScaleTicks;
        float range = targetScale - initialScale;

        // A zero duration can only come from readNbt, which does not clamp it; in that case the
        // target is returned directly.
        if (total == 0) {
            return initialScale + range;
        } else {
            // Progress is capped at 1, but curves whose output leaves 0..1 still move the scale
            // past either end.
            float normalizedProgress = Math.min(progress / total, 1.0f);
            float easedProgress = easingType.getFunction().apply(normalizedProgress);
            return initialScale + (easedProgress * range);
        }
    }

    private void setBaseScale(float scale) {
        // The current scale becomes the previous one before it is overwritten.
        this.prevBaseScale = baseScale;
        this.baseScale = scale;
    }

    /**
     * Sets every field to one value, ending any animation immediately.
     */
    public void setScaleInstant(float scale) {
        this.baseScale = scale;
        this.prevBaseScale = scale;
        this.initialScale = scale;
        this.targetScale = scale;
        this.scaleTicks = 0;
    }

    public void setTargetScale(float newTargetScale) {
        // Repeating the current target does not restart the animation.
        if (targetScale == newTargetScale) return;

        // The new animation begins at the current scale, with scaleTicks reset to 0.
        scaleTicks = 0;
        // A mid-animation change continues from the current value. For example, at 2.0 on the way
        // to 3, a new target of 1 animates from 2.0 down to 1.
        initialScale = baseScale;
        targetScale = newTargetScale;
    }

    public float getCurrentScale() { return baseScale; }
    public float getTargetScale() { return targetScale; }
    public void setScaleTickDelay(int ticks) { this.totalScaleTicks = Math.max(1, ticks); }
    public int getScaleTickDelay() { return totalScaleTicks; }
    public void setEasingType(EasingType type) { this.easingType = type; }
    public EasingType getEasingType() { return easingType; }
    /**
     * Also true for a moment after reaching the target, until the idle branch of tick resets the
     * counter.
     */
    public boolean isAnimating() { return (baseScale != targetScale || scaleTicks > 0); }

    public CompoundTag writeNbt(CompoundTag tag) {
        tag.putFloat(NBT_BASE_SCALE, baseScale);
        tag.putFloat(NBT_PREV_BASE_SCALE, prevBaseScale);
        tag.putFloat(NBT_INITIAL_SCALE, initialScale);
        tag.putFloat(NBT_TARGET_SCALE, targetScale);
        tag.putInt(NBT_SCALE_TICKS, scaleTicks);
        tag.putInt(NBT_TOTAL_SCALE_TICKS, totalScaleTicks);
        // The easing curve is stored by constant name, and readNbt's valueOf needs that name to
        // match a constant.
        tag.putString(NBT_EASING_TYPE, easingType.name());
        return tag;
    }

    public void readNbt(CompoundTag tag) {
        baseScale = tag.getFloat(NBT_BASE_SCALE);
        prevBaseScale = tag.getFloat(NBT_PREV_BASE_SCALE);
        initialScale = tag.getFloat(NBT_INITIAL_SCALE);
        targetScale = tag.getFloat(NBT_TARGET_SCALE);
        scaleTicks = tag.getInt(NBT_SCALE_TICKS);
        totalScaleTicks = tag.getInt(NBT_TOTAL_SCALE_TICKS);
        easingType = EasingType.valueOf(tag.getString(NBT_EASING_TYPE));
    }

    /**
     * Each curve maps normalized progress to eased progress, and some curves leave 0..1; for
     * example, BACK_IN at 0.5 gives 0.125 - 0.5 = -0.375.
     */
    public enum EasingType {
        LINEAR(x -> x),
        QUADRATIC_IN(x -> x * x),
        QUADRATIC_OUT(x -> -(x * (x - 2))),
        QUADRATIC_IN_OUT(x -> x < 0.5f ? 2 * x * x : -2 * x * x + 4 * x - 1),
        CUBIC_IN(x -> x * x * x),
        CUBIC_OUT(x -> (x - 1) * (x - 1) * (x - 1) + 1),
        CUBIC_IN_OUT(x -> x < 0.5f ? 4 * x * x * x : 0.5f * (2 * x - 2) * (2 * x - 2) * (2 * x - 2) + 1),
        SINE_IN(x -> (float) (Math.sin((x - 1) * Math.PI / 2) + 1)),
        SINE_OUT(x -> (float) Math.sin(x * Math.PI / 2)),
        SINE_IN_OUT(x -> (float) (0.5f * (1 - Math.cos(x * Math.PI)))),
        ELASTIC_IN(x -> (float) (Math.sin(13 * (Math.PI / 2) * x) * Math.pow(2, 10 * (x - 1)))),
        ELASTIC_OUT(x -> (float) (Math.sin(-13 * (Math.PI / 2) * (x + 1)) * Math.pow(2, -10 * x) + 1)),
        ELASTIC_IN_OUT(x -> x < 0.5f ?
                (float) (0.5f * Math.sin(13 * (Math.PI / 2) * (2 * x)) * Math.pow(2, 10 * ((2 * x) - 1))) :
                (float) (0.5f * (Math.sin(-13 * (Math.PI / 2) * ((2 * x - 1) + 1)) * Math.pow(2, -10 * (2 * x - 1)) + 2))),
        BACK_IN(x -> (float) (x * x * x - x * Math.sin(x * Math.PI))),
        BACK_OUT(x -> {
            float f = (1 - x);
            return (float) (1 - (f * f * f - f * Math.sin(f * Math.PI)));
        }),
        BACK_IN_OUT(x -> {
            if (x < 0.5f) {
                float f = 2 * x;
                return (float) (0.5f * (f * f * f - f * Math.sin(f * Math.PI)));
            } else {
                float f = (1 - (2 * x - 1));
                return (float) (0.5f * (1 - (f * f * f - f * Math.sin(f * Math.PI))) + 0.5f);
            }
        }),
        BOUNCE_OUT(x -> {
            // The first parabola reaches exactly 1 at 4/11, since 121 * (16/121) / 16 = 1.
            if (x < 4 / 11.0f) {
                return (121 * x * x) / 16.0f;
            } else if (x < 8 / 11.0f) {
                return (9.075f * x * x - 9.9f * x + 3.4f);
            } else if (x < 9 / 10.0f) {
                return (12.066482f * x * x - 19.635458f * x + 8.898061f);
            } else {
                return (10.8f * x * x - 20.52f * x + 10.72f);
            }
        }),
        /**
         * BOUNCE_IN mirrors BOUNCE_OUT through 1 - f(1 - x).
         */
        BOUNCE_IN(x -> 1.0f - BOUNCE_OUT.getFunction().apply(1.0f - x)),
        /**
         * BOUNCE_IN_OUT squeezes BOUNCE_IN into the first half and BOUNCE_OUT into the second,
         * each scaled by one half.
         */
        BOUNCE_IN_OUT(x -> x < 0.5f ?
                0.5f * BOUNCE_IN.getFunction().apply(2 * x) :
                0.5f * BOUNCE_OUT.getFunction().apply(2 * x - 1) + 0.5f);

        private final Function<Float, Float> function;

        EasingType(Function<Float, Float> function) { this.function = function; }
        public Function<Float, Float> getFunction() { return function; }
    }
}
