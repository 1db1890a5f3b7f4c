/*
 * Drives a block animation that loops plasma_spark.on and, at random intervals of 200 to 599 game
 * ticks, plays plasma_spark.open once before going back to the loop. tick acts only on the client
 * and keeps a small timer in three instance fields: when the next open is due, whether it is
 * playing, and when it began. The animation controller reads the playingOpenAnimation flag on each
 * evaluation and chooses between the two animations, so tick must be driven every game tick for an
 * open sequence to start and end. None of the timer fields is written to NBT here, so the schedule
 * starts over whenever the entity is recreated.
 */
package com.melrovan.ultraman.block.entity;

import com.melrovan.ultraman.registry.ModBlockEntities;

import java.util.Random;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import software.bernie.geckolib.animatable.GeoBlockEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * 等离子光花方块实体
 * 持续播放"on"动画，每10-30秒随机播放"open"动画
 */
public class PlasmaSparkBlockEntity extends BlockEntity implements GeoBlockEntity {
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    /**
     * One generator shared by all instances; each scheduling call draws its own delay from it.
     */
    private static final Random RANDOM = new Random();
    
    // 定义动画
    private static final RawAnimation PLASMA_SPARK_ON = RawAnimation.begin()
            .thenLoop("plasma_spark.on");
    
    /**
     * Plays open once and then falls into the on loop; the controller picks this only while
     * playingOpenAnimation is true.
     */
    private static final RawAnimation PLASMA_SPARK_OPEN_THEN_ON = RawAnimation.begin()
            .thenPlay("plasma_spark.open")
            .thenLoop("plasma_spark.on");
    
    // 下次播放 open 动画的时间（游戏tick）
    private long nextOpenAnimationTime = 0;
    // 是否正在播放 open 动画
    private boolean playingOpenAnimation = false;
    // open 动画的开始时间
    private long openAnimationStartTime = 0;
    // open 动画的长度（tick）- open 动画长度为 72 ticks
    private static final int OPEN_ANIMATION_LENGTH_TICKS = 72;
    // 最小间隔（tick）- 10秒 = 200 ticks
    private static final int MIN_OPEN_INTERVAL_TICKS = 200;
    // 最大间隔（tick）- 30秒 = 600 ticks
    private static final int MAX_OPEN_INTERVAL_TICKS = 600;
    
    public PlasmaSparkBlockEntity(BlockPos pos, BlockState blockState) {
        super(ModBlockEntities.PLASMA_SPARK_BLOCK_ENTITY.get(), pos, blockState);
    }
    
    /**
     * 安排下一次 open 动画播放时间
     */
    private void scheduleNextOpenAnimation(long currentTime) {
        // nextInt(400) yields 0 to 399, so the delay is 200 to 599 ticks; a roll of 150 at game
        // time 1000 makes the next open due at tick 1350.
        int delay = MIN_OPEN_INTERVAL_TICKS + RANDOM.nextInt(MAX_OPEN_INTERVAL_TICKS - MIN_OPEN_INTERVAL_TICKS);
        this.nextOpenAnimationTime = currentTime + delay;
    }
    
    /**
     * 每tick更新，检查是否应该播放 open 动画
     * 必须在客户端运行，因为动画在客户端渲染
     */
    public void tick(Level level, BlockPos pos, BlockState state) {
        // The server side never advances this timer; the flag only matters where the controller
        // runs, on the client.
        if (!level.isClientSide) {
            return;
        }
        
        long currentTime = level.getGameTime();
        
        // 如果还没设置下次播放时间，设置一个
        if (nextOpenAnimationTime == 0) {
            // Zero marks an unscheduled timer, so the first client tick after creation rolls the
            // first open time.
            scheduleNextOpenAnimation(currentTime);
        }
        
        // 如果正在播放 open 动画，检查是否播放完成
        if (playingOpenAnimation) {
            long elapsed = currentTime - openAnimationStartTime;
            // The flag stays set for 72 ticks: started at 1350, it clears at 1422 and the next
            // open is rolled from 1422, so each gap is measured from the end of the open
            // animation.
            if (elapsed >= OPEN_ANIMATION_LENGTH_TICKS) {
                playingOpenAnimation = false;
                // open 动画播放完成后，重新安排下次播放
                scheduleNextOpenAnimation(currentTime);
            }
            // Returning here keeps the due-time check below from restarting the open sequence
            // while one is still running.
            return;
        }
        
        // 检查是否到时间播放 open 动画
        if (currentTime >= nextOpenAnimationTime) {
            // A due time that passed while the block was not ticking fires on the next tick,
            // because the check is greater-or-equal rather than equality.
            playingOpenAnimation = true;
            openAnimationStartTime = currentTime;
        }
    }
    
    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        controllers.add(new AnimationController<PlasmaSparkBlockEntity>(
                this, 
                "plasma_spark_controller", 
                0, 
                state -> {
                    // 如果正在播放 open 动画，播放 open + on，否则只播放 on（循环）
                    if (playingOpenAnimation) {
                        // The choice is made from the flag on each evaluation, and with a
                        // transition time of 0 the switch between the two animations is immediate.
                        return state.setAndContinue(PLASMA_SPARK_OPEN_THEN_ON);
                    } else {
                        return state.setAndContinue(PLASMA_SPARK_ON);
                    }
                }
        ));
    }
    
    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }
}
