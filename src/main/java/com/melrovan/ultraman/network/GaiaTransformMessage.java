/*
 * Receives transform phase reports from a transformed Gaia or Agul player, keeps the latest phase
 * per player UUID in a server-side map, and relays each accepted phase to every client tracking
 * that player, the sender included, as a GaiaTransformAnimSyncMessage. While the stored phase is
 * RISING or FALLING, serverTick zeroes the player's fall distance each tick. END or clearPlayer
 * removes the entry. LANDING is accepted only after RISING or FALLING and triggers trampling;
 * outside the Land of Light dimension it also adds sounds, particles, up to 192 blocks thrown
 * outward and damage with knockback to nearby entities.
 */
package com.melrovan.ultraman.network;

import com.melrovan.ultraman.UltramanMod;
import com.melrovan.ultraman.common.damage.UltramanDamageSources;
import com.melrovan.ultraman.common.handlers.UltramanTransformHandler;
import com.melrovan.ultraman.registry.ModDimensions;
import com.melrovan.ultraman.registry.attachments.UltramanEnergyData;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Syncs Gaia transform animation phases to the server.
 * Client → Server packet.
 */
public record GaiaTransformMessage(Phase phase) implements CustomPacketPayload {

    /**
     * Sent as its ordinal, so client and server must share this constant order; the server maps
     * each constant by name to the matching AnimPhase.
     */
    public enum Phase {
        RISING, FALLING, LANDING, END
    }

    public static final Type<GaiaTransformMessage> ID =
            new Type<>(UltramanMod.prefix("gaia_transform"));

