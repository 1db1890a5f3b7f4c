/*
 * An item whose GeckoLib animations are played per player on demand. Each instance gets two
 * controllers. main_controller's predicate always returns STOP, so it plays only animations
 * triggered by name through the static helpers. open_controller plays the open animation whenever
 * BetaCapsuleAnimationManager reports it active for the player being rendered. The helpers fetch
 * the registered item from ModItems and address animation state by an instance id, normally the
 * player's entity id, so players keep separate controller state in the one shared cache.
 */
package com.melrovan.ultraman.item;

import com.melrovan.ultraman.UltramanMod;
import com.melrovan.ultraman.client.animation.BetaCapsuleAnimationManager;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;

import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.animatable.SingletonGeoAnimatable;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.constant.DataTickets;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * 虚拟贝塔胶囊 - 带 GeckoLib 可触发动画的物品
 */
public class VirtualBetaCapsule extends Item implements GeoItem
{
    /**
     * Holds one animation manager per instance id; playAnimation, playAnimationWithId and
     * stopAnimation all look managers up here by that id.
     */
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    // 打开技能动画
    private static final RawAnimation OPEN_ANIMATION = RawAnimation.begin().thenPlay("open");

    // 爱克斯虚空闭动画
    private static final RawAnimation ZEPERION_VFX_ANIMATION = RawAnimation.begin().thenPlay("zeperion_vfx");

    // 爱克斯虚空闭激活动画
    private static final RawAnimation ZEPERION_POWER_VFX_ANIMATION = RawAnimation.begin().thenPlay("zeperion_power_vfx");

    // 德克西姆动画
    private static final RawAnimation DERACIUM_VFX_ANIMATION = RawAnimation.begin().thenPlay("deracium_vfx");

    // 德克西姆球体动画
    private static final RawAnimation DERACIUM_BALL_ANIMATION = RawAnimation.begin().thenPlay("deracium_ball");
    // 朗博特动画
    private static final RawAnimation RUNBOLDT_VFX_ANIMATION = RawAnimation.begin().thenPlay("runboldt_vfx");
    // 左手重拳
    private static final RawAnimation LEFT_PUNCH_VFX_ANIMATION = RawAnimation.begin().thenPlay("left_punch_vfx");
    // 右手重拳
    private static final RawAnimation RIGHT_PUNCH_VFX_ANIMATION = RawAnimation.begin().thenPlay("right_punch_vfx");
    // 右脚重击
    private static final RawAnimation RIGHT_KICK_VFX_ANIMATION = RawAnimation.begin().thenPlay("right_kick_vfx");
    // 利奥
    private static final RawAnimation LEO_KICK_VFX_ANIMATION = RawAnimation.begin().thenLoop("leo_kick_vfx");
    // 宇宙闪耀光束
    private static final RawAnimation GIGA_SPACIUM_BEAM_LIZI_ANIMATION = RawAnimation.begin().thenLoop("giga_spacium_beam_lizi");
    // 光线刀
    private static final RawAnimation PHOTON_EDGE_VFX_ANIMATION = RawAnimation.begin().thenPlay("photon_edge_vfx");
    // 涂蕾卡
    private static final RawAnimation PHOTON_CRUSHER_VFX_ANIMATION = RawAnimation.begin().thenPlay("photon_crusher_vfx");
    // 赛罗蜡烛状态
    private static final RawAnimation AGUL_TRANSFORMER_UP_ANIMATION = RawAnimation.begin().thenPlay("agul_transformer_up");
    
    // 赛罗变身状态
    private static final RawAnimation AGUL_BLADE_UP_ANIMATION = RawAnimation.begin().thenPlay("agul_blade_up");
    // 赛罗变身回待机
    private static final RawAnimation AGUL_BLADE_OFF_ANIMATION = RawAnimation.begin().thenPlay("agul_blade_off");

    // 光之霸王
    private static final RawAnimation MAX_GALAXY_OFF_ANIMATION = RawAnimation.begin().thenLoop("max_galaxy_off");
    // 光之霸王模型召唤
    private static final RawAnimation MAX_GALAXY_SUMMON_ANIMATION = RawAnimation.begin().thenPlay("max_galaxy_summon");
    // 光之霸王待机
    private static final RawAnimation MAX_GALAXY_STANDBY_ANIMATION = RawAnimation.begin().thenLoop("max_galaxy_standby");
    // 光之霸王行走
    private static final RawAnimation MAX_GALAXY_WALKE_ANIMATION = RawAnimation.begin().thenLoop("max_galaxy_walke");

