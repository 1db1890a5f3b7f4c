/*
 * Carries one slot's state for one entity from the server and applies it on the receiving client.
 * The codec writes entity id, slot index and state ordinal as var-ints, then the two ids as UTF
 * strings, with null written as empty. handleClient finds the player by entity id and updates that
 * player's own slot, which SkillCopyManager looks up by UUID. It then starts or stops the
 * listening animation depending on the old and new state. Finally, for the local player only, it
 * shows a message naming the copied skill.
 */
package com.melrovan.ultraman.network;

import com.melrovan.ultraman.UltramanMod;
import com.melrovan.ultraman.client.ability.Ability;
import com.melrovan.ultraman.client.ability.AbilityRegistry;
import com.melrovan.ultraman.client.ability.UltramanType;
import com.melrovan.ultraman.client.animation.UltramanAnimationHelper;
import com.melrovan.ultraman.common.skillcopy.SkillCopyManager;
import com.melrovan.ultraman.common.skillcopy.SkillCopySlot;
import com.melrovan.ultraman.registry.attachments.UltramanEnergyData;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

/**
 * Server → Client: Sync skill copy slot state.
 * <p>
 * Broadcasts slot state changes to the player and clients tracking them.
 * <p>
 * Also triggers local client-side animation changes for the player whose state changed.
 */
public record SkillCopySyncMessage(
        int entityId,
        int slotIndex,
        int stateOrdinal,
        String copiedSkillId,
        String copiedFromTypeId
) implements CustomPacketPayload {

    /**
     * Channel id; it must match the id under which the server sends this payload.
     */
    public static final Type<SkillCopySyncMessage> ID =
            new Type<>(UltramanMod.prefix("skill_copy_sync"));

    public static final StreamCodec<RegistryFriendlyByteBuf, SkillCopySyncMessage> CODEC =
            new StreamCodec<>() {
                @Override
                public SkillCopySyncMessage decode(RegistryFriendlyByteBuf buf) {
                    int entityId = buf.readVarInt();
                    int slotIndex = buf.readVarInt();
                    int stateOrdinal = buf.readVarInt();
                    // The strings are read after the three var-ints, matching the encode order.
                    String copiedSkillId = buf.readUtf();
                    String copiedFromTypeId = buf.readUtf();
                    return new SkillCopySyncMessage(entityId, slotIndex, stateOrdinal,
                            copiedSkillId, copiedFromTypeId);
                }

                @Override
                public void encode(RegistryFriendlyByteBuf buf, SkillCopySyncMessage value) {
                    buf.writeVarInt(value.entityId);
                    buf.writeVarInt(value.slotIndex);
                    buf.writeVarInt(value.stateOrdinal);
                    // Null ids are sent as empty strings, so a receiver never decodes null in
                    // these fields.
                    buf.writeUtf(value.copiedSkillId != null ? value.copiedSkillId : "");
                    buf.writeUtf(value.copiedFromTypeId != null ? value.copiedFromTypeId : "");
                }
            };

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }

    /**
     * Client-side handler: updates the corresponding player's SkillCopySlot
     * and animation, then shows state notifications.
     */
    public static void handleClient(final SkillCopySyncMessage msg) {
        Minecraft mc = Minecraft.getInstance();
        // With no loaded level the message is dropped.
        if (mc.level == null) {
            return;
        }

        Entity entity = mc.level.getEntity(msg.entityId);
        // The id may belong to a non-player entity or to none this client knows; either way the
        // handler ends.
        if (!(entity instanceof Player player)) {
            return;
        }

        // Get the corresponding player's slot by UUID (don't use local player's slots!)
        SkillCopySlot slot =
                SkillCopyManager.getSlot(
                        player.getUUID(), msg.slotIndex);
        // When the manager has no slot for this player and index, nothing is applied and no
        // animation runs.
        if (slot == null) {
            return;
        }

        // Ordinals past the last index are clamped to the last state, so a too-large value maps to
        // the final constant instead of throwing.
        SkillCopySlot.State newState =
                SkillCopySlot.State.values()[
                        Math.min(msg.stateOrdinal,
                                SkillCopySlot.State.values().length - 1)];

        // The previous state is captured before the switch overwrites it, because the animation
        // logic below depends on the transition, not only on the new state.
        SkillCopySlot.State oldState = slot.getState();

        // Apply the synced state locally
        switch (newState) {
            case IDLE -> slot.reset();
            // The listening start time comes from this client's game time, not from the server.
            case LISTENING -> slot.forceSetListening(mc.level.getGameTime());
            case COPIED -> slot.forceSetCopied(msg.copiedSkillId, msg.copiedFromTypeId);
        }

        // Trigger animation change for this player
        // - LISTENING: play ultra_wisdom with fade
        // - IDLE from LISTENING: stop the animation
        // Failures in the animation code are ignored
        if (player instanceof AbstractClientPlayer clientPlayer) {
            // The animation runs only for players whose type contains "mebius". Any exception from
            // the attachment or the animation helper is swallowed, so the slot update above still
            // stands.
            try {
                UltramanEnergyData data =
                        UltramanEnergyData.getData(player);
                String ultramanType = data.getUltramanType();

                if (ultramanType != null && ultramanType.contains("mebius")) {
                    // Entering LISTENING from another state fades in ultra_wisdom with a fade
                    // length of 2. A repeated LISTENING sync leaves the running animation alone.
                    if (newState == SkillCopySlot.State.LISTENING
                            && oldState != SkillCopySlot.State.LISTENING) {
                        // Play ultra_wisdom (fade in smoothly)
                        UltramanAnimationHelper.playNamedWithFade(clientPlayer,
                                "player_animations/mebius", "ultra_wisdom", 2);
                    } else if (newState == SkillCopySlot.State.IDLE
                            && oldState == SkillCopySlot.State.LISTENING) {
                        // Stop the animation
                        UltramanAnimationHelper.stopAnimation(clientPlayer, 2);
                        // If player is flying, re-trigger flying animation
                        if (clientPlayer.isFallFlying()) {
                            // After the listening animation stops, a fall-flying player has the
                            // flying.on pose played again with the same fade length.
                            UltramanAnimationHelper.playNamedWithFade(clientPlayer,
                                    "player_animations/pose_animation",
                                    "flying.on", 2);
                        }
                    }
                }
            } catch (Throwable e) {
                // Skip animation on failure
            }
        }

        UltramanMod.LOGGER.debug("[SkillCopy] Client synced slot {} -> state={}, skill={}, fromType={}",
                msg.slotIndex, newState, msg.copiedSkillId, msg.copiedFromTypeId);

        // Show client-side notification for the local player
        if (mc.player != null && mc.player.getId() == msg.entityId) {
            // Only COPIED shows a notification here; the listening and reset texts come from the
            // server handler's action-bar calls.
            if (newState == SkillCopySlot.State.COPIED) {
                // The raw skill id is the fallback name when the type or ability lookup returns
                // null or throws.
                String skillDisplayName = msg.copiedSkillId;
                try {
                    UltramanType type =
                            AbilityRegistry.getTypeById(msg.copiedFromTypeId);
                    if (type != null) {
                        Ability ability = type.getAbilityById(msg.copiedSkillId);
                        if (ability != null) {
                            skillDisplayName = ability.getDisplayName().getString();
                        }
                    }
                } catch (Throwable ignored) {
                    // Fall back to the raw skill id
                }
                // The resolved name fills the translation's argument and appears in the action
                // bar.
                mc.player.displayClientMessage(
                        Component.translatable("message.ultraman_mod.skill_copy.copied", skillDisplayName),
                        true
                );
            }
        }
    }
}
