/*
 * A playerAnimator AdjustmentModifier that turns the player's head and arms toward where the
 * player is looking, but only while no Ultraman animation is active on the player's ModifierLayer.
 * The function passed to the superclass is asked for each part name and re-checks the animation
 * state on every query. While an animation runs it returns no adjustment, so the animation alone
 * drives the parts.
 */
package com.melrovan.ultraman.client.animation;

import dev.kosmx.playerAnim.api.layered.IAnimation;
import dev.kosmx.playerAnim.api.layered.ModifierLayer;
import dev.kosmx.playerAnim.api.layered.modifier.AdjustmentModifier;
import dev.kosmx.playerAnim.core.util.Vec3f;
import dev.kosmx.playerAnim.minecraftApi.PlayerAnimationAccess;

import java.util.Optional;
import java.util.function.Function;

import net.minecraft.client.player.AbstractClientPlayer;

/**
 * 奥特曼调整修饰器
 * 为玩家添加头部、手臂的动态调整功能
 */
public class UltramanAdjustmentModifier extends AdjustmentModifier {
    
    // 调整修饰器实例
    public static UltramanAdjustmentModifier INSTANCE;
    
    // 玩家实体
    private final AbstractClientPlayer player;

    /**
     * 创建调整修饰器
     */
    public UltramanAdjustmentModifier(AbstractClientPlayer player) {
        // The anonymous function captures the constructor parameter, because the player field
        // cannot be assigned before super runs.
        super(new Function<String, Optional<PartModifier>>() {
            @Override
            public Optional<PartModifier> apply(String partName) {
                // 实时检查动画是否激活
                boolean animActive = isPlayerAnimActive(player);
                
                return switch (partName) {
                    case "head" -> {
                        if (animActive) {
                            yield Optional.empty();
                        }
                        // Head yaw is the head-minus-body rotation in degrees, converted to
                        // radians; for example, a head at 30 and a body at 10 give 20 degrees,
                        // about 0.349 radians.
                        float yaw = (player.yHeadRot - player.yBodyRot);

                        yield Optional.of(new PartModifier(
                                new Vec3f(0, yaw * (float) (Math.PI / 180.0), 0),
                                Vec3f.ZERO
                        ));
                    }
                    case "rightArm", "leftArm" -> {
                        if (animActive) {
                            yield Optional.empty();
                        }
                        // Arms take the view pitch and the same head-body yaw, so they follow the
                        // camera in both axes.
                        float pitch = player.getXRot() * (float) (Math.PI / 180.0);
                        float yaw = (player.yHeadRot - player.yBodyRot) * (float) (Math.PI / 180.0);

                        yield Optional.of(new PartModifier(
                                new Vec3f(pitch, yaw, 0),
                                Vec3f.ZERO
                        ));
                    }
                    // Every other part is left unadjusted.
                    default -> Optional.empty();
                };
            }
        });
        this.player = player;
    }

    /**
     * 检查玩家的 ModifierLayer 动画是否激活
     */
    private static boolean isPlayerAnimActive(AbstractClientPlayer player) {
        try {
            var data = PlayerAnimationAccess.getPlayerAssociatedData(player);
            // Reads the layer registered under UltramanAnimations.ANIMATION_RESOURCE. Any failure,
            // including missing data or a wrong type, counts as inactive, so the adjustments keep
            // applying.
            ModifierLayer<IAnimation> layer = (ModifierLayer<IAnimation>) data.get(UltramanAnimations.ANIMATION_RESOURCE);
            return layer != null && layer.isActive();
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * 为玩家创建默认的调整修饰器
     */
    public static UltramanAdjustmentModifier createDefault(AbstractClientPlayer player) {
        return new UltramanAdjustmentModifier(player);
    }
}
