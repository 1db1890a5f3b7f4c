/*
 * Registers client-side pieces on the mod event bus: key mappings from ModKeyBindings, HUD overlay
 * singletons layered above the vanilla hotbar, and render effects for three mod dimension types.
 * registerModEvents must be given the mod bus before these registration events fire, or none of
 * the handlers run. Each handler registers its fixed set and then logs one line.
 */
package com.melrovan.ultraman.client;

import com.melrovan.ultraman.UltramanMod;
import com.melrovan.ultraman.client.dimension.LandOfLightEffects;
import com.melrovan.ultraman.client.dimension.MarsEffects;
import com.melrovan.ultraman.client.dimension.QuantumRealmEffects;
import com.melrovan.ultraman.client.gui.DynaMorphologyWheelOverlay;
import com.melrovan.ultraman.client.gui.GutsWing1CockpitOverlay;
import com.melrovan.ultraman.client.gui.GutsWing2CockpitOverlay;
import com.melrovan.ultraman.client.gui.JackWeaponWheelOverlay;
import com.melrovan.ultraman.client.gui.SkillBarOverlay;
import com.melrovan.ultraman.client.gui.SpacePendragonCockpitOverlay;
import com.melrovan.ultraman.client.gui.TigaMorphologyWheelOverlay;
import com.melrovan.ultraman.client.gui.TriggerMorphologyWheelOverlay;
import com.melrovan.ultraman.client.gui.UltramanAbilityWheelOverlay;
import com.melrovan.ultraman.client.input.ModKeyBindings;

import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.RegisterDimensionSpecialEffectsEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;

/**
 * 奥特曼客户端事件注册
 * 在模组事件总线上注册键位映射、HUD图层和维度特效
 */
public class UltramanClientEvents {

    /**
     * 注册模组事件总线事件
     * 这些事件在模组初始化阶段触发，用于注册键位映射、GUI等组件
     */
    public static void registerModEvents(IEventBus modEventBus) {
        // addListener takes the event type from each handler's parameter, so the three handlers
        // can stay private and each one runs when the bus fires its own event.
        modEventBus.addListener(UltramanClientEvents::onRegisterKeyMappings);
        modEventBus.addListener(UltramanClientEvents::onRegisterGuiLayers);
        modEventBus.addListener(UltramanClientEvents::onRegisterDimensionEffects);
    }

    /**
     * 注册维度特效渲染器
     */
    private static void onRegisterDimensionEffects(final RegisterDimensionSpecialEffectsEvent event) {
        // Each id must equal the effects id named by a dimension type for that dimension to use
        // these renderers.
        event.register(
                ResourceLocation.fromNamespaceAndPath("ultraman_mod", "land_of_light_type"),
                new LandOfLightEffects());
        event.register(
                ResourceLocation.fromNamespaceAndPath("ultraman_mod", "quantum_realm_type"),
                new QuantumRealmEffects());
        event.register(
                ResourceLocation.fromNamespaceAndPath("ultraman_mod", "mars_type"),
                new MarsEffects());

        UltramanMod.LOGGER.info("Dimension effects registered!");
    }

    // ==================== 按键注册 [MOD事件总线] ====================
    
    /**
     * 注册按键绑定
     */
    private static void onRegisterKeyMappings(final RegisterKeyMappingsEvent event) {
        // Beta胶囊开关
        event.register(ModKeyBindings.TOGGLE_BETA_CAPSULE_KEY);

        // 开关体型
        event.register(ModKeyBindings.TOGGLE_SIZE_KEY);

        // 能力轮盘
        event.register(ModKeyBindings.ABILITY_WHEEL_KEY);

        // 使用能力
        event.register(ModKeyBindings.USE_ABILITY_KEY);

        // 打开界面
        event.register(ModKeyBindings.OPEN_PANEL_KEY);

        // 特殊技能
        event.register(ModKeyBindings.SPECIAL_SKILL_KEY);

        // CS 动画测试（调试用）
        event.register(ModKeyBindings.TEST_CS_ANIMATION_KEY);

        // 锁定光束
        event.register(ModKeyBindings.LOCK_BEAM_KEY);
        // 退出驾驶舱
        event.register(ModKeyBindings.EXIT_COCKPIT_KEY);
        // Every KeyMapping has to be registered through this event to appear in the controls
        // screen and to have its binding saved to and read from options.
        event.register(ModKeyBindings.SPACE_PENDRAGON_TRAVEL_KEY);

        // 形态切换
        event.register(ModKeyBindings.SEVEN_FORM_TOGGLE_KEY);

        UltramanMod.LOGGER.info("Ultraman key mappings registered!");
    }

    // ==================== GUI注册 [MOD事件总线] ====================

    /**
     * 注册HUD图层（后注册、位于其上者显示在上层）
     */
    private static void onRegisterGuiLayers(final RegisterGuiLayersEvent event) {
        // 基础层：Ultraman技能栏（在物品栏之上）
        event.registerAbove(VanillaGuiLayers.HOTBAR, UltramanMod.prefix("skill_bar"), SkillBarOverlay.instance);
        
        // 能力轮盘（在技能栏之上）
        event.registerAbove(UltramanMod.prefix("skill_bar"), UltramanMod.prefix("ability_wheel"), UltramanAbilityWheelOverlay.instance);
        
        // Jack 武器轮盘
        event.registerAbove(UltramanMod.prefix("ability_wheel"), UltramanMod.prefix("jack_weapon_wheel"), JackWeaponWheelOverlay.instance);

        // Tiga 形态轮盘（在能力轮盘之上）
        event.registerAbove(UltramanMod.prefix("ability_wheel"), UltramanMod.prefix("tiga_morphology_wheel"), TigaMorphologyWheelOverlay.instance);

        // Dyna 形态轮盘（在能力轮盘之上）
        event.registerAbove(UltramanMod.prefix("ability_wheel"), UltramanMod.prefix("dyna_morphology_wheel"), DynaMorphologyWheelOverlay.instance);

        // Trigger 形态轮盘（在能力轮盘之上）
        event.registerAbove(UltramanMod.prefix("ability_wheel"), UltramanMod.prefix("trigger_morphology_wheel"), TriggerMorphologyWheelOverlay.instance);

        // Space Pendragon 驾驶舱
        event.registerAbove(UltramanMod.prefix("dyna_morphology_wheel"), UltramanMod.prefix("pendragon_cockpit"), SpacePendragonCockpitOverlay.instance);

        // GUTS Wing 1 / Wing 2 驾驶舱：依次叠在 Pendragon 驾驶舱之上
        event.registerAbove(UltramanMod.prefix("pendragon_cockpit"), UltramanMod.prefix("guts_wing_1_cockpit"), GutsWing1CockpitOverlay.instance);
        // registerAbove finds its anchor by id, so each anchor must already be registered earlier
        // in this method. Each layer is inserted right after its anchor, so the four layers
        // anchored on ability_wheel end up in reverse order (Trigger, Dyna, Tiga, Jack going up).
        // The Pendragon cockpit then sits between Dyna and Tiga, with both GUTS Wing cockpits
        // directly after it.
        event.registerAbove(UltramanMod.prefix("guts_wing_1_cockpit"), UltramanMod.prefix("guts_wing_2_cockpit"), GutsWing2CockpitOverlay.instance);
        UltramanMod.LOGGER.info("Ultraman GUI layers registered!");
    }
}
