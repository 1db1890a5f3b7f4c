/*
 * Tracks, per player UUID, a fixed array of copy slots and moves them through listening and
 * copying as skills are used nearby. Callers arm a slot with activateListening. When a server-side
 * skill use reaches onSkillUsed, directly or through notifySkillUsed, each other nearby player
 * with a listening slot copies the skill into their first listening slot. tick runs per level: it
 * times out listening slots, drains energy while they listen and draws a particle ring at the
 * listen radius. Slot changes made in onSkillUsed and tick are pushed to clients through
 * syncSlotToClient, while activateListening and resetSlot send no sync themselves.
 */
package com.melrovan.ultraman.common.skillcopy;

import com.melrovan.ultraman.UltramanMod;
import com.melrovan.ultraman.client.ability.Ability;
import com.melrovan.ultraman.client.ability.AbilityRegistry;
import com.melrovan.ultraman.client.ability.UltramanType;
import com.melrovan.ultraman.network.AbilitySelectionMessage;
import com.melrovan.ultraman.network.SkillCopySyncMessage;
import com.melrovan.ultraman.network.UnlockedAbilitiesSyncMessage;
import com.melrovan.ultraman.registry.attachments.UltramanEnergyData;

import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.network.PacketDistributor;

import org.joml.Vector3f;

public class SkillCopyManager {

    /**
     * Also the length of each player's slot array, and the exclusive upper bound that every index
     * check here uses.
     */
    public static final int MAX_COPY_SLOTS = 4;
    /**
     * Distance in blocks within which a listener can witness a skill; the same value sets the
     * radius of the particle ring.
     */
    public static final double LISTEN_RADIUS = 10.0;
    /**
     * Matches by value the 200-tick timeout of the one-argument SkillCopySlot constructor that
     * getOrCreateSlots uses.
     */
    public static final int LISTEN_TIMEOUT_TICKS = 200;
    /**
     * tick spawns particles only on game ticks divisible by this, e.g. 0, 5, 10, which is four
     * times a second at 20 ticks per second.
     */
    public static final int PARTICLE_INTERVAL_TICKS = 5;
    public static final String ULTRA_WISDOM_SKILL_ID = "ultra_wisdom";

    /**
     * Ids in this set are never copied into a slot by onSkillUsed, but ultra_dynamite from a taro
     * user can still trigger the witness unlock, because that check runs before this set is
     * tested. Matching is exact, unlike the prefix check for ultra_wisdom.
     */
    private static final Set<String> BLACKLISTED_SKILLS = Set.of(
            "spacium_beam", "giga_spacium_beam", "wide_shot", "cinerama_shot",
            "m87_beam", "metalium_beam", "ultimate_guillotine", "strium_beam",
            "cosmo_miracle_beam", "ultra_dynamite", "zeperion_beam",
            "deracium_beam", "zeperion_power", "zeperion_glitter",
            "solgent_beam", "galnate_bomber", "revolium_wave",
            "leo_kick", "photon_edge", "photon_stream", "quantum_stream",
            "photon_crusher", "maxium_cannon", "galaxy_cannon", "speed_force",
            "telekinetic", "mebium_shoot", "mebium_dynamite"
    );

    /**
     * Slots per player UUID, created lazily. ConcurrentHashMap iterators are weakly consistent, so
     * the loops in onSkillUsed and tick do not throw if getOrCreateSlots inserts during iteration.
     */
    private static final Map<UUID, SkillCopySlot[]> PLAYER_SLOTS = new ConcurrentHashMap<>();

    /**
     * Subtracted once per tick for each listening slot of a transformed player. One slot listening
     * for the full 200 ticks costs at most 10 energy, and two listening slots cost double.
     */
    private static final float LISTENING_ENERGY_DRAIN_PER_TICK = 0.05f;

    /**
     * Returns the same array for a UUID on every call. On first access, computeIfAbsent builds
     * four fresh IDLE slots with indices 0 to 3, so any getter here can create a map entry.
     */
    public static SkillCopySlot[] getOrCreateSlots(UUID playerUUID) {
        return PLAYER_SLOTS.computeIfAbsent(playerUUID, uuid -> {
            SkillCopySlot[] slots = new SkillCopySlot[MAX_COPY_SLOTS];
            for (int i = 0; i < MAX_COPY_SLOTS; i++) {
                slots[i] = new SkillCopySlot(i);
            }
            return slots;
        });
    }

    /**
     * An out-of-range index returns null without touching the map; a valid one creates the
     * player's slots if they are missing.
     */
    public static SkillCopySlot getSlot(UUID playerUUID, int slotIndex) {
        if (slotIndex < 0 || slotIndex >= MAX_COPY_SLOTS) return null;
        SkillCopySlot[] slots = getOrCreateSlots(playerUUID);
        return slots[slotIndex];
    }

