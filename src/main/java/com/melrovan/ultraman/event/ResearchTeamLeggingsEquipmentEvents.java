package com.melrovan.ultraman.event;

/**
 * Equipment event handlers for the research team leggings (ResearchTeamLeggingsItem).
 * UltramanMod calls register() once while the mod is constructed.
 */
public class ResearchTeamLeggingsEquipmentEvents {

    /**
     * Adds no listener: the leggings keep all their behaviour (defense, durability, rendering) in
     * ResearchTeamLeggingsItem, and nothing else in the mod reacts to them being worn.
     */
    public static void register() {
    }
}
