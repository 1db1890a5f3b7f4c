package com.melrovan.ultraman.event;

/**
 * Equipment event handlers for the GUTS leggings (GutsLeggingsItem).
 * UltramanMod calls register() once while the mod is constructed.
 */
public class GutsLeggingsEquipmentEvents {

    /**
     * Adds no listener: the leggings keep all their behaviour (defense, durability, rendering) in
     * GutsLeggingsItem, and nothing else in the mod reacts to them being worn.
     */
    public static void register() {
    }
}
