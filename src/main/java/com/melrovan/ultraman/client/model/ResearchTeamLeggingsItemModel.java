/*
 * Maps ResearchTeamLeggingsItem to the leggings geometry and texture under the armor folders
 * through UltramanMod.prefix. ResearchTeamLeggingsModel returns the same paths for this type.
 */
package com.melrovan.ultraman.client.model;

import com.melrovan.ultraman.UltramanMod;
import com.melrovan.ultraman.item.ResearchTeamLeggingsItem;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class ResearchTeamLeggingsItemModel extends GeoModel<ResearchTeamLeggingsItem> {

    @Override
    public ResourceLocation getModelResource(ResearchTeamLeggingsItem researchTeamLeggingsItem)     { return UltramanMod.prefix("geo/armor/research_team_leggings.geo.json"); }

    /**
     * The argument is not read, so the texture is fixed.
     */
    @Override
    public ResourceLocation getTextureResource(ResearchTeamLeggingsItem quantumHelmetItem)   { return UltramanMod.prefix("textures/armor/research_team_leggings.png");}

    /**
     * Returns null, so no animation file is named for these leggings.
     */
    @Override
    public ResourceLocation getAnimationResource(ResearchTeamLeggingsItem researchTeamLeggingsItem) { return null; }
}
