/*
 * Turns a fresh press of the attack key into a randomly chosen blade swing for transformed gaia_v2
 * or agul types. The tick method detects when the key goes down, and tryPlayBladeAttackAnimation
 * runs a chain of checks. If they pass, it starts the animation, plays a swing sound and sends the
 * server the combo slot and animation name. Static fields carry the previous key state, an 8-tick
 * cooldown and the last swing picked from one call to the next.
 */
package com.melrovan.ultraman.client.event;

import com.melrovan.ultraman.client.animation.UltramanAnimationHelper;
import com.melrovan.ultraman.client.render.AgulBladeVfxState;
import com.melrovan.ultraman.client.renderer.ClientUltramanRenderer;
import com.melrovan.ultraman.network.AgulBladeAttackMessage;
import com.melrovan.ultraman.registry.attachments.UltramanEnergyData;

import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.neoforged.neoforge.network.PacketDistributor;

public class ClientAgulBladeAttackHandler {

    private static final String ANIMATION_FILE_BASE = "player_animations/gaia_animation";

    /**
     * Array order defines the combo index sent to the server, from 0 for a1_blade to 5 for
     * a6_blade.
     */
    private static final String[] BLADE_ANIMATION_NAMES = {
            "a1_blade",
            "a2_blade",
            "a3_blade",
            "a4_blade",
            "a5_blade",
            "a6_blade"
    };

    /**
     * Counted in unpaused client ticks: a swing started at tick T allows the next attempt at tick
     * T+8, after eight decrements.
     */
    private static final int ANIMATION_COOLDOWN_TICKS = 8;

    private static boolean attackKeyWasDown = false;
    private static int animationCooldown = 0;
    /**
     * Null until the first pick, then always one of the six names.
     */
    private static String lastPlayedAnimation = null;

    private static void onClientTick_disabled(net.neoforged.neoforge.client.event.ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();

        // Returning early while paused also freezes the cooldown countdown.
        if (mc.player == null || mc.isPaused()) {
            return;
        }

        if (animationCooldown > 0) {
            animationCooldown--;
        }

        boolean attackPressed = mc.options.keyAttack.isDown();

        // Fires once per press: while the key stays held, attackKeyWasDown is true, so it must be
        // released and pressed again.
        if (attackPressed && !attackKeyWasDown) {
            tryPlayBladeAttackAnimation(mc.player);
        }

        attackKeyWasDown = attackPressed;
    }

    /**
     * 尝试播放剑攻击动画
     */
    private static void tryPlayBladeAttackAnimation(LocalPlayer player) {
        if (animationCooldown > 0) {
            return;
        }

        if (player == null || player.isSpectator()) {
            return;
        }

        // Any exception while reading the energy data aborts the swing.
        try {
            var data = UltramanEnergyData.getData(player);
            if (data.isStoneMode() || data.isLeonixonRaging()) {
                return;
            }
            if (!data.isTransformed()) {
                return;
            }
            String ultramanType = data.getUltramanType();
            if (ultramanType == null || (!ultramanType.contains("gaia_v2") && !ultramanType.contains("agul"))) {
                return;
            }
        } catch (Throwable ignored) {

            return;
        }

        if (AgulBladeVfxState.getPhase(player) != AgulBladeVfxState.BladePhase.IDLE) {
            return;
        }

        if (player.isUsingItem()) {
            return;
        }

        if (player.isSleeping()) {
            return;
        }

        // Only a standby, walk or run animation may be interrupted; any other running animation
        // blocks the swing.
        if (UltramanAnimationHelper.isPlayingAnimation(player)) {
            String currentAnim = UltramanAnimationHelper.getLastPlayedAnimation();
            boolean isIdleWalkAnimation = currentAnim.contains("_standby") ||
                                          currentAnim.contains("_walke") ||
                                          currentAnim.endsWith("run");
            if (!isIdleWalkAnimation) {
                return;
            }
        }

        String animationName = pickRandomBladeAnimation();

        boolean started = UltramanAnimationHelper.playNamedWithFade(
                player,
                ANIMATION_FILE_BASE,
                animationName,
                1
        );

        // Cooldown, sound and packet follow only a start the helper reports as successful.
        if (started) {
            animationCooldown = ANIMATION_COOLDOWN_TICKS;

            playBladeAttackSound(player);

            int comboIndex = resolveComboIndex(animationName);

            PacketDistributor.sendToServer(new AgulBladeAttackMessage(comboIndex, animationName));
        }
    }

