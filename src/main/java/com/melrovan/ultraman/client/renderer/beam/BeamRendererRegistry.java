/*
 * Maps each beam type to a renderer. The renderers are built once in a static block and cached,
 * and getRenderer hands back the shared instance, falling back to the SPACIUM renderer for any
 * type without an entry. Some types reuse another type's renderer class but get their own
 * instance: GALAXY_CANNON and GIGA_SPACIUM use SpaciumBeamRenderer, and MEBIUM_SHOOT uses
 * WideShotRenderer.
 */
package com.melrovan.ultraman.client.renderer.beam;

import com.melrovan.ultraman.client.ability.UltramanAbilityManager;

import java.util.HashMap;
import java.util.Map;

/**
 * 光束渲染器注册表
 * <p>
 * 根据 BeamType 返回对应的渲染器实例。
 * 渲染器实例在类加载时创建并缓存。
 * </p>
 */
public class BeamRendererRegistry {

    /**
     * The map is filled only in the static initializer and is not changed anywhere else in this
     * class, so later calls only read it.
     */
    private static final Map<UltramanAbilityManager.BeamType, IBeamRenderer> RENDERERS = new HashMap<>();

    static {
        // 注册所有光束类型渲染器
        RENDERERS.put(UltramanAbilityManager.BeamType.SPACIUM, new SpaciumBeamRenderer());
        RENDERERS.put(UltramanAbilityManager.BeamType.WIDE_SHOT, new WideShotRenderer());
        RENDERERS.put(UltramanAbilityManager.BeamType.EMERIUM, new EmeriumBeamRenderer());
        RENDERERS.put(UltramanAbilityManager.BeamType.CINERAMA_SHOT, new CineramaShotRenderer());
        RENDERERS.put(UltramanAbilityManager.BeamType.METALIUM, new MetaliumBeamRenderer());
        RENDERERS.put(UltramanAbilityManager.BeamType.PUNCH_LASER, new PunchLaserBeamRenderer());
        RENDERERS.put(UltramanAbilityManager.BeamType.ENERGY_CHARGE, new EnergyChargeRenderer());
        RENDERERS.put(UltramanAbilityManager.BeamType.ZEPERION, new ZeperionBeamRenderer());
        RENDERERS.put(UltramanAbilityManager.BeamType.DERACIUM, new DeraciumBeamRenderer());
        RENDERERS.put(UltramanAbilityManager.BeamType.ZEPERION_POWER, new ZeperionPowerBeamRenderer());
        RENDERERS.put(UltramanAbilityManager.BeamType.ZEPERION_GLITTER, new ZeperionGlitterBeamRenderer());
        RENDERERS.put(UltramanAbilityManager.BeamType.SOLGENT, new SolgentBeamRenderer());
        RENDERERS.put(UltramanAbilityManager.BeamType.STRIUM, new StriumBeamRenderer());
        RENDERERS.put(UltramanAbilityManager.BeamType.MAXIUM_CANNON, new MaxiumCannonBeamRenderer());
        // This is a separate SpaciumBeamRenderer instance, so the type draws like SPACIUM without
        // sharing the same renderer object.
        RENDERERS.put(UltramanAbilityManager.BeamType.GALAXY_CANNON, new SpaciumBeamRenderer());
        RENDERERS.put(UltramanAbilityManager.BeamType.M87, new M87BeamRenderer());
        RENDERERS.put(UltramanAbilityManager.BeamType.GIGA_SPACIUM, new SpaciumBeamRenderer());
        RENDERERS.put(UltramanAbilityManager.BeamType.COSMO_MIRACLE, new CosmoMiracleBeamRenderer());
        RENDERERS.put(UltramanAbilityManager.BeamType.PHOTON_EDGE, new PhotonEdgeBeamRenderer());
        RENDERERS.put(UltramanAbilityManager.BeamType.QUANTUM_STREAM, new QuantumStreamBeamRenderer());
        RENDERERS.put(UltramanAbilityManager.BeamType.PHOTON_STREAM, new PhotonStreamBeamRenderer());
        RENDERERS.put(UltramanAbilityManager.BeamType.PHOTON_CRUSHER, new PhotonCrusherBeamRenderer());
        // Reuses the wide-shot renderer class through its own instance.
        RENDERERS.put(UltramanAbilityManager.BeamType.MEBIUM_SHOOT, new WideShotRenderer());
    }

    /**
     * 获取指定光束类型的渲染器
     *
     * @param beamType 光束类型
     * @return 渲染器实例
     */
    public static IBeamRenderer getRenderer(UltramanAbilityManager.BeamType beamType) {
        // A null type, or any type not registered above, gives null here and takes the fallback.
        // Because SPACIUM is registered, this method never returns null.
        IBeamRenderer renderer = RENDERERS.get(beamType);
        if (renderer == null) {
            // 降级到默认太阳神光束渲染器
            return RENDERERS.get(UltramanAbilityManager.BeamType.SPACIUM);
        }
        return renderer;
    }

    /**
     * 检查是否有指定类型的渲染器
     *
     * @param beamType 光束类型
     * @return 是否支持
     */
    public static boolean hasRenderer(UltramanAbilityManager.BeamType beamType) {
        // Lets callers tell a real entry apart from the SPACIUM fallback that getRenderer hides;
        // it returns false for null.
        return RENDERERS.containsKey(beamType);
    }
}
