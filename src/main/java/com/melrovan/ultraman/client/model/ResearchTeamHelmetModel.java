/*
 * Supplies GeckoLib with the research team helmet geometry and texture for ResearchTeamHelmetItem
 * via UltramanMod.prefix, ignoring the item argument.
 */
package com.melrovan.ultraman.client.model;

import com.melrovan.ultraman.UltramanMod;
import com.melrovan.ultraman.item.ResearchTeamHelmetItem;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class ResearchTeamHelmetModel extends GeoModel<ResearchTeamHelmetItem> {

    @Override
    public ResourceLocation getModelResource(ResearchTeamHelmetItem item)     { return UltramanMod.prefix("geo/armor/research_team_helmet.geo.json"); }

    @Override
    public ResourceLocation getTextureResource(ResearchTeamHelmetItem item)   { return UltramanMod.prefix("textures/armor/research_team_helmet.png");}

    /**
     * No animation file is named; null is returned, as in ResearchTeamHelmetItemModel.
     */
    @Override
    public ResourceLocation getAnimationResource(ResearchTeamHelmetItem item) { return null; }
}
