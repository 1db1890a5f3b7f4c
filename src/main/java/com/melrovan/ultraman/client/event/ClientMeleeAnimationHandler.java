/*
 * Watches the attack key on every client tick. On a fresh press, if the local player may attack,
 * it plays one of three random combo animation sets and tells the server which one started.
 * onClientTick counts down a shared cooldown and passes each press edge to tryPlayAnimation. That
 * method checks energy-data states, blade phases and the held item to choose the plain, blade or
 * mebius set. It then starts the animation through UltramanAnimationHelper, sets the cooldown,
 * records a start time and sends a message. The two isAttackAnimationActive overloads answer, for
 * the local player by elapsed time and for other players by animation name, whether an attack
 * animation is on.
 */
package com.melrovan.ultraman.client.event;

import com.melrovan.ultraman.client.animation.UltramanAnimationHelper;
import com.melrovan.ultraman.client.renderer.PunchVfxState;
import com.melrovan.ultraman.item.ModItems;

import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;

/**
 * 客户端 tick 中检测攻击键（通常对应左键/攻击）的上升沿，
 * 在客户端播放攻击动画并通知服务器。
 */
@EventBusSubscriber(modid = "ultraman_mod", value = Dist.CLIENT)
public class ClientMeleeAnimationHandler {

    /**
     * Animation file for the plain, empty-handed combo; the names in ANIMATION_NAMES are looked up
     * inside it.
     */
    private static final String ANIMATION_FILE_BASE = "player_animations/pose_animation";
    /**
     * The position of a name here is the combo index sent to the server, so reordering changes
     * what the server receives. pickRandomAnimation needs at least two entries, because after the
     * first pick it draws from an array one shorter than this one.
     */
    private static final String[] ANIMATION_NAMES = { "a1", "a2", "a3", "a4", "a5" };
    /**
     * Counted in client ticks; at 20 ticks per second, 6 ticks is about 0.3 s. It is set only once
     * an animation has really started.
     */
    private static final int ANIMATION_COOLDOWN_TICKS = 6;
    
    // 奥古斯特变身后的原初之刃动画（gaia_animation.animation.json）
    private static final String BLADE_ANIMATION_FILE_BASE = "player_animations/gaia_animation";
    /**
     * Combo set for blade mode, played from gaia_animation; an index here is the comboIndex sent
     * in AgulBladeAttackMessage.
     */
    private static final String[] BLADE_ANIMATION_NAMES = { "a1_blade", "a2_blade", "a3_blade", "a4_blade", "a5_blade" };
    /**
     * Shared by both the gaia blade set and the mebius set.
     */
    private static final int BLADE_ANIMATION_COOLDOWN_TICKS = 8;
    
    // 麦吉欧斯抛光剑动画（mebius.animation.json）
    private static final String MEBIUS_BLADE_ANIMATION_FILE_BASE = "player_animations/mebius";
    /**
     * Only four entries, so mebius combo indices run from 0 to 3.
     */
    private static final String[] MEBIUS_BLADE_ANIMATION_NAMES = { "a1_mebium_blade", "a2_mebium_blade", "a3_mebium_blade", "a4_mebium_blade" };

    /**
     * Key state from the previous tick, used to find the rising edge so that holding the key down
     * plays only one animation.
     */
    private static boolean attackKeyWasDown = false;
    /**
     * Ticks left before another combo may start; it is counted down in onClientTick whether or not
     * a key is pressed.
     */
    private static int animationCooldown = 0;
    /**
     * Last plain combo name, null until the first pick; the next pick excludes it so the same move
     * never plays twice in a row.
     */
    private static String lastPlayedAnimation = null;
    
    // 标记是否有攻击动画正在播放（用于手臂渲染）
    private static volatile boolean isAttackAnimationPlaying = false;
    /**
     * Both fields are volatile so that a thread other than the one that wrote them sees the latest
     * values.
     */
    private static volatile long attackAnimationStartTime = 0;
    /**
     * A fixed estimate, not read from the animation itself; once it has passed, the local flag is
     * cleared the next time it is queried.
     */
    private static final long ATTACK_ANIMATION_DURATION_MS = 300; // 攻击动画持续时间估计
    
