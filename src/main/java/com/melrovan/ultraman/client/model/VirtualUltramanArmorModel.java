/*
 * Picks the armor's geometry, texture and animation from the player's transformation animation
 * state and current Ultraman. A static player set by the renderer overrides the local client
 * player in both lookups. While BetaCapsuleAnimationManager reports a TRANSFORM_* state, geometry
 * and texture come from fixed Seven transformer assets. Otherwise the paths come from the Ultraman
 * that UltramanManager registers for the stored type, with ultraman_first files as the fallback.
 */
package com.melrovan.ultraman.client.model;

import com.melrovan.ultraman.UltramanMod;
import com.melrovan.ultraman.client.animation.BetaCapsuleAnimationManager;
import com.melrovan.ultraman.item.VirtualUltramanArmor;
import com.melrovan.ultraman.registry.attachments.UltramanEnergyData;
import com.melrovan.ultraman.ultraman.UltramanManager;
import com.melrovan.ultraman.ultraman.base.Ultraman;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;

import software.bernie.geckolib.model.GeoModel;

/**
 * 虚拟奥特曼盔甲 Model
 * 根据当前变身状态动态切换模型路径
 */
public class VirtualUltramanArmorModel extends GeoModel<VirtualUltramanArmor> {
    
    // 用于在渲染时传递玩家上下文
    private static Player currentRenderingPlayer = null;
    
    /**
     * 设置当前渲染的玩家（由渲染器调用）
     */
    public static void setCurrentRenderingPlayer(Player player) {
        currentRenderingPlayer = player;
    }
    
    /**
     * 获取当前渲染的玩家（由渲染器调用）
     */
    public static Player getCurrentRenderingPlayer() {
        return currentRenderingPlayer;
    }
    
    /**
     * 获取当前玩家变身的奥特曼
     */
    private Ultraman getCurrentUltraman() {
        try {
            // 使用渲染玩家，而不是本地玩家
            Player player = currentRenderingPlayer != null ? currentRenderingPlayer : Minecraft.getInstance().player;
            
            if (player != null) {
                UltramanEnergyData data = UltramanEnergyData.getData(player);
                String ultramanType = data.getUltramanType();
                // An unregistered type yields null here, so the getters use their hardcoded
                // ultraman_first paths rather than the lookup below.
                return UltramanManager.getUltraman(ultramanType).orElse(null);
            }
        } catch (Exception e) {
            // 忽略异常
        }
        // Reached only when there is no player or the lookup threw.
        return UltramanManager.getUltraman("ultraman_first_normal").orElse(null);
    }
    
    /**
     * 获取当前变身动画状态（用于判断是显示奥特曼模型还是赛文动画模型）
     */
    private BetaCapsuleAnimationManager.BetaCapsuleAnimationState getCurrentTransformState() {
        try {
            // 使用渲染玩家，而不是本地玩家
            Player player = currentRenderingPlayer != null ? currentRenderingPlayer : Minecraft.getInstance().player;
            
            if (player != null) {
                return BetaCapsuleAnimationManager.getAnimationState(player);
            }
        } catch (Exception e) {
            // 忽略异常
        }
        // No player or an exception counts as not transforming.
        return BetaCapsuleAnimationManager.BetaCapsuleAnimationState.NONE;
    }
    
    @Override
    public ResourceLocation getModelResource(VirtualUltramanArmor animatable) {
        BetaCapsuleAnimationManager.BetaCapsuleAnimationState transformState = getCurrentTransformState();
        
        // 如果是变身动画状态，使用赛文动画模型
        switch (transformState) {
            // Each transform stage swaps in its own geometry: head, body or whole figure.
            case TRANSFORM_HEAD:
                return UltramanMod.prefix("geo/transformer/ultraman_seven/transformer/ultraman_seven_head.geo.json");
            case TRANSFORM_BODY:
                return UltramanMod.prefix("geo/transformer/ultraman_seven/transformer/ultraman_seven_body.geo.json");
            case TRANSFORM_ALL:
                return UltramanMod.prefix("geo/transformer/ultraman_seven/transformer/ultraman_seven_all.geo.json");
            case NONE:
            default:
                // 正常状态使用奥特曼模型
                Ultraman ultraman = getCurrentUltraman();
                return ultraman != null ? ultraman.getModelPath() 
                    : UltramanMod.prefix("geo/entity/ultraman_first/normal/ultraman_first.geo.json");
        }
    }
    
    @Override
    public ResourceLocation getTextureResource(VirtualUltramanArmor animatable) {
        BetaCapsuleAnimationManager.BetaCapsuleAnimationState transformState = getCurrentTransformState();
        
        // 如果是变身动画状态，使用赛文动画纹理
        if (transformState == BetaCapsuleAnimationManager.BetaCapsuleAnimationState.TRANSFORM_HEAD ||
            transformState == BetaCapsuleAnimationManager.BetaCapsuleAnimationState.TRANSFORM_BODY ||
            transformState == BetaCapsuleAnimationManager.BetaCapsuleAnimationState.TRANSFORM_ALL) {
            // All three stages share this one texture.
            return UltramanMod.prefix("textures/entity/ultraman_seven/normal/ultraman_seven.png");
        }
        
        // 正常状态使用奥特曼纹理
        Ultraman ultraman = getCurrentUltraman();
        return ultraman != null ? ultraman.getTexturePath() 
            : UltramanMod.prefix("textures/entity/ultraman_first/normal/ultraman_first.png");
    }
    
    @Override
    public ResourceLocation getAnimationResource(VirtualUltramanArmor animatable) {
        Ultraman ultraman = getCurrentUltraman();
        // The animation ignores transform state, so the transformer geometry is driven by the
        // Ultraman's animation file.
        return ultraman != null ? ultraman.getAnimationPath() 
            : UltramanMod.prefix("animations/entity/ultraman_first.animation.json");
    }
}
