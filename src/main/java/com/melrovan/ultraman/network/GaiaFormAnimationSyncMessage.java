/*
 * Carries a player's entity id from the server to clients and, on receipt, plays the Gaia
 * form-change animation, triggers the armor glow and plays the change sound at that player's
 * position. The id is written and read as a fixed four-byte int, so encode and decode must stay in
 * step. The handler looks the id up in the client's current level and does nothing when no level
 * is loaded or the id does not name a player there.
 */
package com.melrovan.ultraman.network;

import com.melrovan.ultraman.UltramanMod;
import com.melrovan.ultraman.client.animation.UltramanAnimationHelper;
import com.melrovan.ultraman.client.renderer.UltramanTrueArmorRenderer;
import com.melrovan.ultraman.registry.ModSounds;

import net.minecraft.client.Minecraft;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

/**
 * Syncs the Gaia form-change animation to all clients.
 */
public record GaiaFormAnimationSyncMessage(int playerId) implements CustomPacketPayload {

    /**
     * Identifies this payload type when it is registered and sent, under the mod's namespace.
     */
    public static final Type<GaiaFormAnimationSyncMessage> ID =
            new Type<>(UltramanMod.prefix("gaia_form_animation_sync"));

    public static final StreamCodec<RegistryFriendlyByteBuf, GaiaFormAnimationSyncMessage> CODEC =
            new StreamCodec<>() {
                @Override
                public GaiaFormAnimationSyncMessage decode(RegistryFriendlyByteBuf buf) {
                    return new GaiaFormAnimationSyncMessage(buf.readInt());
                }

                @Override
                public void encode(RegistryFriendlyByteBuf buf, GaiaFormAnimationSyncMessage value) {
                    buf.writeInt(value.playerId);
                }
            };

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }

    /** Client handler – play the gaia change animation. */
    public static void handleClient(GaiaFormAnimationSyncMessage msg) {
        Minecraft mc = Minecraft.getInstance();
        // With no client level loaded there is no entity to look the id up in, so the packet is
        // dropped.
        if (mc.level == null) return;

        // The id is a network entity id, valid only within the current level; an unloaded or
        // unknown entity gives null, which fails the instanceof check below.
        Entity entity = mc.level.getEntity(msg.playerId);
        // Only a player entity gets the effects; the sound plays at full volume and normal pitch
        // with no distance delay, at this client's copy of the player's position.
        if (entity instanceof Player player) {
            // Play the gaia change animation
            UltramanAnimationHelper.playNamed(player,
                    "player_animations/gaia_animation", "gaia_change");

            // Trigger the Gaia form change glow effect
            UltramanTrueArmorRenderer.triggerGaiaFormGlow(player.getId());

            // Play the gaia_change sound effect
            mc.level.playLocalSound(
                    player.getX(), player.getY(), player.getZ(),
                    ModSounds.GAIA_CHANGE.get(),
                    SoundSource.PLAYERS,
                    1.0f, 1.0f,
                    false);
        }
    }
}
