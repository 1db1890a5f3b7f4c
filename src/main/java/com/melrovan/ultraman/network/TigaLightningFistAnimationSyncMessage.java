/*
 * Tells a client that another player's Tiga lightning fist has started. The packet holds an entity
 * id and a start flag. handleClient resolves the id in the client level and ignores the local
 * player. When start is true, it plays the non-looping "tiga_lightning_fist" animation and the
 * fist sound at that player's position. A false start flag has no effect.
 */
package com.melrovan.ultraman.network;

import com.melrovan.ultraman.UltramanMod;
import com.melrovan.ultraman.client.animation.UltramanAnimationHelper;
import com.melrovan.ultraman.registry.ModSounds;

import net.minecraft.client.Minecraft;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

public record TigaLightningFistAnimationSyncMessage(int playerId, boolean start) implements CustomPacketPayload {
    public static final Type<TigaLightningFistAnimationSyncMessage> ID =
            new Type<>(UltramanMod.prefix("tiga_lightning_fist_animation_sync"));

    /**
     * The id is written as a fixed 4-byte int followed by a boolean, and decode reads them back in
     * the same order.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, TigaLightningFistAnimationSyncMessage> CODEC =
            new StreamCodec<>() {
                @Override
                public TigaLightningFistAnimationSyncMessage decode(RegistryFriendlyByteBuf buf) {
                    int playerId = buf.readInt();
                    boolean start = buf.readBoolean();
                    return new TigaLightningFistAnimationSyncMessage(playerId, start);
                }

                @Override
                public void encode(RegistryFriendlyByteBuf buf, TigaLightningFistAnimationSyncMessage value) {
                    buf.writeInt(value.playerId);
                    buf.writeBoolean(value.start);
                }
            };

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }

    /**
     * Runs directly, with no enqueueWork, so the caller must already be on the client thread.
     */
    public static void handleClient(TigaLightningFistAnimationSyncMessage msg) {
        Minecraft mc = Minecraft.getInstance();
        // Without a loaded level there is no entity to find, so the packet is ignored.
        if (mc.level == null) {
            return;
        }

        Entity entity = mc.level.getEntity(msg.playerId());
        if (entity instanceof Player player) {
            // Packets about the local player stop here, so this handler only shows other players.
            if (player == mc.player) {
                return;
            }

            // The sound call below sits inside this branch despite its indentation, so both the
            // animation and the sound need start to be true.
            if (msg.start()) {
                // 播放动画
                UltramanAnimationHelper.playAnimation(
                        player,
                        ResourceLocation.fromNamespaceAndPath("ultraman_mod", "tiga_lightning_fist"),
                        false // 不循环，播放一次
                );
            // The sound is placed at the other player's coordinates at volume 1.0 and pitch 1.0,
            // with the local player as the player argument.
            mc.level.playSound(
                    mc.player,
                    player.getX(),
                    player.getY(),
                    player.getZ(),
                    ModSounds.TIGA_LIGHTNING_FIST.get(),
                    SoundSource.PLAYERS,
                    1.0F,
                    1.0F
            );
            }
        }
    }
}
