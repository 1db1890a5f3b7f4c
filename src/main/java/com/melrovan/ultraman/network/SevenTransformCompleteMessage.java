package com.melrovan.ultraman.network;

import com.melrovan.ultraman.UltramanMod;
import com.melrovan.ultraman.common.handlers.UltramanTransformHandler;
import com.melrovan.ultraman.registry.ModSounds;
import com.melrovan.ultraman.registry.attachments.UltramanEnergyData;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Sent from client to server when the Ultraman Seven transformation animation
 * completes.  The server then plays the transformation sound (for all
 * nearby players) and applies the giant size change.
 */
public record SevenTransformCompleteMessage() implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<SevenTransformCompleteMessage> ID =
            new CustomPacketPayload.Type<>(UltramanMod.prefix("seven_transform_complete"));

    public static final StreamCodec<RegistryFriendlyByteBuf, SevenTransformCompleteMessage> CODEC =
            new StreamCodec<RegistryFriendlyByteBuf, SevenTransformCompleteMessage>() {

                @Override
                public SevenTransformCompleteMessage decode(RegistryFriendlyByteBuf buf) {
                    return new SevenTransformCompleteMessage();
                }

                @Override
                public void encode(RegistryFriendlyByteBuf buf, SevenTransformCompleteMessage msg) {
                    // no payload
                }
            };

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }

    public static void handleServer(SevenTransformCompleteMessage msg, ServerPlayer player) {
        if (player == null) return;
        UltramanEnergyData data =
                UltramanEnergyData.getData(player);
        if (!data.isTransformed()) return;

        String type = data.getUltramanType();
        // The substring "seven" admits both Normal and X forms.
        if (type == null || !type.contains("seven")) return;

        // 1. Play the custom transformation animation on all nearby clients (including self)
        SizeChangePoseMessage poseMsg =
                new SizeChangePoseMessage(player.getId(), type, true);
        // The pose goes out with toGiant true before the space check, so it plays even when the
        // player ends up not giant.
        PacketDistributor.sendToPlayersTrackingEntityAndSelf(player, poseMsg);

        // 2. Play the Ultraman Seven transformation sound to all nearby players
        player.level().playSound(
                null, // null = all nearby players
                player.getX(), player.getY(), player.getZ(),
                ModSounds.ULTRAMAN_SEVEN_TRANSFORM.get(),
                SoundSource.PLAYERS,
                1.0F, 1.0F
        );

        // 3. Full giant size only if player had enough space
        boolean hasSpace = player.getPersistentData().getBoolean("ultraman_has_space_for_giant");
        // A missing key reads as false on the tag, so without a prior space check the player is
        // kept at normal size.
        if (hasSpace) {
            data.setFullScale(true);
            UltramanTransformHandler.applyGiantOnly(player, type);
        } else {
            data.setFullScale(false);
            UltramanTransformHandler.removeGiantOnly(player);
        }
        // The flag is removed after one use; a later completion without a fresh check reads false.
        player.getPersistentData().remove("ultraman_has_space_for_giant");

        // Persist so reconnection preserves the scale
        try {
            // Save failures are ignored; the scale already applied still gets broadcast.
            data.saveToFile(player);
        } catch (Throwable ignored) {}

        // 4. Broadcast updated state to nearby clients so everyone sees the giant instantly
        UltramanTransformHandler.broadcastTransformState(player, true);
    }
}
