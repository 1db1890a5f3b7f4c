/*
 * Builds and serves a client-side table that maps short Ultraman type keys to UltramanType
 * objects, each holding an ordered list of Ability definitions made with Ability.builder. init()
 * fills the shared static map once by calling one private register method per character; each
 * method builds its forms and puts them under fixed keys. Lookups go through getTypeById for a raw
 * key, or getType/getCurrentType, which read the player's attached UltramanEnergyData string and
 * reduce it to a key with extractTypeId's ordered substring rules. Any miss, null player or
 * exception falls back to the "first" entry, so init() must run before lookups or they return
 * null. registerType lets other code add or replace entries at runtime.
 */
package com.melrovan.ultraman.client.ability;

import com.melrovan.ultraman.UltramanMod;
import com.melrovan.ultraman.registry.attachments.UltramanEnergyData;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Items;

/**
 * Holds only static state and static methods and is never instantiated here. Every non-empty
 * ability list it registers carries exactly one entry with the SIZE_CHANGE slot type, at a
 * position that differs between types, while the Leonixon list is empty.
 */
public class AbilityRegistry {
    /**
     * Keyed by the short lookup key, which usually matches the UltramanType's own id but not
     * always: Gaia is built with id "ultraman_gaia" and stored under "gaia". It is a plain
     * HashMap, so a second put with the same key replaces the earlier entry and iteration order is
     * unspecified.
     */
    private static final Map<String, UltramanType> TYPES = new HashMap<>();
    /**
     * Becomes true only after every register call in init() has returned; if one of them throws,
     * the flag stays false and a later init() call runs the whole sequence again, re-putting
     * entries over the same keys.
     */
    private static boolean initialized = false;

    /**
     * Runs all built-in registrations once per class load and logs how many keys the map then
     * holds. None of the built-in register methods share a key, so their call order does not
     * change the result; order only matters against registerType, because an entry registered
     * earlier under a built-in key is overwritten here.
     */
    public static void init() {
        // A repeated call returns at once and logs nothing, leaving entries added later through
        // registerType untouched.
        if (initialized) return;
        // Puts the "first" entry, which getType uses as the fallback for every miss, null player
        // or failure.
        registerFirstUltraman();
        registerSevenUltraman();
        registerJackUltraman();
        registerZoffyUltraman();
        registerAceUltraman();
        registerTaroUltraman();
        // Registers four Tiga forms under four separate keys in one call.
        registerTigaUltraman();
        // Registers three Trigger forms under three keys.
        registerTriggerUltraman();
        // Registers three Dyna forms under three keys.
        registerDynaUltraman();
        registerUltramanLeo();
        // Registers an entry whose ability list is empty.
        registerLeonixon();
        registerUltramanGaia();
        registerUltramanAgul();
        registerUltramanMax();
        registerUltramanMebius();
        // Set only after the last register call returns, so a partial failure does not mark the
        // registry as filled.
        initialized = true;
        // With only the built-in registrations this logs 22: Tiga adds 4 keys, Trigger and Dyna
        // add 3 each, and the twelve remaining methods add 1 each (4 + 3 + 3 + 12 = 22). Keys put
        // earlier by registerType under new names raise the count.
        UltramanMod.LOGGER.info("Ability registry initialized, registered {} Ultraman types", TYPES.size());
    }

    // Gaia: 9个技能
    private static void registerUltramanGaia() {
        // The type's own id is "ultraman_gaia", but it is stored under the map key "gaia", which
        // is the key extractTypeId returns for both Gaia spellings. Its nine entries have indices
        // 0 to 8 matching their list positions, as in every list in this class; inserting one in
        // the middle means renumbering the ones after it to keep that match. size_change sets
        // unlock level 0 explicitly, while energy_charge sets none and so keeps whatever the
        // builder uses by default.
        UltramanType gaiaV1 = new UltramanType("ultraman_gaia", Arrays.asList(
                // 光粒刃（15级后）
                Ability.builder("photon_edge", 0)
                        .translationKey("ability.ultraman_mod.gaia.photon_edge")
                        .descriptionKey("ability.ultraman_mod.gaia.photon_edge.desc")
                        .iconTexture(ResourceLocation.fromNamespaceAndPath("ultraman_mod", "textures/gui/abilities/photon_edge.png"))
                        .fallbackItem(Items.BLAZE_ROD)
                        .beamType(Ability.BeamType.PHOTON_EDGE)
                        .slotType(AbilitySlotType.NORMAL)
                        .unlockLevel(15)
                        .build(),
                // 光量子流动（10级后）
                Ability.builder("quantum_stream", 1)
                        .translationKey("ability.ultraman_mod.gaia.quantum_stream")
                        .descriptionKey("ability.ultraman_mod.gaia.quantum_stream.desc")
                        .iconTexture(ResourceLocation.fromNamespaceAndPath("ultraman_mod", "textures/gui/abilities/quantum_stream.png"))
                        .fallbackItem(Items.BLAZE_ROD)
                        .beamType(Ability.BeamType.QUANTUM_STREAM)
                        .slotType(AbilitySlotType.NORMAL)
                        .unlockLevel(10)
                        .build(),
                // 尺寸变化（立刻获得）
                Ability.builder("size_change", 2)
                        .translationKey("ability.ultraman_mod.gaia.size_change")
                        .descriptionKey("ability.ultraman_mod.gaia.size_change.desc")
                        .iconTexture(ResourceLocation.fromNamespaceAndPath("ultraman_mod", "textures/gui/abilities/size.png"))
                        .fallbackItem(Items.ENDER_PEARL)
                        .beamType(Ability.BeamType.NONE)
                        .slotType(AbilitySlotType.SIZE_CHANGE)
                        .unlockLevel(0)
                        .build(),
                // 光能体术（15级后）
                Ability.builder("photon_stream", 3)
                        .translationKey("ability.ultraman_mod.gaia.photon_stream")
                        .descriptionKey("ability.ultraman_mod.gaia.photon_stream.desc")
                        .iconTexture(ResourceLocation.fromNamespaceAndPath("ultraman_mod", "textures/gui/abilities/photon_stream.png"))
                        .fallbackItem(Items.BLAZE_ROD)
                        .beamType(Ability.BeamType.PHOTON_STREAM)
                        .slotType(AbilitySlotType.NORMAL)
                        .unlockLevel(15)
                        .build(),
                Ability.builder("photon_crusher", 4)
                        .translationKey("ability.ultraman_mod.gaia.photon_crusher")
                        .descriptionKey("ability.ultraman_mod.gaia.photon_crusher.desc")
                        .iconTexture(ResourceLocation.fromNamespaceAndPath("ultraman_mod", "textures/gui/abilities/photon_crusher.png"))
                        .fallbackItem(Items.BLAZE_ROD)
                        .beamType(Ability.BeamType.PHOTON_CRUSHER)
                        .slotType(AbilitySlotType.NORMAL)
                        .unlockLevel(15)
                        .build(),

                Ability.builder("liquidator", 5)
                        .translationKey("ability.ultraman_mod.gaia.liquidator")
                        .descriptionKey("ability.ultraman_mod.gaia.liquidator.desc")
                        .iconTexture(ResourceLocation.fromNamespaceAndPath("ultraman_mod", "textures/gui/abilities/liquidator.png"))
                        .fallbackItem(Items.GLOWSTONE)
                        .beamType(Ability.BeamType.NONE)
                        .slotType(AbilitySlotType.NORMAL)
                        .unlockLevel(10)
                        .build(),
                // 能量充能
                Ability.builder("energy_charge", 6)
                        .translationKey("ability.ultraman_mod.gaia.energy_charge")
                        .descriptionKey("ability.ultraman_mod.gaia.energy_charge.desc")
                        .iconTexture(ResourceLocation.fromNamespaceAndPath("ultraman_mod", "textures/gui/abilities/energy_up.png"))
                        .fallbackItem(Items.GOLD_INGOT)
                        .beamType(Ability.BeamType.ENERGY_CHARGE)
                        .slotType(AbilitySlotType.NORMAL)
                        .build(),
                // 突击术（5级）
                Ability.builder("assault_tactics", 7)
                        .translationKey("ability.ultraman_mod.gaia.assault_tactics")
                        .descriptionKey("ability.ultraman_mod.gaia.assault_tactics.desc")
                        .iconTexture(ResourceLocation.fromNamespaceAndPath("ultraman_mod", "textures/gui/abilities/assault_tactics.png"))
                        .fallbackItem(Items.IRON_SWORD)
                        .beamType(Ability.BeamType.NONE)
                        .slotType(AbilitySlotType.NORMAL)
                        .unlockLevel(5)
                        .build(),
                // SV肩部投掷（15级）
                Ability.builder("sv_shoulder_throw", 8)
                        .translationKey("ability.ultraman_mod.gaia.sv_shoulder_throw")
                        .descriptionKey("ability.ultraman_mod.gaia.sv_shoulder_throw.desc")
                        .iconTexture(ResourceLocation.fromNamespaceAndPath("ultraman_mod", "textures/gui/abilities/sv_shoulder_throw.png"))
                        .fallbackItem(Items.IRON_SWORD)
                        .beamType(Ability.BeamType.NONE)
                        .slotType(AbilitySlotType.NORMAL)
                        .unlockLevel(15)
                        .build()
        ));
        // Stored under "gaia", not under the type's own id "ultraman_gaia";
        // getTypeById("ultraman_gaia") therefore returns null, while getType reaches this entry
        // through extractTypeId.
        TYPES.put("gaia", gaiaV1);
    }

