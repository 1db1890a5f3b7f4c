/*
 * Registers this mod's sound events with the game's sound-event registry and provides helpers that
 * turn an Ultraman type string into its cry or death sound. Each public static holder queues one
 * entry on the shared SOUNDS register when the class loads. The entries become usable only after
 * SOUNDS has been attached to the mod event bus and the registry event has run. The lookup helpers
 * read holders with get(), so they must only run after that point. playCrySound builds on
 * getCrySoundForType and reads the player's energy attachment to pick the volume; type matching is
 * by lowercase substring, and the first match wins.
 */
package com.melrovan.ultraman.registry;

import com.melrovan.ultraman.UltramanMod;
import com.melrovan.ultraman.registry.attachments.UltramanEnergyData;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Every member is static and the class keeps no instance state. Field initialisers run in
 * declaration order when the class is first loaded, and that is when each register call queues its
 * entry.
 */
public class ModSounds {
    /**
     * Deferred register bound to the vanilla sound-event registry under the "ultraman_mod"
     * namespace, so each name passed to register becomes the id "ultraman_mod:<name>". It only
     * stores suppliers; nothing enters the registry until this register is given the mod event
     * bus. Registering the same name twice on it throws, so every name below must be unique.
     */
    public static final DeferredRegister<SoundEvent> SOUNDS =
            DeferredRegister.create(BuiltInRegistries.SOUND_EVENT, "ultraman_mod");

