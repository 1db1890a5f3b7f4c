/*
 * Draws a red-tinted, fading copy of an Ultraman model on top of the model while the entity's
 * player is flashing from damage. The layer reads the player's hurt timer and finds a _suffer
 * texture by probing several resource paths. It then re-renders the whole baked model through the
 * parent renderer with that texture, at full brightness, with an alpha and tint that decay as the
 * timer counts down.
 */
package com.melrovan.ultraman.client.renderer;

import com.melrovan.ultraman.entity.UltramanEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.renderer.GeoRenderer;
import software.bernie.geckolib.renderer.layer.GeoRenderLayer;

public class UltramanSufferLayer extends GeoRenderLayer<UltramanEntity> {

    public UltramanSufferLayer(GeoRenderer<UltramanEntity> entityRenderer) {
        super(entityRenderer);
    }

    @Override
    public void render(PoseStack poseStack, UltramanEntity animatable, BakedGeoModel bakedModel, 
                       RenderType renderType, MultiBufferSource bufferSource, VertexConsumer buffer, 
                       float partialTick, int packedLight, int packedOverlay) {
        
        // The hurt timer is read from the owning player, not from this entity, so without a player
        // there is no flash to show.
        Player player = animatable.getPlayer();
        if (player == null) return;
        
        // 只在玩家受击时渲染
        if (player.hurtTime <= 0) {
            return;
        }
        
        ResourceLocation sufferTexture = getSufferTexture(animatable);
        if (sufferTexture == null) {
            return;
        }
        
        // 根据 hurtTime 计算透明度
        // hurtTime 范围是 0-10（受击时是 10，逐渐减少到 0）
        float hurtProgress = player.hurtTime > 0 ? (player.hurtTime - partialTick) / 10.0f : 0.0f;
        // Peak alpha is 0.8. At hurtTime 10 and partialTick 0, progress is 1.0 and alpha is 0.8.
        // At hurtTime 10 and partialTick 0.5, progress is 0.95 and alpha is 0.76.
        float alpha = Math.max(0.0f, Math.min(1.0f, hurtProgress * 0.8f)); // 最大透明度 80%
        
        // Drops the last sliver of the fade: hurtTime 1 with partialTick 0.9 gives progress 0.01
        // and alpha 0.008, which is skipped.
        if (alpha <= 0.01f) {
            return; // 透明度太低，不渲染
        }
        
        // 使用半透明渲染类型
        RenderType sufferRenderType = RenderType.entityTranslucent(sufferTexture);
        VertexConsumer sufferBuffer = bufferSource.getBuffer(sufferRenderType);
        
        // 计算颜色：从白色渐变到红色（模拟受击闪烁效果）
        int red = 255;
        // Green and blue fall together from 255 toward about 128 as progress nears 1, leaving red
        // dominant; progress 0.95 gives (int)(255 × 0.525) = 133.
        int green = (int)(255 * (1.0f - hurtProgress * 0.5f)); // 逐渐变成红色
        int blue = (int)(255 * (1.0f - hurtProgress * 0.5f));
        int alphaInt = (int)(alpha * 255);
        
        // Packs alpha, red, green and blue into one int, eight bits each, with alpha in the
        // highest byte.
        int color = (alphaInt << 24) | (red << 16) | (green << 8) | blue;
        
        // Redraws the full model a second time with the suffer texture; full-bright light and no
        // overlay keep the tint independent of the light at the entity.
        getRenderer().actuallyRender(poseStack, animatable, bakedModel, sufferRenderType, 
                                   bufferSource, sufferBuffer, false, partialTick, 
                                   LightTexture.FULL_BRIGHT, OverlayTexture.NO_OVERLAY, color);
    }

    /**
     * Returns the first candidate path present in the loaded resources, or null. Example:
     * dyna_space_red splits into name dyna_space and form red, so the first probe is
     * textures/glow/dyna_space/red/dyna_space_red_suffer.png. A type outside those four
     * substrings, such as ace_v2, drops its last suffix to ace with form normal. A matching type
     * with fewer than three parts keeps its whole name, which makes the first two probes
     * identical.
     */
    private ResourceLocation getSufferTexture(UltramanEntity animatable) {
        String type = animatable.getUltramanType();
        
        // 提取基础类型名称和形态索引
        String ultramanName = type;
        String formFolder = "normal";
        String fullType = type;
        
        if (type.contains("dyna") || type.contains("trigger") || type.contains("tiga") || type.contains("gaia")) {
            String[] parts = type.split("_");
            if (parts.length >= 3) {
                // 例如 dyna_space_red -> dyna_space, red
                ultramanName = parts[0] + "_" + parts[1]; 
                formFolder = parts[2];
            }
        } else if (type.contains("_")) {
            // 去掉最后一个下划线之后的后缀
            ultramanName = type.substring(0, type.lastIndexOf("_"));
        }

        ResourceLocation[] possiblePaths = new ResourceLocation[]{
            // 1. 尝试 glow 目录下的 名称/形态 子目录
            ResourceLocation.fromNamespaceAndPath("ultraman_mod", "textures/glow/" + ultramanName + "/" + formFolder + "/" + fullType + "_suffer.png"),
            
            // 2. 尝试 glow 目录结构 (e.g., textures/glow/dyna_red/normal/dyna_red_suffer.png)
            ResourceLocation.fromNamespaceAndPath("ultraman_mod", "textures/glow/" + type + "/normal/" + type + "_suffer.png"),
            
            // 3. 尝试带有 ultraman 前缀的 glow 目录
            ResourceLocation.fromNamespaceAndPath("ultraman_mod", "textures/glow/ultraman_" + type + "/normal/ultraman_" + type + "_suffer.png"),
            
            // 4. 尝试直接放在 glow 目录下
            ResourceLocation.fromNamespaceAndPath("ultraman_mod", "textures/glow/" + type + "_suffer.png"),
            
            // 5. 尝试放在 entity 目录下
            ResourceLocation.fromNamespaceAndPath("ultraman_mod", "textures/entity/" + type + "_suffer.png")
        };
        
        // Candidates are checked in array order, so the nested glow layouts are chosen over the
        // flat glow and entity paths.
        for (ResourceLocation path : possiblePaths) {
            if (Minecraft.getInstance().getResourceManager().getResource(path).isPresent()) {
                return path;
            }
        }
        
        return null;
    }
}
