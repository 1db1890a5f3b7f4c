/*
 * Client-side half of the runbolt sync. When a packet names a remote player, handleClient starts
 * the runboldt animation on that player and resets that player's entries in three static
 * concurrent maps keyed by UUID: windup count, VFX flag and tick counter. tickRemoteVfx must be
 * called once per client tick. It advances every counter, starts runboldt_vfx on tick 10, clears
 * the flag after tick 23, and forgets the player after tick 41 or once the player is gone. Render
 * code reads the same maps through shouldRenderRemoteVfx and getRemoteVfxInstanceId.
 */
package com.melrovan.ultraman.network;

import com.melrovan.ultraman.UltramanMod;
import com.melrovan.ultraman.client.animation.UltramanAnimationHelper;
import com.melrovan.ultraman.item.VirtualBetaCapsule;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;

/**
 * 光束手附加动画同步包。
 *
 * <p>服务器收到 {@link RunboltAnimationMessage} 后广播本包，远端玩家的客户端在本地播放
 * {@code runboldt} 动画并记录状态。</p>
 *
 * <p><b>实现要点：</b>
 *   - {@code REMOTE_*} 映射表记录每个远端玩家的状态；
 *   - handleClient：播放动画并重置该玩家的计数；
 *   - tickRemoteVfx()：每 tick 递增计数，到达起始 tick 时播放 runboldt_vfx；
 *   - shouldRenderRemoteVfx()：给渲染层查询是否需要渲染该玩家的 VFX。</p>
 */
public record RunboltAnimationSyncMessage(int playerId) implements CustomPacketPayload {
    /** 每个远端玩家的起手次数，用于生成 VFX 实例 ID。 */
    private static final Map<UUID, Integer> REMOTE_VFX_WINDUP_ID = new ConcurrentHashMap<>();
    /**
     * Set true when runboldt_vfx starts on tick 10. It goes back to false after tick 23 or when a
     * new packet arrives for that player.
     */
    private static final Map<UUID, Boolean> REMOTE_VFX_PLAYING = new ConcurrentHashMap<>();
    // 当前动画已播放了多少 tick
    private static final Map<UUID, Integer> REMOTE_WINDUP_TICKS = new ConcurrentHashMap<>();

    // VFX 起始 tick 10，持续 13 tick
    private static final int RUNBOLDT_VFX_START_TICK = 10;
    private static final int RUNBOLDT_VFX_DURATION_TICK = 13;

    public static final Type<RunboltAnimationSyncMessage> ID = new Type<>(UltramanMod.prefix("runbolt_animation_sync"));

