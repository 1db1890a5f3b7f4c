/*
 * Gives the trigger block a GeckoLib block entity with one controller that loops the trigger_block
 * animation without end. It keeps no game state of its own: GeckoLib stores each instance's
 * playback state in the cache created at construction and returned by getAnimatableInstanceCache.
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
 * 触发方块方块实体
 * 支持GeckoLib动画渲染
 */
public class TriggerBlockEntity extends BlockEntity implements GeoBlockEntity {
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    // 定义动画
    private static final RawAnimation IDLE_ANIM = RawAnimation.begin()
            .thenLoop("trigger_block");

    public TriggerBlockEntity(BlockPos pos, BlockState blockState) {
        // The type is read from the registry supplier at construction, so its registration must
        // already have run.
        super(ModBlockEntities.TRIGGER_BLOCK_ENTITY.get(), pos, blockState);
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllerRegistrar) {
        controllerRegistrar.add(new AnimationController<TriggerBlockEntity>(
                this,
                "trigger_block_controller",
                0,
                state -> {
                    // The predicate sets the same looping animation each time it runs and never
                    // stops it, and the 0 transition time skips blending.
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
