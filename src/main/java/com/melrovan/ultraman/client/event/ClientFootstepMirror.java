/*
 * Plays an extra big-walk sound for each footstep that the vanilla game plays for a transformed,
 * full-scale local player. Each step sound passes filters in turn: the name contains "step", the
 * source is players, the sound is within 1.2 blocks, and the player is moving on the ground. The
 * vanilla sound is not cancelled, so the mirror plays on top of it.
 */
package com.melrovan.ultraman.client.event;

import com.melrovan.ultraman.client.renderer.ClientUltramanRenderer;
import com.melrovan.ultraman.registry.ModSounds;
import com.melrovan.ultraman.registry.attachments.UltramanEnergyData;

import net.minecraft.client.Minecraft;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.sound.PlaySoundEvent;

/**
 * 客户端音效镜像：
 * - 监听原版 PlaySoundEvent（脚步声）
 * - 当本地玩家为 UltramanEnergyData.isFullScale() 且处于变身时，若为走路步进声且靠近本地玩家，则播放 ModSounds.BIG_WALK 镜像一次
 * - 以玩家 tick 做节流，每 tick 最多播放一次
 */
@EventBusSubscriber(modid = "ultraman_mod", value = Dist.CLIENT)
public class ClientFootstepMirror {
    /**
     * Holds the player tickCount of the last mirrored sound and is shared by all events, so at
     * most one mirror plays per tick value; its starting value is 0.
     */
    private static int lastTick;

    @SubscribeEvent
    public static void onPlayLevelSound(PlaySoundEvent event) {
        var sr = event.getSound();
        if (sr == null) return;
        var mc = Minecraft.getInstance();
        var player = mc.player;
        if (player == null) return;
        if (!ClientUltramanRenderer.isPlayerTransformed(player)) return;
        // 仅在 FullScale 时生效（巨人化）
        try { if (!UltramanEnergyData.getData(player).isFullScale()) return; } catch (Throwable ignored) {}

        String key = sr.getLocation().getPath();
        if (key == null || !key.contains("step")) return;

        // 仅处理玩家类别的声音
        try {
            if (sr.getSource() != net.minecraft.sounds.SoundSource.PLAYERS) return;
        } catch (Throwable ignored) {}

        // 距离检查：1.2格内的脚步声视为自身
        double dx = sr.getX() - player.getX();
        double dy = sr.getY() - player.getY();
        double dz = sr.getZ() - player.getZ();
        double dist2 = dx*dx + dy*dy + dz*dz;
        // This compares squared distance against 1.44. For example, an offset of (1.0, 0.5, 0.5)
        // gives 1.5 and is rejected.
        if (dist2 > (1.2 * 1.2)) {
            return;
        }

        // 仅水平移动时触发
        var d = player.getDeltaMovement();
        // Horizontal speed squared must be above 0.01. For example, dx = dz = 0.08 gives 0.0128
        // and passes.
        boolean moving = (d.x*d.x + d.z*d.z) > 0.01;
        if (!moving || !player.onGround()) return;

        // 节流：每个 tick 只播放一次
        int tick = player.tickCount;
        if (tick == lastTick) return;
        lastTick = tick;

        // 播放大变身走路音效（本地播放）
        try {
            var world = mc.level;
            if (world != null) {
                // The sound plays at the player's position with volume 1.2, pitch 1.0 and no
                // distance delay.
                world.playLocalSound(player.getX(), player.getY(), player.getZ(), ModSounds.BIG_WALK.get(), net.minecraft.sounds.SoundSource.PLAYERS, 1.2f, 1.0f, false);
            }
        } catch (Throwable ignored) {}
    }
}
