/*
 * Checks in the shared running game that the server holds a level for each of the five dimension
 * keys, and that every top-level compiled class under the mixin package that carries @Mixin is
 * named in the mixins config.
 */
package com.melrovan.ultraman;

import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.melrovan.ultraman.registry.ModDimensions;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

import org.junit.jupiter.api.Test;

class ResourcesTest {
    @Test
    void startCreatesTheFiveDimensionsAndMixinsConfigNamesEveryMixin() throws Exception {
        // Putting the key's location in the failure message shows which dimension is absent.
        for (ResourceKey<Level> key : List.of(ModDimensions.LAND_OF_LIGHT_LEVEL, ModDimensions.MARS_LEVEL,
                ModDimensions.QUANTUM_REALM_LEVEL, ModDimensions.BLACK_HOLE_LEVEL, ModDimensions.PENDRAGON_COCKPIT_LEVEL)) {
            assertNotNull(TestGame.GAME.server.getLevel(key), key.location().toString());
        }

        JsonObject config;
        try (InputStream in = getClass().getResourceAsStream("/ultraman_mod.mixins.json")) {
            config = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
        Set<String> listed = new TreeSet<>();
        for (String side : List.of("mixins", "client", "server")) {
            // A side with no array counts as empty, so a config that lists only the common mixins
            // still passes.
            JsonArray names = config.has(side) ? config.getAsJsonArray(side) : new JsonArray();
            names.forEach(name -> listed.add(name.getAsString()));
        }
        // @Mixin is kept in the class file only (not at run time), so the compiled classes are read for it.
        Path root = Path.of(UltramanMod.class.getProtectionDomain().getCodeSource().getLocation().toURI())
                .resolve("com/melrovan/ultraman/mixin");
        Set<String> mixins = new TreeSet<>();
        try (Stream<Path> files = Files.walk(root)) {
            for (Path file : (Iterable<Path>) files::iterator) {
                // Subfolders become dotted segments, so sub/FooMixin.class gives
                // sub.FooMixin.class, matching config names relative to the package.
                String name = root.relativize(file).toString().replace(java.io.File.separatorChar, '.');
                if (!name.endsWith(".class") || name.contains("$")) continue;
                // ISO-8859-1 maps each byte to one char, so the annotation's descriptor bytes are
                // found by a plain substring search.
                if (new String(Files.readAllBytes(file), StandardCharsets.ISO_8859_1).contains("Lorg/spongepowered/asm/mixin/Mixin;")) {
                    mixins.add(name.substring(0, name.length() - 6));
                }
            }
        }
        // If the root held no annotated classes, the check below would pass with nothing tested.
        assertFalse(mixins.isEmpty());
        mixins.removeAll(listed);
        assertEquals(Set.of(), mixins, "mixins missing from the config");
        assertEquals("com.melrovan.ultraman.mixin", config.get("package").getAsString());
    }
}