    /**
     * Fails for a null player, a bad index, or a slot that is not IDLE, so a COPIED slot must be
     * reset before it can listen again. The start tick is the level's game time, which tick later
     * compares against.
     */
    public static boolean activateListening(Player player, int slotIndex) {
        if (player == null || slotIndex < 0 || slotIndex >= MAX_COPY_SLOTS) return false;

        SkillCopySlot slot = getSlot(player.getUUID(), slotIndex);
        if (slot == null) return false;

        long currentTick = player.level().getGameTime();
        boolean success = slot.activateListening(currentTick);

        if (success) {
            UltramanMod.LOGGER.info("[SkillCopy] Player {} activated listening on slot {}",
                    player.getName().getString(), slotIndex);
        }

        return success;
    }

    /**
     * Returns the slot to IDLE and drops any copied skill; no sync packet is sent from here.
     */
    public static void resetSlot(Player player, int slotIndex) {
        if (player == null || slotIndex < 0 || slotIndex >= MAX_COPY_SLOTS) return;

        SkillCopySlot slot = getSlot(player.getUUID(), slotIndex);
        if (slot == null) return;

        slot.reset();
        UltramanMod.LOGGER.info("[SkillCopy] Player {} reset slot {}", player.getName().getString(), slotIndex);
    }

    /**
     * The skill is offered only to players who have an entry in PLAYER_SLOTS, are found in the
     * user's level, are not the user and are within LISTEN_RADIUS.
     */
    public static void onSkillUsed(Player skillUser, String skillId, String ultramanTypeId) {
        if (skillUser == null || skillId == null || ultramanTypeId == null) return;
        if (skillId.isEmpty() || ultramanTypeId.isEmpty()) return;

        // Block ultra_wisdom unconditionally — never copyable
        if (skillId.startsWith(ULTRA_WISDOM_SKILL_ID)) return;

        Level level = skillUser.level();
        // Client-side calls return here, so slot state only changes on the server.
        if (level.isClientSide) return;

        boolean isBlacklisted = BLACKLISTED_SKILLS.contains(skillId);

        for (Map.Entry<UUID, SkillCopySlot[]> entry : PLAYER_SLOTS.entrySet()) {
            UUID listenerUUID = entry.getKey();
            SkillCopySlot[] slots = entry.getValue();

            // The skill user cannot copy their own skill
            if (listenerUUID.equals(skillUser.getUUID())) continue;

            // A player whose slots exist but who is not in this level comes back null and is
            // skipped.
            Player listener = level.getPlayerByUUID(listenerUUID);
            if (listener == null) continue;

            // Only greater distances are skipped, so a listener exactly 10.0 blocks away still
            // qualifies.
            double distance = listener.distanceTo(skillUser);
            if (distance > LISTEN_RADIUS) continue;

            // --- Ultra Dynamite: Taro witness bonus (checked BEFORE blacklist) ---
            if ("ultra_dynamite".equals(skillId) && "taro".equals(ultramanTypeId)) {
                // When a Taro's ultra_dynamite is seen by a listener with any listening slot, it
                // goes to the witness unlock instead of a copy, and no slot changes state. Without
                // a listening slot, the blacklist check below skips it.
                if (hasAnyListeningSlot(listenerUUID)) {
                    handleUltraDynamiteWitness(listener);
                    // Don't copy — just unlock passively
                    continue;
                }
            }

            // Blacklisted skills: no regular copy for anyone
            if (isBlacklisted) continue;

            // Slots are scanned in index order, so the lowest-index listening slot takes the
            // skill.
            for (SkillCopySlot slot : slots) {
                if (!slot.isListening()) continue;

                boolean copied = slot.copySkill(skillId, ultramanTypeId);
                if (copied) {
                    UltramanMod.LOGGER.info("[SkillCopy] Player {} copied skill '{}' from {} (type: {}) into slot {}",
                            listener.getName().getString(), skillId, skillUser.getName().getString(),
                            ultramanTypeId, slot.getSlotIndex());

                    if (listener instanceof ServerPlayer serverPlayer) {
                        syncSlotToClient(serverPlayer, slot);
                    }
                    // Stops after one copy, so a single skill use fills at most one slot per
                    // listener.
                    break;
                }
            }
        }
    }