    // 梅伦蜡烛状态
    private static final RawAnimation MEBIUM_BLADE_UP_ANIMATION = RawAnimation.begin().thenPlay("mebium_blade_up");
    /**
     * Animations built with thenPlay run once and end. Those built with thenLoop (leo_kick_vfx,
     * giga_spacium_beam_lizi and the max_galaxy off, standby and walk ones) repeat until another
     * trigger or a reset replaces them.
     */
    private static final RawAnimation MEBIUM_BLADE_OFF_ANIMATION = RawAnimation.begin().thenPlay("mebium_blade_off");
    // 梅利乌斯变身动画
    private static final RawAnimation MEBIUS_TRANSFORMER_VFX_ANIMATION = RawAnimation.begin().thenPlay("mebius_transformer_vfx");
    /**
     * Each string passed to thenPlay or thenLoop must name an animation in the file returned by
     * getAnimationResource for the animation to be found.
     */
    private static final RawAnimation MEBIUS_TRANSFORMER_VFX_1_ANIMATION = RawAnimation.begin().thenPlay("mebius_transformer_vfx_1");

    /**
     * Registering as a synced animatable in the constructor is what lets triggerAnim calls made on
     * the server be sent on to clients.
     */
    public VirtualBetaCapsule()
    {
        super(new Properties().stacksTo(1));
        // 注册同步动画物品
        SingletonGeoAnimatable.registerSyncedAnimatable(this);
    }

    /**
     * GeckoLib calls this when it builds a manager for an instance, so each instance id gets its
     * own pair of controllers. Transition length 0 makes a newly set animation replace the old one
     * at once instead of blending.
     */
    @Override
    public void registerControllers(software.bernie.geckolib.animation.AnimatableManager.ControllerRegistrar controllerRegistrar)
    {
        // 主动画控制器 - 处理所有可触发的动画
        controllerRegistrar.add(new AnimationController<>(this, "main_controller", 0, state -> software.bernie.geckolib.animation.PlayState.STOP)
                .triggerableAnim("zeperion_vfx", ZEPERION_VFX_ANIMATION)
                .triggerableAnim("zeperion_power_vfx", ZEPERION_POWER_VFX_ANIMATION)
                .triggerableAnim("deracium_vfx", DERACIUM_VFX_ANIMATION)
                .triggerableAnim("deracium_ball", DERACIUM_BALL_ANIMATION)
                .triggerableAnim("runboldt_vfx", RUNBOLDT_VFX_ANIMATION)
                .triggerableAnim("left_punch_vfx", LEFT_PUNCH_VFX_ANIMATION)
                .triggerableAnim("right_punch_vfx", RIGHT_PUNCH_VFX_ANIMATION)
                .triggerableAnim("right_kick_vfx", RIGHT_KICK_VFX_ANIMATION)
                .triggerableAnim("leo_kick_vfx", LEO_KICK_VFX_ANIMATION)
                .triggerableAnim("giga_spacium_beam_lizi", GIGA_SPACIUM_BEAM_LIZI_ANIMATION)
                .triggerableAnim("photon_edge_vfx", PHOTON_EDGE_VFX_ANIMATION)
                .triggerableAnim("photon_crusher_vfx", PHOTON_CRUSHER_VFX_ANIMATION)
                .triggerableAnim("agul_transformer_up", AGUL_TRANSFORMER_UP_ANIMATION)
                .triggerableAnim("agul_blade_up", AGUL_BLADE_UP_ANIMATION)
                .triggerableAnim("agul_blade_off", AGUL_BLADE_OFF_ANIMATION)
                .triggerableAnim("max_galaxy_off", MAX_GALAXY_OFF_ANIMATION)
                .triggerableAnim("max_galaxy_summon", MAX_GALAXY_SUMMON_ANIMATION)
                .triggerableAnim("max_galaxy_standby", MAX_GALAXY_STANDBY_ANIMATION)
                .triggerableAnim("max_galaxy_walke", MAX_GALAXY_WALKE_ANIMATION)
                .triggerableAnim("mebium_blade_up", MEBIUM_BLADE_UP_ANIMATION)
                .triggerableAnim("mebium_blade_off", MEBIUM_BLADE_OFF_ANIMATION)
                .triggerableAnim("mebius_transformer_vfx", MEBIUS_TRANSFORMER_VFX_ANIMATION)
                .triggerableAnim("mebius_transformer_vfx_1", MEBIUS_TRANSFORMER_VFX_1_ANIMATION));
        
        // 独立的 open_controller - 用于打开动画，可以和主控制器并行播放
        controllerRegistrar.add(new AnimationController<>(this, "open_controller", 0, state -> {
            // Any throwable from the entity lookup or the manager query is swallowed, so the
            // controller falls back to STOP instead of passing the error into rendering.
            try {
                // 尝试从 state 中获取实体
                Entity entity = state.getData(DataTickets.ENTITY);
                // For a null value or a non-player entity the instanceof test is false, and the
                // controller stops.
                if (entity instanceof Player player) {
                    // 检查当前是否应该播放 open 动画
                    if (BetaCapsuleAnimationManager.isOpenAnimationActive(player.getId())) {
                        // setAndContinue keeps OPEN_ANIMATION current on every tick the flag stays
                        // true; once it turns false, the STOP below ends it.
                        return state.setAndContinue(OPEN_ANIMATION);
                    }
                }
            } catch (Throwable t) {
                // 忽略获取实体时的错误
            }
            // 不需要播放 open 动画时停止
            return software.bernie.geckolib.animation.PlayState.STOP;
        }));
    }