    /**
     * Builds the "first" type, which is also the fallback result of getType. It has eight entries
     * at indices 0 to 7. size_change and energy_charge call no unlockLevel and keep the builder
     * default, and giga_spacium_beam alone among them is given -1. shoulder_throw reuses the
     * sv_shoulder_throw icon that the Gaia, Tiga, Trigger and Dyna throw entries also point at.
     */
    private static void registerFirstUltraman() {
        // The id string and the map key are both "first", so a direct getTypeById("first") and the
        // fallbacks in getType resolve to this same object.
        UltramanType first = new UltramanType("first", Arrays.asList(
                Ability.builder("spacium_beam", 0)
                        .translationKey("ability.ultraman_mod.first.spacium_beam")
                        .descriptionKey("ability.ultraman_mod.first.spacium_beam.desc")
                        .iconTexture(ResourceLocation.fromNamespaceAndPath("ultraman_mod", "textures/gui/abilities/spacium_beam.png"))
                        .fallbackItem(Items.BLAZE_ROD)
                        .beamType(Ability.BeamType.SPACIUM)
                        .slotType(AbilitySlotType.NORMAL)
                        .unlockLevel(30)
                        .build(),
                Ability.builder("cutting_wheel", 1)
                        .translationKey("ability.ultraman_mod.first.cutting_wheel")
                        .descriptionKey("ability.ultraman_mod.first.cutting_wheel.desc")
                        .iconTexture(ResourceLocation.fromNamespaceAndPath("ultraman_mod", "textures/gui/abilities/cutting_wheel.png"))
                        .fallbackItem(Items.IRON_INGOT)
                        .beamType(Ability.BeamType.NONE)
                        .slotType(AbilitySlotType.NORMAL)
                        .unlockLevel(10)
                        .build(),
                Ability.builder("ultra_barrier", 2)
                        .translationKey("ability.ultraman_mod.first.ultra_barrier")
                        .descriptionKey("ability.ultraman_mod.first.ultra_barrier.desc")
                        .iconTexture(ResourceLocation.fromNamespaceAndPath("ultraman_mod", "textures/gui/abilities/ultra_barrier.png"))
                        .fallbackItem(Items.SHIELD)
                        .beamType(Ability.BeamType.NONE)
                        .slotType(AbilitySlotType.NORMAL)
                        .unlockLevel(5)
                        .build(),
                Ability.builder("size_change", 3)
                        .translationKey("ability.ultraman_mod.first.size_change")
                        .descriptionKey("ability.ultraman_mod.first.size_change.desc")
                        .iconTexture(ResourceLocation.fromNamespaceAndPath("ultraman_mod", "textures/gui/abilities/size.png"))
                        .fallbackItem(Items.ENDER_PEARL)
                        .beamType(Ability.BeamType.NONE)
                        .slotType(AbilitySlotType.SIZE_CHANGE)
                        .build(),
                Ability.builder("energy_charge", 4)
                        .translationKey("ability.ultraman_mod.first.energy_charge")
                        .descriptionKey("ability.ultraman_mod.first.energy_charge.desc")
                        .iconTexture(ResourceLocation.fromNamespaceAndPath("ultraman_mod", "textures/gui/abilities/energy_up.png"))
                        .fallbackItem(Items.GOLD_INGOT)
                        .beamType(Ability.BeamType.ENERGY_CHARGE)
                        .slotType(AbilitySlotType.NORMAL)
                        .build(),
                Ability.builder("body_defense", 5)
                        .translationKey("ability.ultraman_mod.first.body_defense")
                        .descriptionKey("ability.ultraman_mod.first.body_defense.desc")
                        .iconTexture(ResourceLocation.fromNamespaceAndPath("ultraman_mod", "textures/gui/abilities/body_defense.png"))
                        .fallbackItem(Items.IRON_CHESTPLATE)
                        .beamType(Ability.BeamType.NONE)
                        .slotType(AbilitySlotType.NORMAL)
                        .unlockLevel(20)
                        .build(),
                Ability.builder("giga_spacium_beam", 6)
                        .translationKey("ability.ultraman_mod.first.giga_spacium_beam")
                        .descriptionKey("ability.ultraman_mod.first.giga_spacium_beam.desc")
                        .iconTexture(ResourceLocation.fromNamespaceAndPath("ultraman_mod", "textures/gui/abilities/giga_spacium_beam.png"))
                        .fallbackItem(Items.BLAZE_ROD)
                        .beamType(Ability.BeamType.GIGA_SPACIUM)
                        .slotType(AbilitySlotType.NORMAL)
                        .unlockLevel(-1)
                        .build(),
                // SV肩部投掷
                Ability.builder("shoulder_throw", 7)
                        .translationKey("ability.ultraman_mod.first.shoulder_throw")
                        .descriptionKey("ability.ultraman_mod.first.shoulder_throw.desc")
                        .iconTexture(ResourceLocation.fromNamespaceAndPath("ultraman_mod", "textures/gui/abilities/sv_shoulder_throw.png"))
                        .fallbackItem(Items.IRON_SWORD)
                        .beamType(Ability.BeamType.NONE)
                        .slotType(AbilitySlotType.NORMAL)
                        .unlockLevel(15)
                        .build()
        ));
        // Every fallback branch in getType and every default in extractTypeId ends up at this key,
        // so removing or renaming it would make those fallbacks return null.
        TYPES.put("first", first);
    }

    /**
     * Builds Seven's six abilities at indices 0 to 5. Its telekinetic entry shares the icon and
     * fallback item with Max's telekinetic but uses its own seven.* translation keys. size_change
     * and energy_charge leave the unlock level at the builder default.
     */
    private static void registerSevenUltraman() {
        // Key and id are both "seven"; extractTypeId returns "seven" for any remaining string that
        // contains that word.
        UltramanType seven = new UltramanType("seven", Arrays.asList(
                Ability.builder("wide_shot", 0)
                        .translationKey("ability.ultraman_mod.seven.wide_shot")
                        .descriptionKey("ability.ultraman_mod.seven.wide_shot.desc")
                        .iconTexture(ResourceLocation.fromNamespaceAndPath("ultraman_mod", "textures/gui/abilities/wide_shot.png"))
                        .fallbackItem(Items.BLAZE_ROD)
                        .beamType(Ability.BeamType.WIDE_SHOT)
                        .slotType(AbilitySlotType.NORMAL)
                        .unlockLevel(30)
                        .build(),
                Ability.builder("emerium_beam", 1)
                        .translationKey("ability.ultraman_mod.seven.emerium_beam")
                        .descriptionKey("ability.ultraman_mod.seven.emerium_beam.desc")
                        .iconTexture(ResourceLocation.fromNamespaceAndPath("ultraman_mod", "textures/gui/abilities/emerium.png"))
                        .fallbackItem(Items.BLAZE_POWDER)
                        .beamType(Ability.BeamType.EMERIUM)
                        .slotType(AbilitySlotType.NORMAL)
                        .unlockLevel(10)
                        .build(),
                Ability.builder("ultra_barrier", 2)
                        .translationKey("ability.ultraman_mod.seven.ultra_barrier")
                        .descriptionKey("ability.ultraman_mod.seven.ultra_barrier.desc")
                        .iconTexture(ResourceLocation.fromNamespaceAndPath("ultraman_mod", "textures/gui/abilities/ultra_barrier.png"))
                        .fallbackItem(Items.SHIELD)
                        .beamType(Ability.BeamType.NONE)
                        .slotType(AbilitySlotType.NORMAL)
                        .unlockLevel(5)
                        .build(),
                Ability.builder("size_change", 3)
                        .translationKey("ability.ultraman_mod.seven.size_change")
                        .descriptionKey("ability.ultraman_mod.seven.size_change.desc")
                        .iconTexture(ResourceLocation.fromNamespaceAndPath("ultraman_mod", "textures/gui/abilities/size.png"))
                        .fallbackItem(Items.ENDER_PEARL)
                        .beamType(Ability.BeamType.NONE)
                        .slotType(AbilitySlotType.SIZE_CHANGE)
                        .build(),
                Ability.builder("telekinetic", 4)
                        .translationKey("ability.ultraman_mod.seven.telekinetic")
                        .descriptionKey("ability.ultraman_mod.seven.telekinetic.desc")
                        .iconTexture(ResourceLocation.fromNamespaceAndPath("ultraman_mod", "textures/gui/abilities/telekinetic.png"))
                        .fallbackItem(Items.ENDER_EYE)
                        .beamType(Ability.BeamType.NONE)
                        .slotType(AbilitySlotType.NORMAL)
                        .unlockLevel(20)
                        .build(),
                Ability.builder("energy_charge", 5)
                        .translationKey("ability.ultraman_mod.seven.energy_charge")
                        .descriptionKey("ability.ultraman_mod.seven.energy_charge.desc")
                        .iconTexture(ResourceLocation.fromNamespaceAndPath("ultraman_mod", "textures/gui/abilities/energy_up.png"))
                        .fallbackItem(Items.GOLD_INGOT)
                        .beamType(Ability.BeamType.ENERGY_CHARGE)
                        .slotType(AbilitySlotType.NORMAL)
                        .build()
        ));
        // Reached from player data through the "seven" substring rule, which runs after all the
        // Tiga and Trigger rules.
        TYPES.put("seven", seven);
    }

    /**
     * Builds Jack's five abilities at indices 0 to 4. cinerama_shot is set to unlock at 32,
     * spacium_beam at 30 and cutting_wheel at 10, while size_change and energy_charge keep the
     * builder default.
     */
    private static void registerJackUltraman() {
        // Key and id are both "jack".
        UltramanType jack = new UltramanType("jack", Arrays.asList(
                Ability.builder("cinerama_shot", 0)
                        .translationKey("ability.ultraman_mod.jack.cinerama_shot")
                        .descriptionKey("ability.ultraman_mod.jack.cinerama_shot.desc")
                        .iconTexture(ResourceLocation.fromNamespaceAndPath("ultraman_mod", "textures/gui/abilities/cinerama_shot.png"))
                        .fallbackItem(Items.BLAZE_POWDER)
                        .beamType(Ability.BeamType.CINERAMA_SHOT)
                        .slotType(AbilitySlotType.NORMAL)
                        .unlockLevel(32)
                        .build(),
                Ability.builder("spacium_beam", 1)
                        .translationKey("ability.ultraman_mod.jack.spacium_beam")
                        .descriptionKey("ability.ultraman_mod.jack.spacium_beam.desc")
                        .iconTexture(ResourceLocation.fromNamespaceAndPath("ultraman_mod", "textures/gui/abilities/spacium_beam.png"))
                        .fallbackItem(Items.BLAZE_ROD)
                        .beamType(Ability.BeamType.SPACIUM)
                        .slotType(AbilitySlotType.NORMAL)
                        .unlockLevel(30)
                        .build(),
                Ability.builder("cutting_wheel", 2)
                        .translationKey("ability.ultraman_mod.jack.cutting_wheel")
                        .descriptionKey("ability.ultraman_mod.jack.cutting_wheel.desc")
                        .iconTexture(ResourceLocation.fromNamespaceAndPath("ultraman_mod", "textures/gui/abilities/cutting_wheel.png"))
                        .fallbackItem(Items.IRON_INGOT)
                        .beamType(Ability.BeamType.NONE)
                        .slotType(AbilitySlotType.NORMAL)
                        .unlockLevel(10)
                        .build(),
                Ability.builder("size_change", 3)
                        .translationKey("ability.ultraman_mod.jack.size_change")
                        .descriptionKey("ability.ultraman_mod.jack.size_change.desc")
                        .iconTexture(ResourceLocation.fromNamespaceAndPath("ultraman_mod", "textures/gui/abilities/size.png"))
                        .fallbackItem(Items.ENDER_PEARL)
                        .beamType(Ability.BeamType.NONE)
                        .slotType(AbilitySlotType.SIZE_CHANGE)
                        .build(),
                Ability.builder("energy_charge", 4)
                        .translationKey("ability.ultraman_mod.jack.energy_charge")
                        .descriptionKey("ability.ultraman_mod.jack.energy_charge.desc")
                        .iconTexture(ResourceLocation.fromNamespaceAndPath("ultraman_mod", "textures/gui/abilities/energy_up.png"))
                        .fallbackItem(Items.GOLD_INGOT)
                        .beamType(Ability.BeamType.ENERGY_CHARGE)
                        .slotType(AbilitySlotType.NORMAL)
                        .build()
        ));
        // Reached through the "jack" substring rule in extractTypeId.
        TYPES.put("jack", jack);
    }

