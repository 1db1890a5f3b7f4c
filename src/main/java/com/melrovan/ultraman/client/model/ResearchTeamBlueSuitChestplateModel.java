/*
 * Gives GeckoLib the chestplate geometry and texture for ResearchTeamBlueSuitChestplateItem, each
 * path run through UltramanMod.prefix. The item argument is never read, so every item of this type
 * gets the same files.
 */
package com.melrovan.ultraman.client.model;

import com.melrovan.ultraman.UltramanMod;
import com.melrovan.ultraman.item.ResearchTeamBlueSuitChestplateItem;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class ResearchTeamBlueSuitChestplateModel extends GeoModel<ResearchTeamBlueSuitChestplateItem> {

    @Override
    public ResourceLocation getModelResource(ResearchTeamBlueSuitChestplateItem item)     { return UltramanMod.prefix("geo/armor/research_team_blue_suit_chestplate.geo.json"); }

    @Override
    public ResourceLocation getTextureResource(ResearchTeamBlueSuitChestplateItem item)   { return UltramanMod.prefix("textures/armor/research_team_blue_suit_chestplate.png");}

    /**
     * Null means no animation path; all three answers match
     * ResearchTeamBlueSuitChestplateItemModel exactly.
     */
    @Override
    public ResourceLocation getAnimationResource(ResearchTeamBlueSuitChestplateItem item) { return null; }
}
