/*
 * Gives GeckoLib the research team chestplate geometry and texture for ResearchTeamChestplateItem,
 * each path passed through UltramanMod.prefix and chosen without reading the item.
 */
package com.melrovan.ultraman.client.model;

import com.melrovan.ultraman.UltramanMod;
import com.melrovan.ultraman.item.ResearchTeamChestplateItem;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class ResearchTeamChestplateModel extends GeoModel<ResearchTeamChestplateItem> {

    @Override
    public ResourceLocation getModelResource(ResearchTeamChestplateItem item)     { return UltramanMod.prefix("geo/armor/research_team_chestplate.geo.json"); }

    @Override
    public ResourceLocation getTextureResource(ResearchTeamChestplateItem item)   { return UltramanMod.prefix("textures/armor/research_team_chestplate.png");}

    /**
     * Null means no animation file; all paths match ResearchTeamChestplateItemModel.
     */
    @Override
    public ResourceLocation getAnimationResource(ResearchTeamChestplateItem item) { return null; }
}
