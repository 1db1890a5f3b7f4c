/*
 * Draws the blue suit chestplate in its item form through GeckoLib's GeoItemRenderer, using
 * ResearchTeamBlueSuitChestplateItemModel with no overrides.
 */
package com.melrovan.ultraman.client.renderer;

import com.melrovan.ultraman.client.model.ResearchTeamBlueSuitChestplateItemModel;
import com.melrovan.ultraman.item.ResearchTeamBlueSuitChestplateItem;

import software.bernie.geckolib.renderer.GeoItemRenderer;

/**
 * 研究小队蓝衣制服胸甲物品渲染器
 */
public class ResearchTeamBlueSuitChestplateItemRenderer extends GeoItemRenderer<ResearchTeamBlueSuitChestplateItem> {
    public ResearchTeamBlueSuitChestplateItemRenderer() {
        super(new ResearchTeamBlueSuitChestplateItemModel());
    }
}
