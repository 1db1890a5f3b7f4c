/*
 * Renders the second Guts Wing as an item with a GeckoLib model. It shrinks the model to 30% in
 * every display context and draws it with a translucent render type.
 */
package com.melrovan.ultraman.client.renderer;

import com.melrovan.ultraman.client.model.GutsWing2ItemModel;
import com.melrovan.ultraman.item.GutsWing2Item;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import software.bernie.geckolib.renderer.GeoItemRenderer;

/**
 * ガッツウイング2のアイテムレンダラー。
 * <p>
 * アイテムの表示・インベントリ・ハンドの描画を担当する。
 * エンティティとしてではなくアイテムとしてのモデル・アニメーションを表示する。
 * </p>
 */
public class GutsWing2ItemRenderer extends GeoItemRenderer<GutsWing2Item> {
    
    public GutsWing2ItemRenderer() {
        super(new GutsWing2ItemModel());
    }
    
    @Override
    public void renderByItem(ItemStack stack, ItemDisplayContext transformType, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight, int packedOverlay) {
        // The push and pop keep the 0.3 scale local to this item. Without the pop, the scale would
        // carry over to everything drawn later on the same pose stack.
        poseStack.pushPose();
        poseStack.scale(0.3f, 0.3f, 0.3f);
        super.renderByItem(stack, transformType, poseStack, bufferSource, packedLight, packedOverlay);
        poseStack.popPose();
    }
    
    @Override
    public RenderType getRenderType(GutsWing2Item animatable, ResourceLocation texture, 
            MultiBufferSource bufferSource, float partialTick) {
        // Translucent, so alpha in the item texture is blended rather than drawn solid.
        return RenderType.entityTranslucent(texture);
    }
}
