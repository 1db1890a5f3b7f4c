/*
 * Maps ResearchTeamBlueSuitChestplateItem to its chestplate geometry and texture under the armor
 * folders through UltramanMod.prefix. ResearchTeamBlueSuitChestplateModel returns the same paths
 * for the same item type.
 */
package com.melrovan.ultraman.client.model;

import com.melrovan.ultraman.UltramanMod;
import com.melrovan.ultraman.item.ResearchTeamBlueSuitChestplateItem;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class ResearchTeamBlueSuitChestplateItemModel extends GeoModel<ResearchTeamBlueSuitChestplateItem> {

    @Override
    public ResourceLocation getModelResource(ResearchTeamBlueSuitChestplateItem researchTeamBlueSuitChestplateItem)     { return UltramanMod.prefix("geo/armor/research_team_blue_suit_chestplate.geo.json"); }

    /**
     * The argument is ignored, so every instance gets the same texture.
     */
    @Override
    public ResourceLocation getTextureResource(ResearchTeamBlueSuitChestplateItem quantumHelmetItem)   { return UltramanMod.prefix("textures/armor/research_team_blue_suit_chestplate.png");}

    /**
     * Returns null, so no animation file is named for this chestplate; a change of asset location
     * has to be made here and in the matching model class.
     */
    @Override
    public ResourceLocation getAnimationResource(ResearchTeamBlueSuitChestplateItem researchTeamBlueSuitChestplateItem) { return null; }
}