    /**
     * Builds Zoffy's six abilities at indices 0 to 5, with m87_beam set to unlock at 40. Per the
     * inline notes, ultra_barrier and cutting_wheel point at the first.* translation and
     * description keys rather than zoffy.* ones, so editing those language entries for "first"
     * changes the text shown for Zoffy too.
     */
    private static void registerZoffyUltraman() {
        // Key and id are both "zoffy".
        UltramanType zoffy = new UltramanType("zoffy", Arrays.asList(
                Ability.builder("m87_beam", 0)
                        .translationKey("ability.ultraman_mod.zoffy.m87_beam")
                        .descriptionKey("ability.ultraman_mod.zoffy.m87_beam.desc")
                        .iconTexture(ResourceLocation.fromNamespaceAndPath("ultraman_mod", "textures/gui/abilities/m87_beam.png"))
                        .fallbackItem(Items.BLAZE_ROD)
                        .beamType(Ability.BeamType.M87)
                        .slotType(AbilitySlotType.NORMAL)
                        .unlockLevel(40)
                        .build(),
                Ability.builder("spacium_beam", 1)
                        .translationKey("ability.ultraman_mod.zoffy.spacium_beam")
                        .descriptionKey("ability.ultraman_mod.zoffy.spacium_beam.desc")
                        .iconTexture(ResourceLocation.fromNamespaceAndPath("ultraman_mod", "textures/gui/abilities/spacium_beam.png"))
                        .fallbackItem(Items.BLAZE_ROD)
                        .beamType(Ability.BeamType.SPACIUM)
                        .slotType(AbilitySlotType.NORMAL)
                        .unlockLevel(30)
                        .build(),
                Ability.builder("energy_charge", 2)
                        .translationKey("ability.ultraman_mod.zoffy.energy_charge")
                        .descriptionKey("ability.ultraman_mod.zoffy.energy_charge.desc")
                        .iconTexture(ResourceLocation.fromNamespaceAndPath("ultraman_mod", "textures/gui/abilities/energy_up.png"))
                        .fallbackItem(Items.GOLD_INGOT)
                        .beamType(Ability.BeamType.ENERGY_CHARGE)
                        .slotType(AbilitySlotType.NORMAL)
                        .build(),
                Ability.builder("size_change", 3)
                        .translationKey("ability.ultraman_mod.zoffy.size_change")
                        .descriptionKey("ability.ultraman_mod.zoffy.size_change.desc")
                        .iconTexture(ResourceLocation.fromNamespaceAndPath("ultraman_mod", "textures/gui/abilities/size.png"))
                        .fallbackItem(Items.ENDER_PEARL)
                        .beamType(Ability.BeamType.NONE)
                        .slotType(AbilitySlotType.SIZE_CHANGE)
                        .build(),
                // 超级防壁（用 first 的翻译键，5 级解锁）
                Ability.builder("ultra_barrier", 4)
                        .translationKey("ability.ultraman_mod.first.ultra_barrier")
                        .descriptionKey("ability.ultraman_mod.first.ultra_barrier.desc")
                        .iconTexture(ResourceLocation.fromNamespaceAndPath("ultraman_mod", "textures/gui/abilities/ultra_barrier.png"))
                        .fallbackItem(Items.SHIELD)
                        .beamType(Ability.BeamType.NONE)
                        .slotType(AbilitySlotType.NORMAL)
                        .unlockLevel(5)
                        .build(),
                // 轮切（用 first 的翻译键，10 级解锁）
                Ability.builder("cutting_wheel", 5)
                        .translationKey("ability.ultraman_mod.first.cutting_wheel")
                        .descriptionKey("ability.ultraman_mod.first.cutting_wheel.desc")
                        .iconTexture(ResourceLocation.fromNamespaceAndPath("ultraman_mod", "textures/gui/abilities/cutting_wheel.png"))
                        .fallbackItem(Items.IRON_INGOT)
                        .beamType(Ability.BeamType.NONE)
                        .slotType(AbilitySlotType.NORMAL)
                        .unlockLevel(10)
                        .build()
        ));
        // Reached through the "zoffy" substring rule, which is checked before the short "ace"
        // rule.
        TYPES.put("zoffy", zoffy);
    }

    /**
     * Builds Ace's nine abilities at indices 0 to 8. The inline numbering ("1-2", "5", "8") counts
     * from one, while the builder's second argument counts from zero, so "5: Punch Laser" is index
     * 4. ultimate_guillotine is set to unlock at 40, and the guillotine pair shares level 20.
     * size_change and energy_charge keep the builder default.
     */
    private static void registerAceUltraman() {
        // Key and id are both "ace".
        UltramanType ace = new UltramanType("ace", Arrays.asList(
                // 1-2: Metallium Beam + Cutting Wheel
                Ability.builder("metalium_beam", 0)
                        .translationKey("ability.ultraman_mod.ace.metalium_beam")
                        .descriptionKey("ability.ultraman_mod.ace.metalium_beam.desc")
                        .iconTexture(ResourceLocation.fromNamespaceAndPath("ultraman_mod", "textures/gui/abilities/metalium_beam.png"))
                        .fallbackItem(Items.BLAZE_POWDER)
                        .beamType(Ability.BeamType.METALIUM)
                        .slotType(AbilitySlotType.NORMAL)
                        .unlockLevel(30)
                        .build(),
                Ability.builder("cutting_wheel", 1)
                        .translationKey("ability.ultraman_mod.ace.cutting_wheel")
                        .descriptionKey("ability.ultraman_mod.ace.cutting_wheel.desc")
                        .iconTexture(ResourceLocation.fromNamespaceAndPath("ultraman_mod", "textures/gui/abilities/cutting_wheel.png"))
                        .fallbackItem(Items.IRON_INGOT)
                        .beamType(Ability.BeamType.NONE)
                        .slotType(AbilitySlotType.NORMAL)
                        .unlockLevel(15)
                        .build(),
                // 3-4: Ultra Barrier + Size Change
                Ability.builder("ultra_barrier", 2)
                        .translationKey("ability.ultraman_mod.ace.ultra_barrier")
                        .descriptionKey("ability.ultraman_mod.ace.ultra_barrier.desc")
                        .iconTexture(ResourceLocation.fromNamespaceAndPath("ultraman_mod", "textures/gui/abilities/ultra_barrier.png"))
                        .fallbackItem(Items.SHIELD)
                        .beamType(Ability.BeamType.NONE)
                        .slotType(AbilitySlotType.NORMAL)
                        .unlockLevel(5)
                        .build(),
                Ability.builder("size_change", 3)
                        .translationKey("ability.ultraman_mod.ace.size_change")
                        .descriptionKey("ability.ultraman_mod.ace.size_change.desc")
                        .iconTexture(ResourceLocation.fromNamespaceAndPath("ultraman_mod", "textures/gui/abilities/size.png"))
                        .fallbackItem(Items.ENDER_PEARL)
                        .beamType(Ability.BeamType.NONE)
                        .slotType(AbilitySlotType.SIZE_CHANGE)
                        .build(),
                // 5: Punch Laser
                Ability.builder("punch_laser", 4)
                        .translationKey("ability.ultraman_mod.ace.punch_laser")
                        .descriptionKey("ability.ultraman_mod.ace.punch_laser.desc")
                        .iconTexture(ResourceLocation.fromNamespaceAndPath("ultraman_mod", "textures/gui/abilities/punch_laser.png"))
                        .fallbackItem(Items.GLOWSTONE_DUST)
                        .beamType(Ability.BeamType.PUNCH_LASER)
                        .slotType(AbilitySlotType.NORMAL)
                        .unlockLevel(10)
                        .build(),
                // 6: Ultra Guillotine
                Ability.builder("ultra_guillotine", 5)
                        .translationKey("ability.ultraman_mod.ace.ultra_guillotine")
                        .descriptionKey("ability.ultraman_mod.ace.ultra_guillotine.desc")
                        .iconTexture(ResourceLocation.fromNamespaceAndPath("ultraman_mod", "textures/gui/abilities/ultra_guillotine.png"))
                        .fallbackItem(Items.END_CRYSTAL)
                        .beamType(Ability.BeamType.NONE)
                        .slotType(AbilitySlotType.NORMAL)
                        .unlockLevel(20)
                        .build(),
                // 7: Vertical Guillotine
                Ability.builder("vertical_guillotine", 6)
                        .translationKey("ability.ultraman_mod.ace.vertical_guillotine")
                        .descriptionKey("ability.ultraman_mod.ace.vertical_guillotine.desc")
                        .iconTexture(ResourceLocation.fromNamespaceAndPath("ultraman_mod", "textures/gui/abilities/vertical_guillotine.png"))
                        .fallbackItem(Items.END_CRYSTAL)
                        .beamType(Ability.BeamType.NONE)
                        .slotType(AbilitySlotType.NORMAL)
                        .unlockLevel(20)
                        .build(),
                // 8: Ultimate Guillotine
                Ability.builder("ultimate_guillotine", 7)
                        .translationKey("ability.ultraman_mod.ace.ultimate_guillotine")
                        .descriptionKey("ability.ultraman_mod.ace.ultimate_guillotine.desc")
                        .iconTexture(ResourceLocation.fromNamespaceAndPath("ultraman_mod", "textures/gui/abilities/ultimate_guillotine.png"))
                        .fallbackItem(Items.NETHER_STAR)
                        .beamType(Ability.BeamType.NONE)
                        .slotType(AbilitySlotType.NORMAL)
                        .unlockLevel(40)
                        .build(),
                // Energy Charge
                Ability.builder("energy_charge", 8)
                        .translationKey("ability.ultraman_mod.ace.energy_charge")
                        .descriptionKey("ability.ultraman_mod.ace.energy_charge.desc")
                        .iconTexture(ResourceLocation.fromNamespaceAndPath("ultraman_mod", "textures/gui/abilities/energy_up.png"))
                        .fallbackItem(Items.GOLD_INGOT)
                        .beamType(Ability.BeamType.ENERGY_CHARGE)
                        .slotType(AbilitySlotType.NORMAL)
                        .build()
        ));
        // Reached through the "ace" substring rule, which matches any remaining string containing
        // those three letters.
        TYPES.put("ace", ace);
    }

    /**
     * Builds Taro's six abilities at indices 0 to 5. ultra_dynamite is set to unlock at 40 and
     * cosmo_miracle_beam is given -1, the same value First's giga_spacium_beam and Mebius's
     * mebium_dynamite use. size_change and energy_charge keep the builder default.
     */
    private static void registerTaroUltraman() {
        // Key and id are both "taro".
        UltramanType taro = new UltramanType("taro", Arrays.asList(
                Ability.builder("strium_beam", 0)
                        .translationKey("ability.ultraman_mod.taro.strium_beam")
                        .descriptionKey("ability.ultraman_mod.taro.strium_beam.desc")
                        .iconTexture(ResourceLocation.fromNamespaceAndPath("ultraman_mod", "textures/gui/abilities/strium_beam.png"))
                        .fallbackItem(Items.BLAZE_ROD)
                        .beamType(Ability.BeamType.STRIUM)
                        .slotType(AbilitySlotType.NORMAL)
                        .unlockLevel(30)
                        .build(),
                Ability.builder("ultra_punch", 1)
                        .translationKey("ability.ultraman_mod.taro.ultra_punch")
                        .descriptionKey("ability.ultraman_mod.taro.ultra_punch.desc")
                        .iconTexture(ResourceLocation.fromNamespaceAndPath("ultraman_mod", "textures/gui/abilities/ultra_punch.png"))
                        .fallbackItem(Items.IRON_SWORD)
                        .beamType(Ability.BeamType.NONE)
                        .slotType(AbilitySlotType.NORMAL)
                        .unlockLevel(10)
                        .build(),
                Ability.builder("size_change", 2)
                        .translationKey("ability.ultraman_mod.taro.size_change")
                        .descriptionKey("ability.ultraman_mod.taro.size_change.desc")
                        .iconTexture(ResourceLocation.fromNamespaceAndPath("ultraman_mod", "textures/gui/abilities/size.png"))
                        .fallbackItem(Items.ENDER_PEARL)
                        .beamType(Ability.BeamType.NONE)
                        .slotType(AbilitySlotType.SIZE_CHANGE)
                        .build(),
                Ability.builder("ultra_dynamite", 3)
                        .translationKey("ability.ultraman_mod.taro.ultra_dynamite")
                        .descriptionKey("ability.ultraman_mod.taro.ultra_dynamite.desc")
                        .iconTexture(ResourceLocation.fromNamespaceAndPath("ultraman_mod", "textures/gui/abilities/ultra_dynamite.png"))
                        .fallbackItem(Items.TNT)
                        .beamType(Ability.BeamType.NONE)
                        .slotType(AbilitySlotType.NORMAL)
                        .unlockLevel(40)
                        .build(),
                Ability.builder("energy_charge", 4)
                        .translationKey("ability.ultraman_mod.taro.energy_charge")
                        .descriptionKey("ability.ultraman_mod.taro.energy_charge.desc")
                        .iconTexture(ResourceLocation.fromNamespaceAndPath("ultraman_mod", "textures/gui/abilities/energy_up.png"))
                        .fallbackItem(Items.GOLD_INGOT)
                        .beamType(Ability.BeamType.ENERGY_CHARGE)
                        .slotType(AbilitySlotType.NORMAL)
                        .build(),
                // 宇宙奇迹光线
                Ability.builder("cosmo_miracle_beam", 5)
                        .translationKey("ability.ultraman_mod.taro.cosmo_miracle_beam")
                        .descriptionKey("ability.ultraman_mod.taro.cosmo_miracle_beam.desc")
                        .iconTexture(ResourceLocation.fromNamespaceAndPath("ultraman_mod", "textures/gui/abilities/cosmo_miracle_beam.png"))
                        .fallbackItem(Items.NETHER_STAR)
                        .beamType(Ability.BeamType.COSMO_MIRACLE)
                        .slotType(AbilitySlotType.NORMAL)
                        .unlockLevel(-1)
                        .build()
        ));
        // Reached through the "taro" rule, the last named check before the "first" default.
        TYPES.put("taro", taro);
    }

