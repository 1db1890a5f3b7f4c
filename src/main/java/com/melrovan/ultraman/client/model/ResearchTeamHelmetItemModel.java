/*
 * Maps ResearchTeamHelmetItem to the helmet geometry and texture under the armor folders through
 * UltramanMod.prefix, the same paths ResearchTeamHelmetModel returns.
 */
package com.melrovan.ultraman.client.model;

import com.melrovan.ultraman.UltramanMod;
import com.melrovan.ultraman.item.ResearchTeamHelmetItem;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class ResearchTeamHelmetItemModel extends GeoModel<ResearchTeamHelmetItem> {

    @Override
    public ResourceLocation getModelResource(ResearchTeamHelmetItem researchTeamHelmetItem)     { return UltramanMod.prefix("geo/armor/research_team_helmet.geo.json"); }

    /**
     * Fixed texture, whatever item is passed in.
     */
    @Override
    public ResourceLocation getTextureResource(ResearchTeamHelmetItem quantumHelmetItem)   { return UltramanMod.prefix("textures/armor/research_team_helmet.png");}

    /**
     * Returns null, so no animation file is supplied for the helmet.
     */
    @Override
    public ResourceLocation getAnimationResource(ResearchTeamHelmetItem researchTeamHelmetItem) { return null; }
}
