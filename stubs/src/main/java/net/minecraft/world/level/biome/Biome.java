// Stand-in for Minecraft's Biome: a biome is known only by its key here; CODEC writes a biome holder as its id
// and reads an id back as a holder of that key.
package net.minecraft.world.level.biome;

import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.mojang.serialization.Codec;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class Biome {
    private static final ResourceKey<Registry<Biome>> REGISTRY =
            ResourceKey.createRegistryKey(ResourceLocation.withDefaultNamespace("worldgen/biome"));

    public static final Codec<Holder<Biome>> CODEC = Codec.of(
            holder -> new JsonPrimitive(holder.unwrapKey()
                    .orElseThrow(() -> new JsonParseException("Biome holder without a key"))
                    .location().toString()),
            json -> new Holder.Reference<>(ResourceKey.create(REGISTRY, ResourceLocation.parse(json.getAsString())),
                    new Biome()));
}