    /**
     * Builds four separate Tiga forms, each with its own list whose indices restart at 0, and puts
     * all four only after every list has been built. The multi, strong and glitter forms use
     * tiga.* translation keys, the sky form's runbolt, heal and thunder_sprint use tiga_sky.*
     * keys, and every form's size_change shares the single tiga.size_change key. The glitter form
     * sets no unlock level on any entry.
     */
    private static void registerTigaUltraman() {
        // Five entries at indices 0 to 4; spacium_beam here unlocks at 10, whereas First and Jack
        // set their spacium_beam to 30.
        UltramanType tigaMulti = new UltramanType("tiga_multi", Arrays.asList(
                // 1-2: Zeperion Beam + Spacium Beam
                Ability.builder("zeperion_beam", 0)
                        .translationKey("ability.ultraman_mod.tiga.zeperion_beam")
                        .descriptionKey("ability.ultraman_mod.tiga.zeperion_beam.desc")
                        .iconTexture(ResourceLocation.fromNamespaceAndPath("ultraman_mod", "textures/gui/abilities/zeperion.png"))
                        .fallbackItem(Items.BLAZE_ROD)
                        .beamType(Ability.BeamType.ZEPERION)
                        .slotType(AbilitySlotType.NORMAL)
                        .unlockLevel(30)
                        .build(),
                Ability.builder("spacium_beam", 1)
                        .translationKey("ability.ultraman_mod.tiga.spacium_beam")
                        .descriptionKey("ability.ultraman_mod.tiga.spacium_beam.desc")
                        .iconTexture(ResourceLocation.fromNamespaceAndPath("ultraman_mod", "textures/gui/abilities/spacium_beam.png"))
                        .fallbackItem(Items.BLAZE_ROD)
                        .beamType(Ability.BeamType.SPACIUM)
                        .slotType(AbilitySlotType.NORMAL)
                        .unlockLevel(10)
                        .build(),
                // 3: Flash Colortimer
                Ability.builder("flash_colortimer", 2)
                        .translationKey("ability.ultraman_mod.tiga.flash_colortimer")
                        .descriptionKey("ability.ultraman_mod.tiga.flash_colortimer.desc")
                        .iconTexture(ResourceLocation.fromNamespaceAndPath("ultraman_mod", "textures/gui/abilities/flash_colortimer.png"))
                        .fallbackItem(Items.GLOWSTONE)
                        .beamType(Ability.BeamType.NONE)
                        .slotType(AbilitySlotType.NORMAL)
                        .unlockLevel(10)
                        .build(),
                // 4: Size Change
                Ability.builder("size_change", 3)
                        .translationKey("ability.ultraman_mod.tiga.size_change")
                        .descriptionKey("ability.ultraman_mod.tiga.size_change.desc")
                        .iconTexture(ResourceLocation.fromNamespaceAndPath("ultraman_mod", "textures/gui/abilities/size.png"))
                        .fallbackItem(Items.ENDER_PEARL)
                        .beamType(Ability.BeamType.NONE)
                        .slotType(AbilitySlotType.SIZE_CHANGE)
                        .build(),
                // 5: Energy Charge
                Ability.builder("energy_charge", 4)
                        .translationKey("ability.ultraman_mod.tiga.energy_charge")
                        .descriptionKey("ability.ultraman_mod.tiga.energy_charge.desc")
                        .iconTexture(ResourceLocation.fromNamespaceAndPath("ultraman_mod", "textures/gui/abilities/energy_up.png"))
                        .fallbackItem(Items.GOLD_INGOT)
                        .beamType(Ability.BeamType.ENERGY_CHARGE)
                        .slotType(AbilitySlotType.NORMAL)
                        .build()
        ));

        // Four entries with size_change first at index 0, unlike the multi form where it sits at
        // index 3. The runbolt icon path is spelled "runboldt.png", and the Trigger sky form
        // points at the same file.
        UltramanType tigaSky = new UltramanType("tiga_sky", Arrays.asList(
                // 1: Size Change
                Ability.builder("size_change", 0)
                        .translationKey("ability.ultraman_mod.tiga.size_change")
                        .descriptionKey("ability.ultraman_mod.tiga.size_change.desc")
                        .iconTexture(ResourceLocation.fromNamespaceAndPath("ultraman_mod", "textures/gui/abilities/size.png"))
                        .fallbackItem(Items.ENDER_PEARL)
                        .beamType(Ability.BeamType.NONE)
                        .slotType(AbilitySlotType.SIZE_CHANGE)
                        .build(),
                // 2: Runbolt
                Ability.builder("runbolt", 1)
                        .translationKey("ability.ultraman_mod.tiga_sky.runbolt")
                        .descriptionKey("ability.ultraman_mod.tiga_sky.runbolt.desc")
                        .iconTexture(ResourceLocation.fromNamespaceAndPath("ultraman_mod", "textures/gui/abilities/runboldt.png"))
                        .fallbackItem(Items.SPECTRAL_ARROW)
                        .beamType(Ability.BeamType.NONE)
                        .slotType(AbilitySlotType.NORMAL)
                        .unlockLevel(10)
                        .build(),
                // 3: Heal
                Ability.builder("heal", 2)
                        .translationKey("ability.ultraman_mod.tiga_sky.heal")
                        .descriptionKey("ability.ultraman_mod.tiga_sky.heal.desc")
                        .iconTexture(ResourceLocation.fromNamespaceAndPath("ultraman_mod", "textures/gui/abilities/heal.png"))
                        .fallbackItem(Items.GOLDEN_APPLE)
                        .beamType(Ability.BeamType.HEAL)
                        .slotType(AbilitySlotType.NORMAL)
                        .unlockLevel(10)
                        .build(),
                // 4: Thunder Sprint
                Ability.builder("thunder_sprint", 3)
                        .translationKey("ability.ultraman_mod.tiga_sky.thunder_sprint")
                        .descriptionKey("ability.ultraman_mod.tiga_sky.thunder_sprint.desc")
                        .iconTexture(ResourceLocation.fromNamespaceAndPath("ultraman_mod", "textures/gui/abilities/thunder_sprint.png"))
                        .fallbackItem(Items.WIND_CHARGE)
                        .beamType(Ability.BeamType.NONE)
                        .slotType(AbilitySlotType.NORMAL)
                        .unlockLevel(10)
                        .build()
        ));

        // Strong: Deracium + Zeperion Power + Lightning Fist + Size Change + shoulder_throw
        UltramanType tigaStrong = new UltramanType("tiga_strong", Arrays.asList(
                // 1: Deracium Beam
                Ability.builder("deracium_beam", 0)
                        .translationKey("ability.ultraman_mod.tiga.deracium_beam")
                        .descriptionKey("ability.ultraman_mod.tiga.deracium_beam.desc")
                        .iconTexture(ResourceLocation.fromNamespaceAndPath("ultraman_mod", "textures/gui/abilities/deracium.png"))
                        .fallbackItem(Items.BLAZE_ROD)
                        .beamType(Ability.BeamType.DERACIUM)
                        .slotType(AbilitySlotType.NORMAL)
                        .unlockLevel(30)
                        .build(),
                // 2: Zeperion Power
                Ability.builder("zeperion_power", 1)
                        .translationKey("ability.ultraman_mod.tiga.zeperion_power")
                        .descriptionKey("ability.ultraman_mod.tiga.zeperion_power.desc")
                        .iconTexture(ResourceLocation.fromNamespaceAndPath("ultraman_mod", "textures/gui/abilities/zappelio_power.png"))
                        .fallbackItem(Items.BLAZE_ROD)
                        .beamType(Ability.BeamType.ZEPERION_POWER)
                        .slotType(AbilitySlotType.NORMAL)
                        .unlockLevel(50)
                        .build(),
                // 3: Lightning Fist
                Ability.builder("lightning_fist", 2)
                        .translationKey("ability.ultraman_mod.tiga.lightning_fist")
                        .descriptionKey("ability.ultraman_mod.tiga.lightning_fist.desc")
                        .iconTexture(ResourceLocation.fromNamespaceAndPath("ultraman_mod", "textures/gui/abilities/tiga_lightning_fist.png"))
                        .fallbackItem(Items.LIGHTNING_ROD)
                        .beamType(Ability.BeamType.NONE)
                        .slotType(AbilitySlotType.NORMAL)
                        .unlockLevel(10)
                        .build(),
                // 4: Size Change
                Ability.builder("size_change", 3)
                        .translationKey("ability.ultraman_mod.tiga.size_change")
                        .descriptionKey("ability.ultraman_mod.tiga.size_change.desc")
                        .iconTexture(ResourceLocation.fromNamespaceAndPath("ultraman_mod", "textures/gui/abilities/size.png"))
                        .fallbackItem(Items.ENDER_PEARL)
                        .beamType(Ability.BeamType.NONE)
                        .slotType(AbilitySlotType.SIZE_CHANGE)
                        .build(),
                // 5: Shoulder Throw
                Ability.builder("shoulder_throw", 4)
                        .translationKey("ability.ultraman_mod.tiga.shoulder_throw")
                        .descriptionKey("ability.ultraman_mod.tiga.shoulder_throw.desc")
                        .iconTexture(ResourceLocation.fromNamespaceAndPath("ultraman_mod", "textures/gui/abilities/sv_shoulder_throw.png"))
                        .fallbackItem(Items.IRON_SWORD)
                        .beamType(Ability.BeamType.NONE)
                        .slotType(AbilitySlotType.NORMAL)
                        .unlockLevel(15)
                        .build()
        ));

        // Glitter: Zeperion Glitter + Lightning Fist + Size Change + Flash Colortimer
        UltramanType tigaGlitter = new UltramanType("tiga_glitter", Arrays.asList(
                Ability.builder("zeperion_glitter", 0)
                        .translationKey("ability.ultraman_mod.tiga.zeperion_glitter")
                        .descriptionKey("ability.ultraman_mod.tiga.zeperion_glitter.desc")
                        .iconTexture(ResourceLocation.fromNamespaceAndPath("ultraman_mod", "textures/gui/abilities/zeperion_glitter.png"))
                        .fallbackItem(Items.BLAZE_ROD)
                        .beamType(Ability.BeamType.ZEPERION_GLITTER)
                        .slotType(AbilitySlotType.NORMAL)
                        .build(),
                Ability.builder("lightning_fist_glitter", 1)
                        .translationKey("ability.ultraman_mod.tiga.lightning_fist_glitter")
                        .descriptionKey("ability.ultraman_mod.tiga.lightning_fist_glitter.desc")
                        .iconTexture(ResourceLocation.fromNamespaceAndPath("ultraman_mod", "textures/gui/abilities/tiga_lightning_fist_glitter.png"))
                        .fallbackItem(Items.LIGHTNING_ROD)
                        .beamType(Ability.BeamType.NONE)
                        .slotType(AbilitySlotType.NORMAL)
                        .build(),
                Ability.builder("size_change", 2)
                        .translationKey("ability.ultraman_mod.tiga.size_change")
                        .descriptionKey("ability.ultraman_mod.tiga.size_change.desc")
                        .iconTexture(ResourceLocation.fromNamespaceAndPath("ultraman_mod", "textures/gui/abilities/size.png"))
                        .fallbackItem(Items.ENDER_PEARL)
                        .beamType(Ability.BeamType.NONE)
                        .slotType(AbilitySlotType.SIZE_CHANGE)
                        .build(),
                Ability.builder("flash_colortimer_glitter", 3)
                        .translationKey("ability.ultraman_mod.tiga.flash_colortimer_glitter")
                        .descriptionKey("ability.ultraman_mod.tiga.flash_colortimer_glitter.desc")
                        .iconTexture(ResourceLocation.fromNamespaceAndPath("ultraman_mod", "textures/gui/abilities/flash_colortimer_glitter.png"))
                        .fallbackItem(Items.NETHER_STAR)
                        .beamType(Ability.BeamType.NONE)
                        .slotType(AbilitySlotType.NORMAL)
                        .build()
        ));

        // Reached from player data when the string contains "tiga_multi" or "tiga" and matched
        // none of the earlier, more specific rules.
        TYPES.put("tiga_multi", tigaMulti);
        // Reached when the string contains "sky" but not "trigger", because the Trigger sky rule
        // runs first.
        TYPES.put("tiga_sky", tigaSky);
        // Reached when the string contains "strong" but neither a Dyna nor a Trigger marker, since
        // both of those rules run earlier.
        TYPES.put("tiga_strong", tigaStrong);
        // Reached when the string contains "glitter", which is checked before "sky", "strong" and
        // "tiga".
        TYPES.put("tiga_glitter", tigaGlitter);
    }

