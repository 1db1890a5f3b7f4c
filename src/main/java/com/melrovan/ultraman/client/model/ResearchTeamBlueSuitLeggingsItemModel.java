/*
 * Maps ResearchTeamBlueSuitLeggingsItem to the leggings geometry and texture under the armor
 * folders through UltramanMod.prefix, with the same paths that ResearchTeamBlueSuitLeggingsModel
 * returns.
 */
package com.melrovan.ultraman.client.model;

import com.melrovan.ultraman.UltramanMod;
import com.melrovan.ultraman.item.ResearchTeamBlueSuitLeggingsItem;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class ResearchTeamBlueSuitLeggingsItemModel extends GeoModel<ResearchTeamBlueSuitLeggingsItem> {

    @Override
    public ResourceLocation getModelResource(ResearchTeamBlueSuitLeggingsItem item)     { return UltramanMod.prefix("geo/armor/research_team_blue_suit_leggings.geo.json"); }

    /**
     * Fixed path, independent of the item passed in.
     */
    @Override
    public ResourceLocation getTextureResource(ResearchTeamBlueSuitLeggingsItem item)   { return UltramanMod.prefix("textures/armor/research_team_blue_suit_leggings.png");}

    /**
     * Returns null, so no animation file is supplied for the leggings.
     */
    @Override
    public ResourceLocation getAnimationResource(ResearchTeamBlueSuitLeggingsItem item) { return null; }
}