    /**
     * 检查是否有攻击动画正在播放（本地玩家方法）
     * 用于手臂渲染检测
     */
    public static boolean isAttackAnimationActive() {
        if (!isAttackAnimationPlaying) return false;
        // 超过持续时间则重置
        if (System.currentTimeMillis() - attackAnimationStartTime > ATTACK_ANIMATION_DURATION_MS) {
            // The flag is cleared lazily here, not by a timer. For example, a start at t=1000 ms
            // queried at t=1301 ms gives 301 > 300, so the flag is reset and false is returned.
            isAttackAnimationPlaying = false;
            return false;
        }
        return true;
    }
    
    /**
     * 检查是否有攻击动画正在播放（基于 Entity 参数，支持远程玩家）
     * 通过 UltramanAnimationHelper 记录的动画状态来判断
     * @param entity 要检查的实体（玩家）
     * @return 如果该实体正在播放攻击动画则返回 true
     */
    public static boolean isAttackAnimationActive(Player entity) {
        if (entity == null) return false;
        Minecraft mc = Minecraft.getInstance();
        // 本地玩家：使用原有逻辑
        if (mc.player != null && entity.getId() == mc.player.getId()) {
            // The local player is judged by the 300 ms time window, not by the helper's animation
            // record.
            return isAttackAnimationActive();
        }
        // 远程玩家：通过 UltramanAnimationHelper 检测
        if (!UltramanAnimationHelper.isPlayingAnimation(entity)) {
            return false;
        }
        // 检查是否正在播放攻击动画
        String currentAnim = UltramanAnimationHelper.getLastPlayedAnimation(entity);
        // 检查是否是格斗动画、原初之刃动画或抛光剑动画
        boolean isBladeAttack = currentAnim.contains("a1_blade") || currentAnim.contains("a2_blade") ||
                currentAnim.contains("a3_blade") || currentAnim.contains("a4_blade") || currentAnim.contains("a5_blade") ||
                currentAnim.contains("a1_mebium_blade") || currentAnim.contains("a2_mebium_blade") ||
                currentAnim.contains("a3_mebium_blade") || currentAnim.contains("a4_mebium_blade");
        // Plain combo names count when they follow a slash, follow a dot, or stand alone. For
        // example "player_animations/pose_animation/a3" matches, while "x_standby" does not. Blade
        // names use contains, so any prefix or suffix still matches.
        return isBladeAttack ||
               currentAnim.endsWith("/a1") || currentAnim.endsWith("/a2") || 
               currentAnim.endsWith("/a3") || currentAnim.endsWith("/a4") || 
               currentAnim.endsWith("/a5") || currentAnim.endsWith(".a1") ||
               currentAnim.endsWith(".a2") || currentAnim.endsWith(".a3") ||
               currentAnim.endsWith(".a4") || currentAnim.endsWith(".a5") ||
               currentAnim.equals("a1") || currentAnim.equals("a2") ||
               currentAnim.equals("a3") || currentAnim.equals("a4") || currentAnim.equals("a5");
    }
    
    /**
     * 标记攻击动画已开始播放
     */
    private static void markAttackAnimationStarted() {
        // Called only after playNamedWithFade reports that the animation started.
        isAttackAnimationPlaying = true;
        attackAnimationStartTime = System.currentTimeMillis();
    }

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();

        // With no player or with the game paused, the cooldown does not tick and attackKeyWasDown
        // is not updated.
        if (mc.player == null || mc.isPaused()) {
            return;
        }

        if (animationCooldown > 0) {
            animationCooldown--;
        }