    /**
     * Builds three Trigger forms that mirror the Tiga multi, sky and strong lists with trigger.*
     * or trigger_sky.* keys. The strong form has four entries, with no counterpart to Tiga
     * strong's zeperion_power, and there is no glitter form. Their puts come after all three lists
     * are built.
     */
    private static void registerTriggerUltraman() {
        // Same five abilities, icons and unlock levels as Tiga multi, under trigger.* translation
        // keys.
        UltramanType triggerMulti = new UltramanType("trigger_multi", Arrays.asList(
                Ability.builder("zeperion_beam", 0)
                        .translationKey("ability.ultraman_mod.trigger.zeperion_beam")
                        .descriptionKey("ability.ultraman_mod.trigger.zeperion_beam.desc")
                        .iconTexture(ResourceLocation.fromNamespaceAndPath("ultraman_mod", "textures/gui/abilities/zeperion.png"))
                        .fallbackItem(Items.BLAZE_ROD)
                        .beamType(Ability.BeamType.ZEPERION)
                        .slotType(AbilitySlotType.NORMAL)
                        .unlockLevel(30)
                        .build(),
                Ability.builder("spacium_beam", 1)
                        .translationKey("ability.ultraman_mod.trigger.spacium_beam")
                        .descriptionKey("ability.ultraman_mod.trigger.spacium_beam.desc")
                        .iconTexture(ResourceLocation.fromNamespaceAndPath("ultraman_mod", "textures/gui/abilities/spacium_beam.png"))
                        .fallbackItem(Items.BLAZE_ROD)
                        .beamType(Ability.BeamType.SPACIUM)
                        .slotType(AbilitySlotType.NORMAL)
                        .unlockLevel(10)
                        .build(),
                Ability.builder("flash_colortimer", 2)
                        .translationKey("ability.ultraman_mod.trigger.flash_colortimer")
                        .descriptionKey("ability.ultraman_mod.trigger.flash_colortimer.desc")
                        .iconTexture(ResourceLocation.fromNamespaceAndPath("ultraman_mod", "textures/gui/abilities/flash_colortimer.png"))
                        .fallbackItem(Items.GLOWSTONE)
                        .beamType(Ability.BeamType.NONE)
                        .slotType(AbilitySlotType.NORMAL)
                        .unlockLevel(10)
                        .build(),
                Ability.builder("size_change", 3)
                        .translationKey("ability.ultraman_mod.trigger.size_change")
                        .descriptionKey("ability.ultraman_mod.trigger.size_change.desc")
                        .iconTexture(ResourceLocation.fromNamespaceAndPath("ultraman_mod", "textures/gui/abilities/size.png"))
                        .fallbackItem(Items.ENDER_PEARL)
                        .beamType(Ability.BeamType.NONE)
                        .slotType(AbilitySlotType.SIZE_CHANGE)
                        .build(),
                Ability.builder("energy_charge", 4)
                        .translationKey("ability.ultraman_mod.trigger.energy_charge")
                        .descriptionKey("ability.ultraman_mod.trigger.energy_charge.desc")
                        .iconTexture(ResourceLocation.fromNamespaceAndPath("ultraman_mod", "textures/gui/abilities/energy_up.png"))
                        .fallbackItem(Items.GOLD_INGOT)
                        .beamType(Ability.BeamType.ENERGY_CHARGE)
                        .slotType(AbilitySlotType.NORMAL)
                        .build()
        ));

        // Same four entries as Tiga sky, with runbolt, heal and thunder_sprint on trigger_sky.*
        // keys and size_change on trigger.size_change.
        UltramanType triggerSky = new UltramanType("trigger_sky", Arrays.asList(
                Ability.builder("size_change", 0)
                        .translationKey("ability.ultraman_mod.trigger.size_change")
                        .descriptionKey("ability.ultraman_mod.trigger.size_change.desc")
                        .iconTexture(ResourceLocation.fromNamespaceAndPath("ultraman_mod", "textures/gui/abilities/size.png"))
                        .fallbackItem(Items.ENDER_PEARL)
                        .beamType(Ability.BeamType.NONE)
                        .slotType(AbilitySlotType.SIZE_CHANGE)
                        .build(),
                Ability.builder("runbolt", 1)
                        .translationKey("ability.ultraman_mod.trigger_sky.runbolt")
                        .descriptionKey("ability.ultraman_mod.trigger_sky.runbolt.desc")
                        .iconTexture(ResourceLocation.fromNamespaceAndPath("ultraman_mod", "textures/gui/abilities/runboldt.png"))
                        .fallbackItem(Items.SPECTRAL_ARROW)
                        .beamType(Ability.BeamType.NONE)
                        .slotType(AbilitySlotType.NORMAL)
                        .unlockLevel(10)
                        .build(),
                Ability.builder("heal", 2)
                        .translationKey("ability.ultraman_mod.trigger_sky.heal")
                        .descriptionKey("ability.ultraman_mod.trigger_sky.heal.desc")
                        .iconTexture(ResourceLocation.fromNamespaceAndPath("ultraman_mod", "textures/gui/abilities/heal.png"))
                        .fallbackItem(Items.GOLDEN_APPLE)
                        .beamType(Ability.BeamType.HEAL)
                        .slotType(AbilitySlotType.NORMAL)
                        .unlockLevel(10)
                        .build(),
                Ability.builder("thunder_sprint", 3)
                        .translationKey("ability.ultraman_mod.trigger_sky.thunder_sprint")
                        .descriptionKey("ability.ultraman_mod.trigger_sky.thunder_sprint.desc")
                        .iconTexture(ResourceLocation.fromNamespaceAndPath("ultraman_mod", "textures/gui/abilities/thunder_sprint.png"))
                        .fallbackItem(Items.WIND_CHARGE)
                        .beamType(Ability.BeamType.NONE)
                        .slotType(AbilitySlotType.NORMAL)
                        .unlockLevel(10)
                        .build()
        ));

        // Strong: Deracium + Lightning Fist + Size Change + shoulder_throw
        UltramanType triggerStrong = new UltramanType("trigger_strong", Arrays.asList(
                Ability.builder("deracium_beam", 0)
                        .translationKey("ability.ultraman_mod.trigger.deracium_beam")
                        .descriptionKey("ability.ultraman_mod.trigger.deracium_beam.desc")
                        .iconTexture(ResourceLocation.fromNamespaceAndPath("ultraman_mod", "textures/gui/abilities/deracium.png"))
                        .fallbackItem(Items.BLAZE_ROD)
                        .beamType(Ability.BeamType.DERACIUM)
                        .slotType(AbilitySlotType.NORMAL)
                        .unlockLevel(30)
                        .build(),
                Ability.builder("lightning_fist", 1)
                        .translationKey("ability.ultraman_mod.trigger.lightning_fist")
                        .descriptionKey("ability.ultraman_mod.trigger.lightning_fist.desc")
                        .iconTexture(ResourceLocation.fromNamespaceAndPath("ultraman_mod", "textures/gui/abilities/tiga_lightning_fist.png"))
                        .fallbackItem(Items.LIGHTNING_ROD)
                        .beamType(Ability.BeamType.NONE)
                        .slotType(AbilitySlotType.NORMAL)
                        .unlockLevel(10)
                        .build(),
                Ability.builder("size_change", 2)
                        .translationKey("ability.ultraman_mod.trigger.size_change")
                        .descriptionKey("ability.ultraman_mod.trigger.size_change.desc")
                        .iconTexture(ResourceLocation.fromNamespaceAndPath("ultraman_mod", "textures/gui/abilities/size.png"))
                        .fallbackItem(Items.ENDER_PEARL)
                        .beamType(Ability.BeamType.NONE)
                        .slotType(AbilitySlotType.SIZE_CHANGE)
                        .build(),
                Ability.builder("shoulder_throw", 3)
                        .translationKey("ability.ultraman_mod.trigger.shoulder_throw")
                        .descriptionKey("ability.ultraman_mod.trigger.shoulder_throw.desc")
                        .iconTexture(ResourceLocation.fromNamespaceAndPath("ultraman_mod", "textures/gui/abilities/sv_shoulder_throw.png"))
                        .fallbackItem(Items.IRON_SWORD)
                        .beamType(Ability.BeamType.NONE)
                        .slotType(AbilitySlotType.NORMAL)
                        .unlockLevel(15)
                        .build()
        ));

        // extractTypeId picks this key only when the string contains both "trigger" and "multi". A
        // bare "trigger" matches no Trigger rule and, holding none of the later words either, ends
        // at "first".
        TYPES.put("trigger_multi", triggerMulti);
        // Chosen when the string contains "trigger" and "sky". That rule sits before the general
        // "sky" rule, so "trigger_sky" does not land on tiga_sky.
        TYPES.put("trigger_sky", triggerSky);
        // Chosen when the string contains "trigger" and "strong", which is tested before the
        // general "strong" rule that would otherwise yield tiga_strong.
        TYPES.put("trigger_strong", triggerStrong);
    }

