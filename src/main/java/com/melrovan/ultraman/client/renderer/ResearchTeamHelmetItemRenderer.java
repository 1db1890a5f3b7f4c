/*
 * Renders the research team helmet in item form with GeckoLib, handing a new
 * ResearchTeamHelmetItemModel to the parent renderer as its model.
 */
package com.melrovan.ultraman.client.renderer;

import com.melrovan.ultraman.client.model.ResearchTeamHelmetItemModel;
import com.melrovan.ultraman.item.ResearchTeamHelmetItem;

import software.bernie.geckolib.renderer.GeoItemRenderer;

/**
 * 研究队头盔物品渲染器
 * 用于在GUI/物品形态下渲染模型
 */
public class ResearchTeamHelmetItemRenderer extends GeoItemRenderer<ResearchTeamHelmetItem> {

    public ResearchTeamHelmetItemRenderer() {
        super(new ResearchTeamHelmetItemModel());
    }
}