    public static final StreamCodec<RegistryFriendlyByteBuf, RunboltAnimationSyncMessage> CODEC =
            new StreamCodec<>() {
                @Override
                public RunboltAnimationSyncMessage decode(RegistryFriendlyByteBuf buf) {
                    // Reads a fixed four-byte int, matching writeInt in encode; the two must
                    // change together.
                    return new RunboltAnimationSyncMessage(buf.readInt());
                }

                @Override
                public void encode(RegistryFriendlyByteBuf buf, RunboltAnimationSyncMessage msg) {
                    buf.writeInt(msg.playerId);
                }
            };

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }

    public static void handleClient(RunboltAnimationSyncMessage msg) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) return;

        // The id is the network entity id from the server. The lookup yields null when that entity
        // is not loaded on this client.
        Player player = (Player) mc.level.getEntity(msg.playerId);

        // 本地玩家跳过
        if (mc.player != null && player != null && player.getId() == mc.player.getId()) {
            return;
        }

        // 远程玩家：播放动画 + 记录状态
        if (player instanceof AbstractClientPlayer clientPlayer) {
            // A playback failure is logged and swallowed, so the state below is still recorded and
            // the VFX timer still runs.
            try {
                UltramanAnimationHelper.playAnimation(
                    clientPlayer,
                    ResourceLocation.fromNamespaceAndPath("ultraman_mod", "runboldt"),
                    true
                );
            } catch (Throwable e) {
                UltramanMod.LOGGER.error("Failed to play runboldt animation", e);
            }

            // 记录当前动作状态
            UUID playerId = clientPlayer.getUUID();
            // The windup count grows by one per packet for each player, for example absent → 1 →
            // 2. Each cast therefore gets a distinct VFX instance id until the entry is cleared.
            int newWindupId = REMOTE_VFX_WINDUP_ID.getOrDefault(playerId, 0) + 1;
            REMOTE_VFX_WINDUP_ID.put(playerId, newWindupId);
            // Resetting the counter to 0 also restarts a cast already in progress, so a repeat
            // packet replays the VFX from tick 10.
            REMOTE_VFX_PLAYING.put(playerId, false);
            REMOTE_WINDUP_TICKS.put(playerId, 0);

            // The call body is empty; the counter entry put above is what tickRemoteVfx picks up
            // on the next tick.
            startRemoteVfxTicking(clientPlayer);
        }
    }

    /**
     * 启动远端玩家计时器（实际由 tickRemoteVfx 每 tick 遍历处理）。
     */
    private static void startRemoteVfxTicking(AbstractClientPlayer player) {
        // 所有追踪逻辑推迟到静态 tickRemoteVfx() 里实现
    }

    /**
     * 客户端 tick 入口——遍历所有远端玩家并递增计时器。
     */
    public static void tickRemoteVfx() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) return;

        // Looping over a HashMap copy lets the body put and remove entries without disturbing
        // iteration. Entries added by handleClient during the loop are seen on the next tick.
        for (Map.Entry<UUID, Integer> entry : new HashMap<>(REMOTE_WINDUP_TICKS).entrySet()) {
            UUID playerId = entry.getKey();
            int ticks = entry.getValue();
            Player player = mc.level.getPlayerByUUID(playerId);
            // A player who has left the level or died loses all three entries, so render queries
            // for that player return false.
            if (player == null || !player.isAlive()) {
                REMOTE_VFX_WINDUP_ID.remove(playerId);
                REMOTE_VFX_PLAYING.remove(playerId);
                REMOTE_WINDUP_TICKS.remove(playerId);
                continue;
            }

            // The counter increments before any check, so the first call after handleClient sees 1
            // and the tenth call reaches tick 10.
            ticks++;
            REMOTE_WINDUP_TICKS.put(playerId, ticks);

            // 触发条件：刚到达起始 tick 且 runboldt_vfx 尚未播放
            if (ticks == RUNBOLDT_VFX_START_TICK && !REMOTE_VFX_PLAYING.getOrDefault(playerId, false)) {
                try {
                    int windupId = REMOTE_VFX_WINDUP_ID.getOrDefault(playerId, 0);
                    // The instance id is the UUID hashCode times 1,000,000 plus the windup count,
                    // computed in long arithmetic. For example, hash 5 on the third windup gives
                    // 5000003. getRemoteVfxInstanceId uses the same formula, so the renderer sees
                    // the same id.
                    long vfxInstanceId = playerId.hashCode() * 1000000L + windupId;
                    VirtualBetaCapsule.playAnimationWithId(
                        player,
                        "runboldt_vfx",
                        vfxInstanceId
                    );
                    // The flag is set only if the call did not throw. After a failure it stays
                    // false, and tick 10 does not recur, so the VFX is not retried in this windup.
                    REMOTE_VFX_PLAYING.put(playerId, true);
                } catch (Throwable e) {
                    // 静默处理
                }
            }

            // VFX 在第 23 tick 后结束播放
            int RUNBOLDT_VFX_END_TICK = 23;
            // From tick 24 on, the flag is false and shouldRenderRemoteVfx returns false.
            if (ticks > RUNBOLDT_VFX_END_TICK) {
                REMOTE_VFX_PLAYING.put(playerId, false);
            }

            // 超过 41 tick 后清除该玩家的状态
            if (ticks > 41) {
                // On tick 42, the state is dropped along with the windup count. The next cast for
                // this player starts again at windup 1.
                REMOTE_VFX_WINDUP_ID.remove(playerId);
                REMOTE_VFX_PLAYING.remove(playerId);
                REMOTE_WINDUP_TICKS.remove(playerId);
            }
        }
    }

    /**
     * 检查指定玩家是否需要渲染 runboldt_vfx。
     *
     * <p>VFX 正在播放且计数在 10~23 范围内则渲染。</p>
     */
    public static boolean shouldRenderRemoteVfx(Player player) {
        if (player == null) return false;
        UUID playerId = player.getUUID();
        // The flag is required, so a VFX start that threw stays hidden even inside the tick range.
        if (!REMOTE_VFX_PLAYING.getOrDefault(playerId, false)) return false;
        int ticks = REMOTE_WINDUP_TICKS.getOrDefault(playerId, 0);
        int RUNBOLDT_VFX_END_TICK = 23;
        // The range is inclusive, ticks 10 through 23, which is 14 ticks.
        return ticks >= RUNBOLDT_VFX_START_TICK && ticks <= RUNBOLDT_VFX_END_TICK;
    }

    /**
     * 返回指定玩家 runboldt_vfx 的实例 ID，由玩家 UUID 的哈希值和起手次数组成。
     */
    public static long getRemoteVfxInstanceId(Player player) {
        if (player == null) return 0L;
        UUID playerId = player.getUUID();
        int windupId = REMOTE_VFX_WINDUP_ID.getOrDefault(playerId, 0);
        // A player with no entry gets windup 0, giving just the scaled hash.
        return playerId.hashCode() * 1000000L + windupId;
    }
}
