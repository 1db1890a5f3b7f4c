/*
 * Supplies GeckoLib with the blue suit leggings geometry and texture for
 * ResearchTeamBlueSuitLeggingsItem via UltramanMod.prefix. The item argument is never read, so the
 * answers are fixed.
 */
package com.melrovan.ultraman.client.model;

import com.melrovan.ultraman.UltramanMod;
import com.melrovan.ultraman.item.ResearchTeamBlueSuitLeggingsItem;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class ResearchTeamBlueSuitLeggingsModel extends GeoModel<ResearchTeamBlueSuitLeggingsItem>{
    @Override
    public ResourceLocation getModelResource(ResearchTeamBlueSuitLeggingsItem item)     { return UltramanMod.prefix("geo/armor/research_team_blue_suit_leggings.geo.json"); }

    @Override
    public ResourceLocation getTextureResource(ResearchTeamBlueSuitLeggingsItem item)   { return UltramanMod.prefix("textures/armor/research_team_blue_suit_leggings.png");}

    /**
     * No animation file is named; null is returned, matching
     * ResearchTeamBlueSuitLeggingsItemModel.
     */
    @Override
    public ResourceLocation getAnimationResource(ResearchTeamBlueSuitLeggingsItem item) { return null; }
}
