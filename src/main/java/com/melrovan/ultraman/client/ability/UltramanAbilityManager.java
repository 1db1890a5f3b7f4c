/*
 * Resolves, on the client, what the currently selected ability is for a player: its name, icon,
 * beam type, count and slot rules. One shared selection object holds the selected index that every
 * "current" and "selected" getter reads, and selectAbility writes it. Two lookup paths exist side
 * by side. Fixed per-form enums map an index to keys, textures and a beam type, and fall back to
 * their first entry. Registry lookups go through getAbility, which also redirects Mebius slots 4
 * to 7 to a skill copied from another form. Beam types for other players use a separately synced
 * index and a hard-coded table, so they can differ from the local player's result.
 */
package com.melrovan.ultraman.client.ability;

import com.melrovan.ultraman.network.AbilitySelectionSyncMessage;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * Holds only static state and static methods, so every caller on this client sees the same
 * selection and the same registry.
 */
public class UltramanAbilityManager {
    /**
     * Single client-wide selection, not one per player; the local player's index lives here, while
     * remote players' indices come from AbilitySelectionSyncMessage instead.
     */
    private static final UltramanAbilitySelection selection = new UltramanAbilitySelection();

    static {
        // Runs once when this class is first initialised, so the registry is set up before any
        // static method here calls AbilityRegistry.
        AbilityRegistry.init();
    }

    /**
     * Legacy ability table for the first form. Each entry carries its own index instead of relying
     * on ordinal(), and it is the last-resort fallback for names, icons and beam types elsewhere
     * in this class.
     */
    public enum UltramanAbility {
        SPACIUM_BEAM(0, "ability.ultraman_mod.first.spacium_beam", "ability.ultraman_mod.first.spacium_beam.desc", 
            ResourceLocation.fromNamespaceAndPath("ultraman_mod", "textures/gui/abilities/spacium_beam.png"), Items.BLAZE_ROD, BeamType.SPACIUM),
        CUTTING_WHEEL(1, "ability.ultraman_mod.first.cutting_wheel", "ability.ultraman_mod.first.cutting_wheel.desc", 
            ResourceLocation.fromNamespaceAndPath("ultraman_mod", "textures/gui/abilities/cutting_wheel.png"), Items.IRON_INGOT, BeamType.NONE),
        ULTRA_BARRIER(2, "ability.ultraman_mod.first.ultra_barrier", "ability.ultraman_mod.first.ultra_barrier.desc", 
            ResourceLocation.fromNamespaceAndPath("ultraman_mod", "textures/gui/abilities/ultra_barrier.png"), Items.SHIELD, BeamType.NONE),
        SIZE_CHANGE(3, "ability.ultraman_mod.first.size_change", "ability.ultraman_mod.first.size_change.desc", 
            ResourceLocation.fromNamespaceAndPath("ultraman_mod", "textures/gui/abilities/size.png"), Items.ENDER_PEARL, BeamType.NONE),
        ENERGY_CHARGE(4, "ability.ultraman_mod.first.energy_charge", "ability.ultraman_mod.first.energy_charge.desc", 
            ResourceLocation.fromNamespaceAndPath("ultraman_mod", "textures/gui/abilities/energy_up.png"), Items.GOLD_INGOT, BeamType.ENERGY_CHARGE),
        BODY_DEFENSE(5, "ability.ultraman_mod.first.body_defense", "ability.ultraman_mod.first.body_defense.desc", 
            ResourceLocation.fromNamespaceAndPath("ultraman_mod", "textures/gui/abilities/body_defense.png"), Items.IRON_CHESTPLATE, BeamType.NONE);

        private final int index;
        private final String translationKey;
        private final String descriptionKey;
        private final ResourceLocation iconTexture;
        private final Item fallbackItem;
        private final BeamType beamType;

        UltramanAbility(int index, String translationKey, String descriptionKey, ResourceLocation iconTexture, Item fallbackItem, BeamType beamType) {
            this.index = index;
            this.translationKey = translationKey;
            this.descriptionKey = descriptionKey;
            this.iconTexture = iconTexture;
            this.fallbackItem = fallbackItem;
            this.beamType = beamType;
        }

        public int getIndex() { return index; }
        /**
         * Resolves the translation each time it is called, so the text follows the current client
         * language; getDisplayName returns the unresolved component instead.
         */
        public String getName() { return Component.translatable(translationKey).getString(); }
        public String getDescription() { return Component.translatable(descriptionKey).getString(); }
        public ResourceLocation getIconTexture() { return iconTexture; }
        public ItemStack getIcon() { return new ItemStack(fallbackItem); }
        public Component getDisplayName() { return Component.translatable(translationKey); }
        public Component getDescriptionComponent() { return Component.translatable(descriptionKey); }
        public BeamType getBeamType() { return beamType; }

