/*
 * Mirrors a player's Ultra Dynamite phase onto other clients. Each message carries the player's
 * entity id and an action, both written as VarInts, with the action sent as its ordinal.
 * handleClient skips the local player and unknown ids. For each action it plays or stops a Taro
 * animation and records or clears the remote phase in UltraDynamiteHandler, keyed by the player's
 * UUID. EXPLODE also plays the explosion sound at the player.
 */
package com.melrovan.ultraman.network;

import com.melrovan.ultraman.UltramanMod;
import com.melrovan.ultraman.client.ability.UltraDynamiteHandler;
import com.melrovan.ultraman.client.animation.UltramanAnimationHelper;

import net.minecraft.client.Minecraft;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.player.Player;

/**
 * 超级炸弹阶段同步消息 (Server -> Client)
 * <p>
 * 服务端将技能阶段变更广播给客户端，让远端玩家也能看到技能动画。
 * 格式: playerId + action(0=START_CHARGING, 1=START_MOVING, 2=EXPLODE, 3=STOP)
 * </p>
 */
public record UltraDynamiteSyncMessage(int playerId, Action action) implements CustomPacketPayload {

    /**
     * The ordinals 0..3 are the wire format listed in the class comment, so the constant order
     * must stay in step with it.
     */
    public enum Action { START_CHARGING, START_MOVING, EXPLODE, STOP }

    public static final CustomPacketPayload.Type<UltraDynamiteSyncMessage> ID =
        new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("ultraman_mod", "ultra_dynamite_sync"));

    public static final StreamCodec<RegistryFriendlyByteBuf, UltraDynamiteSyncMessage> CODEC =
        new StreamCodec<>() {
            @Override
            public UltraDynamiteSyncMessage decode(RegistryFriendlyByteBuf buf) {
                // Reads the id first and then the action ordinal, the same order encode writes
                // them. An ordinal above 3 throws during decode.
                return new UltraDynamiteSyncMessage(buf.readVarInt(), Action.values()[buf.readVarInt()]);
            }
            @Override
            public void encode(RegistryFriendlyByteBuf buf, UltraDynamiteSyncMessage value) {
                buf.writeVarInt(value.playerId);
                buf.writeVarInt(value.action.ordinal());
            }
        };

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return ID;
    }

    public static void handleClient(final UltraDynamiteSyncMessage message) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) return;

        // 忽略本地玩家
        if (mc.player != null && mc.player.getId() == message.playerId()) return;

        // The looked-up entity is cast to Player directly. An id not loaded on this client gives
        // null and ends the handler.
        Player target = (Player) mc.level.getEntity(message.playerId());
        if (target == null) return;

        // All four cases use this one animation resource path.
        String animFile = "player_animations/taro_animation";

        // Any Throwable from the animation, sound or phase calls is logged, and the rest of that
        // case is skipped.
        try {
            switch (message.action()) {
                case START_CHARGING -> {
                    // The stored phase is set right after the charge animation starts, so the
                    // phase and the visible animation change together.
                    UltramanAnimationHelper.playNamedWithFade(target, animFile, "ultra_dynamite", 2);
                    UltraDynamiteHandler.setRemotePlayerPhase(target.getUUID(), UltraDynamiteHandler.DynamitePhase.CHARGING);
                }
                case START_MOVING -> {
                    UltramanAnimationHelper.playNamedWithFade(target, animFile, "ultra_dynamite_walke", 2);
                    // MOVING replaces CHARGING in the same UUID slot rather than adding a second
                    // entry.
                    UltraDynamiteHandler.setRemotePlayerPhase(target.getUUID(), UltraDynamiteHandler.DynamitePhase.MOVING);
                }
                case EXPLODE -> {
                    UltramanAnimationHelper.stopAnimation(target, 2);
                    // EXPLODE differs from STOP only by this explosion sound, played at volume 2F
                    // and pitch 1F.
                    target.playSound(SoundEvents.GENERIC_EXPLODE.value(), 2F, 1F);
                    UltraDynamiteHandler.clearRemotePlayerPhase(target.getUUID());
                }
                case STOP -> {
                    UltramanAnimationHelper.stopAnimation(target, 2);
                    UltraDynamiteHandler.clearRemotePlayerPhase(target.getUUID());
                }
            }
        } catch (Throwable e) {
            UltramanMod.LOGGER.error("Failed to handle UltraDynamiteSyncMessage", e);
        }
    }
}
