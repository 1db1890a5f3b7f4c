/*
 * Client-to-server report of a melee swing with a combo index and an animation name. The server
 * first casts a ray from the eyes to see if an entity is within reach. It sends an
 * AttackSoundMessage with that result to trackers and to the sender, whether or not the player is
 * transformed. A transformed player may then cry with 30% chance, with a one-swing cooldown held
 * in COOLDOWN_PLAYERS. Last, the index is wrapped into the five-entry pool, an unknown or empty
 * name is replaced, and an AttackAnimationSyncMessage goes to trackers and to the sender.
 */
package com.melrovan.ultraman.network;

import com.melrovan.ultraman.UltramanMod;
import com.melrovan.ultraman.registry.ModSounds;
import com.melrovan.ultraman.registry.attachments.UltramanEnergyData;

import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Client -> Server: player performed an attack and the client selected
 * an attack animation. Server will validate/normalize, broadcast sync
 * messages to clients and relay attack sound to clients.
 */
public record AttackAnimationMessage(int comboIndex, String animationName) implements CustomPacketPayload {
    // 攻击动画池：a1-a5 作为一套近战 combo
    public static final String[] ANIMATION_POOL = {"a1", "a2", "a3", "a4", "a5"};

    // 服务端冷却：触发叫声后，下一次普攻不再触发叫声
    private static final Set<UUID> COOLDOWN_PLAYERS = Collections.newSetFromMap(new WeakHashMap<>());

    public static final Type<AttackAnimationMessage> ID = new Type<>(UltramanMod.prefix("attack_animation"));

    public static final StreamCodec<RegistryFriendlyByteBuf, AttackAnimationMessage> CODEC = new StreamCodec<>() {
        @Override
        public AttackAnimationMessage decode(RegistryFriendlyByteBuf buf) {
            int combo = buf.readVarInt();
            // Encode writes "" in place of null, so decode never yields null; an empty name is
            // then replaced from the pool below.
            String name = buf.readUtf();
            return new AttackAnimationMessage(combo, name);
        }

        @Override
        public void encode(RegistryFriendlyByteBuf buf, AttackAnimationMessage value) {
            buf.writeVarInt(value.comboIndex);
            buf.writeUtf(value.animationName == null ? "" : value.animationName);
        }
    };

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }

    public static void handleServer(AttackAnimationMessage msg, ServerPlayer sender) {
        // Only runs on the server side; a client-side level returns without sending anything.
        if (sender == null || sender.level().isClientSide()) return;

        // 检测攻击是否击中实体，用于决定攻击音效播放
        boolean hitEntity = checkAttackHit(sender);

        // 不依赖变身：攻击中（挥动/命中）都要播放攻击声
        AttackSoundMessage su = new AttackSoundMessage(sender.getId(), hitEntity);
        PacketDistributor.sendToPlayersTrackingEntity(sender, su);
        // The tracking list excludes the sender, so the sender needs its own send.
        PacketDistributor.sendToPlayer(sender, su);

        // 变身状态下攻击时以 30% 概率触发叫声
        try {
            // The whole cry block swallows throwables, so a failure here never blocks the
            // animation sync below.
            UltramanEnergyData data = UltramanEnergyData.getData(sender);
            if (data != null && data.isTransformed()) {
                // 冷却：上次触发叫声后，本次普攻不触发
                UUID pid = sender.getUUID();
                // remove returns true when the player cried on the last accepted roll, which uses
                // up the cooldown and skips this swing. For example, swing 1 cries, swing 2 is
                // skipped, and swing 3 rolls 30% again.
                if (!COOLDOWN_PLAYERS.remove(pid)) {
                    // 30% 概率才叫
                    if (sender.getRandom().nextFloat() < 0.3f) {
                        String ultramanType = data.getUltramanType();
                        ModSounds.playCrySound(sender, ultramanType);
                        // Added only after a cry, so a failed roll leaves no cooldown.
                        COOLDOWN_PLAYERS.add(pid);
                    }
                }
            }
        } catch (Throwable ignored) {
        }

        // 广播给客户端；附带服务端用动画池校正后的索引与动画名
        int idx = msg.comboIndex();
        // floorMod wraps out-of-range values into 0..4: -1 becomes 4 and 7 becomes 2.
        if (idx < 0 || idx >= ANIMATION_POOL.length) idx = Math.floorMod(idx, ANIMATION_POOL.length);

        String selectedAnim = msg.animationName();
        if (selectedAnim == null || selectedAnim.isBlank()) {
            selectedAnim = ANIMATION_POOL[idx];
        } else {
            boolean found = false;
            for (String enumerable : ANIMATION_POOL) {
                if (enumerable.equals(selectedAnim)) { found = true; break; }
            }
            // A pool name is kept even if it doesn't match the index, e.g. idx 0 with "a3" stays
            // "a3"; only names outside the pool fall back to ANIMATION_POOL[idx].
            if (!found) selectedAnim = ANIMATION_POOL[idx];
        }

        AttackAnimationSyncMessage sync = new AttackAnimationSyncMessage(sender.getId(), idx, selectedAnim);
        PacketDistributor.sendToPlayersTrackingEntity(sender, sync);
        PacketDistributor.sendToPlayer(sender, sync);
    }

    /**
     * 检测攻击是否击中了实体（基于射线检测）。
     * 用于决定攻击音效的播放。
     *
     * @param player 攻击玩家
     * @return 如果攻击击中实体返回 true，否则 false
     */
    private static boolean checkAttackHit(ServerPlayer player) {
        try {
            // 检查玩家是否处于全尺寸状态
            boolean isFullScale = false;
            // If the data lookup fails, isFullScale stays false and normal reach is used.
            try {
                var data = UltramanEnergyData.getData(player);
                if (data != null && data.isTransformed()) {
                    isFullScale = data.isFullScale();
                }
            } catch (Throwable ignored) {}

            // 攻击距离：全尺寸 15 格，普通 3 格，创造模式 5 格
            double reachDistance;
            // Full scale gives 15 blocks whatever the game mode; otherwise creative gets 5 and
            // survival 3.
            if (isFullScale) {
                reachDistance = 15.0;
            } else {
                reachDistance = player.isCreative() ? 5.0 : 3.0;
            }

            // 获取视线方向的射线
            Vec3 eyePos = player.getEyePosition();
            Vec3 lookVec = player.getLookAngle();
            Vec3 traceEnd = eyePos.add(lookVec.scale(reachDistance));

            // 只检测实体
            AABB searchBox = player.getBoundingBox().expandTowards(lookVec.scale(reachDistance)).inflate(1.0);
            // Passing the player as the first argument leaves the attacker out of the candidates.
            List<Entity> entities = player.level().getEntities(player, searchBox, e -> !e.isSpectator() && e.isPickable());

            for (Entity entity : entities) {
                // The 0.3 padding makes near misses at a box edge count as hits.
                AABB entityBox = entity.getBoundingBox().inflate(0.3);
                Optional<Vec3> hitVec = entityBox.clip(eyePos, traceEnd);
                if (hitVec.isPresent()) {
                    double distance = eyePos.distanceTo(hitVec.get());
                    // The first candidate whose entry point is within reach returns true; entity
                    // order does not matter since any one hit is enough.
                    if (distance <= reachDistance) {
                        return true; // 击中了实体
                    }
                }
            }

            return false; // 没有击中任何实体
        } catch (Throwable ignored) {
            // Any failure counts as a miss, so the sound message then reports no hit.
            return false;
        }
    }
}
