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
 * Tiga block entity, drawn by TigaBlockRenderer through GeckoLib.
 */
public class TigaBlockEntity extends BlockEntity implements GeoBlockEntity {
    // Each placed block keeps its own animation state.
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    // Loops the clip named like the block's animation file (animations/block/tiga_block.animation.json).
    private static final RawAnimation IDLE_ANIM = RawAnimation.begin()
            .thenLoop("tiga_block");

    public TigaBlockEntity(BlockPos pos, BlockState blockState) {
        super(ModBlockEntities.TIGA_BLOCK_ENTITY.get(), pos, blockState);
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllerRegistrar) {
        // One controller with a 0-tick transition that always plays the same loop.
        controllerRegistrar.add(new AnimationController<TigaBlockEntity>(
                this,
                "tiga_block_controller",
                0,
                state -> {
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
