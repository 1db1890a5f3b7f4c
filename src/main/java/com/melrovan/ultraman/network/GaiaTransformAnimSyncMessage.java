/*
 * Carries a player id and one of four transform phases from the server to clients, where a remote
 * player's Gaia or Agul transform animation is brought in line with it. The handler ignores
 * packets naming the local player, records the phase in the client transform handler keyed by the
 * player's UUID, then stops or fades in the matching clip. The clip file is chosen from the
 * player's synced ultraman type, so a type containing agul gets Agul clips and every other type
 * gets Gaia clips.
 */
package com.melrovan.ultraman.network;

import com.melrovan.ultraman.UltramanMod;
import com.melrovan.ultraman.client.ability.GaiaTransformHandler;
import com.melrovan.ultraman.client.animation.UltramanAnimationHelper;
import com.melrovan.ultraman.registry.attachments.UltramanEnergyData;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.entity.Entity;

/**
 * Syncs Gaia transform animation phases to all clients.
 */
public record GaiaTransformAnimSyncMessage(int playerId, AnimPhase animPhase)
        implements CustomPacketPayload {

    /**
     * Sent as its ordinal, so both ends must share this constant order; reordering or inserting
     * constants changes what a received value means.
     */
    public enum AnimPhase {
        RISING, FALLING, LANDING, END
    }

    public static final Type<GaiaTransformAnimSyncMessage> ID =
            new Type<>(UltramanMod.prefix("gaia_transform_anim_sync"));

    public static final StreamCodec<RegistryFriendlyByteBuf, GaiaTransformAnimSyncMessage> CODEC =
            new StreamCodec<>() {
                @Override
                public GaiaTransformAnimSyncMessage decode(RegistryFriendlyByteBuf buf) {
                    // Both fields are VarInts; the phase ordinal is used directly as an index into
                    // values(), so a value outside 0 to 3 throws during decode.
                    return new GaiaTransformAnimSyncMessage(
                            buf.readVarInt(),
                            AnimPhase.values()[buf.readVarInt()]);
                }

                @Override
                public void encode(RegistryFriendlyByteBuf buf, GaiaTransformAnimSyncMessage value) {
                    buf.writeVarInt(value.playerId);
                    // Fields are written in the order decode reads them: entity id first, then
                    // phase ordinal.
                    buf.writeVarInt(value.animPhase.ordinal());
                }
            };

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }

    /** Client handler – play Gaia animations for remote players using playNamedWithFade. */
    public static void handleClient(GaiaTransformAnimSyncMessage msg) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) return;

        // The server also sends these to the transforming player, so comparing against mc.player's
        // id is what keeps the owner's client from acting on its own packets.
        boolean isLocalPlayer = mc.player != null && mc.player.getId() == msg.playerId;
        if (isLocalPlayer) {
            // Local player's animation is not driven by this packet
            return;
        }

        Entity entity = mc.level.getEntity(msg.playerId);
        // An id that is missing from the level or names a non-player entity leaves everything
        // unchanged.
        if (entity instanceof AbstractClientPlayer player) {
            // Any failure in phase tracking or animation playback is logged here, so packet
            // handling continues.
            try {
                switch (msg.animPhase) {
                    case RISING -> {
                        GaiaTransformHandler.updateRemotePhase(player.getUUID(), GaiaTransformHandler.Phase.RISING);
                        // RISING records the phase and stops whatever animation is running instead
                        // of starting a new one.
                        UltramanAnimationHelper.stopAnimation(player, 2);
                    }
                    case FALLING -> {
                        GaiaTransformHandler.updateRemotePhase(player.getUUID(), GaiaTransformHandler.Phase.FALLING);
                        String fallingAnimFile = getAnimationFileForPlayer(player);
                        // The clip follows the chosen file: a type containing agul gives
                        // agul_animation with agul_on_1, any other type gives gaia_animation with
                        // transformer_on_1.
                        String fallingAnim = fallingAnimFile.contains("agul") ? "agul_on_1" : "transformer_on_1";
                        UltramanAnimationHelper.playNamedWithFade(player, fallingAnimFile,
                                fallingAnim, 2, true);
                    }
                    case LANDING -> {
                        GaiaTransformHandler.updateRemotePhase(player.getUUID(), GaiaTransformHandler.Phase.LANDING);
                        String landingAnimFile = getAnimationFileForPlayer(player);
                        String landingAnim = landingAnimFile.contains("agul") ? "agul_on_2" : "transformer_on_2";
                        UltramanAnimationHelper.playNamedWithFade(player, landingAnimFile,
                                landingAnim, 2, false);
                    }
                    case END -> {
                        // END maps to the client handler's IDLE phase rather than to a fourth
                        // animation.
                        GaiaTransformHandler.updateRemotePhase(player.getUUID(), GaiaTransformHandler.Phase.IDLE);
                        // Fade out, then stop (transition to base layer)
                        UltramanAnimationHelper.stopAnimation(player, 4);
                    }
                }
            } catch (Throwable e) {
                UltramanMod.LOGGER.error("Failed to sync gaia transform animation for remote player", e);
            }
        }
    }

    /**
     * Returns the Agul file only when the player's type contains agul; a null type, or any
     * exception while reading the player's data, falls back to the Gaia file, so callers always
     * get a path.
     */
    private static String getAnimationFileForPlayer(AbstractClientPlayer player) {
        try {
            UltramanEnergyData data = UltramanEnergyData.getData(player);
            String ultramanType = data.getUltramanType();
            if (ultramanType == null || !ultramanType.contains("agul")) {
                return "player_animations/gaia_animation";
            }
            return "player_animations/agul_animation";
        } catch (Throwable e) {
            return "player_animations/gaia_animation";
        }
    }
}
