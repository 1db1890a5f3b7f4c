/*
 * Declares five constant level keys, each made once at class initialization by create, which pairs
 * the dimension registry with a prefixed name; a server level exists under a key only if the
 * matching dimension is loaded.
 */
package com.melrovan.ultraman.registry;

import com.melrovan.ultraman.UltramanMod;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

/**
 * The mod's dimensions, each defined by data/ultraman_mod/dimension/&lt;path&gt;.json. ResourceKeys
 * are interned, so callers may compare them with ==.
 */
public class ModDimensions {
    public static final ResourceKey<Level> LAND_OF_LIGHT_LEVEL = create("land_of_light");
    public static final ResourceKey<Level> MARS_LEVEL = create("mars");
    public static final ResourceKey<Level> QUANTUM_REALM_LEVEL = create("quantum_realm");
    public static final ResourceKey<Level> BLACK_HOLE_LEVEL = create("black_hole");
    public static final ResourceKey<Level> PENDRAGON_COCKPIT_LEVEL = create("pendragon_cockpit");

    /**
     * Takes only the path part, and UltramanMod.prefix builds the full location, so all five keys
     * share one namespace.
     */
    private static ResourceKey<Level> create(String name) {
        return ResourceKey.create(Registries.DIMENSION, UltramanMod.prefix(name));
    }
}
