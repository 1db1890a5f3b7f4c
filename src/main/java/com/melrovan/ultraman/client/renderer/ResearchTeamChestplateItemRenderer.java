/*
 * Draws the research team chestplate in its item form with GeckoLib, using
 * ResearchTeamChestplateItemModel and the default GeoItemRenderer behaviour.
 */
package com.melrovan.ultraman.client.renderer;

import com.melrovan.ultraman.client.model.ResearchTeamChestplateItemModel;
import com.melrovan.ultraman.item.ResearchTeamChestplateItem;

import software.bernie.geckolib.renderer.GeoItemRenderer;

/**
 * 研究小队盔甲物品渲染器
 */
public class ResearchTeamChestplateItemRenderer extends GeoItemRenderer<ResearchTeamChestplateItem> {
    public ResearchTeamChestplateItemRenderer() {
        super(new ResearchTeamChestplateItemModel());
    }
}
