/*
 * Renders the GeckoLib Ultraman model tied to a player through getPlayer. shouldRender gates on a
 * transformed, non-spectator, visible player. preRender halves the scale for baby players, and
 * actuallyRender repeats the transformed and spectator checks, draws the model translucent, then
 * adds a tinted suffer-texture pass while hurtTime is positive. Colour alpha follows the player's
 * invisibility and glowing state, and three extra layers are registered in the constructor.
 */
package com.melrovan.ultraman.client.renderer;

import com.melrovan.ultraman.client.model.UltramanModel;
import com.melrovan.ultraman.entity.UltramanEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.renderer.GeoEntityRenderer;
import software.bernie.geckolib.util.Color;

/**
 * 奥特曼渲染器
 * 渲染玩家变身后的奥特曼形态
 */
public class UltramanRenderer extends GeoEntityRenderer<UltramanEntity> {
    
    // 使用固定的颜色常量，避免每次渲染创建新的 Color 对象
    private static final Color RENDER_COLOR_WHITE = Color.ofRGB(255, 255, 255);  // 完全不透明
    /**
     * Alpha 128 out of 255 is about half opacity.
     */
    private static final Color RENDER_COLOR_TRANSLUCENT = Color.ofRGBA(255, 255, 255, 128);  // 半透明
    
    public UltramanRenderer(EntityRendererProvider.Context context) {
        super(context, new UltramanModel());
        this.shadowRadius = 0.0F; // 不显示阴影
        // 添加附加渲染层
        this.addRenderLayer(new UltramanSufferLayer(this));
        this.addRenderLayer(new UltramanGlowLayer(this));
        this.addRenderLayer(new UltramanItemLayer(this));
    }
    
    @Override
    public void preRender(PoseStack poseStack, UltramanEntity animatable, 
                         BakedGeoModel model, MultiBufferSource bufferSource, 
                         VertexConsumer buffer, boolean isReRender, float partialTick, 
                         int packedLight, int packedOverlay, int color) {
        Player player = animatable.getPlayer();
        // Without a player, both the scaling and the base preparation are skipped.
        if (player == null) {
            return;
        }
        
        // 幼年玩家缩小一半
        float scale = 1.0F;
        if (player.isBaby()) {
            scale = 0.5F;
        }
        // Scaling before super.preRender makes it part of the pose the base renderer builds on.
        poseStack.scale(scale, scale, scale);
        
        super.preRender(poseStack, animatable, model, bufferSource, buffer, 
                       isReRender, partialTick, packedLight, packedOverlay, color);
    }
    
    @Override
    public void actuallyRender(PoseStack poseStack, UltramanEntity animatable, 
                              BakedGeoModel model, RenderType renderType, 
                              MultiBufferSource bufferSource, VertexConsumer buffer, 
                              boolean isReRender, float partialTick, 
                              int packedLight, int packedOverlay, int colour) {
        Player player = animatable.getPlayer();
        
        // 检查玩家是否变身
        if (player == null || !isPlayerTransformed(player) || player.isSpectator()) {
            return;
        }
        
        // 执行基础渲染
        super.actuallyRender(poseStack, animatable, model, renderType, bufferSource, 
                           buffer, isReRender, partialTick, packedLight, 
                           packedOverlay, colour);

        // 如果在受伤状态，额外渲染 _suffer 纹理的被击特效层
        if (player.hurtTime > 0) {
            // Drawn after the base model so the flash lands on top of it.
            renderSufferEffect(poseStack, animatable, model, bufferSource, partialTick, packedLight);
        }
    }
    
    @Override
    public RenderType getRenderType(UltramanEntity animatable, ResourceLocation texture, 
                                   MultiBufferSource bufferSource, float partialTick) {
        // 使用半透明渲染类型来支持 opacity 效果
        return RenderType.entityTranslucent(texture);
    }
    
    @Override
    public Color getRenderColor(UltramanEntity animatable, float partialTick, int packedLight) {
        Player player = animatable.getPlayer();
        if (player == null) {
            return RENDER_COLOR_WHITE;
        }
        
        // 如果玩家是隐身的，使整个实体接近透明
        if (player.isInvisible()) {
            // 只保留非常微弱的可见性
            return Color.ofRGBA(255, 255, 255, 64);  // 阿尔法值降低到 64 (25% 不透明)
        }

        // 如果玩家有发光效果，使用半透明颜色
        if (player.hasGlowingTag()) {
            return RENDER_COLOR_TRANSLUCENT;
        }
        
        // 默认使用不透明白色
        return RENDER_COLOR_WHITE;
    }
    
    /**
     * 获取玩家是否已变身（使用客户端变身状态缓存）
     */
    private boolean isPlayerTransformed(Player player) {
        return ClientUltramanRenderer.isPlayerTransformed(player);
    }
    
