/*
 * Renders the Guts wing item through GeckoLib with GutsWing1ItemModel. renderByItem shrinks it to
 * 30% in every display context, and getRenderType draws it with a translucent entity render type.
 */
package com.melrovan.ultraman.client.renderer;

import com.melrovan.ultraman.client.model.GutsWing1ItemModel;
import com.melrovan.ultraman.item.GutsWing1Item;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import software.bernie.geckolib.renderer.GeoItemRenderer;

/**
 * Renderer for GutsWing1Item
 */
public class GutsWing1ItemRenderer extends GeoItemRenderer<GutsWing1Item> {

    public GutsWing1ItemRenderer() {
        super(new GutsWing1ItemModel());
    }
    @Override
    public void renderByItem(
            ItemStack itemStack,
            ItemDisplayContext transformType,
            PoseStack poseStack,
            MultiBufferSource bufferSource,
            int packedLight,
            int packedOverlay
    ) {
        poseStack.pushPose();
        // The scale sits inside a push/pop pair, so the caller's pose is restored afterwards and
        // the 0.3 factor applies only to this item's geometry.
        poseStack.scale(0.3f, 0.3f, 0.3f);
        super.renderByItem(itemStack, transformType, poseStack, bufferSource, packedLight, packedOverlay);
        poseStack.popPose();
    }

    @Override
    public RenderType getRenderType(
            GutsWing1Item animatable,
            ResourceLocation texture,
            MultiBufferSource bufferSource,
            float partialTick
    ) {
        // entityTranslucent blends by texture alpha, so partly transparent texels of the wing show
        // through.
        return RenderType.entityTranslucent(texture);
    }
}
