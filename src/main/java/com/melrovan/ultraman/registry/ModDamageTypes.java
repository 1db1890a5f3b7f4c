/*
 * Declares the mod's damage type keys, each built by create from UltramanMod.prefix of its path in
 * the damage type registry. A key only names an entry; the DamageType value is looked up from the
 * level's registry at runtime, so a key without matching data finds nothing. Fields are
 * initialised in source order by static calls to create, and no key depends on another.
 */
package com.melrovan.ultraman.registry;

import com.melrovan.ultraman.UltramanMod;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.damagesource.DamageType;

/**
 * The mod's damage types. Each key names a data/ultraman_mod/damage_type JSON of the same path,
 * which the level's damageSources() resolves.
 */
public class ModDamageTypes {
    /**
     * The keys are listed alphabetically only for reading; their order has no effect, as each is
     * built on its own.
     */
    public static final ResourceKey<DamageType> ACE_GUILLOTINE = create("ace_guillotine");
    public static final ResourceKey<DamageType> AGUL_BLADE = create("agul_blade");
    public static final ResourceKey<DamageType> CINERAMA_SHOT_BEAM = create("cinerama_shot_beam");
    public static final ResourceKey<DamageType> COSMO_MIRACLE_BEAM = create("cosmo_miracle_beam");
    public static final ResourceKey<DamageType> CUTTING_WHEEL = create("cutting_wheel");
    public static final ResourceKey<DamageType> DERACIUM_BEAM = create("deracium_beam");
    public static final ResourceKey<DamageType> EMERIUM_BEAM = create("emerium_beam");
    public static final ResourceKey<DamageType> EYE_SLUGGER = create("eye_slugger");
    public static final ResourceKey<DamageType> FLASH_COLORTIMER = create("flash_colortimer");
    public static final ResourceKey<DamageType> FLASH_COLORTIMER_GLITTER = create("flash_colortimer_glitter");
    public static final ResourceKey<DamageType> GALNATE = create("galnate");
    public static final ResourceKey<DamageType> GIGA_SPACIUM_BEAM = create("giga_spacium_beam");
    public static final ResourceKey<DamageType> LEO_KICK = create("leo_kick");
    public static final ResourceKey<DamageType> LIGHTNING_FIST = create("lightning_fist");
    public static final ResourceKey<DamageType> LIGHTNING_FIST_GLITTER = create("lightning_fist_glitter");
    public static final ResourceKey<DamageType> LIQUIDATOR = create("liquidator");
    public static final ResourceKey<DamageType> MEBIUM_DYNAMITE = create("mebium_dynamite");
    public static final ResourceKey<DamageType> MEBIUM_SHOOT_BEAM = create("mebium_shoot_beam");
    public static final ResourceKey<DamageType> METALIUM_BEAM = create("metalium_beam");
    public static final ResourceKey<DamageType> PHOTON_CRUSHER_BEAM = create("photon_crusher_beam");
    public static final ResourceKey<DamageType> PHOTON_EDGE_BEAM = create("photon_edge_beam");
    public static final ResourceKey<DamageType> PHOTON_STREAM_BEAM = create("photon_stream_beam");
    /**
     * This path has no "_beam" suffix, unlike the other beams, and its data entry must use the
     * same path exactly.
     */
    public static final ResourceKey<DamageType> PUNCH_LASER = create("punch_laser");
    public static final ResourceKey<DamageType> QUANTUM_STREAM_BEAM = create("quantum_stream_beam");
    public static final ResourceKey<DamageType> RUNBOLT = create("runbolt");
    public static final ResourceKey<DamageType> SOLGENT_BEAM = create("solgent_beam");
    /**
     * Spacium beams and any beam type without a case of its own in
     * BreathTickMessage.getDamageSource go to sources.spaciumBeam.
     */
    public static final ResourceKey<DamageType> SPACIUM_BEAM = create("spacium_beam");
    public static final ResourceKey<DamageType> STRIUM_BEAM = create("strium_beam");
    public static final ResourceKey<DamageType> STRONG_PUNCH = create("strong_punch");
    public static final ResourceKey<DamageType> TRAMPLE = create("trample");
    public static final ResourceKey<DamageType> ULTRA_CROSS = create("ultra_cross");
    public static final ResourceKey<DamageType> ULTRA_DISC_BLADE = create("ultra_disc_blade");
    public static final ResourceKey<DamageType> ULTRA_DYNAMITE = create("ultra_dynamite");
    public static final ResourceKey<DamageType> ULTRA_LANCE = create("ultra_lance");
    public static final ResourceKey<DamageType> ULTRA_SPARK = create("ultra_spark");
    public static final ResourceKey<DamageType> VERTICAL_GUILLOTINE = create("vertical_guillotine");
    public static final ResourceKey<DamageType> WIDE_SHOT_BEAM = create("wide_shot_beam");
    public static final ResourceKey<DamageType> ZEPERION_BEAM = create("zeperion_beam");
    public static final ResourceKey<DamageType> ZEPERION_GLITTER_BEAM = create("zeperion_glitter_beam");
    /**
     * The path carries a zoffy_ prefix while the beam type is plain M87, so the data entry must be
     * named zoffy_m87_beam.
     */
    public static final ResourceKey<DamageType> ZOFFY_M87_BEAM = create("zoffy_m87_beam");

    /**
     * create is the only way keys are built here, so a new damage type means a new field calling
     * it. Changing a path changes which data entry the key finds.
     */
    private static ResourceKey<DamageType> create(String name) {
        // The registry key fixes which registry is searched; the prefixed location picks the entry
        // within it.
        return ResourceKey.create(Registries.DAMAGE_TYPE, UltramanMod.prefix(name));
    }
}
