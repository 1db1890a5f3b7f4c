/*
 * Gives GeckoLib the research team leggings geometry and texture for ResearchTeamLeggingsItem,
 * each path passed through UltramanMod.prefix; its answers match ResearchTeamLeggingsItemModel
 * method for method.
 */
package com.melrovan.ultraman.client.model;

import com.melrovan.ultraman.UltramanMod;
import com.melrovan.ultraman.item.ResearchTeamLeggingsItem;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class ResearchTeamLeggingsModel extends GeoModel<ResearchTeamLeggingsItem> {

    @Override
    public ResourceLocation getModelResource(ResearchTeamLeggingsItem researchTeamLeggingsItem)     { return UltramanMod.prefix("geo/armor/research_team_leggings.geo.json"); }

    @Override
    public ResourceLocation getTextureResource(ResearchTeamLeggingsItem quantumHelmetItem)   { return UltramanMod.prefix("textures/armor/research_team_leggings.png");}

    /**
     * Null means no animation path is supplied; the argument is ignored here as in the other two
     * methods.
     */
    @Override
    public ResourceLocation getAnimationResource(ResearchTeamLeggingsItem researchTeamLeggingsItem) { return null; }
}