        /**
         * Linear search on the stored index, not on ordinal(). Any index without a match returns
         * SPACIUM_BEAM; for example, fromIndex(9) yields SPACIUM_BEAM, and its texture and SPACIUM
         * beam.
         */
        public static UltramanAbility fromIndex(int index) {
            for (UltramanAbility ability : values()) {
                if (ability.index == index) return ability;
            }
            return SPACIUM_BEAM;
        }
    }

    /**
     * Legacy table for Jack forms, read by getCurrentAbilityName and getCurrentBeamType when the
     * type string contains "jack".
     */
    public enum JackAbility {
        CINERAMA_SHOT(0, "ability.ultraman_mod.jack.cinerama_shot", "ability.ultraman_mod.jack.cinerama_shot.desc", 
            ResourceLocation.fromNamespaceAndPath("ultraman_mod", "textures/gui/abilities/cinerama_shot.png"), Items.BLAZE_POWDER, BeamType.CINERAMA_SHOT),
        SPACIUM_BEAM(1, "ability.ultraman_mod.jack.spacium_beam", "ability.ultraman_mod.jack.spacium_beam.desc", 
            ResourceLocation.fromNamespaceAndPath("ultraman_mod", "textures/gui/abilities/spacium_beam.png"), Items.BLAZE_ROD, BeamType.SPACIUM),
        CUTTING_WHEEL(2, "ability.ultraman_mod.jack.cutting_wheel", "ability.ultraman_mod.jack.cutting_wheel.desc", 
            ResourceLocation.fromNamespaceAndPath("ultraman_mod", "textures/gui/abilities/cutting_wheel.png"), Items.IRON_INGOT, BeamType.NONE),
        SIZE_CHANGE(3, "ability.ultraman_mod.jack.size_change", "ability.ultraman_mod.jack.size_change.desc", 
            ResourceLocation.fromNamespaceAndPath("ultraman_mod", "textures/gui/abilities/size.png"), Items.ENDER_PEARL, BeamType.NONE),
        ENERGY_CHARGE(4, "ability.ultraman_mod.jack.energy_charge", "ability.ultraman_mod.jack.energy_charge.desc", 
            ResourceLocation.fromNamespaceAndPath("ultraman_mod", "textures/gui/abilities/energy_up.png"), Items.GOLD_INGOT, BeamType.ENERGY_CHARGE);

        private final int index;
        private final String translationKey;
        private final String descriptionKey;
        private final ResourceLocation iconTexture;
        private final Item fallbackItem;
        private final BeamType beamType;

        JackAbility(int index, String translationKey, String descriptionKey, ResourceLocation iconTexture, Item fallbackItem, BeamType beamType) {
            this.index = index;
            this.translationKey = translationKey;
            this.descriptionKey = descriptionKey;
            this.iconTexture = iconTexture;
            this.fallbackItem = fallbackItem;
            this.beamType = beamType;
        }

        public int getIndex() { return index; }
        public String getName() { return Component.translatable(translationKey).getString(); }
        public String getDescription() { return Component.translatable(descriptionKey).getString(); }
        public ResourceLocation getIconTexture() { return iconTexture; }
        public ItemStack getIcon() { return new ItemStack(fallbackItem); }
        public Component getDisplayName() { return Component.translatable(translationKey); }
        public Component getDescriptionComponent() { return Component.translatable(descriptionKey); }
        public BeamType getBeamType() { return beamType; }

        /**
         * An unmatched index falls back to CINERAMA_SHOT, so for example index 7 reports the
         * CINERAMA_SHOT name and beam locally.
         */
        public static JackAbility fromIndex(int index) {
            for (JackAbility ability : values()) {
                if (ability.index == index) return ability;
            }
            return CINERAMA_SHOT;
        }
    }

