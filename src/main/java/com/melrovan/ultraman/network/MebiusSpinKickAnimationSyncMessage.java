/*
 * Broadcast from server to clients describing which spin kick phase a player is in. Clients
 * resolve the ID, then branch on whether the entity is the local player. For the local player only
 * HIT counts, and it starts MebiusSpinKickHandler's hit countdown. For any other player, JUMP, UP,
 * ON and STOP each record the phase in MebiusSpinKickHandler by UUID and play the matching
 * animation. JUMP also starts the LeoKickVfxState effect and STOP ends it. HIT arriving for a
 * remote player matches no case and does nothing.
 */
package com.melrovan.ultraman.network;

import com.melrovan.ultraman.UltramanMod;
import com.melrovan.ultraman.client.ability.MebiusSpinKickHandler;
import com.melrovan.ultraman.client.animation.UltramanAnimationHelper;
import com.melrovan.ultraman.client.render.LeoKickVfxState;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.entity.Entity;

/**
 * Sync mebius_spin_kick animation state to all surrounding clients.
 * Only processes remote players, except HIT which is handled for the local player.
 */
public record MebiusSpinKickAnimationSyncMessage(
        int playerId,
        AnimState animState
) implements CustomPacketPayload {

    /**
     * Sent by ordinal after the player ID; the order of constants is shared with the server and
     * must not change on one side only.
     */
    public enum AnimState {
        JUMP,          // Ascending phase → burning_mebius_spin_kick.jump
        UP,            // Peak phase       → burning_mebius_spin_kick.up
        ON,            // Ground tracking  → burning_mebius_spin_kick.on
        STOP,          // Idle / landing   → landing animation
        HIT            // Hit an entity → starts the local hit countdown
    }

    public static final Type<MebiusSpinKickAnimationSyncMessage> ID =
            new Type<>(UltramanMod.prefix("mebius_spin_kick_animation_sync"));

    public static final StreamCodec<RegistryFriendlyByteBuf, MebiusSpinKickAnimationSyncMessage> CODEC =
            new StreamCodec<>() {
                @Override
                public MebiusSpinKickAnimationSyncMessage decode(RegistryFriendlyByteBuf buf) {
                    return new MebiusSpinKickAnimationSyncMessage(
                            buf.readVarInt(), 
                            AnimState.values()[buf.readVarInt()]
                    );
                }
                @Override
                public void encode(RegistryFriendlyByteBuf buf, MebiusSpinKickAnimationSyncMessage value) {
                    buf.writeVarInt(value.playerId());
                    buf.writeVarInt(value.animState().ordinal());
                }
            };

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }

    public static void handleClient(MebiusSpinKickAnimationSyncMessage msg) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) return;
        Entity entity = mc.level.getEntity(msg.playerId());
        // This is false when the entity is not loaded here, so an unknown ID falls through to the
        // remote path and then fails the player check.
        boolean isLocalPlayer = mc.player != null && entity != null
                && entity.getId() == mc.player.getId();

        // HIT is handled for the local player only: start the hit countdown.
        if (isLocalPlayer && msg.animState() == AnimState.HIT) {
            // mc.player's UUID is the same player's UUID, since the entity IDs matched above.
            MebiusSpinKickHandler.startHitCountdown(mc.player.getUUID());
            return;
        }
        // All other animation updates are skipped for the local player.
        if (isLocalPlayer) return;

        // Requires a client-side player entity; a missing entity or a non-player ends handling
        // without any effect.
        if (entity instanceof AbstractClientPlayer player) {
            try {
                switch (msg.animState()) {
                    case JUMP -> {
                        // 同步状态到 handler
                        MebiusSpinKickHandler.updateState(
                                player.getUUID(), MebiusSpinKickHandler.KickPhase.JUMP);
                        UltramanAnimationHelper.playNamedWithFade(
                                player, "player_animations/mebius.animation", "burning_mebius_spin_kick.jump", 2);
                        // The VFX begins only on JUMP, so a client that first hears of a kick at
                        // UP or ON shows the animation without it.
                        LeoKickVfxState.startVfx(player);
                    }
                    case UP -> {
                        MebiusSpinKickHandler.updateState(
                                player.getUUID(), MebiusSpinKickHandler.KickPhase.UP);
                        UltramanAnimationHelper.playNamedWithFade(
                                player, "player_animations/mebius.animation", "burning_mebius_spin_kick.up", 2);
                    }
                    case ON -> {
                        MebiusSpinKickHandler.updateState(
                                player.getUUID(), MebiusSpinKickHandler.KickPhase.ON);
                        UltramanAnimationHelper.playNamedWithFade(
                                player, "player_animations/mebius.animation", "burning_mebius_spin_kick.on", 2);
                    }
                    case STOP -> {
                        // STOP maps to KickPhase.IDLE in the handler, switches to the landing
                        // animation and ends the VFX started at JUMP.
                        MebiusSpinKickHandler.updateState(
                                player.getUUID(), MebiusSpinKickHandler.KickPhase.IDLE);
                        UltramanAnimationHelper.playNamedWithFade(
                                player, "player_animations/mebius.animation", "landing", 2, false);
                        LeoKickVfxState.stopVfx(player);
                    }
                }
            } catch (Throwable e) {
                // Any failure in the handler, animation or VFX calls is logged, and the rest of
                // the update is skipped.
                UltramanMod.LOGGER.error("Failed to sync mebius_spin_kick animation for remote player", e);
            }
        }
    }
}