    /**
     * 检查奥特曼是否可以被渲染
     */
    @Override
    public boolean shouldRender(UltramanEntity livingEntity, Frustum camera,
                               double camX, double camY, double camZ) {
        // 只有玩家变身后才渲染奥特曼实体
        Player player = livingEntity.getPlayer();
        // Transformation comes from the client cache, so the model hides as soon as that cache
        // says the player is not transformed.
        if (player == null || !isPlayerTransformed(player)) {
            return false;
        }
        
        // 如果玩家处于旁观者模式或隐身，不渲染奥特曼实体
        if (player.isSpectator() || player.isInvisible()) {
            return false;
        }
        
        // Frustum and distance culling from the base renderer still apply.
        return super.shouldRender(livingEntity, camera, camX, camY, camZ);
    }

    @Override
    public boolean shouldShowName(UltramanEntity animatable) {
        return false;
    }

    /**
     * 渲染被击特效（_suffer 纹理）
     * 仅在被击中时显示，模拟受击闪烁效果
     */
    private void renderSufferEffect(PoseStack poseStack, UltramanEntity animatable, 
                                   BakedGeoModel model, MultiBufferSource bufferSource, 
                                   float partialTick, int packedLight) {
        // 获取玩家的受伤状态
        Player player = animatable.getPlayer();
        if (player == null || player.hurtTime <= 0) {
            return;
        }
        
        // 动态获取 _suffer 纹理路径
        ResourceLocation sufferTexture = getSufferTexture(animatable);
        if (sufferTexture == null) {
            return;
        }
        
        // 计算被击特效的透明度（根据受伤时间变化）
        // hurtTime 从 10 开始减少到 0
        float hurtProgress = (player.hurtTime - partialTick) / 10.0F;
        float alpha = Math.max(0.0F, Math.min(1.0F, hurtProgress * 0.8F)); // 使用 80% 不透明度
        
        // Near the end of the hurt window, for example hurtTime 1 and partialTick 0.99, alpha is
        // about 0.0008 and the pass is skipped.
        if (alpha <= 0.01F) {
            return; // 透明度太低，不需要渲染
        }
        
        // 获取半透明渲染类型
        RenderType sufferRenderType = RenderType.entityTranslucent(sufferTexture);
        VertexConsumer sufferBuffer = bufferSource.getBuffer(sufferRenderType);
        
        // 设置颜色（轻微的红色色调）
        int red = 255;
        // Green and blue fall as progress rises: 127 at progress 1.0 and 197 at 0.45, while red
        // stays 255.
        int green = (int)(255.0F * (1.0F - hurtProgress * 0.5F)); // 逐渐变白
        int blue = (int)(255.0F * (1.0F - hurtProgress * 0.5F));
        int alphaInt = (int)(alpha * 255);
        // Packed as ARGB, so alpha 0.8 becomes 204 in the top byte. The draw uses full brightness
        // so world light does not dim the flash.
        int color = (alphaInt << 24) | (red << 16) | (green << 8) | blue;
        
        // 渲染被击特效（直接调用基础渲染，避免再次进入本方法）
        super.actuallyRender(poseStack, animatable, model, sufferRenderType, bufferSource, 
                           sufferBuffer, false, partialTick, LightTexture.FULL_BRIGHT, 
                           OverlayTexture.NO_OVERLAY, color);
    }
    
    /**
     * 动态获取对应奥特曼的 _suffer 纹理路径
     */
    private ResourceLocation getSufferTexture(UltramanEntity animatable) {
        // 获取奥特曼类型
        String type = animatable.getUltramanType();
        
        // 尝试多种可能的路径
        ResourceLocation[] possiblePaths = new ResourceLocation[] {
            // 标准格式: textures/glow/{id}/normal/{id}_suffer.png
            ResourceLocation.fromNamespaceAndPath("ultraman_mod", "textures/glow/" + type + "/normal/" + type + "_suffer.png"),
            // 带 ultraman_ 前缀: textures/glow/ultraman_{id}/normal/ultraman_{id}_suffer.png
            ResourceLocation.fromNamespaceAndPath("ultraman_mod", "textures/glow/ultraman_" + type + "/normal/ultraman_" + type + "_suffer.png"),
            // 简化格式: textures/glow/{id}_suffer.png
            ResourceLocation.fromNamespaceAndPath("ultraman_mod", "textures/glow/" + type + "_suffer.png"),
            // 实体格式: textures/entity/{id}_suffer.png
            ResourceLocation.fromNamespaceAndPath("ultraman_mod", "textures/entity/" + type + "_suffer.png"),
        };
        
        // Tried in array order and the first existing path wins; for type "blue" the first is
        // ultraman_mod:textures/glow/blue/normal/blue_suffer.png. The array and up to four lookups
        // are rebuilt on each call, and null means no flash is drawn.
        for (ResourceLocation path : possiblePaths) {
            if (Minecraft.getInstance().getResourceManager().getResource(path).isPresent()) {
                return path;
            }
        }
        
        return null;
    }
}
