/*
 * Plays a player's attack sound on the client, choosing between vanilla and mod sounds. The wire
 * format is a varint player id followed by a boolean hit flag. Players who are not transformed get
 * the vanilla strong sound on a hit or the weak sound on a miss. Transformed players get the mod's
 * hit or miss sound, louder and lower when their energy data reports full scale, and any error on
 * that path falls back to the vanilla pair.
 */
package com.melrovan.ultraman.network;

import com.melrovan.ultraman.UltramanMod;
import com.melrovan.ultraman.registry.ModSounds;

import net.minecraft.client.Minecraft;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;

public record AttackSoundMessage(int playerId, boolean hitEntity) implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<AttackSoundMessage> ID =
            new CustomPacketPayload.Type<>(UltramanMod.prefix("attack_sound"));

    /**
     * decode must read the id before the flag, matching the order encode writes them.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, AttackSoundMessage> CODEC =
            new StreamCodec<>() {
                @Override
                public AttackSoundMessage decode(RegistryFriendlyByteBuf buf) {
                    int id = buf.readVarInt();
                    boolean hit = buf.readBoolean();
                    return new AttackSoundMessage(id, hit);
                }

                @Override
                public void encode(RegistryFriendlyByteBuf buf, AttackSoundMessage value) {
                    buf.writeVarInt(value.playerId);
                    buf.writeBoolean(value.hitEntity);
                }
            };

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return ID;
    }

    public static void handleClient(AttackSoundMessage msg) {
        Minecraft mc = Minecraft.getInstance();
        // With no level loaded the message is dropped, not queued.
        if (mc.level == null) return;

        Player player = (Player) mc.level.getEntity(msg.playerId);
        if (player == null) return;

        try {
            boolean transformed = com.melrovan.ultraman.client.renderer.ClientUltramanRenderer.isPlayerTransformed(player);
            if (!transformed) {
                if (msg.hitEntity) {
                    player.playSound(SoundEvents.PLAYER_ATTACK_STRONG, 1.0f, 1.0f);
                } else {
                    player.playSound(SoundEvents.PLAYER_ATTACK_WEAK, 1.0f, 1.0f);
                }
                return;
            }

            boolean fullScale = false;
            // This lookup has its own guard, so missing energy data only keeps the normal volume
            // and pitch instead of triggering the vanilla fallback below.
            try { fullScale = com.melrovan.ultraman.registry.attachments.UltramanEnergyData.getData(player).isFullScale(); } catch (Throwable ignored) {}
            SoundEvent soundEvent;
            if (msg.hitEntity) {
                soundEvent = ModSounds.ATTACK.get();
            } else {
                soundEvent = ModSounds.ATTACK_NOT.get();
            }
            // Example: a full-scale hit plays ATTACK at volume 3.0 and pitch 0.8; every other
            // transformed case plays at 1.0 and 1.0.
            float volume = fullScale ? 3.0f : 1.0f;
            float pitch = fullScale ? 0.8f : 1.0f;
            // The final false turns off distance delay, so the sound plays at once at the player's
            // position.
            mc.level.playLocalSound(player.getX(), player.getY(), player.getZ(), soundEvent, SoundSource.PLAYERS, volume, pitch, false);
        } catch (Throwable ignored) {
            // Fallback to vanilla
            if (msg.hitEntity) {
                player.playSound(SoundEvents.PLAYER_ATTACK_STRONG, 1.0f, 1.0f);
            } else {
                player.playSound(SoundEvents.PLAYER_ATTACK_WEAK, 1.0f, 1.0f);
            }
        }
    }
}
