/*
 * Renders the research team leggings in item form with GeckoLib, handing a new
 * ResearchTeamLeggingsItemModel to the parent renderer as its model.
 */
package com.melrovan.ultraman.client.renderer;

import com.melrovan.ultraman.client.model.ResearchTeamLeggingsItemModel;
import com.melrovan.ultraman.item.ResearchTeamLeggingsItem;

import software.bernie.geckolib.renderer.GeoItemRenderer;

/**
 * 研究队护腿物品渲染器
 * 用于在GUI/物品形态下渲染模型
 */
public class ResearchTeamLeggingsItemRenderer extends GeoItemRenderer<ResearchTeamLeggingsItem> {

    public ResearchTeamLeggingsItemRenderer() {
        super(new ResearchTeamLeggingsItemModel());
    }
}