    /**
     * Legacy table for Seven forms; only index 0, 1 and 5 carry a beam other than NONE.
     */
    public enum SevenAbility {
        WIDE_SHOT(0, "ability.ultraman_mod.seven.wide_shot", "ability.ultraman_mod.seven.wide_shot.desc", 
            ResourceLocation.fromNamespaceAndPath("ultraman_mod", "textures/gui/abilities/wide_shot.png"), Items.BLAZE_ROD, BeamType.WIDE_SHOT),
        EMERIUM_BEAM(1, "ability.ultraman_mod.seven.emerium_beam", "ability.ultraman_mod.seven.emerium_beam.desc", 
            ResourceLocation.fromNamespaceAndPath("ultraman_mod", "textures/gui/abilities/emerium.png"), Items.BLAZE_POWDER, BeamType.EMERIUM),
        ULTRA_BARRIER(2, "ability.ultraman_mod.seven.ultra_barrier", "ability.ultraman_mod.seven.ultra_barrier.desc", 
            ResourceLocation.fromNamespaceAndPath("ultraman_mod", "textures/gui/abilities/ultra_barrier.png"), Items.SHIELD, BeamType.NONE),
        SIZE_CHANGE(3, "ability.ultraman_mod.seven.size_change", "ability.ultraman_mod.seven.size_change.desc", 
            ResourceLocation.fromNamespaceAndPath("ultraman_mod", "textures/gui/abilities/size.png"), Items.ENDER_PEARL, BeamType.NONE),
        TELEKINETIC(4, "ability.ultraman_mod.seven.telekinetic", "ability.ultraman_mod.seven.telekinetic.desc", 
            ResourceLocation.fromNamespaceAndPath("ultraman_mod", "textures/gui/abilities/telekinetic.png"), Items.ENDER_EYE, BeamType.NONE),
        ENERGY_CHARGE(5, "ability.ultraman_mod.seven.energy_charge", "ability.ultraman_mod.seven.energy_charge.desc", 
            ResourceLocation.fromNamespaceAndPath("ultraman_mod", "textures/gui/abilities/energy_up.png"), Items.GOLD_INGOT, BeamType.ENERGY_CHARGE);

        private final int index;
        private final String translationKey;
        private final String descriptionKey;
        private final ResourceLocation iconTexture;
        private final Item fallbackItem;
        private final BeamType beamType;

        SevenAbility(int index, String translationKey, String descriptionKey, ResourceLocation iconTexture, Item fallbackItem, BeamType beamType) {
            this.index = index;
            this.translationKey = translationKey;
            this.descriptionKey = descriptionKey;
            this.iconTexture = iconTexture;
            this.fallbackItem = fallbackItem;
            this.beamType = beamType;
        }

        public int getIndex() { return index; }
        public String getName() { return Component.translatable(translationKey).getString(); }
        public String getDescription() { return Component.translatable(descriptionKey).getString(); }
        public ResourceLocation getIconTexture() { return iconTexture; }
        public ItemStack getIcon() { return new ItemStack(fallbackItem); }
        public Component getDisplayName() { return Component.translatable(translationKey); }
        public Component getDescriptionComponent() { return Component.translatable(descriptionKey); }
        public BeamType getBeamType() { return beamType; }

        /**
         * An unmatched index falls back to WIDE_SHOT.
         */
        public static SevenAbility fromIndex(int index) {
            for (SevenAbility ability : values()) {
                if (ability.index == index) return ability;
            }
            return WIDE_SHOT;
        }
    }

    /**
     * Legacy table for Tiga, with the same layout as the other form enums; an unmatched index
     * falls back to ZEPERION_BEAM.
     */
    public enum TigaAbility {
        ZEPERION_BEAM(0, "ability.ultraman_mod.tiga.zeperion_beam", "ability.ultraman_mod.tiga.zeperion_beam.desc", 
            ResourceLocation.fromNamespaceAndPath("ultraman_mod", "textures/gui/abilities/zeperion.png"), Items.BLAZE_ROD, BeamType.ZEPERION),
        MORPHOLOGY_CHANGE(1, "ability.ultraman_mod.tiga.morphology_change", "ability.ultraman_mod.tiga.morphology_change.desc", 
            ResourceLocation.fromNamespaceAndPath("ultraman_mod", "textures/gui/abilities/morphology.png"), Items.ENDER_PEARL, BeamType.NONE),
        ULTRA_BARRIER(2, "ability.ultraman_mod.tiga.ultra_barrier", "ability.ultraman_mod.tiga.ultra_barrier.desc", 
            ResourceLocation.fromNamespaceAndPath("ultraman_mod", "textures/gui/abilities/ultra_barrier.png"), Items.SHIELD, BeamType.NONE),
        SIZE_CHANGE(3, "ability.ultraman_mod.tiga.size_change", "ability.ultraman_mod.tiga.size_change.desc", 
            ResourceLocation.fromNamespaceAndPath("ultraman_mod", "textures/gui/abilities/size.png"), Items.ENDER_PEARL, BeamType.NONE);

        private final int index;
        private final String translationKey;
        private final String descriptionKey;
        private final ResourceLocation iconTexture;
        private final Item fallbackItem;
        private final BeamType beamType;

        TigaAbility(int index, String translationKey, String descriptionKey, ResourceLocation iconTexture, Item fallbackItem, BeamType beamType) {
            this.index = index;
            this.translationKey = translationKey;
            this.descriptionKey = descriptionKey;
            this.iconTexture = iconTexture;
            this.fallbackItem = fallbackItem;
            this.beamType = beamType;
        }