    public static final StreamCodec<RegistryFriendlyByteBuf, GaiaTransformMessage> CODEC =
            new StreamCodec<>() {
                @Override
                public GaiaTransformMessage decode(RegistryFriendlyByteBuf buf) {
                    // A value outside 0 to 3 throws during decode instead of producing a phase.
                    return new GaiaTransformMessage(Phase.values()[buf.readVarInt()]);
                }

                @Override
                public void encode(RegistryFriendlyByteBuf buf, GaiaTransformMessage value) {
                    buf.writeVarInt(value.phase.ordinal());
                }
            };

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }

    // Server-side state per player
    private static final Map<UUID, Phase> SERVER_PHASES = new ConcurrentHashMap<>();

    /** Server handler – store phase per player, apply effects via SERVER_PHASES tick map. */
    public static void handleServer(GaiaTransformMessage msg, ServerPlayer player) {
        if (player == null) return;

        UltramanEnergyData data = UltramanEnergyData.getData(player);
        // END also comes after a detransform (the client's cleanup). Dropped, it left the phase, and
        // serverTick cleared the player's fall distance for good.
        if (!data.isTransformed() && msg.phase != Phase.END) return;

        String ultramanType = data.getUltramanType();
        // Gaia and Agul types share this transform sequence; a null type or any other type is
        // ignored.
        if (ultramanType == null || (!ultramanType.contains("gaia") && !ultramanType.contains("agul"))) return;

        UUID playerId = player.getUUID();

        switch (msg.phase) {
            case RISING -> {
                // Storing RISING arms serverTick's per-tick fall-distance reset, and zeroing here
                // also drops distance built up before the packet arrived.
                SERVER_PHASES.put(playerId, Phase.RISING);
                player.fallDistance = 0.0f;
                // Sync animation to all clients tracking this player (including local owner)
                PacketDistributor.sendToPlayersTrackingEntityAndSelf(player,
                        new GaiaTransformAnimSyncMessage(player.getId(),
                                GaiaTransformAnimSyncMessage.AnimPhase.RISING));
            }
            case FALLING -> {
                // FALLING keeps the reset active, since serverTick resets for both RISING and
                // FALLING.
                SERVER_PHASES.put(playerId, Phase.FALLING);
                player.fallDistance = 0.0f;
                PacketDistributor.sendToPlayersTrackingEntityAndSelf(player,
                        new GaiaTransformAnimSyncMessage(player.getId(),
                                GaiaTransformAnimSyncMessage.AnimPhase.FALLING));
            }
            case LANDING -> {
                // Landing effects only follow a rising or falling phase.
                Phase previous = SERVER_PHASES.get(playerId);
                // A missing entry is null and fails this check too, so a LANDING with no earlier
                // RISING or FALLING, or a repeated LANDING, produces no trample, effects or sync.
                if (previous != Phase.RISING && previous != Phase.FALLING) return;
                // Storing LANDING ends serverTick's fall-distance reset, because only RISING and
                // FALLING are reset each tick.
                SERVER_PHASES.put(playerId, Phase.LANDING);
                player.fallDistance = 0.0f;

                // Trampling
                com.melrovan.ultraman.common.handlers.UltramanTransformHandler
                        .landingTrample(player);

                // Skip landing effects in the Land of Light dimension
                if (player.level() instanceof ServerLevel serverLevel
                        && !serverLevel.dimension().equals(
                                com.melrovan.ultraman.registry.ModDimensions.LAND_OF_LIGHT_LEVEL)) {

                    // Effects are centred on the block under the player's feet, and radius 8 sets
                    // the disc used for particles and thrown blocks as well as the damage box.
                    BlockPos base = player.blockPosition().below();
                    int radius = 8;

                    // Landing sound effect
                    serverLevel.playSound(null, player.getX(), player.getY(), player.getZ(),
                            SoundEvents.GENERIC_EXPLODE, SoundSource.PLAYERS, 1.0f, 0.6f);
                    serverLevel.playSound(null, player.getX(), player.getY(), player.getZ(),
                            SoundEvents.STONE_BREAK, SoundSource.PLAYERS, 1.2f, 0.5f);

                    // 清晰表面方块（直接支撑点）用于粒子展示
                    BlockState footState = serverLevel.getBlockState(base);
                    // An air block would give no visible block particle, so stone is used in its
                    // place.
                    BlockState particleBlock = footState.isAir() ? Blocks.STONE.defaultBlockState() : footState;

                    int spawned = 0;
                    // With radius 8 this is min(400, 8 * 8 * 3 = 192) = 192, so at most 192 blocks
                    // are thrown per landing across both layers.
                    int maxSpawn = Math.min(400, radius * radius * 3);

                    // Layer 0 is the row under the feet and layer 1 the row below it; layer 0 is
                    // visited completely first, so it can use up the cap before layer 1 gets any
                    // blocks.
                    for (int layer = 0; layer <= 1; layer++) {
                        BlockPos layerBase = base.below(layer);
                        for (int x = -radius; x <= radius; x++) {
                            for (int z = -radius; z <= radius; z++) {
                                int r2 = x * x + z * z;
                                // Keeps a disc. For example (8, 0) has r2 = 64 and stays, while
                                // (6, 6) has r2 = 72 and is skipped. The disc holds 197 columns,
                                // or 196 with the centre left out.
                                if (r2 > radius * radius) continue;

                                // 表层粒子（仅第一层）
                                if (layer == 0) {
                                    // One cloud and one block particle go at each column's centre,
                                    // one block above the foot row; this runs for layer 0 only and
                                    // includes the centre column.
                                    double px = base.getX() + x + 0.5;
                                    double py = base.getY() + 1.0;
                                    double pz = base.getZ() + z + 0.5;
                                    serverLevel.sendParticles(ParticleTypes.CLOUD,
                                            px, py, pz,
                                            1, 0.18, 0.05, 0.18, 0.02);
                                    serverLevel.sendParticles(new BlockParticleOption(
                                                    ParticleTypes.BLOCK, particleBlock),
                                            px, py, pz, 1, 0.22, 0.08, 0.22, 0.05);
                                }

                                // 跳过中心
                                if (x == 0 && z == 0) continue;

                                // This uses continue rather than break, so layer-0 particles still
                                // spawn across the whole disc after the block cap is reached.
                                if (spawned >= maxSpawn) continue;

                                BlockPos bpos = layerBase.offset(x, 0, z);
                                BlockState bstate = serverLevel.getBlockState(bpos);
                                // Air, blocks with block entities, states holding any fluid and
                                // bedrock stay in place, and they do not count toward the cap.
                                if (bstate.isAir()) continue;
                                if (serverLevel.getBlockEntity(bpos) != null) continue; // 跳过方块实体
                                if (!bstate.getFluidState().isEmpty()) continue; // 跳过液体
                                if (bstate.is(Blocks.BEDROCK)) continue; // 保留基岩

                                // Turns the block into a falling block entity in the level, which
                                // is then launched outward.
                                FallingBlockEntity fb = FallingBlockEntity.fall(serverLevel, bpos, bstate);
                                // 径向喷射 + 不同层差异化高度
                                double norm = Math.max(0.0001, Math.sqrt(r2));
                                // Horizontal speed is 0.3 pointing away from the centre. For
                                // example, x = 3 and z = 4 give norm 5 and a push of (0.18, 0.24).
                                // The 0.0001 floor would only matter at the centre, which is
                                // already skipped.
                                double outX = (x / norm) * 0.3;
                                double outZ = (z / norm) * 0.3;
                                // Layer 0 is thrown up at 0.35 and layer 1 at 0.5.
                                double up = 0.35 + layer * 0.15; // 越深略高
                                fb.setDeltaMovement(outX, up, outZ);
                                spawned++;
                            }
                        }
                    }

                    // 对周围生物造成踩踏伤害并击退
                    AABB area = new AABB(base.getX() - radius, base.getY() - 1, base.getZ() - radius,
                            base.getX() + radius + 1, base.getY() + 3, base.getZ() + radius + 1);
                    // The box is square rather than the disc: x and z run from base - 8 to base +
                    // 9, and y from one below the foot block to three above it. Every entity in it
                    // except the player and dropped items takes 5 trample damage.
                    for (Entity e : serverLevel.getEntities(player, area,
                            ent -> ent != player && !(ent instanceof ItemEntity))) {
                        double vecX = e.getX() - player.getX();
                        double vecZ = e.getZ() - player.getZ();
                        double len = Math.max(0.0001, Math.sqrt(vecX * vecX + vecZ * vecZ));
                        e.hurt(UltramanDamageSources.get(serverLevel).trample(player), 5.0f);
                        // Knockback points horizontally away from the player at 0.8, with 0.6
                        // upward; hurtMarked makes the server send the new velocity to clients.
                        e.push((vecX / len) * 0.8, 0.6, (vecZ / len) * 0.8);
                        e.hurtMarked = true;
                    }
                }

                // The LANDING sync is sent whether or not the dimension check skipped the area
                // effects.
                PacketDistributor.sendToPlayersTrackingEntityAndSelf(player,
                        new GaiaTransformAnimSyncMessage(player.getId(),
                                GaiaTransformAnimSyncMessage.AnimPhase.LANDING));
            }
            case END -> {
                // Removing the entry stops serverTick's fall-distance reset for this player.
                SERVER_PHASES.remove(playerId);
                PacketDistributor.sendToPlayersTrackingEntityAndSelf(player,
                        new GaiaTransformAnimSyncMessage(player.getId(),
                                GaiaTransformAnimSyncMessage.AnimPhase.END));
            }
        }
    }

    /** Called each server tick to reapply per phase effects. */
    public static void serverTick(ServerPlayer player) {
        // A player with no entry gets null, which matches neither phase, so their fall distance is
        // left alone.
        Phase phase = SERVER_PHASES.get(player.getUUID());
        if (phase == Phase.RISING || phase == Phase.FALLING) {
            // 上升和下落阶段清除摔落距离
            player.fallDistance = 0.0f;
        }
    }

    /** Cleanup on logout */
    public static void clearPlayer(UUID playerId) {
        // Keeps a logged-out player's phase from lingering in the static map.
        SERVER_PHASES.remove(playerId);
    }
}