    /**
     * 在主控制器上触发指定动画
     */
    public static void playAnimation(Player player, String animationName)
    {
        // The cast relies on the registry entry being this class. Looking the item up here lets
        // callers trigger animations with only a Player in hand.
        VirtualBetaCapsule item = (VirtualBetaCapsule) ModItems.VIRTUAL_BETA_CAPSULE.get();
        // Entity ids are ints widened to long, so a player with id 57 uses instance 57L, the same
        // manager that stopAnimation(57) resets.
        long instanceId = player.getId();
        // Passing the player as the related entity is what ties the trigger to that player when it
        // is sent from the server.
        item.triggerAnim(player, instanceId, "main_controller", animationName);
    }

    /**
     * Works like playAnimation but with a caller-chosen instance id, so one player can drive
     * animation states separate from the one under their entity id. For example, 1000L and 57L map
     * to different managers.
     */
    public static void playAnimationWithId(Player player, String animationName, long customInstanceId)
    {
        VirtualBetaCapsule item = (VirtualBetaCapsule) ModItems.VIRTUAL_BETA_CAPSULE.get();
        
        // 客户端立即触发
        if (player.level().isClientSide()) {
            // On the client the manager for the custom id is triggered directly, so the animation
            // starts locally from this call without depending on the triggerAnim call below.
            item.getAnimatableInstanceCache()
                .getManagerForId(customInstanceId)
                .tryTriggerAnimation("main_controller", animationName);
        }
        
        // 通过 GeckoLib 触发并同步
        item.triggerAnim(player, customInstanceId, "main_controller", animationName);
    }

    /**
     * 重置该玩家实例的动画控制器
     * 这会中断当前播放的所有动画
     */
    public static void stopAnimation(int playerId)
    {
        // Reaches only instance ids within int range, so managers created by playAnimationWithId
        // with larger custom ids are not reset here.
        VirtualBetaCapsule item = (VirtualBetaCapsule) ModItems.VIRTUAL_BETA_CAPSULE.get();
        AnimatableManager<GeoAnimatable> manager = item.getAnimatableInstanceCache().getManagerForId(playerId);
        
        // 重置主动画控制器
        AnimationController<GeoAnimatable> controller = manager.getAnimationControllers().get("main_controller");
        // get returns null when no controller is registered under that name, so the check skips
        // the reset instead of throwing.
        if (controller != null) {
            // Forcing a reset drops whatever main_controller is playing. Because its predicate
            // returns STOP, nothing resumes until the next trigger.
            controller.forceAnimationReset();
        }
        
        // 也重置 open_controller
        AnimationController<GeoAnimatable> openController = manager.getAnimationControllers().get("open_controller");
        if (openController != null) {
            // For open_controller the reset only interrupts the current run; if the manager still
            // reports the open animation active, the predicate starts it again on the next
            // evaluation.
            openController.forceAnimationReset();
        }
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache()
    {
        return cache;
    }

    @Override
    public ResourceLocation getModelResource()
    {
        return UltramanMod.prefix("geo/transformer/ultraman_first/normal/beta_capsule.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource()
    {
        return UltramanMod.prefix("textures/transformer/ultraman_first/normal/beta_capsule.png");
    }

    @Override
    public ResourceLocation getAnimationResource()
    {
        // Model and texture come from the transformer folders, while animations come from the
        // entity folder; every triggerable name registered above is looked up in this file.
        return UltramanMod.prefix("animations/entity/beta_capsule.animation.json");
    }

}
