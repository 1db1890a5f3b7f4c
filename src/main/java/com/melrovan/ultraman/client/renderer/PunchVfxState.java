/*
 * Tracks each player's current attack animation on the client, keyed by entity id across three
 * concurrent maps, and answers whether a punch or kick effect should show right now.
 * onAttackAnimationStart records the wall-clock start time and animation name and clears the fired
 * flag. Between 150 and 400 ms after the start, the first shouldRender call of any kind plays the
 * matching effect animation once through VirtualBetaCapsule. Each query then reports whether the
 * stored name belongs to its own category. Past 400 ms, the first query made removes all state for
 * that player; clearPlayerState removes it directly.
 */
package com.melrovan.ultraman.client.renderer;

import com.melrovan.ultraman.item.VirtualBetaCapsule;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.world.entity.player.Player;

public class PunchVfxState {
    /**
     * These are timestamps from System.currentTimeMillis, keyed by Player.getId.
     */
    private static final Map<Integer, Long> attackAnimationStartTimes = new ConcurrentHashMap<>();
    private static final Map<Integer, String> currentAttackAnimations = new ConcurrentHashMap<>();
    /**
     * The flag stops the effect animation from being started more than once per recorded attack.
     */
    private static final Map<Integer, Boolean> vfxAnimationTriggered = new ConcurrentHashMap<>();
    
    private static final long ATTACK_ANIMATION_DURATION_MS = 300;
    /**
     * Together these two constants define the visible window: from 150 ms through 400 ms after the
     * attack start, with both ends inclusive.
     */
    private static final long VFX_DELAY_MS = 150;
    private static final long VFX_RENDER_DURATION_MS = 250;

    /**
     * Names match by suffix, or by containing a slash followed by the code. For example,
     * "attack/a5" and "attack/a5_alt" both count as a left punch.
     */
    private static final String[] LEFT_PUNCH_ANIMATIONS = {"a1", "a5"};
    private static final String[] RIGHT_PUNCH_ANIMATIONS = {"a2", "a3"};
    private static final String[] RIGHT_KICK_ANIMATIONS = {"a4"};
    
    public static void onAttackAnimationStart(Player player, String animationName) {
        if (player == null) return;
        
        long currentTime = System.currentTimeMillis();
        // A new attack overwrites any earlier entry and resets the flag, so a rapid follow-up can
        // fire its own effect.
        attackAnimationStartTimes.put(player.getId(), currentTime);
        currentAttackAnimations.put(player.getId(), animationName);
        vfxAnimationTriggered.put(player.getId(), false);
    }
    
    private static void checkAndTriggerVfxAnimation(Player player) {
        if (player == null) return;
        
        // The flag is set once the effect has been started for the current attack.
        if (vfxAnimationTriggered.getOrDefault(player.getId(), false)) {
            return;
        }
        
        Long startTime = attackAnimationStartTimes.get(player.getId());
        if (startTime == null) return;
        
        long elapsedTime = System.currentTimeMillis() - startTime;
        
        // This is the same 150 ms delay the query methods check, so the effect and the render
        // window start together.
        if (elapsedTime < VFX_DELAY_MS) {
            return;
        }
        
        String animationName = currentAttackAnimations.get(player.getId());
        if (animationName == null) return;
        
        // The flag is set before the name is classified. A name that matches no list is therefore
        // never rechecked until a new attack starts.
        vfxAnimationTriggered.put(player.getId(), true);
        // The lists are tested left, then right, then kick, so a name that matches more than one
        // list plays only the left-punch effect.
        if (isLeftPunchAnimation(animationName)) {
            // The instance id combines player id and effect kind. Player 42 gets 42100, 42101 or
            // 42102, one id per effect kind for that player.
            long instanceId = player.getId() * 1000L + 100L;
            VirtualBetaCapsule.playAnimationWithId(player, "left_punch_vfx", instanceId);
        } else if (isRightPunchAnimation(animationName)) {
            long instanceId = player.getId() * 1000L + 101L;
            VirtualBetaCapsule.playAnimationWithId(player, "right_punch_vfx", instanceId);
        } else if (isRightKickAnimation(animationName)) {
            long instanceId = player.getId() * 1000L + 102L;
            VirtualBetaCapsule.playAnimationWithId(player, "right_kick_vfx", instanceId);
        }
    }
    