        public int getIndex() { return index; }
        public String getName() { return Component.translatable(translationKey).getString(); }
        public String getDescription() { return Component.translatable(descriptionKey).getString(); }
        public ResourceLocation getIconTexture() { return iconTexture; }
        public ItemStack getIcon() { return new ItemStack(fallbackItem); }
        public Component getDisplayName() { return Component.translatable(translationKey); }
        public Component getDescriptionComponent() { return Component.translatable(descriptionKey); }
        public BeamType getBeamType() { return beamType; }

        public static TigaAbility fromIndex(int index) {
            for (TigaAbility ability : values()) {
                if (ability.index == index) return ability;
            }
            return ZEPERION_BEAM;
        }
    }

    /**
     * Constant order and index differ here: REVOLIUM_WAVE has index 2 and SIZE_CHANGE has index 1,
     * so fromIndex(1) returns SIZE_CHANGE even though it is declared third.
     */
    public enum DynaAbility {
        SOLGENT_BEAM(0, "ability.ultraman_mod.dyna.solgent_beam", "ability.ultraman_mod.dyna.solgent_beam.desc", 
            ResourceLocation.fromNamespaceAndPath("ultraman_mod", "textures/gui/abilities/solgent_beam.png"), Items.BLAZE_ROD, BeamType.SOLGENT),
        REVOLIUM_WAVE(2, "ability.ultraman_mod.dyna.revolium_wave", "ability.ultraman_mod.dyna.revolium_wave.desc", 
            ResourceLocation.fromNamespaceAndPath("ultraman_mod", "textures/gui/abilities/revolium_wave.png"), Items.BLAZE_POWDER, BeamType.NONE),
        SIZE_CHANGE(1, "ability.ultraman_mod.dyna.size_change", "ability.ultraman_mod.dyna.size_change.desc", 
            ResourceLocation.fromNamespaceAndPath("ultraman_mod", "textures/gui/abilities/size.png"), Items.ENDER_PEARL, BeamType.NONE);

        private final int index;
        private final String translationKey;
        private final String descriptionKey;
        private final ResourceLocation iconTexture;
        private final Item fallbackItem;
        private final BeamType beamType;

        DynaAbility(int index, String translationKey, String descriptionKey, ResourceLocation iconTexture, Item fallbackItem, BeamType beamType) {
            this.index = index;
            this.translationKey = translationKey;
            this.descriptionKey = descriptionKey;
            this.iconTexture = iconTexture;
            this.fallbackItem = fallbackItem;
            this.beamType = beamType;
        }

        public int getIndex() { return index; }
        public String getName() { return Component.translatable(translationKey).getString(); }
        public String getDescription() { return Component.translatable(descriptionKey).getString(); }
        public ResourceLocation getIconTexture() { return iconTexture; }
        public ItemStack getIcon() { return new ItemStack(fallbackItem); }
        public Component getDisplayName() { return Component.translatable(translationKey); }
        public Component getDescriptionComponent() { return Component.translatable(descriptionKey); }
        public BeamType getBeamType() { return beamType; }

        /**
         * Matches on the stored index, which is why the out-of-order declaration above still
         * resolves correctly; an unknown index gives SOLGENT_BEAM.
         */
        public static DynaAbility fromIndex(int index) {
            for (DynaAbility ability : values()) {
                if (ability.index == index) return ability;
            }
            return SOLGENT_BEAM;
        }
    }

    /**
     * Beam kinds used by the renderer side of this class. Registry results are converted with
     * valueOf(name()), so a registry beam whose name is not listed here throws
     * IllegalArgumentException, which the callers below catch.
     */
    public enum BeamType {
        NONE,
        SPACIUM,
        WIDE_SHOT,
        EMERIUM,
        CINERAMA_SHOT,
        METALIUM,
        PUNCH_LASER,
        ENERGY_CHARGE,
        ZEPERION,
        DERACIUM,
        ZEPERION_POWER,
        ZEPERION_GLITTER,
        HEAL,
        SOLGENT,
        STRIUM,
        M87,
        GIGA_SPACIUM,
        COSMO_MIRACLE,
        PHOTON_EDGE,
        QUANTUM_STREAM,
        PHOTON_STREAM,
        PHOTON_CRUSHER,
        MAXIUM_CANNON,
        GALAXY_CANNON,
        MEBIUM_SHOOT
    }

    /**
     * Exposes the shared selection object itself, so writes through it are seen by every getter
     * here.
     */
    public static UltramanAbilitySelection getSelection() {
        return selection;
    }

    /**
     * Reads the selection index on each call; there is no caching, so it reflects the latest
     * selectAbility.
     */
    public static UltramanAbility getSelectedAbility() {
        return UltramanAbility.fromIndex(selection.getSelectedIndex());
    }

    public static SevenAbility getSelectedSevenAbility() {
        return SevenAbility.fromIndex(selection.getSelectedIndex());
    }

    public static JackAbility getSelectedJackAbility() {
        return JackAbility.fromIndex(selection.getSelectedIndex());
    }