    /**
     * Every entry follows one pattern: the register name and the path passed to
     * fromNamespaceAndPath must be identical. That keeps the event's own location equal to its
     * registry key, and the client looks the sound up under that key in the namespace's
     * sounds.json. A variable-range event is heard for 16 blocks at volume 1 or lower, and for 16
     * times the volume beyond that.
     */
    public static final DeferredHolder<SoundEvent, SoundEvent> SIGN_BEACON_USE = SOUNDS.register("sign_beacon_use",
            () -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("ultraman_mod", "sign_beacon_use")));

    /**
     * The lambda is a supplier, so the SoundEvent object is built when the registry event fires,
     * not when this field is initialised. Until then, get() on the holder has no value to return.
     */
    public static final DeferredHolder<SoundEvent, SoundEvent> SIGN_BEACON_SUMMON = SOUNDS.register("sign_beacon_summon",
            () -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("ultraman_mod", "sign_beacon_summon")));

    /**
     * Like the entries around it, this holder is only a handle. Code elsewhere plays it through
     * get() once registration has finished, and the string given to register is what data files
     * and commands must use.
     */
    public static final DeferredHolder<SoundEvent, SoundEvent> ULTRAMAN_FIRST_TRANSFORM = SOUNDS.register("ultraman_first_transform",
            () -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("ultraman_mod", "ultraman_first_transform")));

    public static final DeferredHolder<SoundEvent, SoundEvent> ULTRAMAN_FIRST_RED = SOUNDS.register("ultraman_first_red",
            () -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("ultraman_mod", "ultraman_first_red")));

    public static final DeferredHolder<SoundEvent, SoundEvent> ULTRAMAN_SEVEN_TRANSFORM = SOUNDS.register("ultraman_seven_transform",
            () -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("ultraman_mod", "ultraman_seven_transform")));

    public static final DeferredHolder<SoundEvent, SoundEvent> WIDESHOT = SOUNDS.register("wideshot",
            () -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("ultraman_mod", "wideshot")));

    public static final DeferredHolder<SoundEvent, SoundEvent> BIG_WALK = SOUNDS.register("big_walk",
            () -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("ultraman_mod", "big_walk")));
    public static final DeferredHolder<SoundEvent, SoundEvent> ATTACK = SOUNDS.register("attack",
            () -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("ultraman_mod", "attack")));
    public static final DeferredHolder<SoundEvent, SoundEvent> ATTACK_NOT = SOUNDS.register("attack_not",
            () -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("ultraman_mod", "attack_not")));
    public static final DeferredHolder<SoundEvent, SoundEvent> SPACIUM = SOUNDS.register("spacium",
            () -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("ultraman_mod", "spacium")));
    public static final DeferredHolder<SoundEvent, SoundEvent> ULTRA_SLASH_ON = SOUNDS.register("ultra_slash_on",
            () -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("ultraman_mod", "ultra_slash_on")));
    public static final DeferredHolder<SoundEvent, SoundEvent> ULTRA_SLASH_TO = SOUNDS.register("ultra_slash_to",
            () -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("ultraman_mod", "ultra_slash_to")));
    public static final DeferredHolder<SoundEvent, SoundEvent> SLUGGER_DO = SOUNDS.register("slugger_do",
            () -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("ultraman_mod", "slugger_do")));
    public static final DeferredHolder<SoundEvent, SoundEvent> SLUGGER_FLY = SOUNDS.register("slugger_fly",
            () -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("ultraman_mod", "slugger_fly")));
    public static final DeferredHolder<SoundEvent, SoundEvent> ULTRA_BRACELET = SOUNDS.register("ultra_bracelet",
            () -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("ultraman_mod", "ultra_bracelet")));
    public static final DeferredHolder<SoundEvent, SoundEvent> ULTRAMAN_ACE_RED = SOUNDS.register("ultraman_ace_red",
            () -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("ultraman_mod", "ultraman_ace_red")));
    public static final DeferredHolder<SoundEvent, SoundEvent> TARO_TRANSFORMER = SOUNDS.register("taro_transformer",
            () -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("ultraman_mod", "taro_transformer")));
    /**
     * The field name and the registry name differ here. This holder is registered as "taro_red",
     * so sounds.json and commands must use ultraman_mod:taro_red, not a name built from
     * ULTRAMAN_TARO_RED.
     */
    public static final DeferredHolder<SoundEvent, SoundEvent> ULTRAMAN_TARO_RED = SOUNDS.register("taro_red",
            () -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("ultraman_mod", "taro_red")));

    /**
     * This uses the same register as every other entry, reached through the class name. Its id is
     * "strium", which differs from both the field name and STRIUM_BEAM_START's
     * "strium_beam_start", so these are two independent sounds.
     */
    public static final DeferredHolder<SoundEvent, SoundEvent> STRIUM_BEAM = ModSounds.SOUNDS.register("strium",
            () -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("ultraman_mod", "strium")));
    public static final DeferredHolder<SoundEvent, SoundEvent> PHOTON_EDGE = SOUNDS.register("photon_edge",
            () -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("ultraman_mod", "photon_edge")));
    public static final DeferredHolder<SoundEvent, SoundEvent> QUANTUM_STREAM = SOUNDS.register("quantum_stream",
            () -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("ultraman_mod", "quantum_stream")));
    public static final DeferredHolder<SoundEvent, SoundEvent> PHOTON_STREAM = SOUNDS.register("photon_stream",
            () -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("ultraman_mod", "photon_stream")));
    public static final DeferredHolder<SoundEvent, SoundEvent> PHOTON_CRUSHER = SOUNDS.register("photon_crusher",
            () -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("ultraman_mod", "photon_crusher")));

    /**
     * The start, vfx and cry entries each have their own id. Playing one never triggers another;
     * any sequencing between them is up to the caller.
     */
    public static final DeferredHolder<SoundEvent, SoundEvent> STRIUM_BEAM_START = SOUNDS.register("strium_beam_start",
            () -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("ultraman_mod", "strium_beam_start")));
    public static final DeferredHolder<SoundEvent, SoundEvent> STRIUM_BEAM_VFX = SOUNDS.register("strium_beam_vfx",
            () -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("ultraman_mod", "strium_beam_vfx")));
    public static final DeferredHolder<SoundEvent, SoundEvent> STRIUM_BEAM_CRY = SOUNDS.register("strium_beam_cry",
            () -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("ultraman_mod", "strium_beam_cry")));
    public static final DeferredHolder<SoundEvent, SoundEvent> COSMO_MIRACLE_BEAM = SOUNDS.register("cosmo_miracle_beam",
            () -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("ultraman_mod", "cosmo_miracle_beam")));
    public static final DeferredHolder<SoundEvent, SoundEvent> TIGA_TRANSFORMER = SOUNDS.register("tiga_transformer",
            () -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("ultraman_mod", "tiga_transformer")));
    public static final DeferredHolder<SoundEvent, SoundEvent> TIGA = SOUNDS.register("tiga",
            () -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("ultraman_mod", "tiga")));
    public static final DeferredHolder<SoundEvent, SoundEvent> TIGA_RED = SOUNDS.register("tiga_red",
            () -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("ultraman_mod", "tiga_red")));
    public static final DeferredHolder<SoundEvent, SoundEvent> TIGACHANGE = SOUNDS.register("tigachange",
            () -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("ultraman_mod", "tigachange")));
    public static final DeferredHolder<SoundEvent, SoundEvent> SEVENCHANGE = SOUNDS.register("sevenchange",
            () -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("ultraman_mod", "sevenchange")));
    /**
     * Dots are legal in a resource path, so "zeperion_beam.start" is one id, not a nested key.
     * Each .start/.on pair here and below is two separate sound events, and each needs its own
     * sounds.json key with the dot kept.
     */
    public static final DeferredHolder<SoundEvent, SoundEvent> ZEPERION_BEAM_START = SOUNDS.register("zeperion_beam.start",
            () -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("ultraman_mod", "zeperion_beam.start")));
    public static final DeferredHolder<SoundEvent, SoundEvent> ZEPERION_BEAM_ON = SOUNDS.register("zeperion_beam.on",
            () -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("ultraman_mod", "zeperion_beam.on")));
    public static final DeferredHolder<SoundEvent, SoundEvent> ZEPERION_POWER_BEAM_START = SOUNDS.register("zeperion_power_beam.start",
            () -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("ultraman_mod", "zeperion_power_beam.start")));

    /**
     * Registered as "deracium.start" and "deracium.on"; the field names add BEAM, but the ids do
     * not contain it.
     */
    public static final DeferredHolder<SoundEvent, SoundEvent> DERACIUM_BEAM_START = SOUNDS.register("deracium.start",
            () -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("ultraman_mod", "deracium.start")));
    public static final DeferredHolder<SoundEvent, SoundEvent> DERACIUM_BEAM_ON = SOUNDS.register("deracium.on",
            () -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("ultraman_mod", "deracium.on")));

    public static final DeferredHolder<SoundEvent, SoundEvent> RUNBOLDT = SOUNDS.register("runboldt",
            () -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("ultraman_mod", "runboldt")));
    public static final DeferredHolder<SoundEvent, SoundEvent> FLASH_COLORTIMER = SOUNDS.register("flash_colortimer",
            () -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("ultraman_mod", "flash_colortimer")));
    public static final DeferredHolder<SoundEvent, SoundEvent> LIQUIDATOR = SOUNDS.register("liquidator",
            () -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("ultraman_mod", "liquidator")));
    public static final DeferredHolder<SoundEvent, SoundEvent> ASSAULT_TACTICS = SOUNDS.register("assault_tactics",
            () -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("ultraman_mod", "assault_tactics")));

    /**
     * Entries placed after a section break register the same way; the layout of this class has no
     * effect on ids or on registration order in the game.
     */
    public static final DeferredHolder<SoundEvent, SoundEvent> TIGA_LIGHTNING_FIST = SOUNDS.register("tiga_lightning_fist",
            () -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("ultraman_mod", "tiga_lightning_fist")));

    // ===== Death and Cry Sounds =====
    public static final DeferredHolder<SoundEvent, SoundEvent> FIRST_DEATH = SOUNDS.register("first_death",
            () -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("ultraman_mod", "first_death")));
    /**
     * Each _CRY entry in this block has a matching _DEATH entry. The two type helpers below return
     * exactly these pairs, so adding a new type needs a _CRY field, a _DEATH field and a branch in
     * each helper.
     */
    public static final DeferredHolder<SoundEvent, SoundEvent> FIRST_CRY = SOUNDS.register("first_cry",
            () -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("ultraman_mod", "first_cry")));
    public static final DeferredHolder<SoundEvent, SoundEvent> SEVEN_DEATH = SOUNDS.register("seven_death",
            () -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("ultraman_mod", "seven_death")));
    public static final DeferredHolder<SoundEvent, SoundEvent> SEVEN_CRY = SOUNDS.register("seven_cry",
            () -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("ultraman_mod", "seven_cry")));
    public static final DeferredHolder<SoundEvent, SoundEvent> JACK_DEATH = SOUNDS.register("jack_death",
            () -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("ultraman_mod", "jack_death")));
    public static final DeferredHolder<SoundEvent, SoundEvent> JACK_CRY = SOUNDS.register("jack_cry",
            () -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("ultraman_mod", "jack_cry")));
    public static final DeferredHolder<SoundEvent, SoundEvent> ACE_DEATH = SOUNDS.register("ace_death",
            () -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("ultraman_mod", "ace_death")));
    public static final DeferredHolder<SoundEvent, SoundEvent> ACE_CRY = SOUNDS.register("ace_cry",
            () -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("ultraman_mod", "ace_cry")));
    public static final DeferredHolder<SoundEvent, SoundEvent> TARO_DEATH = SOUNDS.register("taro_death",
            () -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("ultraman_mod", "taro_death")));
    public static final DeferredHolder<SoundEvent, SoundEvent> TARO_CRY = SOUNDS.register("taro_cry",
            () -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("ultraman_mod", "taro_cry")));
    public static final DeferredHolder<SoundEvent, SoundEvent> TIGA_DEATH = SOUNDS.register("tiga_death",
            () -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("ultraman_mod", "tiga_death")));
    public static final DeferredHolder<SoundEvent, SoundEvent> TIGA_CRY = SOUNDS.register("tiga_cry",
            () -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("ultraman_mod", "tiga_cry")));
    public static final DeferredHolder<SoundEvent, SoundEvent> ZOFFY_DEATH = SOUNDS.register("zoffy_death",
            () -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("ultraman_mod", "zoffy_death")));
    /**
     * ZOFFY_CRY and ZOFFY_DEATH are reached only through the "zoffy" substring check. That check
     * comes after the earlier keys, so an earlier key found in the same string takes precedence.
     */
    public static final DeferredHolder<SoundEvent, SoundEvent> ZOFFY_CRY = SOUNDS.register("zoffy_cry",
            () -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("ultraman_mod", "zoffy_cry")));

    // ===== Leo Series =====
    public static final DeferredHolder<SoundEvent, SoundEvent> LEO_TRANSFORMER = SOUNDS.register("leo_transformer",
            () -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("ultraman_mod", "leo_transformer")));
    /**
     * LEO_CRY and LEO_DEATH are returned by the helpers for any type containing "leo".
     */
    public static final DeferredHolder<SoundEvent, SoundEvent> LEO_RED = SOUNDS.register("leo_red",
            () -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("ultraman_mod", "leo_red")));
    public static final DeferredHolder<SoundEvent, SoundEvent> LEO_CRY = SOUNDS.register("leo_cry",
            () -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("ultraman_mod", "leo_cry")));
    public static final DeferredHolder<SoundEvent, SoundEvent> LEO_DEATH = SOUNDS.register("leo_death",
            () -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("ultraman_mod", "leo_death")));
    public static final DeferredHolder<SoundEvent, SoundEvent> LEOKICK = SOUNDS.register("leokick",
            () -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("ultraman_mod", "leokick")));
    /**
     * Although named as a cry, LEOKICK_CRY is not returned by either type helper; only LEO_CRY is.
     */
    public static final DeferredHolder<SoundEvent, SoundEvent> LEOKICK_CRY = SOUNDS.register("leokick_cry",
            () -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("ultraman_mod", "leokick_cry")));

    // ===== Dyna Series =====
    public static final DeferredHolder<SoundEvent, SoundEvent> DYNA_TRANSFORMER = SOUNDS.register("dyna_transformer",
            () -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("ultraman_mod", "dyna_transformer")));
    public static final DeferredHolder<SoundEvent, SoundEvent> DYNACHANGE = SOUNDS.register("dynachange",
            () -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("ultraman_mod", "dynachange")));
    public static final DeferredHolder<SoundEvent, SoundEvent> DYNA_RED = SOUNDS.register("dyna_red",
            () -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("ultraman_mod", "dyna_red")));
    public static final DeferredHolder<SoundEvent, SoundEvent> DYNA_DEATH = SOUNDS.register("dyna_death",
            () -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("ultraman_mod", "dyna_death")));
    /**
     * This is another dotted .start/.on pair; the two ids are independent sounds.
     */
    public static final DeferredHolder<SoundEvent, SoundEvent> GALNATE_BOMBER_START = SOUNDS.register("galnate_bomber.start",
            () -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("ultraman_mod", "galnate_bomber.start")));
    public static final DeferredHolder<SoundEvent, SoundEvent> GALNATE_BOMBER_ON = SOUNDS.register("galnate_bomber.on",
            () -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("ultraman_mod", "galnate_bomber.on")));
    /**
     * DYNA_CRY is declared after the beam entries, but declaration order does not matter to the
     * helpers, which reach it by field name.
     */
    public static final DeferredHolder<SoundEvent, SoundEvent> DYNA_CRY = SOUNDS.register("dyna_cry",
            () -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("ultraman_mod", "dyna_cry")));
    /**
     * Registered as "solgent" while the field is SOLGENT_BEAM, so the id to use in data files is
     * ultraman_mod:solgent.
     */
    public static final DeferredHolder<SoundEvent, SoundEvent> SOLGENT_BEAM = SOUNDS.register("solgent",
            () -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("ultraman_mod", "solgent")));
    /**
     * This is another dotted start/on pair, registered under "revolium_wave.start" and
     * "revolium_wave.on".
     */
    public static final DeferredHolder<SoundEvent, SoundEvent> REVOLIUM_WAVE_START = SOUNDS.register("revolium_wave.start",
            () -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("ultraman_mod", "revolium_wave.start")));
    public static final DeferredHolder<SoundEvent, SoundEvent> REVOLIUM_WAVE_ON = SOUNDS.register("revolium_wave.on",
            () -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("ultraman_mod", "revolium_wave.on")));

    // ===== Gaia Series =====
    public static final DeferredHolder<SoundEvent, SoundEvent> BIUBIU = SOUNDS.register("biubiu",
            () -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("ultraman_mod", "biubiu")));
    public static final DeferredHolder<SoundEvent, SoundEvent> GAIA_TRANSFORMER = SOUNDS.register("gaia_transformer",
            () -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("ultraman_mod", "gaia_transformer")));
    public static final DeferredHolder<SoundEvent, SoundEvent> GAIA_CHANGE = SOUNDS.register("gaia_change",
            () -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("ultraman_mod", "gaia_change")));
    public static final DeferredHolder<SoundEvent, SoundEvent> GAIA_RED = SOUNDS.register("gaia_red",
            () -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("ultraman_mod", "gaia_red")));
    /**
     * GAIA_CRY and GAIA_DEATH are returned for any type string containing "gaia".
     */
    public static final DeferredHolder<SoundEvent, SoundEvent> GAIA_CRY = SOUNDS.register("gaia_cry",
            () -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("ultraman_mod", "gaia_cry")));
    public static final DeferredHolder<SoundEvent, SoundEvent> GAIA_DEATH = SOUNDS.register("gaia_death",
            () -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("ultraman_mod", "gaia_death")));

    // ===== Agul Series =====
    public static final DeferredHolder<SoundEvent, SoundEvent> AGUL_TRANSFORMER = SOUNDS.register("agul_transformer",
            () -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("ultraman_mod", "agul_transformer")));
    public static final DeferredHolder<SoundEvent, SoundEvent> AGUL_RED = SOUNDS.register("agul_red",
            () -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("ultraman_mod", "agul_red")));
    /**
     * AGUL_CRY and AGUL_DEATH are returned for any type string containing "agul".
     */
    public static final DeferredHolder<SoundEvent, SoundEvent> AGUL_CRY = SOUNDS.register("agul_cry",
            () -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("ultraman_mod", "agul_cry")));
    public static final DeferredHolder<SoundEvent, SoundEvent> AGUL_DEATH = SOUNDS.register("agul_death",
            () -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("ultraman_mod", "agul_death")));

    // ===== MAX Series =====
    public static final DeferredHolder<SoundEvent, SoundEvent> MAX_TRANSFORMER = SOUNDS.register("max_transformer",
            () -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("ultraman_mod", "max_transformer")));
    public static final DeferredHolder<SoundEvent, SoundEvent> MAX_RED = SOUNDS.register("max_red",
            () -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("ultraman_mod", "max_red")));
    /**
     * The helpers pick MAX_CRY and MAX_DEATH by the substring "max". Since that check is near the
     * end, it only wins when none of the earlier keys appear in the type string.
     */
    public static final DeferredHolder<SoundEvent, SoundEvent> MAX_CRY = SOUNDS.register("max_cry",
            () -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("ultraman_mod", "max_cry")));
    public static final DeferredHolder<SoundEvent, SoundEvent> MAX_DEATH = SOUNDS.register("max_death",
            () -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("ultraman_mod", "max_death")));

    // ===== Mebius Series =====
    public static final DeferredHolder<SoundEvent, SoundEvent> MEBIUS_TRANSFORMER = SOUNDS.register("mebius_transformer",
            () -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("ultraman_mod", "mebius_transformer")));
    public static final DeferredHolder<SoundEvent, SoundEvent> MEBIUS_RED = SOUNDS.register("mebius_red",
            () -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("ultraman_mod", "mebius_red")));
    public static final DeferredHolder<SoundEvent, SoundEvent> MEBIUS_CRY = SOUNDS.register("mebius_cry",
            () -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("ultraman_mod", "mebius_cry")));
    public static final DeferredHolder<SoundEvent, SoundEvent> MEBIUS_DEATH = SOUNDS.register("mebius_death",
            () -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("ultraman_mod", "mebius_death")));
    /**
     * MEBIUS_SHOOT is not reached by either type helper; only MEBIUS_CRY and MEBIUS_DEATH are.
     */
    public static final DeferredHolder<SoundEvent, SoundEvent> MEBIUS_SHOOT = SOUNDS.register("mebius_shoot",
            () -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("ultraman_mod", "mebius_shoot")));

    // ===== Trigger Series =====
    public static final DeferredHolder<SoundEvent, SoundEvent> TRIGGER_TRANSFORMER = SOUNDS.register("trigger_transformer",
            () -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("ultraman_mod", "trigger_transformer")));
    /**
     * TRIGGER is a separate id from TRIGGER_TRANSFORMER and TRIGGERCHANGE.
     */
    public static final DeferredHolder<SoundEvent, SoundEvent> TRIGGER = SOUNDS.register("trigger",
            () -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("ultraman_mod", "trigger")));
    public static final DeferredHolder<SoundEvent, SoundEvent> TRIGGER_RED = SOUNDS.register("trigger_red",
            () -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("ultraman_mod", "trigger_red")));
    public static final DeferredHolder<SoundEvent, SoundEvent> TRIGGERCHANGE = SOUNDS.register("triggerchange",
            () -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("ultraman_mod", "triggerchange")));
    public static final DeferredHolder<SoundEvent, SoundEvent> TRIGGER_CRY = SOUNDS.register("trigger_cry",
            () -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("ultraman_mod", "trigger_cry")));
    /**
     * The helpers test "trigger" before "tiga", so a type string containing both resolves to the
     * Trigger sounds.
     */
    public static final DeferredHolder<SoundEvent, SoundEvent> TRIGGER_DEATH = SOUNDS.register("trigger_death",
            () -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("ultraman_mod", "trigger_death")));

    /**
     * Get the cry sound for a given ultraman type
     */
    public static SoundEvent getCrySoundForType(String ultramanType) {
        // Null or empty input returns null rather than throwing. Callers must handle a null
        // result, as playCrySound does.
        if (ultramanType == null || ultramanType.isEmpty()) return null;
        // Lowercasing lets "Ultraman_Seven" and "ultraman_seven" match the same lowercase keys.
        // Matching uses contains, so a key may appear anywhere: "Ultraman_Seven" becomes
        // "ultraman_seven", which contains "seven" and returns SEVEN_CRY.
        String type = ultramanType.toLowerCase();
        // Checks run top to bottom and the first hit returns, so order decides any string that
        // holds two keys. A type containing both "taro" and "leo" gets TARO_CRY, because the taro
        // check comes first. Each get() requires the registry to be populated already.
        if (type.contains("first")) return FIRST_CRY.get();
        if (type.contains("seven")) return SEVEN_CRY.get();
        if (type.contains("jack")) return JACK_CRY.get();
        // "ace" is a three-letter key matched anywhere in the string, and it is tested before
        // every key below it. Any type whose lowercase form contains those letters returns
        // ACE_CRY, even if a later key also appears.
        if (type.contains("ace")) return ACE_CRY.get();
        if (type.contains("taro")) return TARO_CRY.get();
        if (type.contains("trigger")) return TRIGGER_CRY.get();
        // "tiga" is tested after "trigger" and "taro". A string like "tiga" reaches this line only
        // because none of the six earlier keys occur in it.
        if (type.contains("tiga")) return TIGA_CRY.get();
        if (type.contains("dyna")) return DYNA_CRY.get();
        if (type.contains("zoffy")) return ZOFFY_CRY.get();
        if (type.contains("agul")) return AGUL_CRY.get();
        if (type.contains("gaia")) return GAIA_CRY.get();
        // The "leo" check sits after gaia and before max and mebius. For example, "ultraman_leo"
        // skips every earlier test and returns LEO_CRY here.
        if (type.contains("leo")) return LEO_CRY.get();
        if (type.contains("max")) return MAX_CRY.get();
        if (type.contains("mebius")) return MEBIUS_CRY.get();
        // No key matched. The caller gets null, and playCrySound then plays nothing.
        return null;
    }

    /**
     * Get the death sound for a given ultraman type
     */
    public static SoundEvent getDeathSoundForType(String ultramanType) {
        // Same contract as the cry lookup: null or empty input gives null without an exception.
        if (ultramanType == null || ultramanType.isEmpty()) return null;
        // The keys and their order mirror getCrySoundForType exactly. Keeping the two lists in
        // step makes a type resolve to the same family for its cry and its death sound.
        String type = ultramanType.toLowerCase();
        // For example, "First" becomes "first", contains "first" and returns FIRST_DEATH. Like the
        // cry lookup, this needs the registry to be populated before get() is called.
        if (type.contains("first")) return FIRST_DEATH.get();
        if (type.contains("seven")) return SEVEN_DEATH.get();
        if (type.contains("jack")) return JACK_DEATH.get();
        // As in the cry lookup, the short "ace" key wins over every key below it for any string
        // containing it.
        if (type.contains("ace")) return ACE_DEATH.get();
        if (type.contains("taro")) return TARO_DEATH.get();
        if (type.contains("trigger")) return TRIGGER_DEATH.get();
        if (type.contains("tiga")) return TIGA_DEATH.get();
        if (type.contains("dyna")) return DYNA_DEATH.get();
        if (type.contains("zoffy")) return ZOFFY_DEATH.get();
        if (type.contains("agul")) return AGUL_DEATH.get();
        if (type.contains("gaia")) return GAIA_DEATH.get();
        if (type.contains("leo")) return LEO_DEATH.get();
        if (type.contains("max")) return MAX_DEATH.get();
        if (type.contains("mebius")) return MEBIUS_DEATH.get();
        // No key matched, so the result is null and the caller decides whether to play anything.
        return null;
    }

    /**
     * Play the cry sound for the given ultraman type to the player and nearby players.
     */
    public static void playCrySound(ServerPlayer player, String ultramanType) {
        // Any Throwable thrown by the lookup, the attachment read or the playback is caught and
        // logged as a warning. A failed cry therefore never escapes to the caller, for instance if
        // this runs before the holders are bound.
        try {
            // Null for a null, empty or unrecognised type, in which case nothing below runs.
            SoundEvent crySound = getCrySoundForType(ultramanType);
            if (crySound != null) {
                // Check if this is a full scale transformation
                UltramanEnergyData data = UltramanEnergyData.getData(player);
                // A missing attachment (null data) counts as not full scale, so the cry falls back
                // to normal volume instead of failing.
                boolean isFullScale = data != null && data.isFullScale();
                
                // Passing null as the excluded player sends the sound to every client in range,
                // including this player's own, at the player's position when the call runs. A
                // volume of 2.0 for full scale widens the variable-range event's audible distance
                // from 16 to 32 blocks. Pitch stays at 1.0, and SoundSource.PLAYERS places the
                // sound under the clients' player volume setting.
                player.level().playSound(null, player.getX(), player.getY(), player.getZ(), 
                        crySound, SoundSource.PLAYERS, 
                        isFullScale ? 2.0F : 1.0F, 1.0F);
            }
        } catch (Throwable e) {
            // Only the type and the exception message are logged, not the stack trace, and the
            // message can be null for some exceptions.
            UltramanMod.LOGGER.warn("Failed to play cry sound for {}: {}", ultramanType, e.getMessage());
        }
    }
}