    /**
     * Builds three Dyna forms under dyna.* translation keys, with each list's indices starting at
     * 0. Only the strong form's shoulder_throw sets an unlock level (15); every other entry keeps
     * the builder default. All three puts run after all three lists exist.
     */
    private static void registerDynaUltraman() {
        // 闪光型
        UltramanType dynaFlash = new UltramanType("dyna_flash", Arrays.asList(
                // 1: Solgent Beam
                Ability.builder("solgent_beam", 0)
                        .translationKey("ability.ultraman_mod.dyna.solgent_beam")
                        .descriptionKey("ability.ultraman_mod.dyna.solgent_beam.desc")
                        .iconTexture(ResourceLocation.fromNamespaceAndPath("ultraman_mod", "textures/gui/abilities/solgent_beam.png"))
                        .fallbackItem(Items.BLAZE_ROD)
                        .beamType(Ability.BeamType.SOLGENT)
                        .slotType(AbilitySlotType.NORMAL)
                        .build(),
                // 2: Size Change
                Ability.builder("size_change", 1)
                        .translationKey("ability.ultraman_mod.dyna.size_change")
                        .descriptionKey("ability.ultraman_mod.dyna.size_change.desc")
                        .iconTexture(ResourceLocation.fromNamespaceAndPath("ultraman_mod", "textures/gui/abilities/size.png"))
                        .fallbackItem(Items.ENDER_PEARL)
                        .beamType(Ability.BeamType.NONE)
                        .slotType(AbilitySlotType.SIZE_CHANGE)
                        .build(),
                // 3: Energy Charge
                Ability.builder("energy_charge", 2)
                        .translationKey("ability.ultraman_mod.dyna.energy_charge")
                        .descriptionKey("ability.ultraman_mod.dyna.energy_charge.desc")
                        .iconTexture(ResourceLocation.fromNamespaceAndPath("ultraman_mod", "textures/gui/abilities/energy_up.png"))
                        .fallbackItem(Items.GOLD_INGOT)
                        .beamType(Ability.BeamType.ENERGY_CHARGE)
                        .slotType(AbilitySlotType.NORMAL)
                        .build()
        ));

        // 奇迹型
        UltramanType dynaMiracle = new UltramanType("dyna_miracle", Arrays.asList(
                // 1: Revolium Wave
                Ability.builder("revolium_wave", 0)
                        .translationKey("ability.ultraman_mod.dyna.revolium_wave")
                        .descriptionKey("ability.ultraman_mod.dyna.revolium_wave.desc")
                        .iconTexture(ResourceLocation.fromNamespaceAndPath("ultraman_mod", "textures/gui/abilities/revolium_wave.png"))
                        .fallbackItem(Items.BLAZE_POWDER)
                        .beamType(Ability.BeamType.NONE)
                        .slotType(AbilitySlotType.NORMAL)
                        .build(),
                // 2: Speed Move
                Ability.builder("speed_move", 1)
                        .translationKey("ability.ultraman_mod.dyna.speed_move")
                        .descriptionKey("ability.ultraman_mod.dyna.speed_move.desc")
                        .iconTexture(ResourceLocation.fromNamespaceAndPath("ultraman_mod", "textures/gui/abilities/speed_move.png"))
                        .fallbackItem(Items.FEATHER)
                        .beamType(Ability.BeamType.NONE)
                        .slotType(AbilitySlotType.NORMAL)
                        .build(),
                // 3: Size Change
                Ability.builder("size_change", 2)
                        .translationKey("ability.ultraman_mod.dyna.size_change")
                        .descriptionKey("ability.ultraman_mod.dyna.size_change.desc")
                        .iconTexture(ResourceLocation.fromNamespaceAndPath("ultraman_mod", "textures/gui/abilities/size.png"))
                        .fallbackItem(Items.ENDER_PEARL)
                        .beamType(Ability.BeamType.NONE)
                        .slotType(AbilitySlotType.SIZE_CHANGE)
                        .build()
        ));

        // 强力型：Galnate Bomber + Strong Punch + Size Change + Shoulder Throw
        UltramanType dynaStrong = new UltramanType("dyna_strong", Arrays.asList(
                // 1: Galnate Bomber
                Ability.builder("galnate_bomber", 0)
                        .translationKey("ability.ultraman_mod.dyna.galnate_bomber")
                        .descriptionKey("ability.ultraman_mod.dyna.galnate_bomber.desc")
                        .iconTexture(ResourceLocation.fromNamespaceAndPath("ultraman_mod", "textures/gui/abilities/galnate_bomber.png"))
                        .fallbackItem(Items.FIRE_CHARGE)
                        .beamType(Ability.BeamType.NONE)
                        .slotType(AbilitySlotType.NORMAL)
                        .build(),
                // 2: Strong Punch
                Ability.builder("strong_punch", 1)
                        .translationKey("ability.ultraman_mod.dyna.strong_punch")
                        .descriptionKey("ability.ultraman_mod.dyna.strong_punch.desc")
                        .iconTexture(ResourceLocation.fromNamespaceAndPath("ultraman_mod", "textures/gui/abilities/strong_punch.png"))
                        .fallbackItem(Items.IRON_INGOT)
                        .beamType(Ability.BeamType.NONE)
                        .slotType(AbilitySlotType.NORMAL)
                        .build(),
                // 3: Size Change
                Ability.builder("size_change", 2)
                        .translationKey("ability.ultraman_mod.dyna.size_change")
                        .descriptionKey("ability.ultraman_mod.dyna.size_change.desc")
                        .iconTexture(ResourceLocation.fromNamespaceAndPath("ultraman_mod", "textures/gui/abilities/size.png"))
                        .fallbackItem(Items.ENDER_PEARL)
                        .beamType(Ability.BeamType.NONE)
                        .slotType(AbilitySlotType.SIZE_CHANGE)
                        .build(),
                // 4: Shoulder Throw
                Ability.builder("shoulder_throw", 3)
                        .translationKey("ability.ultraman_mod.dyna.shoulder_throw")
                        .descriptionKey("ability.ultraman_mod.dyna.shoulder_throw.desc")
                        .iconTexture(ResourceLocation.fromNamespaceAndPath("ultraman_mod", "textures/gui/abilities/sv_shoulder_throw.png"))
                        .fallbackItem(Items.IRON_SWORD)
                        .beamType(Ability.BeamType.NONE)
                        .slotType(AbilitySlotType.NORMAL)
                        .unlockLevel(15)
                        .build()
        ));

        // Chosen when the string contains "dyna_flash", or both "dyna" and "flash" anywhere; for
        // example "flash_dyna" also maps here.
        TYPES.put("dyna_flash", dynaFlash);
        // Chosen for "dyna_miracle", or for "dyna" together with "miracle", once the flash rule
        // has not matched.
        TYPES.put("dyna_miracle", dynaMiracle);
        // The Dyna strong rule runs before both the Trigger strong rule and the general "strong"
        // rule, so "dyna_strong" never falls through to tiga_strong.
        TYPES.put("dyna_strong", dynaStrong);
    }

    // Ultraman Leo: 4 abilities (Leo Kick + Size Change + Combo Punch + Energy Charge)
    private static void registerUltramanLeo() {
        // Four entries at indices 0 to 3; only leo_combo_punch sets an unlock level (10). Mebius's
        // burning_mebius_spin_kick reuses this leo_kick icon.
        UltramanType leo = new UltramanType("ultraman_leo", Arrays.asList(
                // Leo Kick (回旋脚)
                Ability.builder("leo_kick", 0)
                        .translationKey("ability.ultraman_mod.leo.leo_kick")
                        .descriptionKey("ability.ultraman_mod.leo.leo_kick.desc")
                        .iconTexture(ResourceLocation.fromNamespaceAndPath("ultraman_mod", "textures/gui/abilities/leo_kick.png"))
                        .fallbackItem(Items.IRON_BOOTS)
                        .beamType(Ability.BeamType.NONE)
                        .slotType(AbilitySlotType.NORMAL)
                        .build(),
                // Size Change
                Ability.builder("size_change", 1)
                        .translationKey("ability.ultraman_mod.leo.size_change")
                        .descriptionKey("ability.ultraman_mod.leo.size_change.desc")
                        .iconTexture(ResourceLocation.fromNamespaceAndPath("ultraman_mod", "textures/gui/abilities/size.png"))
                        .fallbackItem(Items.ENDER_PEARL)
                        .beamType(Ability.BeamType.NONE)
                        .slotType(AbilitySlotType.SIZE_CHANGE)
                        .build(),
                // Leo Combo Punch (连击)
                Ability.builder("leo_combo_punch", 2)
                        .translationKey("ability.ultraman_mod.leo.leo_combo_punch")
                        .descriptionKey("ability.ultraman_mod.leo.leo_combo_punch.desc")
                        .iconTexture(ResourceLocation.fromNamespaceAndPath("ultraman_mod", "textures/gui/abilities/leo_combo_punch.png"))
                        .fallbackItem(Items.IRON_SWORD)
                        .beamType(Ability.BeamType.NONE)
                        .slotType(AbilitySlotType.NORMAL)
                        .unlockLevel(10)
                        .build(),
                // Energy Charge
                Ability.builder("energy_charge", 3)
                        .translationKey("ability.ultraman_mod.leo.energy_charge")
                        .descriptionKey("ability.ultraman_mod.leo.energy_charge.desc")
                        .iconTexture(ResourceLocation.fromNamespaceAndPath("ultraman_mod", "textures/gui/abilities/energy_up.png"))
                        .fallbackItem(Items.GOLD_INGOT)
                        .beamType(Ability.BeamType.ENERGY_CHARGE)
                        .slotType(AbilitySlotType.NORMAL)
                        .build()
        ));
        // Matched through the substring "ultraman_leo", which is checked only after "leonixon".
        TYPES.put("ultraman_leo", leo);
    }

    // Leonixon: no abilities
    private static void registerLeonixon() {
        // Arrays.asList() with no arguments gives a fixed-size empty list, so this type offers no
        // abilities and has no size-change slot.
        UltramanType leonixon = new UltramanType("leonixon", Arrays.asList());
        // Matched whenever the string contains "leonixon", which is the first substring rule after
        // the colon check.
        TYPES.put("leonixon", leonixon);
    }