    /**
     * 检查是否应该渲染左手拳VFX
     */
    public static boolean shouldRenderLeftPunchVfx(Player player) {
        if (player == null) return false;
        
        Long startTime = attackAnimationStartTimes.get(player.getId());
        if (startTime == null) return false;
        
        long elapsedTime = System.currentTimeMillis() - startTime;
        
        if (elapsedTime < VFX_DELAY_MS) {
            return false;
        }
        
        // Expiry happens only inside these queries. Entries stay in the maps until some
        // shouldRender method or clearPlayerState is called after the window ends.
        if (elapsedTime > VFX_DELAY_MS + VFX_RENDER_DURATION_MS) {
            attackAnimationStartTimes.remove(player.getId());
            currentAttackAnimations.remove(player.getId());
            vfxAnimationTriggered.remove(player.getId());
            return false;
        }
        
        // Starting the effect is a side effect of this query, so whichever of the three queries is
        // called first inside the window fires it.
        checkAndTriggerVfxAnimation(player);
        
        String currentAnim = currentAttackAnimations.get(player.getId());
        // The name lookup may return null; isLeftPunchAnimation treats null as no match.
        return isLeftPunchAnimation(currentAnim);
    }
    
    /**
     * 检查是否应该渲染右手拳VFX（在VFX_DELAY_MS后，持续VFX_RENDER_DURATION_MS毫秒）
     */
    public static boolean shouldRenderRightPunchVfx(Player player) {
        if (player == null) return false;
        
        Long startTime = attackAnimationStartTimes.get(player.getId());
        if (startTime == null) return false;
        
        long elapsedTime = System.currentTimeMillis() - startTime;
        
        if (elapsedTime < VFX_DELAY_MS) {
            return false;
        }
        
        if (elapsedTime > VFX_DELAY_MS + VFX_RENDER_DURATION_MS) {
            attackAnimationStartTimes.remove(player.getId());
            currentAttackAnimations.remove(player.getId());
            vfxAnimationTriggered.remove(player.getId());
            return false;
        }
        
        checkAndTriggerVfxAnimation(player);
        
        String currentAnim = currentAttackAnimations.get(player.getId());
        // This returns true only when the stored name matches the "a2" or "a3" pattern.
        return isRightPunchAnimation(currentAnim);
    }
    
    /**
     * 检查动画是否是左手拳动画
     */
    private static boolean isLeftPunchAnimation(String animationName) {
        // A null name matches nothing.
        if (animationName == null) return false;
        
        for (String leftAnim : LEFT_PUNCH_ANIMATIONS) {
            if (animationName.endsWith(leftAnim) || animationName.contains("/" + leftAnim)) {
                return true;
            }
        }
        
        return false;
    }
    
    /**
     * 检查动画是否是右手拳动画
     */
    private static boolean isRightPunchAnimation(String animationName) {
        if (animationName == null) return false;
        
        for (String rightAnim : RIGHT_PUNCH_ANIMATIONS) {
            if (animationName.endsWith(rightAnim) || animationName.contains("/" + rightAnim)) {
                return true;
            }
        }
        
        return false;
    }
    
    /**
     * 检查动画是否是右飞踢动画
     */
    private static boolean isRightKickAnimation(String animationName) {
        if (animationName == null) return false;
        
        for (String kickAnim : RIGHT_KICK_ANIMATIONS) {
            if (animationName.endsWith(kickAnim) || animationName.contains("/" + kickAnim)) {
                return true;
            }
        }
        
        return false;
    }
    
    /**
     * 检查是否应该渲染右飞踢VFX（在VFX_DELAY_MS后，持续VFX_RENDER_DURATION_MS毫秒）
     */
    public static boolean shouldRenderRightKickVfx(Player player) {
        if (player == null) return false;
        
        Long startTime = attackAnimationStartTimes.get(player.getId());
        if (startTime == null) return false;
        
        long elapsedTime = System.currentTimeMillis() - startTime;
        
        if (elapsedTime < VFX_DELAY_MS) {
            return false;
        }
        
        if (elapsedTime > VFX_DELAY_MS + VFX_RENDER_DURATION_MS) {
            attackAnimationStartTimes.remove(player.getId());
            currentAttackAnimations.remove(player.getId());
            vfxAnimationTriggered.remove(player.getId());
            return false;
        }
        
        checkAndTriggerVfxAnimation(player);
        
        String currentAnim = currentAttackAnimations.get(player.getId());
        // This returns true only for names matching "a4".
        return isRightKickAnimation(currentAnim);
    }
    
    /**
     * This takes a raw entity id rather than a Player, so state can be removed without a Player
     * object.
     */
    public static void clearPlayerState(int playerId) {
        attackAnimationStartTimes.remove(playerId);
        currentAttackAnimations.remove(playerId);
        vfxAnimationTriggered.remove(playerId);
    }
}
