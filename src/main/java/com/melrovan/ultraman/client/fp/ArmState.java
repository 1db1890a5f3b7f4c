/*
 * A minimal GeckoLib animatable for the arm renderer: it owns an instance cache, reports tick 0
 * and registers no controllers, so bones are posed only by values the renderer writes.
 */
package com.melrovan.ultraman.client.fp;

import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.util.GeckoLibUtil;

public class ArmState implements GeoAnimatable {
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return this.cache;
    }

    /**
     * A constant tick means no time-based animation advances.
     */
    @Override
    public double getTick(Object object) {
        return 0;
    }
    
    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // 不需要动画控制器，因为我们直接复制 PlayerModel 的姿态
    }
}