    public static DynaAbility getSelectedDynaAbility() {
        return DynaAbility.fromIndex(selection.getSelectedIndex());
    }

    /**
     * Builds the display name of the local player's selected ability. The branches test substrings
     * of the Ultraman type string in order, and the first match wins. Seven, Jack and Dyna use
     * their legacy enums, while the other listed forms ask the registry. With no local player, the
     * first-form enum name is returned.
     */
    public static String getCurrentAbilityName() {
        var player = Minecraft.getInstance().player;
        if (player == null) return getSelectedAbility().getName();
        
        try {
            var data = com.melrovan.ultraman.registry.attachments.UltramanEnergyData.getData(player);
            // If this returns null, contains() below throws a NullPointerException that the catch
            // turns into the first-form fallback name.
            String type = data.getUltramanType();
            // Read once, so every branch in this call uses the same index.
            int index = selection.getSelectedIndex();
            
            if (type.contains("seven")) {
                return getSelectedSevenAbility().getName();
            } else if (type.contains("jack")) {
                return getSelectedJackAbility().getName();
            } else if (type.contains("dyna")) {
                return getSelectedDynaAbility().getName();
            } else if (type.contains("ace")) {
                // Registry path with no fallback: if getAbility finds nothing, the result is the
                // empty string.
                return getAbilityName(player, index);
            } else if (type.contains("ultraman_leo")) {
                return getAbilityName(player, index);
            } else if (type.contains("zoffy")) {
                return getAbilityName(player, index);
            } else if (type.contains("taro")) {
                return getAbilityName(player, index);
            } else if (type.contains("tiga") || type.contains("trigger")) {
                return getAbilityName(player, index);
            } else {
                // Unlisted forms try the registry first and use the first-form enum only when the
                // registry gives no name, for example when there is no registered type.
                String name = getAbilityName(player, index);
                if (name != null && !name.isEmpty()) {
                    return name;
                }
                return getSelectedAbility().getName();
            }
        } catch (Throwable t) {
            // Any failure in the data or registry lookup is swallowed and the first-form enum name
            // is shown instead.
            return getSelectedAbility().getName();
        }
    }

    /**
     * Uses the index passed in, not the selection. Registry icon first, then the first-form enum
     * texture; an index outside that enum, such as 8, gets the SPACIUM_BEAM texture. Exceptions
     * from the lookup are not caught here.
     */
    public static net.minecraft.resources.ResourceLocation getCurrentAbilityIcon(int index) {
        var player = Minecraft.getInstance().player;
        ResourceLocation icon = getAbilityIcon(player, index);
        return icon != null ? icon : UltramanAbility.fromIndex(index).getIconTexture();
    }

