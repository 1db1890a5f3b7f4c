/*
 * Starts an eye slugger throw on each fresh press of the attack key while a transformed seven or
 * ultraman_max type holds a slugger in the main hand. The subscribed client tick handler counts
 * down an 8-tick cooldown and detects when the key goes down. It then hands off to
 * tryPlaySluggerAttackAnimation, which runs its checks, picks one of four animations at random,
 * plays a sound and sends the combo slot and name to the server. Key state and cooldown are static
 * fields shared across ticks.
 */
package com.melrovan.ultraman.client.event;

import com.melrovan.ultraman.client.animation.UltramanAnimationHelper;
import com.melrovan.ultraman.client.renderer.ClientUltramanRenderer;
import com.melrovan.ultraman.item.ModItems;
import com.melrovan.ultraman.network.EyeSluggerAttackMessage;
import com.melrovan.ultraman.registry.attachments.UltramanEnergyData;

import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.network.PacketDistributor;

@EventBusSubscriber(modid = "ultraman_mod", value = Dist.CLIENT)
public class ClientEyeSluggerAttackHandler {

    private static final String ANIMATION_FILE_BASE = "player_animations/seven_animation";

    /**
     * Array order defines the combo index, from 0 for a1_slugger to 3 for a4_slugger.
     */
    private static final String[] SLUGGER_ANIMATION_NAMES = {
            "a1_slugger",
            "a2_slugger",
            "a3_slugger",
            "a4_slugger"
    };

    private static final int ANIMATION_COOLDOWN_TICKS = 8;

    private static boolean attackKeyWasDown = false;

    private static int animationCooldown = 0;

    @SubscribeEvent
    public static void onClientTick(net.neoforged.neoforge.client.event.ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();

        // Returning while paused also halts the cooldown countdown.
        if (mc.player == null || mc.isPaused()) {
            return;
        }

        if (animationCooldown > 0) {
            animationCooldown--;
        }

        boolean attackPressed = mc.options.keyAttack.isDown();

        // Only the tick on which the key changes from up to down triggers an attempt, so holding
        // it does nothing further.
        if (attackPressed && !attackKeyWasDown) {
            tryPlaySluggerAttackAnimation(mc.player);
        }

        attackKeyWasDown = attackPressed;
    }

    /**
     * 尝试播放头镖攻击动画
     */
    private static void tryPlaySluggerAttackAnimation(LocalPlayer player) {
        if (animationCooldown > 0) {
            return;
        }

        if (player == null || player.isSpectator()) {
            return;
        }

        // Either EYE_SLUGGER or MAX_EYE_SLUGGER counts; an empty main hand fails.
        ItemStack mainHandItem = player.getMainHandItem();
        if (!isHoldingEyeSlugger(mainHandItem)) {
            return;
        }

        // Stone mode, Leonixon rage, not being transformed, a type containing neither seven nor
        // ultraman_max, or an exception while reading the data all cancel the throw.
        try {
            var data = UltramanEnergyData.getData(player);
            if (data.isStoneMode() || data.isLeonixonRaging()) {
                return;
            }
            if (!data.isTransformed()) {
                return;
            }
            String ultramanType = data.getUltramanType();
            if (ultramanType == null ||
                (!ultramanType.contains("seven") && !ultramanType.contains("ultraman_max"))) {
                return;
            }
        } catch (Throwable ignored) {
            return;
        }

        if (player.isUsingItem()) {
            return;
        }

        if (player.isSleeping()) {
            return;
        }

        // A running animation blocks the throw unless its name marks standby, walking or running.
        if (UltramanAnimationHelper.isPlayingAnimation(player)) {
            String currentAnim = UltramanAnimationHelper.getLastPlayedAnimation();
            boolean isIdleWalkAnimation = currentAnim.contains("_standby") ||
                                          currentAnim.contains("_walke") ||
                                          currentAnim.endsWith("run");
            if (!isIdleWalkAnimation) {
                return;
            }
        }

        String animationName = pickRandomSluggerAnimation();

        boolean started = UltramanAnimationHelper.playNamedWithFade(
                player,
                ANIMATION_FILE_BASE,
                animationName,
                1
        );

        // Cooldown, sound and server message happen only when the animation actually started, so a
        // rejected start can be retried on the next press.
        if (started) {
            animationCooldown = ANIMATION_COOLDOWN_TICKS;

            playSluggerAttackSound(player);

            int comboIndex = resolveComboIndex(animationName);
            PacketDistributor.sendToServer(new EyeSluggerAttackMessage(comboIndex, animationName));
        }
    }

    private static boolean isHoldingEyeSlugger(ItemStack itemStack) {
        if (itemStack.isEmpty()) {
            return false;
        }
        return itemStack.is(ModItems.EYE_SLUGGER.get())
                || itemStack.is(ModItems.MAX_EYE_SLUGGER.get());
    }

    /**
     * Uniform over the four names with no memory, so the same throw can come twice in a row.
     */
    private static String pickRandomSluggerAnimation() {
        int index = ThreadLocalRandom.current().nextInt(SLUGGER_ANIMATION_NAMES.length);
        return SLUGGER_ANIMATION_NAMES[index];
    }

    /**
     * Returns the array position, for example 2 for a3_slugger, or 0 for an unknown name.
     */
    private static int resolveComboIndex(String animationName) {
        for (int i = 0; i < SLUGGER_ANIMATION_NAMES.length; i++) {
            if (SLUGGER_ANIMATION_NAMES[i].equals(animationName)) {
                return i;
            }
        }
        return 0;
    }

    /**
     * A full-scale transformed player hears the strong-attack sound locally at volume 3.0 and
     * pitch 0.8. Others hear it through the player at 1.0/1.0, and an exception falls back to the
     * knockback sound.
     */
    private static void playSluggerAttackSound(LocalPlayer player) {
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
