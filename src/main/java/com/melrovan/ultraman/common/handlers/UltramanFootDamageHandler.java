/*
 * Plays a heavy landing sound on the server for transformed, full-scale players. For each UUID it
 * tracks whether the player was on the ground last tick and how many ticks in a row the player has
 * been airborne. Untransformed players lose both entries. Transformed players who are not full
 * scale keep the entries updated but get no sound, so a landing just after switching to full scale
 * is judged on current data.
 */
package com.melrovan.ultraman.common.handlers;

import com.melrovan.ultraman.registry.ModSounds;
import com.melrovan.ultraman.registry.attachments.UltramanEnergyData;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * Ultraman 全尺寸落地音效
 * 全尺寸变身状态下，从空中落地时播放脚步音效
 */
@EventBusSubscriber(modid = "ultraman_mod")
public class UltramanFootDamageHandler {

    private static final int TICK_INTERVAL = 20; // 检查频率（每秒一次）
    private static final double BASE_RADIUS = 0.8; // 脚部范围半径
    private static final float BASE_DAMAGE = 5.0f; // 基础伤害
    private static final double PUSH_STRENGTH = 0.4; // 推力强度

    private static final Map<UUID, Integer> COOLDOWN = new ConcurrentHashMap<>();

    // 记录每位玩家上一 tick 是否在地面
    private static final Map<UUID, Boolean> WAS_ON_GROUND = new ConcurrentHashMap<>();
    // 记录连续空中时间（tick）
    private static final Map<UUID, Integer> AIR_TICKS = new ConcurrentHashMap<>();

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;

        UltramanEnergyData data = UltramanEnergyData.getData(player);
        // Players who are not transformed have their ground and air entries cleared.
        if (!data.isTransformed()) {
            WAS_ON_GROUND.remove(player.getUUID());
            AIR_TICKS.remove(player.getUUID());
            return;
        }

        if (!data.isFullScale()) {
            // 非全尺寸时不触发走路音效，但需要维护状态
            WAS_ON_GROUND.put(player.getUUID(), player.onGround());
            // The air counter goes back to 0 on ground and otherwise grows by one, the same rule
            // the full-scale branch applies.
            AIR_TICKS.put(player.getUUID(), player.onGround() ? 0 : AIR_TICKS.getOrDefault(player.getUUID(), 0) + 1);
            return;
        }

        // --- 仅在全尺寸下：着地触发音效 ---
        boolean nowOnGround = player.onGround();
        // With no entry, such as the first tracked tick, the player counts as having been on the
        // ground, so that tick can never play the sound.
        boolean wasOnGround = WAS_ON_GROUND.getOrDefault(player.getUUID(), true);
        int airTicks = AIR_TICKS.getOrDefault(player.getUUID(), 0);

        // 维护状态
        if (!nowOnGround) {
            AIR_TICKS.put(player.getUUID(), airTicks + 1);
        } else {
            // 只有在之前不在地面，且空中时间足够长，才算真正落地
            if (!wasOnGround && airTicks >= 2) {
                // Needs at least two airborne ticks: a one-tick hop has airTicks 1 and lands
                // silently, while two or more plays BIG_WALK at volume 1.2 and pitch 1.0. A null
                // first argument excludes no player, so the lander hears it too.
                try {
                    player.serverLevel().playSound(null,
                        player.getX(), player.getY(), player.getZ(),
                        ModSounds.BIG_WALK.get(), SoundSource.PLAYERS,
                        1.2f, 1.0f);
                } catch (Throwable ignored) {
                }
            }
            AIR_TICKS.put(player.getUUID(), 0);
        }
        // Written after the air counter on every full-scale tick, so the next tick compares
        // against this tick's ground state.
        WAS_ON_GROUND.put(player.getUUID(), nowOnGround);
    }
}
