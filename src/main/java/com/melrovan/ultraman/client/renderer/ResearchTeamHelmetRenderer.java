/*
 * Renders the worn research team helmet as GeckoLib armor, using a ResearchTeamHelmetModel and no
 * further overrides of the parent renderer.
 */
package com.melrovan.ultraman.client.renderer;

import com.melrovan.ultraman.client.model.ResearchTeamHelmetModel;
import com.melrovan.ultraman.item.ResearchTeamHelmetItem;

import software.bernie.geckolib.renderer.GeoArmorRenderer;

/**
 * 研究队头盔防具渲染器
 * 用于在玩家头上渲染模型
 */
public class ResearchTeamHelmetRenderer extends GeoArmorRenderer<ResearchTeamHelmetItem> {

    public ResearchTeamHelmetRenderer() {
        super(new ResearchTeamHelmetModel());
    }
}