    // Agul: 5 abilities (Size Change + Photon Crusher + Liquidator + Energy Charge + Spiral Assault)
    private static void registerUltramanAgul() {
        // Five entries with size_change at index 0 set explicitly to level 0, and energy_charge
        // keeping the builder default. photon_crusher and liquidator reuse the Gaia icons and
        // fallback items, but here both unlock at 10, whereas Gaia's photon_crusher unlocks at 15.
        UltramanType agul = new UltramanType("ultraman_agul", Arrays.asList(
                // Size Change
                Ability.builder("size_change", 0)
                        .translationKey("ability.ultraman_mod.agul.size_change")
                        .descriptionKey("ability.ultraman_mod.agul.size_change.desc")
                        .iconTexture(ResourceLocation.fromNamespaceAndPath("ultraman_mod", "textures/gui/abilities/size.png"))
                        .fallbackItem(Items.ENDER_PEARL)
                        .beamType(Ability.BeamType.NONE)
                        .slotType(AbilitySlotType.SIZE_CHANGE)
                        .unlockLevel(0)
                        .build(),
                // Photon Crusher
                Ability.builder("photon_crusher", 1)
                        .translationKey("ability.ultraman_mod.agul.photon_crusher")
                        .descriptionKey("ability.ultraman_mod.agul.photon_crusher.desc")
                        .iconTexture(ResourceLocation.fromNamespaceAndPath("ultraman_mod", "textures/gui/abilities/photon_crusher.png"))
                        .fallbackItem(Items.BLAZE_ROD)
                        .beamType(Ability.BeamType.PHOTON_CRUSHER)
                        .slotType(AbilitySlotType.NORMAL)
                        .unlockLevel(10)
                        .build(),
                // Liquidator
                Ability.builder("liquidator", 2)
                        .translationKey("ability.ultraman_mod.agul.liquidator")
                        .descriptionKey("ability.ultraman_mod.agul.liquidator.desc")
                        .iconTexture(ResourceLocation.fromNamespaceAndPath("ultraman_mod", "textures/gui/abilities/liquidator.png"))
                        .fallbackItem(Items.GLOWSTONE)
                        .beamType(Ability.BeamType.NONE)
                        .slotType(AbilitySlotType.NORMAL)
                        .unlockLevel(10)
                        .build(),
                // Energy Charge
                Ability.builder("energy_charge", 3)
                        .translationKey("ability.ultraman_mod.agul.energy_charge")
                        .descriptionKey("ability.ultraman_mod.agul.energy_charge.desc")
                        .iconTexture(ResourceLocation.fromNamespaceAndPath("ultraman_mod", "textures/gui/abilities/energy_up.png"))
                        .fallbackItem(Items.GOLD_INGOT)
                        .beamType(Ability.BeamType.ENERGY_CHARGE)
                        .slotType(AbilitySlotType.NORMAL)
                        .build(),
                // Spiral Assault (旋转突击)
                Ability.builder("spiral_assault", 4)
                        .translationKey("ability.ultraman_mod.agul.spiral_assault")
                        .descriptionKey("ability.ultraman_mod.agul.spiral_assault.desc")
                        .iconTexture(ResourceLocation.fromNamespaceAndPath("ultraman_mod", "textures/gui/abilities/spiral_assault.png"))
                        .fallbackItem(Items.IRON_SWORD)
                        .beamType(Ability.BeamType.NONE)
                        .slotType(AbilitySlotType.NORMAL)
                        .unlockLevel(5)
                        .build()
        ));
        // Chosen for any string containing "agul", which is tested after "gaia"; a string
        // containing both words maps to "gaia".
        TYPES.put("ultraman_agul", agul);
    }

    /**
     * Adds or replaces an entry at any time and logs it, without touching the initialized flag.
     * Called before init(), a built-in key's entry is later overwritten by init(); called after
     * init(), it stays. A new key is reachable from getType only through a namespaced value whose
     * tail equals it exactly, because the substring rules return built-in keys only. getTypeById
     * reaches it directly.
     */
    public static void registerType(String id, UltramanType type) {
        // A duplicate id silently replaces the earlier type; nothing here rejects it or checks
        // that id matches the type's own id.
        TYPES.put(id, type);
        // Logs every call, including replacements of an existing key.
        UltramanMod.LOGGER.info("Registered new Ultraman type: {}", id);
    }

    // Max: 8 abilities
    private static void registerUltramanMax() {
        // Eight entries at indices 0 to 7. size_change is explicitly level 0 and the rest unlock
        // between 10 and 20, for example speed_force at 12. speed_move points at its own
        // speed_move_max.png icon, while Dyna's speed_move uses speed_move.png.
        UltramanType max = new UltramanType("ultraman_max", Arrays.asList(
                Ability.builder("size_change", 0)
                        .translationKey("ability.ultraman_mod.max.size_change")
                        .descriptionKey("ability.ultraman_mod.max.size_change.desc")
                        .iconTexture(ResourceLocation.fromNamespaceAndPath("ultraman_mod", "textures/gui/abilities/size.png"))
                        .fallbackItem(Items.ENDER_PEARL)
                        .beamType(Ability.BeamType.NONE)
                        .slotType(AbilitySlotType.SIZE_CHANGE)
                        .unlockLevel(0)
                        .build(),
                Ability.builder("maxium_cannon", 1)
                        .translationKey("ability.ultraman_mod.max.maxium_cannon")
                        .descriptionKey("ability.ultraman_mod.max.maxium_cannon.desc")
                        .iconTexture(ResourceLocation.fromNamespaceAndPath("ultraman_mod", "textures/gui/abilities/maxium_cannon.png"))
                        .fallbackItem(Items.BLAZE_ROD)
                        .beamType(Ability.BeamType.MAXIUM_CANNON)
                        .slotType(AbilitySlotType.NORMAL)
                        .unlockLevel(15)
                        .build(),
                Ability.builder("telekinetic", 2)
                        .translationKey("ability.ultraman_mod.max.telekinetic")
                        .descriptionKey("ability.ultraman_mod.max.telekinetic.desc")
                        .iconTexture(ResourceLocation.fromNamespaceAndPath("ultraman_mod", "textures/gui/abilities/telekinetic.png"))
                        .fallbackItem(Items.ENDER_EYE)
                        .beamType(Ability.BeamType.NONE)
                        .slotType(AbilitySlotType.NORMAL)
                        .unlockLevel(10)
                        .build(),
                Ability.builder("ultra_barrier", 3)
                        .translationKey("ability.ultraman_mod.max.ultra_barrier")
                        .descriptionKey("ability.ultraman_mod.max.ultra_barrier.desc")
                        .iconTexture(ResourceLocation.fromNamespaceAndPath("ultraman_mod", "textures/gui/abilities/ultra_barrier.png"))
                        .fallbackItem(Items.SHIELD)
                        .beamType(Ability.BeamType.NONE)
                        .slotType(AbilitySlotType.NORMAL)
                        .unlockLevel(15)
                        .build(),
                Ability.builder("speed_move", 4)
                        .translationKey("ability.ultraman_mod.max.speed_move")
                        .descriptionKey("ability.ultraman_mod.max.speed_move.desc")
                        .iconTexture(ResourceLocation.fromNamespaceAndPath("ultraman_mod", "textures/gui/abilities/speed_move_max.png"))
                        .fallbackItem(Items.FEATHER)
                        .beamType(Ability.BeamType.NONE)
                        .slotType(AbilitySlotType.NORMAL)
                        .unlockLevel(10)
                        .build(),
                Ability.builder("speed_force", 5)
                        .translationKey("ability.ultraman_mod.max.speed_force")
                        .descriptionKey("ability.ultraman_mod.max.speed_force.desc")
                        .iconTexture(ResourceLocation.fromNamespaceAndPath("ultraman_mod", "textures/gui/abilities/speed_force.png"))
                        .fallbackItem(Items.ENDER_PEARL)
                        .beamType(Ability.BeamType.NONE)
                        .slotType(AbilitySlotType.NORMAL)
                        .unlockLevel(12)
                        .build(),
                Ability.builder("galaxy_cannon", 6)
                        .translationKey("ability.ultraman_mod.max.galaxy_cannon")
                        .descriptionKey("ability.ultraman_mod.max.galaxy_cannon.desc")
                        .iconTexture(ResourceLocation.fromNamespaceAndPath("ultraman_mod", "textures/gui/abilities/galaxy_cannon.png"))
                        .fallbackItem(Items.BLAZE_ROD)
                        .beamType(Ability.BeamType.GALAXY_CANNON)
                        .slotType(AbilitySlotType.NORMAL)
                        .unlockLevel(20)
                        .build(),
                Ability.builder("instant_strike", 7)
                        .translationKey("ability.ultraman_mod.max.instant_strike")
                        .descriptionKey("ability.ultraman_mod.max.instant_strike.desc")
                        .iconTexture(ResourceLocation.fromNamespaceAndPath("ultraman_mod", "textures/gui/abilities/instant_strike.png"))
                        .fallbackItem(Items.ENDER_EYE)
                        .beamType(Ability.BeamType.NONE)
                        .slotType(AbilitySlotType.NORMAL)
                        .unlockLevel(15)
                        .build()
        ));
        // Chosen only for strings containing the full "ultraman_max"; a bare "max" matches no rule
        // and ends at the "first" default.
        TYPES.put("ultraman_max", max);
    }

    // Mebius: 8 abilities (Size Change + Mebium Shoot + Mebium Dynamite + Burning Mebius Spin Kick + 4 Ultra Wisdom slots)
    private static void registerUltramanMebius() {
        // Eight entries at indices 0 to 7. The four ultra_wisdom entries differ only in id and
        // index, sharing one translation key, description key, icon and level 20, so they look
        // identical in any display built from those fields. mebium_dynamite is given -1, and the
        // spin kick reuses Leo's kick icon.
        UltramanType mebius = new UltramanType("ultraman_mebius", Arrays.asList(
                // Size Change
                Ability.builder("size_change", 0)
                        .translationKey("ability.ultraman_mod.mebius.size_change")
                        .descriptionKey("ability.ultraman_mod.mebius.size_change.desc")
                        .iconTexture(ResourceLocation.fromNamespaceAndPath("ultraman_mod", "textures/gui/abilities/size.png"))
                        .fallbackItem(Items.ENDER_PEARL)
                        .beamType(Ability.BeamType.NONE)
                        .slotType(AbilitySlotType.SIZE_CHANGE)
                        .unlockLevel(0)
                        .build(),
                // Mebium Shoot
                Ability.builder("mebium_shoot", 1)
                        .translationKey("ability.ultraman_mod.mebius.mebium_shoot")
                        .descriptionKey("ability.ultraman_mod.mebius.mebium_shoot.desc")
                        .iconTexture(ResourceLocation.fromNamespaceAndPath("ultraman_mod", "textures/gui/abilities/mebium_shoot.png"))
                        .fallbackItem(Items.BLAZE_ROD)
                        .beamType(Ability.BeamType.MEBIUM_SHOOT)
                        .slotType(AbilitySlotType.NORMAL)
                        .unlockLevel(30)
                        .build(),
                // Mebium Dynamite
                Ability.builder("mebium_dynamite", 2)
                        .translationKey("ability.ultraman_mod.mebius.mebium_dynamite")
                        .descriptionKey("ability.ultraman_mod.mebius.mebium_dynamite.desc")
                        .iconTexture(ResourceLocation.fromNamespaceAndPath("ultraman_mod", "textures/gui/abilities/mebium_dynamite.png"))
                        .fallbackItem(Items.TNT)
                        .beamType(Ability.BeamType.NONE)
                        .slotType(AbilitySlotType.NORMAL)
                        .unlockLevel(-1)
                        .build(),
                // Burning Mebius Spin Kick
                Ability.builder("burning_mebius_spin_kick", 3)
                        .translationKey("ability.ultraman_mod.mebius.burning_mebius_spin_kick")
                        .descriptionKey("ability.ultraman_mod.mebius.burning_mebius_spin_kick.desc")
                        .iconTexture(ResourceLocation.fromNamespaceAndPath("ultraman_mod", "textures/gui/abilities/leo_kick.png"))
                        .fallbackItem(Items.IRON_BOOTS)
                        .beamType(Ability.BeamType.NONE)
                        .slotType(AbilitySlotType.NORMAL)
                        .unlockLevel(30)
                        .build(),
                // Ultra Wisdom - 1
                Ability.builder("ultra_wisdom_0", 4)
                        .translationKey("ability.ultraman_mod.mebius.ultra_wisdom")
                        .descriptionKey("ability.ultraman_mod.mebius.ultra_wisdom.desc")
                        .iconTexture(ResourceLocation.fromNamespaceAndPath("ultraman_mod", "textures/gui/abilities/ultra_wisdom.png"))
                        .fallbackItem(Items.BOOK)
                        .beamType(Ability.BeamType.NONE)
                        .slotType(AbilitySlotType.NORMAL)
                        .unlockLevel(20)
                        .build(),
                // Ultra Wisdom - 2
                Ability.builder("ultra_wisdom_1", 5)
                        .translationKey("ability.ultraman_mod.mebius.ultra_wisdom")
                        .descriptionKey("ability.ultraman_mod.mebius.ultra_wisdom.desc")
                        .iconTexture(ResourceLocation.fromNamespaceAndPath("ultraman_mod", "textures/gui/abilities/ultra_wisdom.png"))
                        .fallbackItem(Items.BOOK)
                        .beamType(Ability.BeamType.NONE)
                        .slotType(AbilitySlotType.NORMAL)
                        .unlockLevel(20)
                        .build(),
                // Ultra Wisdom - 3
                Ability.builder("ultra_wisdom_2", 6)
                        .translationKey("ability.ultraman_mod.mebius.ultra_wisdom")
                        .descriptionKey("ability.ultraman_mod.mebius.ultra_wisdom.desc")
                        .iconTexture(ResourceLocation.fromNamespaceAndPath("ultraman_mod", "textures/gui/abilities/ultra_wisdom.png"))
                        .fallbackItem(Items.BOOK)
                        .beamType(Ability.BeamType.NONE)
                        .slotType(AbilitySlotType.NORMAL)
                        .unlockLevel(20)
                        .build(),
                // Ultra Wisdom - 4
                Ability.builder("ultra_wisdom_3", 7)
                        .translationKey("ability.ultraman_mod.mebius.ultra_wisdom")
                        .descriptionKey("ability.ultraman_mod.mebius.ultra_wisdom.desc")
                        .iconTexture(ResourceLocation.fromNamespaceAndPath("ultraman_mod", "textures/gui/abilities/ultra_wisdom.png"))
                        .fallbackItem(Items.BOOK)
                        .beamType(Ability.BeamType.NONE)
                        .slotType(AbilitySlotType.NORMAL)
                        .unlockLevel(20)
                        .build()
        ));
        // Chosen for any string containing "mebius"; this rule comes before the Dyna, Trigger and
        // Tiga rules.
        TYPES.put("ultraman_mebius", mebius);
    }

