/*
 * Sends an entity id, an Ultraman type string and a giant flag to clients, which look up that
 * player and play a named pose animation. The codec writes the three fields in a fixed order and
 * reads them back in that same order. The client handler acts only when the flag is true and the
 * type contains "seven".
 */
package com.melrovan.ultraman.network;

import com.melrovan.ultraman.UltramanMod;
import com.melrovan.ultraman.client.animation.UltramanAnimationHelper;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.entity.Entity;

/**
 * Sent from server to client when a player changes giant size.
 * Plays the Seven pose animation on that player when a Seven form turns giant.
 */
public record SizeChangePoseMessage(int entityId, String ultramanType, boolean toGiant) implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<SizeChangePoseMessage> ID =
            new CustomPacketPayload.Type<>(UltramanMod.prefix("size_change_pose"));

    public static final StreamCodec<RegistryFriendlyByteBuf, SizeChangePoseMessage> CODEC =
            new StreamCodec<RegistryFriendlyByteBuf, SizeChangePoseMessage>() {
                @Override
                public SizeChangePoseMessage decode(RegistryFriendlyByteBuf buf) {
                    // Reads must mirror encode's order exactly (var-int id, then UTF string, then
                    // boolean), or every later field is read from the wrong bytes.
                    int id = buf.readVarInt();
                    String type = buf.readUtf();
                    boolean giant = buf.readBoolean();
                    return new SizeChangePoseMessage(id, type, giant);
                }

                @Override
                public void encode(RegistryFriendlyByteBuf buf, SizeChangePoseMessage msg) {
                    buf.writeVarInt(msg.entityId());
                    buf.writeUtf(msg.ultramanType());
                    buf.writeBoolean(msg.toGiant());
                }
            };

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return ID;
    }

    public static void handleClient(SizeChangePoseMessage msg) {
        Minecraft mc = Minecraft.getInstance();
        // With no client level loaded there is no world to look the entity up in.
        if (mc.level == null) return;
        Entity entity = mc.level.getEntity(msg.entityId());
        // Ignores ids that this client does not know, or that do not belong to a player.
        if (!(entity instanceof AbstractClientPlayer player)) return;
        // Any error thrown while playing the animation is swallowed so that it does not escape the
        // packet handler.
        try {
            String type = msg.ultramanType();
            // Only the turn-to-giant direction animates. Because the check uses contains, both
            // "ultraman_seven_normal" and "ultraman_seven_x" pass, while a false flag or any other
            // type does nothing.
            if (type != null && msg.toGiant()) {
                if (type.contains("seven")) {
                    // Play the Seven (and Seven X) transformation animation.
                    UltramanAnimationHelper.playNamed(
                            player, "player_animations/seven_animation", "seven_pose");
                }
            }
        } catch (Throwable ignored) {}
    }
}