    /**
     * True only with a local player who is transformed, has a type containing gaia_v2 or agul, and
     * has the blade effect phase IDLE; any exception gives false.
     */
    public static boolean isBladeAttackActive() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return false;
        try {
            var data = UltramanEnergyData.getData(mc.player);
            if (!data.isTransformed()) return false;
            String ultramanType = data.getUltramanType();
            if (ultramanType == null || (!ultramanType.contains("gaia_v2") && !ultramanType.contains("agul"))) {
                return false;
            }
            return AgulBladeVfxState.getPhase(mc.player) == AgulBladeVfxState.BladePhase.IDLE;
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Never repeats the previous swing: after the first pick, that name is dropped and one of the
     * other five is chosen uniformly. For example, after a3_blade the candidates are a1, a2, a4,
     * a5 and a6.
     */
    private static String pickRandomBladeAnimation() {
        if (lastPlayedAnimation == null) {
            int index = ThreadLocalRandom.current().nextInt(BLADE_ANIMATION_NAMES.length);
            lastPlayedAnimation = BLADE_ANIMATION_NAMES[index];
            return lastPlayedAnimation;
        }

        // Sized one smaller than the array, which holds because lastPlayedAnimation is always an
        // array entry, so exactly one name is skipped.
        String[] candidates = new String[BLADE_ANIMATION_NAMES.length - 1];
        int candidateIndex = 0;
        for (String anim : BLADE_ANIMATION_NAMES) {
            if (!anim.equals(lastPlayedAnimation)) {
                candidates[candidateIndex++] = anim;
            }
        }

        int index = ThreadLocalRandom.current().nextInt(candidates.length);
        lastPlayedAnimation = candidates[index];
        return lastPlayedAnimation;
    }

    /**
     * For example, a4_blade gives 3; an unknown name falls back to 0.
     */
    private static int resolveComboIndex(String animationName) {
        for (int i = 0; i < BLADE_ANIMATION_NAMES.length; i++) {
            if (BLADE_ANIMATION_NAMES[i].equals(animationName)) {
                return i;
            }
        }
        return 0;
    }

    /**
     * A full-scale transformed player gets the strong-attack sound played locally at volume 3.0
     * and pitch 0.8. Others get it through the player at 1.0/1.0, and any exception switches to
     * the knockback sound.
     */
    private static void playBladeAttackSound(LocalPlayer player) {
        try {
            boolean transformed = ClientUltramanRenderer.isPlayerTransformed(player);
            boolean fullScale = false;

            if (transformed) {
                try {
                    fullScale = UltramanEnergyData.getData(player).isFullScale();
                } catch (Throwable ignored) {}
            }

            if (transformed && fullScale) {
                Minecraft mc = Minecraft.getInstance();
                if (mc.level != null) {
                    mc.level.playLocalSound(
                            player.getX(), player.getY(), player.getZ(),
                            SoundEvents.PLAYER_ATTACK_STRONG,
                            SoundSource.PLAYERS,
                            3.0F,
                            0.8F,
                            false
                    );
                }
            } else {

                player.playSound(SoundEvents.PLAYER_ATTACK_STRONG, 1.0F, 1.0F);
            }
        } catch (Throwable ignored) {

            player.playSound(SoundEvents.PLAYER_ATTACK_KNOCKBACK, 1.0F, 1.0F);
        }
    }
}
