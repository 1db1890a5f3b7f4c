/*
 * Draws an afterimage trail entity by rendering its owning player again, at the trail's position,
 * through that player's normal entity renderer. render finds the parent by UUID and skips drawing
 * when the level or player is missing, when it is the local player in first person, or when its
 * UltramanEnergyData is not transformed. During the player render call, the public static fields
 * carry the trail's flag, opacity and Ultraman type so code running inside that call can read
 * them. The texture hook uses the parent's skin, or the default Steve skin when the parent is not
 * a client player.
 */
package com.melrovan.ultraman.client.renderer.entity;

import com.melrovan.ultraman.entity.ThunderSprintTrailEntity;
import com.melrovan.ultraman.registry.attachments.UltramanEnergyData;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;

import org.jetbrains.annotations.NotNull;

/**
 * <p>雷罚气场残影实体渲染器</p>
 *
 * <p>通过渲染父玩家来绘制残影，渲染期间设置静态的残影状态字段。</p>
 */
public class ThunderSprintTrailRenderer extends EntityRenderer<ThunderSprintTrailEntity> {

    private static final ResourceLocation DEFAULT_STEVE_TEXTURE = ResourceLocation.withDefaultNamespace("textures/entity/steve.png");

    // 静态字段，用于在蓝色气场模式下设置
    public static boolean IS_RENDERING_BLUE_TRAIL = false;
    public static float TRAIL_OPACITY = 1.0f;
    public static String TRAIL_ULTRAMAN_TYPE = "";

    public ThunderSprintTrailRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public void render(ThunderSprintTrailEntity entity, float entityYaw, float partialTicks, 
                       PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        Minecraft mc = Minecraft.getInstance();
        UUID parentUUID = entity.getParentUUID();
        
        if (mc.level == null || parentUUID == null) {
            return;
        }
        
        // 获取父玩家（包括自己，不排除）
        Player parent = mc.level.getPlayerByUUID(parentUUID);
        if (parent == null) {
            return;
        }
        
        // 如果是自己且在第一人称，不渲染
        if (parent == mc.player && mc.options.getCameraType().isFirstPerson()) {
            return;
        }
        
        // 检查父玩家是否处于变身状态
        try {
            var data = UltramanEnergyData.getData(parent);
            if (!data.isTransformed()) {
                return;
            }
        } catch (Exception e) {
            // Any failure reading the energy data is treated like not transformed, so the trail is
            // simply not drawn that frame.
            return;
        }
        
        // 通过游戏内渲染管线渲染玩家
        poseStack.pushPose();
        
        // 设置蓝色气场状态
        float opacity = entity.getOpacity();
        // The static fields are shared by every trail, so they hold only the current trail's
        // values and are set right before the player render call.
        IS_RENDERING_BLUE_TRAIL = true;
        TRAIL_OPACITY = opacity;
        TRAIL_ULTRAMAN_TYPE = entity.getUltramanType();
        
        // 使用 Minecraft 的玩家渲染器渲染玩家
        EntityRenderer<? super Player> playerRenderer = mc.getEntityRenderDispatcher().getRenderer(parent);
        
        // The finally block clears the flag and type even if the player renderer throws, so later
        // ordinary player renders do not see trail state.
        try {
            playerRenderer.render(parent, entityYaw, partialTicks, poseStack, bufferSource, packedLight);
        } finally {
            // 恢复状态
            IS_RENDERING_BLUE_TRAIL = false;
            TRAIL_ULTRAMAN_TYPE = "";
        }
        
        poseStack.popPose();
    }

    @Override
    public @NotNull ResourceLocation getTextureLocation(ThunderSprintTrailEntity entity) {
        // 使用父玩家的皮肤
        Minecraft mc = Minecraft.getInstance();
        UUID parentUUID = entity.getParentUUID();
        
        if (mc.level != null && parentUUID != null) {
            Player parent = mc.level.getPlayerByUUID(parentUUID);
            if (parent instanceof AbstractClientPlayer clientPlayer) {
                return clientPlayer.getSkin().texture();
            }
        }
        
        return DEFAULT_STEVE_TEXTURE;
    }
}
