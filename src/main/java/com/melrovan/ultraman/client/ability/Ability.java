/*
 * Describes one selectable ability as an immutable value: its id and index, translation keys for
 * the shown name and description, an icon texture, a fallback item for the icon stack, a beam
 * type, a slot type and an unlock level. Instances are made only through builder(id, index),
 * optional chained setters and build(), which refuses to finish until the three values without
 * defaults are set. Slot placement and wheel visibility are not decided here but passed on to the
 * AbilitySlotType the instance holds.
 */
package com.melrovan.ultraman.client.ability;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public class Ability {
    /**
     * Each constant is converted by name in getLegacyBeamType, so adding or renaming one here
     * needs the same change in UltramanAbilityManager.BeamType.
     */
    public enum BeamType {
        NONE,                   // 无光束功能
        SPACIUM,                // Spacium Ray
        WIDE_SHOT,              // Wide Shot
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
        SOLGENT,                // Solgent Ray
        STRIUM,                // Strium Ray
        M87,
        GIGA_SPACIUM,           // Giga Spacium Ray
        COSMO_MIRACLE,          // Cosmo Miracle
        PHOTON_EDGE,            // Photon Edge
        QUANTUM_STREAM,         // Quantum Stream
        PHOTON_STREAM,          // Photon Stream
        PHOTON_CRUSHER,         // Photon Crusher
        MAXIUM_CANNON,          // Maxium Cannon
        GALAXY_CANNON,           // Galaxy Cannon
        MEBIUM_SHOOT
    }

    private final String id;
    private final int index;
    private final String translationKey;
    private final String descriptionKey;
    private final ResourceLocation iconTexture;
    private final Item fallbackItem;
    private final BeamType beamType;
    private final AbilitySlotType slotType;
    /**
     * Level required before the ability unlocks; 30 when the builder is not told otherwise.
     */
    private final int unlockLevel;

    /**
     * Converts by constant name, not ordinal, so the two enums may list constants in different
     * orders; a name missing from UltramanAbilityManager.BeamType makes valueOf throw
     * IllegalArgumentException.
     */
    public UltramanAbilityManager.BeamType getLegacyBeamType() {
        return UltramanAbilityManager.BeamType.valueOf(beamType.name());
    }

    /**
     * Only Builder.build calls this, after its null checks, so every instance has both keys and
     * the icon texture set.
     */
    private Ability(Builder builder) {
        this.id = builder.id;
        this.index = builder.index;
        this.translationKey = builder.translationKey;
        this.descriptionKey = builder.descriptionKey;
        this.iconTexture = builder.iconTexture;
        this.fallbackItem = builder.fallbackItem;
        this.beamType = builder.beamType;
        this.slotType = builder.slotType;
        this.unlockLevel = builder.unlockLevel;
    }

    public String getId() {
        return id;
    }

    public int getIndex() {
        return index;
    }

    public String getTranslationKey() {
        return translationKey;
    }

    public String getDescriptionKey() {
        return descriptionKey;
    }

    public ResourceLocation getIconTexture() {
        return iconTexture;
    }

    public Item getFallbackItem() {
        return fallbackItem;
    }

    public BeamType getBeamType() {
        return beamType;
    }

    public AbilitySlotType getSlotType() {
        return slotType;
    }

    public int getUnlockLevel() {
        return unlockLevel;
    }

    public Component getDisplayName() {
        return Component.translatable(translationKey);
    }

    public Component getDescriptionComponent() {
        return Component.translatable(descriptionKey);
    }

    /**
     * Builds a new stack of the fallback item on each call, so a caller changing the returned
     * stack does not affect the ability; with no fallback given this is a barrier.
     */
    public ItemStack getIcon() {
        return new ItemStack(fallbackItem);
    }

    public boolean isSizeChange() {
        return slotType == AbilitySlotType.SIZE_CHANGE;
    }

    /**
     * Decided only by the slot type: a NORMAL ability accepts indices 0 to 4, a SIZE_CHANGE
     * ability only index 5.
     */
    public boolean canPlaceInSlot(int slotIndex) {
        return slotType.canPlaceInSlot(slotIndex);
    }

    public boolean showInWheel() {
        return slotType.showInWheel();
    }

    public static Builder builder(String id, int index) {
        return new Builder(id, index);
    }

    /**
     * id and index are fixed when the builder is created; item, beam type, slot type and unlock
     * level have defaults, while the two keys and the icon texture start null and must be set.
     */
    public static class Builder {
        private final String id;
        private final int index;
        private String translationKey;
        private String descriptionKey;
        private ResourceLocation iconTexture;
        private Item fallbackItem = Items.BARRIER;
        private BeamType beamType = BeamType.NONE;
        private AbilitySlotType slotType = AbilitySlotType.NORMAL;
        private int unlockLevel = 30;

        private Builder(String id, int index) {
            this.id = id;
            this.index = index;
        }

        public Builder translationKey(String translationKey) {
            this.translationKey = translationKey;
            return this;
        }

        public Builder descriptionKey(String descriptionKey) {
            this.descriptionKey = descriptionKey;
            return this;
        }

        public Builder iconTexture(ResourceLocation iconTexture) {
            this.iconTexture = iconTexture;
            return this;
        }

        public Builder fallbackItem(Item fallbackItem) {
            this.fallbackItem = fallbackItem;
            return this;
        }

        public Builder beamType(BeamType beamType) {
            this.beamType = beamType;
            return this;
        }

        public Builder slotType(AbilitySlotType slotType) {
            this.slotType = slotType;
            return this;
        }

        public Builder unlockLevel(int level) {
            this.unlockLevel = level;
            return this;
        }

        /**
         * Checks run in the order translationKey, descriptionKey, iconTexture, and the first null
         * one is reported in an IllegalStateException; the builder keeps its values, so it can be
         * completed and built again.
         */
        public Ability build() {
            if (translationKey == null) {
                throw new IllegalStateException("translationKey must be set");
            }
            if (descriptionKey == null) {
                throw new IllegalStateException("descriptionKey must be set");
            }
            if (iconTexture == null) {
                throw new IllegalStateException("iconTexture must be set");
            }
            return new Ability(this);
        }
    }
}
