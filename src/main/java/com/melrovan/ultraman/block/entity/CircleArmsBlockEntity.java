/*
 * Gives the circle-arms block a GeckoLib-animated block entity that loops one animation,
 * circle_arms_multi_sword, for as long as it exists. The single controller registered in
 * registerControllers reads the shared IDLE_ANIM definition, and GeckoLib keeps each instance's
 * playback state in the cache returned by getAnimatableInstanceCache.
 */
package com.melrovan.ultraman.block.entity;

import com.melrovan.ultraman.registry.ModBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import software.bernie.geckolib.animatable.GeoBlockEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.PlayState;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * 圈臂实验装置方块实体
 * 支持GeckoLib动画渲染
 */
public class CircleArmsBlockEntity extends BlockEntity implements GeoBlockEntity {
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    // 定义动画
    private static final RawAnimation IDLE_ANIM = RawAnimation.begin()
            .thenLoop("circle_arms_multi_sword");

    public CircleArmsBlockEntity(BlockPos pos, BlockState blockState) {
        // The block entity type comes from a registry supplier, so that registry entry must
        // already be registered before any instance is constructed.
        super(ModBlockEntities.CIRCLE_ARMS_BLOCK_ENTITY.get(), pos, blockState);
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllerRegistrar) {
        controllerRegistrar.add(new AnimationController<CircleArmsBlockEntity>(
                this,
                "circle_arms",
                0,
                state -> {
                    // The same looping animation is set on every evaluation and CONTINUE is always
                    // returned, so playback never stops; the 0 transition time means no blend-in.
                    state.getController().setAnimation(IDLE_ANIM);
                    return PlayState.CONTINUE;
                }
        ));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }
}
