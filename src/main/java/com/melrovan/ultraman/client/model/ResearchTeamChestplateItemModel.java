/*
 * Maps ResearchTeamChestplateItem to its chestplate geometry and texture under the armor folders
 * through UltramanMod.prefix. ResearchTeamChestplateModel gives the same paths for the same type.
 */
package com.melrovan.ultraman.client.model;

import com.melrovan.ultraman.UltramanMod;
import com.melrovan.ultraman.item.ResearchTeamChestplateItem;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class ResearchTeamChestplateItemModel extends GeoModel<ResearchTeamChestplateItem> {

    @Override
    public ResourceLocation getModelResource(ResearchTeamChestplateItem researchTeamChestplateItem)     { return UltramanMod.prefix("geo/armor/research_team_chestplate.geo.json"); }

    /**
     * Same texture for every item, since the argument is not read.
     */
    @Override
    public ResourceLocation getTextureResource(ResearchTeamChestplateItem quantumHelmetItem)   { return UltramanMod.prefix("textures/armor/research_team_chestplate.png");}

    /**
     * Returns null, so no animation file is named for this chestplate.
     */
    @Override
    public ResourceLocation getAnimationResource(ResearchTeamChestplateItem researchTeamChestplateItem) { return null; }
}
