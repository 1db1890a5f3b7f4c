/*
 * Server-to-client message naming a player by entity id whose beam animation this client should
 * refresh. The wire format is a single varint. The client handler returns early when no level is
 * loaded, when the id is not a player, or when it is the local player. Otherwise it hands the
 * player to BeamExtensionState.refreshBeamAnimation.
 */
package com.melrovan.ultraman.network;

import com.melrovan.ultraman.UltramanMod;
import com.melrovan.ultraman.client.render.BeamExtensionState;

import net.minecraft.client.Minecraft;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

public record BeamAnimationRefreshMessage(int entityId) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<BeamAnimationRefreshMessage> ID =
            new CustomPacketPayload.Type<>(UltramanMod.prefix("beam_animation_refresh"));

    public static final StreamCodec<RegistryFriendlyByteBuf, BeamAnimationRefreshMessage> CODEC = new StreamCodec<>() {
        @Override
        public BeamAnimationRefreshMessage decode(RegistryFriendlyByteBuf buf) {
            return new BeamAnimationRefreshMessage(buf.readVarInt());
        }

        @Override
        public void encode(RegistryFriendlyByteBuf buf, BeamAnimationRefreshMessage value) {
            buf.writeVarInt(value.entityId);
        }
    };

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }

    public static void handleClient(BeamAnimationRefreshMessage message) {
        Minecraft mc = Minecraft.getInstance();
        // Messages that arrive with no level loaded are dropped; nothing is queued.
        if (mc.level == null) return;

        Entity entity = mc.level.getEntity(message.entityId());
        if (!(entity instanceof Player player)) return;

        // The UUID check leaves the local player's own beam untouched, so only other players are
        // refreshed by this message.
        if (mc.player != null && player.getUUID().equals(mc.player.getUUID())) {
            return;
        }

        BeamExtensionState.refreshBeamAnimation(player);
    }
}
