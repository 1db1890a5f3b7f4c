/*
 * Draws the blue suit leggings in their item form through GeckoLib's GeoItemRenderer, using
 * ResearchTeamBlueSuitLeggingsItemModel with no overrides.
 */
package com.melrovan.ultraman.client.renderer;

import com.melrovan.ultraman.client.model.ResearchTeamBlueSuitLeggingsItemModel;
import com.melrovan.ultraman.item.ResearchTeamBlueSuitLeggingsItem;

import software.bernie.geckolib.renderer.GeoItemRenderer;

/**
 * 研究小队蓝衣制服腿甲物品渲染器
 */
public class ResearchTeamBlueSuitLeggingsItemRenderer extends GeoItemRenderer<ResearchTeamBlueSuitLeggingsItem> {
    public ResearchTeamBlueSuitLeggingsItemRenderer() {
        super(new ResearchTeamBlueSuitLeggingsItemModel());
    }
}