        boolean attackPressed = mc.options.keyAttack.isDown();
        // Rising edge: the key is down this tick but was not down on the last one.
        if (attackPressed && !attackKeyWasDown) {
            tryPlayAnimation(mc.player);
        }
        // Updated even when tryPlayAnimation refuses, so a press rejected by the cooldown is not
        // retried while the key is held.
        attackKeyWasDown = attackPressed;
    }

    private static void tryPlayAnimation(LocalPlayer player) {
        if (animationCooldown > 0) {
            return;
        }
        if (player == null || player.isSpectator()) {
            return;
        }
        // 石化状态时禁用攻击
        try {
            // Stone mode and Leonixon rage both block the attack; if reading the data throws, the
            // error is swallowed and the attack goes ahead.
            com.melrovan.ultraman.registry.attachments.UltramanEnergyData d = com.melrovan.ultraman.registry.attachments.UltramanEnergyData.getData(player);
            if (d.isStoneMode()) {
                return;
            }
            // 力克西欧斯：狂暴状态下禁用攻击
            if (d.isLeonixonRaging()) {
                return;
            }
        } catch (Throwable ignored) {}
        // 奥古斯特：检查变身状态和相位状态
        boolean bladeActive = false;
        // circleArmsBladeAttack and holdingCircleArms are always set together, by the trigger
        // check below.
        boolean circleArmsBladeAttack = false;
        boolean holdingCircleArms = false;
        // The checks below only ever switch flags on. If an exception interrupts them, the flags
        // already set stay set.
        try {
            com.melrovan.ultraman.registry.attachments.UltramanEnergyData d2 = com.melrovan.ultraman.registry.attachments.UltramanEnergyData.getData(player);
            String tname = d2.getUltramanType();
            boolean transformed = d2.isTransformed();
            
            // 检查奥古斯特是否在 IDLE 相位
            com.melrovan.ultraman.client.render.AgulBladeVfxState.BladePhase phase = com.melrovan.ultraman.client.render.AgulBladeVfxState.getPhase(player);
            
            // 原初之刃状态机：仅在 IDLE 相位允许攻击
            if (transformed && tname != null && (
                    tname.contains("gaia_v2") ||
                    tname.contains("agul")
                ) && phase == com.melrovan.ultraman.client.render.AgulBladeVfxState.BladePhase.IDLE) {
                // Agul or gaia_v2 forms use the blade set only while the blade VFX phase is IDLE;
                // any other phase falls through to the plain path.
                bladeActive = true;
            }

            // 麦克斯：银河之刃激活时可触发刃连招动画
            if (transformed && tname != null && tname.contains("ultraman_max")) {
                // Max uses the blade set only while its galaxy effect is active.
                if (com.melrovan.ultraman.client.render.MaxGalaxyVfxState.isGalaxyActive(player)) {
                    bladeActive = true;
                }
            }

            // 麦吉欧斯：抛光剑处于 IDLE 相位时使用专属左键连招动画（mebius），不走 gaia_animation
            if (transformed && tname != null && tname.contains("mebius")) {
                com.melrovan.ultraman.client.render.MebiusBladeVfxState.BladePhase mebPhase = com.melrovan.ultraman.client.render.MebiusBladeVfxState.getPhase(player);
                if (mebPhase == com.melrovan.ultraman.client.render.MebiusBladeVfxState.BladePhase.IDLE) {
                    bladeActive = true;
                }
            }

            // Trigger：手持圆盘手臂时使用原初之刃动画
            if (transformed && tname != null && tname.contains("trigger")) {
                // Trigger uses the gaia blade set only while CIRCLE_ARMS is in the main hand.
                ItemStack mainHand = player.getMainHandItem();
                if (mainHand.is(ModItems.CIRCLE_ARMS.get())) {
                    holdingCircleArms = true;
                    circleArmsBladeAttack = true;
                }
            }
        } catch (Throwable ignored) {}
        
        // 只有 bladeActive、手持圆盘手臂或空手时才触发连招动画
        if (!bladeActive && !holdingCircleArms) {
            // 没有激活原初之刃模式且没有手持圆盘手臂，手上有物品时不触发连招动画
            if (!player.getMainHandItem().isEmpty()) {
            // Outside blade mode, only an empty main hand starts a combo; holding any other item
            // leaves normal item use alone.
            return;
            }
        }
// 正在使用物品或睡眠时跳过
        if (player.isUsingItem() || player.isSleeping()) {
            return;
        }
        // 若已有动画在播放
        if (UltramanAnimationHelper.isPlayingAnimation(player)) {
            // Uses the no-argument overload of getLastPlayedAnimation, not the per-entity one.
            String currentAnim = UltramanAnimationHelper.getLastPlayedAnimation();
            // 只有不是待机/移动/跑步动画时才阻止格斗动画（给格斗动画让路）
            // 待机动画：_standby, _walke, run
            // 格斗动画：a1 ~ a5
            boolean isIdleWalkRunAnimation = currentAnim.contains("_standby") || 
                                             currentAnim.contains("_walke") || 
                                             currentAnim.endsWith("run");
            // An animation named like "x_standby", "x_walke" or "…run" may be interrupted by the
            // combo. Anything else, such as "a2", blocks the new combo so that attacks do not cut
            // into one another.
            if (!isIdleWalkRunAnimation) {
                return;
            }
        }

        // 如果 bladeActive 为 false 且没有手持圆盘手臂，则播放普通连招动画
        // 如果激活了原初之刃或手持圆盘手臂，则播放原初之刃连招动画
        if (!bladeActive && !circleArmsBladeAttack) {
            // 普通连招动画
        String animationName = pickRandomAnimation();
            // The cooldown, the start mark, the VFX hook and the server message all depend on this
            // call returning true.
            boolean started = UltramanAnimationHelper.playNamedWithFade(player, ANIMATION_FILE_BASE, animationName, 1);
        if (started) {
            animationCooldown = ANIMATION_COOLDOWN_TICKS;
                markAttackAnimationStarted();
                // Only the plain set notifies PunchVfxState.
                PunchVfxState.onAttackAnimationStart(player, animationName);

                // 将动画名称映射到组 ID (0,1,2...) 发送给服务器
                int comboIndex = resolveComboIndex(animationName);
                // The message carries both the array index and the name of the animation.
                net.neoforged.neoforge.network.PacketDistributor.sendToServer(
                    new com.melrovan.ultraman.network.AttackAnimationMessage(comboIndex, animationName)
                );
            }
        } else {
            // 检查是否是麦吉欧斯变身
            boolean isMebiusBlade = false;
            // Energy data is read again here. If that throws, isMebiusBlade stays false and the
            // gaia blade set plays instead.
            try {
                com.melrovan.ultraman.registry.attachments.UltramanEnergyData d2 = com.melrovan.ultraman.registry.attachments.UltramanEnergyData.getData(player);
                String tname = d2.getUltramanType();
                if (tname != null && tname.contains("mebius")) {
                    isMebiusBlade = true;
                }
            } catch (Throwable ignored) {}
            
            // Any type containing "mebius" takes this branch, whatever condition set bladeActive.
            if (isMebiusBlade) {
                // 麦吉欧斯 / 三代生命光剑专属连招动画
                String mebiusBladeAnimName = pickRandomMebiusBladeAnimation();
                boolean mebiusStarted = UltramanAnimationHelper.playNamedWithFade(player, MEBIUS_BLADE_ANIMATION_FILE_BASE, mebiusBladeAnimName, 1);
                if (mebiusStarted) {
                    // Mebius shares the blade cooldown of 8 ticks.
                    animationCooldown = BLADE_ANIMATION_COOLDOWN_TICKS;
                    markAttackAnimationStarted();

                    int comboIndex = resolveMebiusBladeComboIndex(mebiusBladeAnimName);
                    // Mebius reuses AgulBladeAttackMessage, with an index from 0 to 3 taken from
                    // the mebius array.
                    net.neoforged.neoforge.network.PacketDistributor.sendToServer(
                        new com.melrovan.ultraman.network.AgulBladeAttackMessage(comboIndex, mebiusBladeAnimName)
                    );
                }
            } else {
                // 专用原初之刃连招动画
                String bladeAnimName = pickRandomBladeAnimation();
                // Reached by agul/gaia_v2 in IDLE, by Max with galaxy active, and by trigger
                // holding CIRCLE_ARMS.
                boolean bladeStarted = UltramanAnimationHelper.playNamedWithFade(player, BLADE_ANIMATION_FILE_BASE, bladeAnimName, 1);
                if (bladeStarted) {
                    animationCooldown = BLADE_ANIMATION_COOLDOWN_TICKS;
                    markAttackAnimationStarted();

                    int comboIndex = resolveBladeComboIndex(bladeAnimName);
                    net.neoforged.neoforge.network.PacketDistributor.sendToServer(
                        new com.melrovan.ultraman.network.AgulBladeAttackMessage(comboIndex, bladeAnimName)
                    );
                }
            }
        }
    }

    /**
     * The first pick is uniform over all five names; later picks are uniform over the four that
     * differ from the last one. For example, with last = a2 the candidates are [a1,a3,a4,a5], and
     * nextInt(4) = 2 gives a4.
     */
    private static String pickRandomAnimation() {
        if (lastPlayedAnimation == null) {
            int index = ThreadLocalRandom.current().nextInt(ANIMATION_NAMES.length);
            lastPlayedAnimation = ANIMATION_NAMES[index];
            return lastPlayedAnimation;
        }
        // Relies on lastPlayedAnimation appearing exactly once in ANIMATION_NAMES, which holds
        // because it is only ever assigned from that array. Otherwise the fill loop would write
        // past the end of candidates.
        String[] candidates = new String[ANIMATION_NAMES.length - 1];
        int i = 0;
        for (String anim : ANIMATION_NAMES) {
            if (!anim.equals(lastPlayedAnimation)) {
                candidates[i++] = anim;
            }
        }
        int index = ThreadLocalRandom.current().nextInt(candidates.length);
        lastPlayedAnimation = candidates[index];
        return lastPlayedAnimation;
    }

    /**
     * 将具体的动画名称 (a1, a2...) 映射回组 ID (0, 1, 2...)
     * 用于发包
     */
    private static int resolveComboIndex(String animationName) {
        for (int i = 0; i < ANIMATION_NAMES.length; i++) {
            if (ANIMATION_NAMES[i].equals(animationName)) {
                return i;
            }
        }
        // An unknown name maps to index 0.
        return 0;
    }
    
    // 原初之刃动画相关方法
    private static String lastBladeAnimation = null;

    /**
     * Same scheme as pickRandomAnimation, over the five blade names, with its own memory so that
     * the plain and blade sets do not affect each other's no-repeat rule.
     */
    private static String pickRandomBladeAnimation() {
        if (lastBladeAnimation == null) {
            int index = ThreadLocalRandom.current().nextInt(BLADE_ANIMATION_NAMES.length);
            lastBladeAnimation = BLADE_ANIMATION_NAMES[index];
            return lastBladeAnimation;
        }
        String[] candidates = new String[BLADE_ANIMATION_NAMES.length - 1];
        int i = 0;
        for (String anim : BLADE_ANIMATION_NAMES) {
            if (!anim.equals(lastBladeAnimation)) {
                candidates[i++] = anim;
            }
        }
        int index = ThreadLocalRandom.current().nextInt(candidates.length);
        lastBladeAnimation = candidates[index];
        return lastBladeAnimation;
    }

    /**
     * Returns 0 to 4, or 0 for a name not in the blade list.
     */
    private static int resolveBladeComboIndex(String animationName) {
        for (int i = 0; i < BLADE_ANIMATION_NAMES.length; i++) {
            if (BLADE_ANIMATION_NAMES[i].equals(animationName)) {
                return i;
            }
        }
        return 0;
    }
    
    // 麦吉欧斯抛光剑连招：随机播放，连续两次不同
    private static String lastMebiusBladeAnimation = null;

    /**
     * Over four names, so after the first pick each draw is from three. For example, with last =
     * a1_mebium_blade, the result is a2, a3 or a4_mebium_blade.
     */
    private static String pickRandomMebiusBladeAnimation() {
        if (lastMebiusBladeAnimation == null) {
            int index = ThreadLocalRandom.current().nextInt(MEBIUS_BLADE_ANIMATION_NAMES.length);
            lastMebiusBladeAnimation = MEBIUS_BLADE_ANIMATION_NAMES[index];
            return lastMebiusBladeAnimation;
        }
        String[] candidates = new String[MEBIUS_BLADE_ANIMATION_NAMES.length - 1];
        int i = 0;
        for (String anim : MEBIUS_BLADE_ANIMATION_NAMES) {
            if (!anim.equals(lastMebiusBladeAnimation)) {
                candidates[i++] = anim;
            }
        }
        int index = ThreadLocalRandom.current().nextInt(candidates.length);
        lastMebiusBladeAnimation = candidates[index];
        return lastMebiusBladeAnimation;
    }

    /**
     * Returns 0 to 3, or 0 for a name not in the mebius list.
     */
    private static int resolveMebiusBladeComboIndex(String animationName) {
        for (int i = 0; i < MEBIUS_BLADE_ANIMATION_NAMES.length; i++) {
            if (MEBIUS_BLADE_ANIMATION_NAMES[i].equals(animationName)) {
                return i;
            }
        }
        return 0;
    }
}