    /**
     * Grants ability index 2 of the listener's current type, which the logs call mebium_dynamite,
     * and only to players whose type string contains "mebius". Any failure is logged and
     * swallowed, so the loop in onSkillUsed goes on to the next listener.
     */
    private static void handleUltraDynamiteWitness(Player listener) {
        try {
            UltramanEnergyData data = UltramanEnergyData.getData(listener);
            String ultramanType = data.getUltramanType();

            if (ultramanType == null || !ultramanType.contains("mebius")) return;

            // Already unlocked
            if (data.isAbilityUnlocked(2)) {
                UltramanMod.LOGGER.debug("[SkillCopy] Player {} already has mebium_dynamite unlocked",
                        listener.getName().getString());
                return;
            }

            // Build the ability key and force-unlock
            String abilityKey = UltramanEnergyData.buildAbilityKey(ultramanType, 2);
            data.forceUnlockAbility(abilityKey);

            data.saveToFile(listener);

            UltramanMod.LOGGER.info("[SkillCopy] Player {} unlocked mebium_dynamite by witnessing ultra_dynamite!",
                    listener.getName().getString());

            // A failed client sync is ignored so the message still shows; passing true to
            // displayClientMessage shows it above the hotbar instead of in chat.
            if (listener instanceof ServerPlayer serverPlayer) {
                try {
                    PacketDistributor.sendToPlayer(serverPlayer,
                            new UnlockedAbilitiesSyncMessage(serverPlayer.getId(), data.getUnlockedAbilities()));
                } catch (Throwable ignored) {}

                serverPlayer.displayClientMessage(
                        Component.translatable("message.ultraman_mod.mebium_dynamite.unlocked"),
                        true
                );
            }
        } catch (Throwable e) {
            UltramanMod.LOGGER.error("[SkillCopy] Failed to handle ultra_dynamite witness", e);
        }
    }

    /**
     * Only players found in the given level are timed out, drained or given particles; slots of
     * players elsewhere are left unchanged by this call.
     */
    public static void tick(Level level) {
        if (level.isClientSide) return;

        long currentTick = level.getGameTime();

        for (Map.Entry<UUID, SkillCopySlot[]> entry : PLAYER_SLOTS.entrySet()) {
            UUID playerUUID = entry.getKey();
            SkillCopySlot[] slots = entry.getValue();
            Player player = level.getPlayerByUUID(playerUUID);

            for (SkillCopySlot slot : slots) {
                if (slot.isListening()) {
                    // The timeout check comes first, so an expired slot is reset and synced
                    // without draining energy on that tick.
                    if (player != null && slot.isListenTimedOut(currentTick)) {
                        slot.reset();
                        if (player instanceof ServerPlayer serverPlayer) syncSlotToClient(serverPlayer, slot);
                        continue;
                    }
                    // Energy drain while listening; running out of energy cancels listening
                    if (player != null) {
                        try {
                            UltramanEnergyData data = UltramanEnergyData.getData(player);
                            // Drain applies only while transformed, so an untransformed listener
                            // keeps listening at no cost until the timeout.
                            if (data != null && data.isTransformed()) {
                                float currentEnergy = data.getCurrentEnergy();
                                if (currentEnergy <= 0) {
                                    slot.reset();
                                    if (player instanceof ServerPlayer serverPlayer) {
                                        syncSlotToClient(serverPlayer, slot);
                                    }
                                    continue;
                                }
                                // Example: 0.03 energy becomes max(0, -0.02) = 0, and on the next
                                // tick the check above sees 0 and cancels listening.
                                data.setCurrentEnergy(Math.max(0, currentEnergy - LISTENING_ENERGY_DRAIN_PER_TICK));
                            }
                        } catch (Throwable ignored) {}
                    }

                    // Runs once per listening slot, so a player with two listening slots gets two
                    // identical rings on the same tick.
                    if (player != null && currentTick % PARTICLE_INTERVAL_TICKS == 0) {
                        spawnListeningParticles(level, player);
                    }
                }
            }
        }
    }

    /**
     * Draws only on a ServerLevel, whose sendParticles sends the particles out to clients.
     */
    private static void spawnListeningParticles(Level level, Player player) {
        if (level instanceof ServerLevel serverLevel) {
            double cx = player.getX();
            double cy = player.getY() + 0.1; // near ground
            double cz = player.getZ();
            int particleCount = 48;

            DustParticleOptions redDust = new DustParticleOptions(
                    new Vector3f(1.0f, 0.2f, 0.2f), 1.0f);

            for (int i = 0; i < particleCount; i++) {
                // Angles step by 2π/48, which is 7.5 degrees. At i = 12 the angle is π/2, giving
                // the point (cx, cz + 10), and neighbouring points are about 1.3 blocks apart
                // along the circle.
                double angle = 2.0 * Math.PI * i / particleCount;
                double px = cx + LISTEN_RADIUS * Math.cos(angle);
                double pz = cz + LISTEN_RADIUS * Math.sin(angle);
                // Tension wire: very slight upward drift, no spread
                serverLevel.sendParticles(redDust,
                        px, cy, pz,
                        1,          // count: strictly 1 per point
                        0.0, 0.05, 0.0, // tiny upward drift, no horizontal
                        0.01);      // speed
            }
        }
    }

