/*
 * Renders the Leonixon rage entity with GeckoLib by handing LeonixonRageModel to
 * GeoEntityRenderer; the class adds no drawing logic of its own.
 */
package com.melrovan.ultraman.client.renderer.entity;

import com.melrovan.ultraman.client.model.leonixon.LeonixonRageModel;
import com.melrovan.ultraman.entity.leonixon.LeonixonRageEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

/**
 * 利奥安掀怒动画实体渲染器
 */
public class LeonixonRageEntityRenderer extends GeoEntityRenderer<LeonixonRageEntity> {

    public LeonixonRageEntityRenderer(EntityRendererProvider.Context renderManager) {
        super(renderManager, new LeonixonRageModel());
    }
}
