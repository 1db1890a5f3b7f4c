/*
 * Carries a client request naming a skill copy slot and an action, and applies it on the server.
 * The codec writes the slot index and then the action ordinal as two var-ints, and decode reads
 * them back in the same order. handleServer first checks that the player's stored ultraman type
 * contains "mebius". It then calls SkillCopyManager to change the slot. For each change it
 * applies, it sends a SkillCopySyncMessage with the new state to the player and everyone tracking
 * them.
 */
package com.melrovan.ultraman.network;

import com.melrovan.ultraman.UltramanMod;
import com.melrovan.ultraman.common.skillcopy.SkillCopyManager;
import com.melrovan.ultraman.common.skillcopy.SkillCopySlot;
import com.melrovan.ultraman.registry.attachments.UltramanEnergyData;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Client → Server: Request to activate, reset or deactivate a skill copy slot.
 * <p>
 * The server validates the player is a Mebius-type, then triggers the slot state change.
 */
public record SkillCopyActivateMessage(int slotIndex, Action action) implements CustomPacketPayload {

    /**
     * Each constant's ordinal is what goes on the wire, so reordering or inserting constants
     * changes how senders and receivers read the value.
     */
    public enum Action {
        ACTIVATE,  // Activate listening mode
        RESET,     // Reset slot back to idle
        DEACTIVATE // Reset slot back to idle without a chat notification
    }
    /**
     * Channel id under the mod's prefix; both sides must register this same id for the payload to
     * be routed.
     */
    public static final Type<SkillCopyActivateMessage> ID =
            new Type<>(UltramanMod.prefix("skill_copy_activate"));

    public static final StreamCodec<RegistryFriendlyByteBuf, SkillCopyActivateMessage> CODEC =
            new StreamCodec<>() {
                @Override
                public SkillCopyActivateMessage decode(RegistryFriendlyByteBuf buf) {
                    int slotIndex = buf.readVarInt();
                    int actionOrdinal = buf.readVarInt();
                    // An ordinal outside the enum's range falls back to ACTIVATE instead of
                    // throwing. For example, ordinal 7 decodes as ACTIVATE, while 1 decodes as
                    // RESET.
                    Action action = (actionOrdinal >= 0 && actionOrdinal < Action.values().length)
                            ? Action.values()[actionOrdinal]
                            : Action.ACTIVATE;
                    return new SkillCopyActivateMessage(slotIndex, action);
                }

                @Override
                public void encode(RegistryFriendlyByteBuf buf, SkillCopyActivateMessage value) {
                    // Field order must match decode: slot index first, then action ordinal.
                    buf.writeVarInt(value.slotIndex);
                    buf.writeVarInt(value.action.ordinal());
                }
            };

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }

    /**
     * Server-side handler: validates player, then changes slot state.
     */
    public static void handleServer(final SkillCopyActivateMessage msg, final ServerPlayer player) {
        if (player == null) {
            return;
        }

        // Validate: player must be a Mebius-type ultra
        try {
            UltramanEnergyData data = UltramanEnergyData.getData(player);
            String ultramanType = data.getUltramanType();
            // The check is a substring match, so any type id containing "mebius" passes. A null
            // type is rejected and logged the same as any other non-matching type.
            if (ultramanType == null || !ultramanType.contains("mebius")) {
                UltramanMod.LOGGER.warn("[SkillCopy] Non-Mebius player {} tried to use skill copy",
                        player.getName().getString());
                return;
            }
        } catch (Throwable e) {
            // If reading the attachment throws, the request is dropped with no log entry and no
            // slot change.
            return;
        }

        switch (msg.action) {
            case ACTIVATE -> {
                // The sync and the action-bar text are sent only when the manager reports that the
                // slot entered listening. On false nothing is broadcast, so clients keep their
                // current state.
                boolean success = SkillCopyManager
                        .activateListening(player, msg.slotIndex);
                if (success) {
                    // Also sync to clients
                    SkillCopySyncMessage activateSync = new SkillCopySyncMessage(
                            player.getId(),
                            msg.slotIndex,
                            SkillCopySlot.State.LISTENING.ordinal(),
                            "",
                            ""
                    );
                    // Goes to the requester and every client tracking them, so their copy of the
                    // slot and the listening animation update too. The two empty strings stand for
                    // no copied skill and no source type.
                    PacketDistributor.sendToPlayersTrackingEntityAndSelf(player, activateSync);

                    // Passing true shows the text in the action bar overlay rather than in chat.
                    player.displayClientMessage(
                            Component.translatable("message.ultraman_mod.skill_copy.listening"),
                            true
                    );
                }
            }

            case RESET -> {
                // No result is checked here, so every RESET from a passing player broadcasts IDLE
                // for the slot, even when it was already idle.
                SkillCopyManager
                        .resetSlot(player, msg.slotIndex);

                // Sync reset to clients
                SkillCopySyncMessage resetSync = new SkillCopySyncMessage(
                        player.getId(),
                        msg.slotIndex,
                        SkillCopySlot.State.IDLE.ordinal(),
                        "",
                        ""
                );
                PacketDistributor.sendToPlayersTrackingEntityAndSelf(player, resetSync);

                player.displayClientMessage(
                        Component.translatable("message.ultraman_mod.skill_copy.reset"),
                        true
                );
            }

            // Same state change and broadcast as RESET; the only difference is that no action-bar
            // message is shown.
            case DEACTIVATE -> {
                // Reset slot to IDLE
                SkillCopyManager
                        .resetSlot(player, msg.slotIndex);

                // Sync to clients
                SkillCopySyncMessage deactivateSync = new SkillCopySyncMessage(
                        player.getId(),
                        msg.slotIndex,
                        SkillCopySlot.State.IDLE.ordinal(),
                        "",
                        ""
                );
                PacketDistributor.sendToPlayersTrackingEntityAndSelf(player, deactivateSync);
            }
        }
    }
}