    /**
     * 根据类型ID获取 UltramanType
     */
    public static UltramanType getTypeById(String typeId) {
        // Plain map lookup with no fallback: an unknown key, a spelling such as "ultraman_gaia",
        // or any call before init() gives null.
        return TYPES.get(typeId);
    }

    /**
     * 根据玩家附着数据获取当前 UltramanType
     */
    public static UltramanType getType(Player player) {
        // Covers the case where there is no player, such as getCurrentType called with no client
        // player loaded.
        if (player == null) {
            // getOrDefault with a null default behaves like get: it yields the "first" entry, or
            // null if init() has not run.
            return TYPES.getOrDefault("first", null);
        }

        // Catches Throwable, so any exception or error raised while reading the attachment or
        // extracting the key is swallowed and mapped to the "first" entry with nothing logged.
        try {
            // Reads the player's attached energy data; any failure here goes to the catch below.
            UltramanEnergyData data = UltramanEnergyData.getData(player);
            // May be null or empty; extractTypeId turns both into "first".
            String ultramanType = data.getUltramanType();
            // Reduces the stored string to a map key; for example "tiga_sky" yields "tiga_sky",
            // and "ultraman_mod:seven" yields "seven".
            String typeId = extractTypeId(ultramanType);

            // A key with no entry, such as the tail of "ultraman_mod:unknown", falls back to
            // "first". HashMap returns the default only for an absent key, so a key that
            // registerType mapped to null still yields null here.
            return TYPES.getOrDefault(typeId, TYPES.get("first"));
        } catch (Throwable e) {
            // Fallback for any thrown failure; still null if init() never ran.
            return TYPES.get("first");
        }
    }

    /**
     * 获取当前客户端玩家的 UltramanType
     */
    public static UltramanType getCurrentType() {
        // Touches the Minecraft client class, so it is for client-side use. The client's player
        // field is null when no world is loaded, and getType answers that with the "first" entry.
        return getType(Minecraft.getInstance().player);
    }

    /**
     * 从 ultramanType 字符串提取类型ID
     * 具体形态先于通用名称匹配
     */
    private static String extractTypeId(String fullType) {
        // Null and "" both go to "first" before any contains() call could throw on null.
        if (fullType == null || fullType.isEmpty()) {
            // Same key the final default returns, so an unset type and an unrecognised one look
            // alike.
            return "first";
        }

        // A namespaced value such as "ultraman_mod:seven" skips every substring rule below and
        // returns whatever follows the last colon, here "seven". That tail is returned as-is and
        // never checked against TYPES. It therefore has to equal a registered key exactly.
        // The one exception is the tail "ultraman_gaia", Gaia's own type id, which maps to the
        // key "gaia" under which Gaia is stored.
        if (fullType.contains(":")) {
            // String.split drops trailing empty strings, so for "ultraman_mod:" the array is just
            // ["ultraman_mod"] and the tail becomes "ultraman_mod". That is not a registered key,
            // so getType then falls back to "first".
            String[] parts = fullType.split(":");
            // With several colons only the last segment counts: "a:b:tiga_sky" gives "tiga_sky".
            String tail = parts[parts.length - 1];
            // The tail is never passed through the substring rules below, so "ultraman_mod:tiga"
            // returns "tiga", which is not a registered key and leads getType to "first".
            return "ultraman_gaia".equals(tail) ? "gaia" : tail;
        }

        // Must precede the Leo rule: "ultraman_leonixon" contains "ultraman_leo" and would
        // otherwise map to Leo.
        if (fullType.contains("leonixon")) {
            // Returns the key of the entry with an empty ability list.
            return "leonixon";
        }

        // Leo 先检查
        if (fullType.contains("ultraman_leo")) {
            // Only the full "ultraman_leo" matches; a bare "leo" hits none of the rules and ends
            // at "first".
            return "ultraman_leo";
        }

        // Any string containing "gaia" matches, and this is tested before "agul", so "gaia_agul"
        // maps to "gaia".
        if (fullType.contains("ultraman_gaia") || fullType.contains("gaia")) {
            // The map key for Gaia, which differs from its type id "ultraman_gaia".
            return "gaia";
        }

        // Any string containing "agul" that has not already matched Gaia, Leo or Leonixon.
        if (fullType.contains("ultraman_agul") || fullType.contains("agul")) {
            // Unlike Gaia, the returned key here equals the type's own id.
            return "ultraman_agul";
        }

        // Requires the full prefix, since a short "max" rule would catch many unrelated strings.
        if (fullType.contains("ultraman_max")) {
            // Key and type id are both "ultraman_max".
            return "ultraman_max";
        }

        // A bare "mebius" is enough, and this rule comes before every form rule below.
        if (fullType.contains("ultraman_mebius") || fullType.contains("mebius")) {
            // Key and type id are both "ultraman_mebius".
            return "ultraman_mebius";
        }

        // 具体形态优先匹配
        if (fullType.contains("dyna_flash") || (fullType.contains("dyna") && fullType.contains("flash"))) {
            // Flash is tested first among Dyna forms, so a string naming both "dyna_flash" and
            // "miracle" resolves to flash.
            return "dyna_flash";
        }

        // Reached only if the flash rule failed; "dyna" plus "miracle" in any order matches.
        if (fullType.contains("dyna_miracle") || (fullType.contains("dyna") && fullType.contains("miracle"))) {
            // Returns the Dyna miracle key.
            return "dyna_miracle";
        }

        // Catches Dyna strong before the general "strong" rule further down, which returns
        // tiga_strong.
        if (fullType.contains("dyna_strong") || (fullType.contains("dyna") && fullType.contains("strong"))) {
            // Returns the Dyna strong key.
            return "dyna_strong";
        }

        // Trigger rules come before the Tiga rules, because "sky" and "strong" alone are mapped to
        // Tiga forms below.
        if (fullType.contains("trigger") && fullType.contains("sky")) {
            // Returns the Trigger sky key.
            return "trigger_sky";
        }

        // Tested after the sky rule, so a string holding "trigger", "sky" and "strong" resolves to
        // trigger_sky.
        if (fullType.contains("trigger") && fullType.contains("strong")) {
            // Returns the Trigger strong key.
            return "trigger_strong";
        }

        // A bare "trigger" with none of these form words falls through every later rule and ends
        // at "first".
        if (fullType.contains("trigger") && fullType.contains("multi")) {
            // Returns the Trigger multi key.
            return "trigger_multi";
        }

        // Any "glitter" matches, so "trigger_glitter" maps to the Tiga glitter form, since there
        // is no Trigger glitter rule.
        if (fullType.contains("tiga_glitter") || fullType.contains("glitter")) {
            // Returns the Tiga glitter key.
            return "tiga_glitter";
        }

        // By this point Trigger and Dyna strings with "sky" have already returned, so any
        // remaining "sky" means the Tiga sky form.
        if (fullType.contains("tiga_sky") || fullType.contains("sky")) {
            // Returns the Tiga sky key.
            return "tiga_sky";
        }

        // Any remaining "strong" means Tiga strong, because the Dyna and Trigger strong rules ran
        // earlier.
        if (fullType.contains("tiga_strong") || fullType.contains("strong")) {
            // Returns the Tiga strong key.
            return "tiga_strong";
        }

        // A bare "tiga", or Tiga with an unrecognised form word, defaults to the multi form.
        if (fullType.contains("tiga_multi") || fullType.contains("tiga")) {
            // Returns the Tiga multi key.
            return "tiga_multi";
        }

        // The classic-character checks come after every form rule, so for example "seven_sky"
        // already returned tiga_sky above.
        if (fullType.contains("seven")) {
            // Returns the Seven key.
            return "seven";
        }

        // Simple substring match on the remaining string.
        if (fullType.contains("jack")) {
            // Returns the Jack key.
            return "jack";
        }

        // Checked before "ace", so its order relative to the looser rule matters only for strings
        // holding both.
        if (fullType.contains("zoffy")) {
            // Returns the Zoffy key.
            return "zoffy";
        }

        // A three-letter substring, so any remaining string containing it matches, for example
        // "space" or "taro_ace"; the latter returns "ace" because this rule precedes "taro".
        if (fullType.contains("ace")) {
            // Returns the Ace key.
            return "ace";
        }

        // Reached only by strings that matched none of the rules above.
        if (fullType.contains("taro")) {
            // Returns the Taro key.
            return "taro";
        }

        // Gives the same result as the fallback below; it only marks the explicit name.
        if (fullType.contains("first")) {
            // Returns the "first" key.
            return "first";
        }

        // Any string matching no rule, for example "max" or "trigger", lands here.
        return "first"; // 默认返回first类型
    }

    /**
     * 公开的提取类型ID方法
     */
    public static String extractTypeIdPublic(String fullType) {
        // Exposes the same mapping without the map lookup, so callers get a key that may be
        // unregistered (for example a namespaced tail) and must check it against TYPES themselves.
        return extractTypeId(fullType);
    }

    /**
     * HashMap.keySet is a live view backed by the map: it shows entries added later through
     * registerType, and removing from it removes the matching types from the registry.
     */
    public static Set<String> getAllTypeIds() {
        // Before init() this set is empty unless registerType has already added keys.
        return TYPES.keySet();
    }
}