    /**
     * Decides which beam the local player's selected ability fires. Many branches map only some
     * indices and then fall through to the final line, which reads the first-form enum. For
     * example, "ace" at index 1 reaches CUTTING_WHEEL and returns NONE, while "taro" at index 6
     * has no enum match, reaches SPACIUM_BEAM and returns SPACIUM.
     */
    public static BeamType getCurrentBeamType() {
        var player = Minecraft.getInstance().player;
        if (player == null) return getSelectedAbility().getBeamType();
        
        try {
            var data = com.melrovan.ultraman.registry.attachments.UltramanEnergyData.getData(player);
            String type = data.getUltramanType();
            int index = selection.getSelectedIndex();
            
            if (type.contains("seven")) {
                return SevenAbility.fromIndex(index).getBeamType();
            } else if (type.contains("jack")) {
                return JackAbility.fromIndex(index).getBeamType();
            } else if (type.contains("ace")) {
                // Ace has no legacy enum, so indices other than 0, 4 and 8 end up in the
                // first-form table at the bottom.
                if (index == 0) return BeamType.METALIUM;
                if (index == 4) return BeamType.PUNCH_LASER;
                if (index == 8) return BeamType.ENERGY_CHARGE;
            } else if (type.contains("dyna")) {
                // For flash, index 1 is unmapped and falls through to the first-form table, giving
                // CUTTING_WHEEL and NONE.
                if (type.contains("flash")) {
                    if (index == 0) return BeamType.SOLGENT;
                    if (index == 2) return BeamType.ENERGY_CHARGE;
                } else if (type.contains("miracle")) {
                } else if (type.contains("strong")) {
                    // Any Dyna type containing "strong" fires no beam at any index.
                    return BeamType.NONE;
                }
            } else if (type.contains("tiga") || type.contains("trigger")) {
                // The multi form's index 4 is answered before the registry is consulted. A NONE
                // from the registry falls through to the first-form table, so index 0 there yields
                // SPACIUM.
                if (type.contains("multi") && index == 4) return BeamType.ENERGY_CHARGE;
                Ability.BeamType beamType = getAbilityBeamType(player, index);
                if (beamType != Ability.BeamType.NONE) {
                    // Converts between the registry's enum and this one by constant name. An
                    // unknown name throws, the outer catch absorbs it, and the first-form fallback
                    // is returned.
                    return BeamType.valueOf(beamType.name());
                }
            } else if (type.contains("taro")) {
                if (index == 0) return BeamType.STRIUM;
                if (index == 4) return BeamType.ENERGY_CHARGE;
                if (index == 5) return BeamType.COSMO_MIRACLE;
            } else if (type.contains("ultraman_max")) {
                if (index == 1) return BeamType.MAXIUM_CANNON;
                if (index == 6) return BeamType.GALAXY_CANNON;
            } else if (type.contains("first")) {
                if (index == 4) return BeamType.ENERGY_CHARGE;
                if (index == 6) return BeamType.GIGA_SPACIUM;
            } else if (type.contains("zoffy")) {
                Ability.BeamType beamType = getAbilityBeamType(player, index);
                if (beamType != Ability.BeamType.NONE) {
                    return BeamType.valueOf(beamType.name());
                }
            } else if (type.contains("ultraman_leo")) {
                if (index == 3) return BeamType.ENERGY_CHARGE;
            } else if (type.contains("mebius")) {
                if (index == 1) return BeamType.MEBIUM_SHOOT;
                // 复制技能槽位的光束
                if (index >= 4 && index <= 7 && player != null) {
                    // Maps selection indices 4 to 7 onto copy slots 0 to 3.
                    int slotIndex = index - 4;
                    // Copy slots are keyed by the player's UUID; the copied ability is then looked
                    // up in the registry entry of the form it was copied from.
                    var slot = com.melrovan.ultraman.common.skillcopy.SkillCopyManager.getSlot(player.getUUID(), slotIndex);
                    if (slot != null && slot.isCopied()) {
                        var sourceType = AbilityRegistry.getTypeById(slot.getCopiedFromTypeId());
                        if (sourceType != null) {
                            var copiedAbility = sourceType.getAbilityById(slot.getCopiedSkillId());
                            if (copiedAbility != null && copiedAbility.getBeamType() != Ability.BeamType.NONE) {
                                // An unknown beam name is ignored here, so the method falls
                                // through to the first-form table for that index.
                                try {
                                    return BeamType.valueOf(copiedAbility.getBeamType().name());
                                } catch (IllegalArgumentException e) {
                                    // ignore
                                }
                            }
                        }
                    }
                }
            } else if (type.contains("gaia")) {
                if (index == 0) return BeamType.PHOTON_EDGE;
                if (index == 1) return BeamType.QUANTUM_STREAM;
                if (index == 3) return BeamType.PHOTON_STREAM;
                if (index == 4) return BeamType.PHOTON_CRUSHER;
                if (index == 6) return BeamType.ENERGY_CHARGE;
            } else if (type.contains("agul")) {
                if (index == 1) return BeamType.PHOTON_CRUSHER;
                if (index == 3) return BeamType.ENERGY_CHARGE;
            }
        } catch (Throwable t) {}
        // Reads the selection again instead of the local index; both come from the same shared
        // selection.
        return UltramanAbility.fromIndex(selection.getSelectedIndex()).getBeamType();
    }

