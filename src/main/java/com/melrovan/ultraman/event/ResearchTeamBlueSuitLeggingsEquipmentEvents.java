package com.melrovan.ultraman.event;

/**
 * Equipment event handlers for the research team blue suit leggings
 * (ResearchTeamBlueSuitLeggingsItem).
 * UltramanMod calls register() once while the mod is constructed.
 */
public class ResearchTeamBlueSuitLeggingsEquipmentEvents {

    /**
     * Adds no listener: the leggings keep all their behaviour (defense, durability, rendering) in
     * ResearchTeamBlueSuitLeggingsItem, and nothing else in the mod reacts to them being worn.
     */
    public static void register() {
    }
}