    /**
     * Sends the slot index, the state ordinal (IDLE 0, LISTENING 1, COPIED 2) and both ids, with
     * null ids sent as empty strings. Reordering the State enum changes the numbers clients
     * receive.
     */
    private static void syncSlotToClient(ServerPlayer serverPlayer, SkillCopySlot slot) {
        try {
            SkillCopySyncMessage syncMsg = new SkillCopySyncMessage(
                    serverPlayer.getId(),
                    slot.getSlotIndex(),
                    slot.getState().ordinal(),
                    slot.getCopiedSkillId() != null ? slot.getCopiedSkillId() : "",
                    slot.getCopiedFromTypeId() != null ? slot.getCopiedFromTypeId() : ""
            );

            // Goes to the player and to every client tracking them.
            PacketDistributor.sendToPlayersTrackingEntityAndSelf(serverPlayer, syncMsg);
        } catch (Throwable e) {
            UltramanMod.LOGGER.error("[SkillCopy] Failed to sync slot to client", e);
        }
    }

    /**
     * Same prefix rule that onSkillUsed uses to refuse copying, so any id starting with
     * ultra_wisdom counts.
     */
    public static boolean isUltraWisdomSkill(String skillId) {
        return skillId != null && skillId.startsWith(ULTRA_WISDOM_SKILL_ID);
    }

    public static boolean hasCopiedSkill(UUID playerUUID, int slotIndex) {
        SkillCopySlot slot = getSlot(playerUUID, slotIndex);
        return slot != null && slot.isCopied();
    }

    /**
     * Returns null unless the slot is COPIED; a bad index also gives null.
     */
    public static String getCopiedSkillId(UUID playerUUID, int slotIndex) {
        SkillCopySlot slot = getSlot(playerUUID, slotIndex);
        return (slot != null && slot.isCopied()) ? slot.getCopiedSkillId() : null;
    }

    public static String getCopiedFromTypeId(UUID playerUUID, int slotIndex) {
        SkillCopySlot slot = getSlot(playerUUID, slotIndex);
        return (slot != null && slot.isCopied()) ? slot.getCopiedFromTypeId() : null;
    }

    /**
     * Uses get instead of getOrCreateSlots, so asking about an unknown player creates no entry.
     */
    public static boolean hasAnyListeningSlot(UUID playerUUID) {
        SkillCopySlot[] slots = PLAYER_SLOTS.get(playerUUID);
        if (slots == null) return false;
        for (SkillCopySlot slot : slots) {
            if (slot.isListening()) return true;
        }
        return false;
    }

    // ========== Skill Usage Notification ==========

    public static void notifySkillUsed(Player player) {
        // Looks up the skill from the server-side record of the player's selected ability index
        // and that player's type, then hands it to onSkillUsed. Every exception, including any
        // from onSkillUsed, is swallowed.
        try {
            if (!(player instanceof ServerPlayer)) return;

            UltramanEnergyData data = UltramanEnergyData.getData(player);
            String ultramanType = data.getUltramanType();
            String typeId = AbilityRegistry.extractTypeIdPublic(ultramanType);
            int selectedAbility = AbilitySelectionMessage.getServerPlayerAbility(player.getId());

            UltramanType type = AbilityRegistry.getTypeById(typeId);
            if (type != null) {
                Ability ability = type.getAbility(selectedAbility);
                if (ability != null) {
                    onSkillUsed(player, ability.getId(), typeId);
                }
            }
        } catch (Throwable e) {
            // Failures are ignored
        }
    }

    // ========== Copied Skill Helper ==========

    /**
     * Returns true only when the player is a Mebius and has a copied skill
     * in the copy slot matching their currently-selected ability.
     *
     * Selected ability indices 4-7 map to copy slots 0-3.
     */
    public static boolean isMebiusWithCopiedSkill(Player player) {
        try {
            UltramanEnergyData data = UltramanEnergyData.getData(player);
            if (data.getUltramanType() == null || !data.getUltramanType().contains("mebius")) return false;

            int selectedAbility = AbilitySelectionMessage.getServerPlayerAbility(player.getId());

            // Abilities 4-7 are copy-skill slots
            if (selectedAbility < 4 || selectedAbility > 7) return false;

            // Example: selected ability 6 reads copy slot 2.
            int copySlotIndex = selectedAbility - 4;
            SkillCopySlot slot = getSlot(player.getUUID(), copySlotIndex);
            return slot != null && slot.isCopied();
        } catch (Throwable e) {
            return false;
        }
    }

    // ========== Cleanup ==========

    public static void cleanupPlayer(UUID playerUUID) {
        // Drops all of that player's slots, copied skills included; a later getter call recreates
        // four IDLE slots.
        PLAYER_SLOTS.remove(playerUUID);
    }

    /**
     * Clears every player's slots at once.
     */
    public static void cleanupAll() {
        PLAYER_SLOTS.clear();
    }
}
