// Stand-in for Minecraft's StructureTemplateManager: loads structure templates from
// data/<namespace>/structure/<path>.nbt through the resource manager and caches them by id.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;

public class StructureTemplateManager {
    private final ResourceManager resourceManager;
    private final Map<ResourceLocation, Optional<StructureTemplate>> cache = new HashMap<>();

    public StructureTemplateManager(ResourceManager resourceManager) {
        this.resourceManager = resourceManager;
    }

    public Optional<StructureTemplate> get(ResourceLocation id) {
        return cache.computeIfAbsent(id, this::load);
    }

    /** The template of this id, or a new empty one kept under it when no file exists. */
    public StructureTemplate getOrCreate(ResourceLocation id) {
        Optional<StructureTemplate> found = get(id);
        if (found.isPresent()) {
            return found.get();
        }
        StructureTemplate template = new StructureTemplate();
        cache.put(id, Optional.of(template));
        return template;
    }

    private Optional<StructureTemplate> load(ResourceLocation id) {
        // Looks only in the resource manager, unlike Minecraft, which also checks the world's
        // generated structures folder first.
        ResourceLocation file = ResourceLocation.fromNamespaceAndPath(id.getNamespace(), "structure/" + id.getPath() + ".nbt");
        Optional<Resource> resource = resourceManager.getResource(file);
        if (resource.isEmpty()) {
            return Optional.empty();
        }
        try (InputStream in = resource.get().open()) {
            StructureTemplate template = new StructureTemplate();
            template.load(NbtIo.readCompressed(in, NbtAccounter.unlimitedHeap()));
            return Optional.of(template);
        } catch (IOException e) {
            // A read failure gives an empty result silently; Minecraft logs the error.
            return Optional.empty();
        }
    }
}