    /**
     * 获取指定玩家当前所选技能的光束类型（用于渲染其他玩家）
     * @param player 目标玩家
     * @return 光束类型
     */
    public static BeamType getBeamTypeForPlayer(Player player) {
        // Used for other players, so it returns SPACIUM, not the first-form table, when there is
        // no player.
        if (player == null) return BeamType.SPACIUM;
        
        try {
            var data = com.melrovan.ultraman.registry.attachments.UltramanEnergyData.getData(player);
            // A null type string makes contains() throw, and the catch returns SPACIUM.
            String type = data.getUltramanType();
            // 获取该玩家同步过来的技能选择
            int index = AbilitySelectionSyncMessage.getRemotePlayerAbility(player.getId());
            
            if (type.contains("seven")) {
                if (index == 0) return BeamType.WIDE_SHOT;
                if (index == 1) return BeamType.EMERIUM;
                if (index == 5) return BeamType.ENERGY_CHARGE;
                // Hard-coded separately from SevenAbility, so for example index 2 gives WIDE_SHOT
                // here while the local method reads ULTRA_BARRIER and gets NONE.
                return BeamType.WIDE_SHOT;
            } else if (type.contains("jack")) {
                if (index == 0) return BeamType.CINERAMA_SHOT;
                if (index == 1) return BeamType.SPACIUM;
                if (index == 4) return BeamType.ENERGY_CHARGE;
                return BeamType.CINERAMA_SHOT;
            } else if (type.contains("ace")) {
                if (index == 0) return BeamType.METALIUM;
                if (index == 4) return BeamType.PUNCH_LASER;
                if (index == 8) return BeamType.ENERGY_CHARGE;
                return BeamType.SPACIUM;
            } else if (type.contains("dyna")) {
                if (type.contains("flash")) {
                    if (index == 0) return BeamType.SOLGENT;
                    if (index == 2) return BeamType.ENERGY_CHARGE;
                } else if (type.contains("strong")) {
                    return BeamType.NONE;
                }
                // Covers the miracle form and unmapped flash indices; only "strong" returns NONE.
                return BeamType.SPACIUM;
            } else if (type.contains("taro")) {
                if (index == 0) return BeamType.STRIUM;
                if (index == 4) return BeamType.ENERGY_CHARGE;
                if (index == 5) return BeamType.COSMO_MIRACLE;
                return BeamType.SPACIUM;
            } else if (type.contains("ultraman_max")) {
                if (index == 1) return BeamType.MAXIUM_CANNON;
                if (index == 6) return BeamType.GALAXY_CANNON;
                return BeamType.SPACIUM;
            } else if (type.contains("tiga") || type.contains("trigger")) {
                // Index 0 picks a variant by form substring: glitter wins over strong, and
                // anything else is plain ZEPERION.
                if (index == 0) {
                    if (type.contains("glitter")) return BeamType.ZEPERION_GLITTER;
                    if (type.contains("strong")) return BeamType.DERACIUM;
                    return BeamType.ZEPERION;
                }
                if (index == 1) {
                    // Index 1 gives ZEPERION_POWER only when both "strong" and "tiga" appear; a
                    // type with "trigger" and "strong" at index 1 drops to the defaults and
                    // returns DERACIUM.
                    if (type.contains("strong") && type.contains("tiga")) return BeamType.ZEPERION_POWER;
                    if (type.contains("multi")) return BeamType.SPACIUM;
                } else {
                    if (index == 4 && type.contains("multi")) return BeamType.ENERGY_CHARGE;
                    if (index == 4 && type.contains("tiga") && type.contains("strong")) return BeamType.NONE;
                    if (index == 3 && type.contains("trigger") && type.contains("strong")) return BeamType.NONE;
                }
                // Shared default for Tiga and Trigger, using the same priority as index 0:
                // glitter, then strong, then ZEPERION.
                if (type.contains("glitter")) return BeamType.ZEPERION_GLITTER;
                if (type.contains("strong")) return BeamType.DERACIUM;
                return BeamType.ZEPERION;
            } else if (type.contains("first")) {
                if (index == 4) return BeamType.ENERGY_CHARGE;
                if (index == 6) return BeamType.GIGA_SPACIUM;
                return BeamType.SPACIUM;
            } else if (type.contains("zoffy")) {
                if (index == 0) return BeamType.M87;
                if (index == 1) return BeamType.SPACIUM;
                if (index == 2) return BeamType.ENERGY_CHARGE;
                return BeamType.M87;
            } else if (type.contains("ultraman_leo")) {
                if (index == 3) return BeamType.ENERGY_CHARGE;
                return BeamType.SPACIUM;
            } else if (type.contains("gaia")) {
                if (index == 0) return BeamType.PHOTON_EDGE;
                if (index == 1) return BeamType.QUANTUM_STREAM;
                if (index == 3) return BeamType.PHOTON_STREAM;
                if (index == 4) return BeamType.PHOTON_CRUSHER;
                if (index == 6) return BeamType.ENERGY_CHARGE;
                return BeamType.SPACIUM;
            } else if (type.contains("agul")) {
                if (index == 1) return BeamType.PHOTON_CRUSHER;
                if (index == 3) return BeamType.ENERGY_CHARGE;
                return BeamType.SPACIUM;
            } else if (type.contains("mebius")) {
                if (index == 1) return BeamType.MEBIUM_SHOOT;
                // 复制技能槽位的光束
                if (index >= 4 && index <= 7) {
                    int slotIndex = index - 4;
                    var slot = com.melrovan.ultraman.common.skillcopy.SkillCopyManager.getSlot(player.getUUID(), slotIndex);
                    if (slot != null && slot.isCopied()) {
                        var sourceType = AbilityRegistry.getTypeById(slot.getCopiedFromTypeId());
                        if (sourceType != null) {
                            var copiedAbility = sourceType.getAbilityById(slot.getCopiedSkillId());
                            if (copiedAbility != null && copiedAbility.getBeamType() != Ability.BeamType.NONE) {
                                try {
                                    return BeamType.valueOf(copiedAbility.getBeamType().name());
                                } catch (IllegalArgumentException e) {
                                    // ignore
                                }
                            }
                        }
                    }
                    return BeamType.SPACIUM;
                }
                return BeamType.SPACIUM;
            }
        } catch (Throwable t) {
            return BeamType.SPACIUM;
        }
        // Reached only when the type string matches none of the listed forms.
        return BeamType.SPACIUM;
    }

