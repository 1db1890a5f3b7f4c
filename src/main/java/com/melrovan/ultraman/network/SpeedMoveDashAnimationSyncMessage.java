package com.melrovan.ultraman.network;

import com.melrovan.ultraman.UltramanMod;
import com.melrovan.ultraman.client.animation.UltramanAnimationHelper;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;

/**
 * Server → Client: Broadcasts dash animation to clients so OTHER players
 * can see the remote player playing the dash animation.
 *
 * @param playerId the entity ID of the player who is dashing
 * @param direction the dash direction (determines which animation to play)
 */
public record SpeedMoveDashAnimationSyncMessage(
        int playerId,
        SpeedMoveDashMessage.DashDirection direction
) implements CustomPacketPayload {

    public static final Type<SpeedMoveDashAnimationSyncMessage> ID =
            new Type<>(UltramanMod.prefix("speed_move_dash_animation_sync"));

    public static final StreamCodec<RegistryFriendlyByteBuf, SpeedMoveDashAnimationSyncMessage> CODEC =
            new StreamCodec<>() {
                @Override
                public SpeedMoveDashAnimationSyncMessage decode(RegistryFriendlyByteBuf buf) {
                    // A fixed four-byte int here, not a VarInt as in other messages; encode and
                    // decode must agree.
                    int playerId = buf.readInt();
                    // Direction travels as an ordinal of the enum shared with
                    // SpeedMoveDashMessage, so reordering that enum affects both packets.
                    SpeedMoveDashMessage.DashDirection direction = buf.readEnum(SpeedMoveDashMessage.DashDirection.class);
                    return new SpeedMoveDashAnimationSyncMessage(playerId, direction);
                }

                @Override
                public void encode(RegistryFriendlyByteBuf buf, SpeedMoveDashAnimationSyncMessage msg) {
                    buf.writeInt(msg.playerId);
                    buf.writeEnum(msg.direction);
                }
            };

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }

    /**
     * Client-side handler: plays the dash animation on the remote player's model.
     * Skipped if the player is the local player.
     */
    public static void handleClient(final SpeedMoveDashAnimationSyncMessage msg) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) return;

        Player player = (Player) mc.level.getEntity(msg.playerId);
        // The local player is skipped; this packet animates only remote players' models.
        if (mc.player != null && player != null && player.getId() == mc.player.getId()) return; // skip the local player

        // Play the appropriate dash animation based on direction
        if (player instanceof AbstractClientPlayer clientPlayer) {
            String animationName = getDashAnimationName(msg.direction);
            try {
                UltramanAnimationHelper.playAnimation(clientPlayer,
                        ResourceLocation.fromNamespaceAndPath("ultraman_mod", animationName),
                        true);
            } catch (Throwable e) {
                // Failures are logged, not rethrown, so a missing animation does not break packet
                // handling.
                UltramanMod.LOGGER.error("Failed to play speed move dash animation: {}", animationName, e);
            }
        }
    }

    private static String getDashAnimationName(SpeedMoveDashMessage.DashDirection direction) {
        // Exhaustive over DashDirection with no default, so a new direction will not compile until
        // it has a case here.
        return switch (direction) {
            case FORWARD  -> "speed_move_ww";
            case BACKWARD -> "speed_move_ss";
            case LEFT     -> "speed_move_aa";
            case RIGHT    -> "speed_move_dd";
        };
    }
}
