/*
 * Adds a jet-flame overlay to the space pendragon while it carries a passenger. Each frame, render
 * fetches a separate flame model and computes a looping one-second progress from the entity's tick
 * count. It then writes hand-keyed rotation, offset and scale onto the nozzle bones bone24 and
 * bone25. Finally it has the parent GeckoLib renderer draw that model full bright with an emissive
 * render type.
 */
package com.melrovan.ultraman.client.renderer.layer;

import com.melrovan.ultraman.UltramanMod;
import com.melrovan.ultraman.client.model.SpacePendragonFlameModel;
import com.melrovan.ultraman.entity.SpacePendragonEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.renderer.GeoRenderer;
import software.bernie.geckolib.renderer.layer.GeoRenderLayer;

/**
 * 太空龙背部喷射火焰渲染层
 * 
 * 使用 peng.geo.json 模型在骑乘太空龙时渲染背部喷射火焰效果。
 * 两个喷管同时喷火。
 * 
 */
public class SpacePendragonFlameLayer extends GeoRenderLayer<SpacePendragonEntity> {

    private static final ResourceLocation FLAME_MODEL = UltramanMod.prefix("geo/entity/space_pendragon/peng.geo.json");
    private static final ResourceLocation FLAME_TEXTURE = UltramanMod.prefix("textures/entity/space_pendragon/peng.png");
    
    private final GeoModel<SpacePendragonEntity> flameModel;

    public SpacePendragonFlameLayer(GeoRenderer<SpacePendragonEntity> renderer) {
        super(renderer);
        this.flameModel = new SpacePendragonFlameModel();
    }

    @Override
    public void render(PoseStack poseStack, SpacePendragonEntity animatable, BakedGeoModel bakedModel,
                       RenderType renderType, MultiBufferSource bufferSource, VertexConsumer buffer,
                       float partialTick, int packedLight, int packedOverlay) {
        // isVehicle is true only while something rides the entity, so the flames appear only when
        // mounted.
        if (!animatable.isVehicle()) {
            return;
        }

        BakedGeoModel flameGeoModel = this.flameModel.getBakedModel(FLAME_MODEL);
        
        // 计算动画进度 (0-1)，1秒循环
        float time = (animatable.tickCount + partialTick) / 20.0f;
        float animProgress = time % 1.0f;
        
        // 应用火焰动画到模型
        this.applyFlameAnimation(flameGeoModel, animProgress);
        
        // The eyes render type draws the texture as emissive, so the flame glows regardless of
        // surrounding light, matching the FULL_BRIGHT light passed below.
        RenderType flameRenderType = RenderType.eyes(FLAME_TEXTURE);
        VertexConsumer flameBuffer = bufferSource.getBuffer(flameRenderType);

        // Passing true for the re-render flag makes GeckoLib skip its own animation pass on this
        // model, so the bone transforms just written are the ones drawn; 0xFFFFFFFF is opaque
        // white, so no tint is applied.
        this.getRenderer().actuallyRender(
                poseStack,
                animatable,
                flameGeoModel,
                flameRenderType,
                bufferSource,
                flameBuffer,
                true,
                partialTick,
                LightTexture.FULL_BRIGHT,
                OverlayTexture.NO_OVERLAY,
                0xFFFFFFFF
        );
    }
    
    /**
     * 应用火焰动画到模型的骨骼
     * 两个喷管同时喷火
     */
    private void applyFlameAnimation(BakedGeoModel model, float progress) {
        // 根据动画进度计算骨骼变换
        // 动画从0到1循环：拉远 -> 推近 -> 拉远 -> 推近
        
        // 旋转角度插值 (bone24和bone25是两个喷管)
        float rotZ = 0.0f;
        float posY = 0.0f;
        float posZ = 0.0f;
        float scale = 1.0f;
        
        // 根据动画关键帧
        if (progress < 0.25f) {
            // 0-0.25s: 拉远 - 旋转0° -> 45°, Y 0 -> 0.75, Z 0 -> -7.5
            float t = progress / 0.25f;
            // At progress 0.25 the next branch starts with t at 0, giving the same 45°, 0.75, -7.5
            // and 0.5 values, so the motion does not jump between quarters.
            rotZ = t * 45.0f;
            posY = t * 0.75f;
            posZ = t * -7.5f;
            scale = 1.0f - t * 0.5f; // 1.0 -> 0.5
        } else if (progress < 0.5f) {
            // 0.25-0.5s: 推近 - 旋转45° -> 0°, Y 0.75 -> 0, Z -7.5 -> 0
            float t = (progress - 0.25f) / 0.25f;
            rotZ = 45.0f - t * 45.0f;
            posY = 0.75f - t * 0.75f;
            posZ = -7.5f + t * 7.5f;
            scale = 0.5f + t * 0.5f; // 0.5 -> 1.0
        } else if (progress < 0.75f) {
            // 0.5-0.75s: 拉远
            float t = (progress - 0.5f) / 0.25f;
            // The third and fourth quarters repeat the first two, so the nozzles pull out and back
            // twice per second; for progress 0.525, t is 0.1, which gives rotZ 4.5, posY 0.075,
            // posZ -0.75 and scale 0.95.
            rotZ = t * 45.0f;
            posY = t * 0.75f;
            posZ = t * -7.5f;
            scale = 1.0f - t * 0.5f;
        } else {
            // 0.75-1s: 推近
            float t = (progress - 0.75f) / 0.25f;
            rotZ = 45.0f - t * 45.0f;
            posY = 0.75f - t * 0.75f;
            posZ = -7.5f + t * 7.5f;
            scale = 0.5f + t * 0.5f;
        }
        
        // 应用到两个喷管骨骼
        for (GeoBone bone : model.topLevelBones()) {
            this.applyToBoneRecursive(bone, "bone24", rotZ, posY, posZ, scale);
            this.applyToBoneRecursive(bone, "bone25", rotZ, posY, posZ, scale);
        }
    }
    
    private void applyToBoneRecursive(GeoBone bone, String targetName, float rotZ, float posY, float posZ, float scale) {
        if (bone.getName().equals(targetName)) {
            // The keyframes are in degrees, while GeoBone rotation takes radians.
            bone.setRotZ((float) Math.toRadians(rotZ));
            bone.setPosY(posY);
            bone.setPosZ(posZ);
            bone.setScaleX(scale);
            bone.setScaleY(scale);
            bone.setScaleZ(scale);
        }
        for (GeoBone child : bone.getChildBones()) {
            this.applyToBoneRecursive(child, targetName, rotZ, posY, posZ, scale);
        }
    }
}