    /**
     * No range check here; any int is stored, and out-of-range values are handled by each reader's
     * fallback.
     */
    public static void selectAbility(int index) {
        selection.setSelectedIndex(index);
    }

    public static UltramanAbility[] getAllAbilities() {
        return UltramanAbility.values();
    }

    /**
     * Registry count for the local player, with 4 used whenever it is 0 or less, for example with
     * no player or no registered type.
     */
    public static int getAbilityCount() {
        Player player = Minecraft.getInstance().player;
        int count = getAbilityCountFor(player);
        return count > 0 ? count : 4;
    }

    /**
     * @deprecated 请直接使用 UltramanType.isSizeChangeAbility()
     */
    @Deprecated
    public static boolean isSizeChangeAbility(int index, Player player) {
        // Returns false when the registry has no type for this player.
        UltramanType type = AbilityRegistry.getType(player);
        return type != null && type.isSizeChangeAbility(index);
    }

    /**
     * Central registry lookup used by the name, icon, beam, slot and count helpers. It returns
     * null when the player has no registered type, even on the Mebius path. For Mebius indices 4
     * to 7, a copied skill replaces the form's own ability; otherwise the form's ability at that
     * index is returned.
     */
    public static Ability getAbility(Player player, int index) {
        UltramanType type = AbilityRegistry.getType(player);
        if (type == null)
            return null;
        
        // 特殊处理：mebius 的复制技能槽位（4-7）
        if (index >= 4 && index <= 7 && player != null) {
            try {
                var data = com.melrovan.ultraman.registry.attachments.UltramanEnergyData.getData(player);
                // Only type strings containing "mebius" get the copy redirect; other forms read
                // indices 4 to 7 from their own registry entry.
                if (data.getUltramanType() != null && data.getUltramanType().contains("mebius")) {
                    int slotIndex = index - 4;
                    var slot = com.melrovan.ultraman.common.skillcopy.SkillCopyManager.getSlot(
                        player.getUUID(), slotIndex
                    );
                    if (slot != null && slot.isCopied()) {
                        var sourceType = AbilityRegistry.getTypeById(slot.getCopiedFromTypeId());
                        if (sourceType != null) {
                            var copiedAbility = sourceType.getAbilityById(slot.getCopiedSkillId());
                            // A copied slot whose source type or skill cannot be found falls back
                            // to the Mebius form's own ability at that index.
                            if (copiedAbility != null) {
                                return copiedAbility;
                            }
                        }
                    }
                }
            } catch (Throwable t) {
                // ignore
            }
        }
        
        return type.getAbility(index);
    }

    /**
     * Registry counterpart of getSelectedAbility, combining the local player with the shared
     * selection index; it can return null.
     */
    public static Ability getSelectedAbilityNew() {
        Player player = Minecraft.getInstance().player;
        int index = selection.getSelectedIndex();
        return getAbility(player, index);
    }

    /**
     * Returns the empty string, not null, when no ability resolves; getCurrentAbilityName relies
     * on this for its emptiness check.
     */
    public static String getAbilityName(Player player, int index) {
        Ability ability = getAbility(player, index);
        return ability != null ? ability.getDisplayName().getString() : "";
    }

    /**
     * Returns null when nothing resolves, which getCurrentAbilityIcon replaces with the legacy
     * texture.
     */
    public static ResourceLocation getAbilityIcon(Player player, int index) {
        Ability ability = getAbility(player, index);
        return ability != null ? ability.getIconTexture() : null;
    }

    /**
     * Returns NONE when nothing resolves, so callers compare against NONE instead of checking for
     * null.
     */
    public static Ability.BeamType getAbilityBeamType(Player player, int index) {
        Ability ability = getAbility(player, index);
        return ability != null ? ability.getBeamType() : Ability.BeamType.NONE;
    }

    /**
     * Returns 0 when no type is registered; getAbilityCount turns that into its default of 4.
     */
    public static int getAbilityCountFor(Player player) {
        UltramanType type = AbilityRegistry.getType(player);
        return type != null ? type.getAbilityCount() : 0;
    }

    /**
     * 检查指定技能是否可以放置在指定的快捷技能栏位
     * @param player 玩家
     * @param abilityIndex 技能索引
     * @param slotIndex 快捷技能栏位索引
     * @return 是否可以放置
     */
    public static boolean canPlaceInSlot(Player player, int abilityIndex, int slotIndex) {
        // Returns false when no ability resolves. For Mebius copy slots, the copied ability's own
        // placement rule is applied.
        Ability ability = getAbility(player, abilityIndex);
        return ability != null && ability.canPlaceInSlot(slotIndex);
    }
}
