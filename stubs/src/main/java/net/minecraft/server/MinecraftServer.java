// Stand-in for Minecraft's MinecraftServer: holds the levels by dimension key, the player list, commands,
// resources, structure templates, profile cache, and the advancements, recipes and loot modifiers read from data;
// tickServer advances the tick count and ticks the player list and the players' connections.
package net.minecraft.server;

import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.BooleanSupplier;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.players.GameProfileCache;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.WorldOptions;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.level.storage.WorldData;
import net.minecraft.world.phys.Vec3;

public class MinecraftServer {
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList(this);
    private final Commands commands = new Commands();
    private final ResourceManager resourceManager = new ResourceManager("data");
    private final StructureTemplateManager structureManager = new StructureTemplateManager(resourceManager);
    private final GameProfileCache profileCache = new GameProfileCache();
    private final ServerAdvancementManager advancements = new ServerAdvancementManager();
    private final net.minecraft.world.item.crafting.RecipeManager recipeManager = new net.minecraft.world.item.crafting.RecipeManager();
    private final net.neoforged.neoforge.common.loot.LootModifierManager lootModifierManager = new net.neoforged.neoforge.common.loot.LootModifierManager();
    private final WorldData worldData;
    private final Path worldPath;
    private final RegistryAccess registryAccess = new RegistryAccess() {
        @Override
        @SuppressWarnings("unchecked")
        public <E> Optional<Registry<E>> registry(ResourceKey<? extends Registry<? extends E>> key) {
            return Optional.of(BuiltInRegistries.getOrCreate((ResourceKey<? extends Registry<E>>) key));
        }
    };
    private int tickCount;

    public MinecraftServer(Path worldPath, String levelName, long seed) {
        this.worldPath = worldPath;
        this.worldData = new WorldData(levelName, new WorldOptions(seed));
    }

    /** Makes the level of this dimension (once) and keeps it under its key; it has no terrain generation. */
    public ServerLevel createLevel(ResourceKey<Level> dimension) {
        return createLevel(dimension, null);
    }

    /** Makes the level of this dimension (once), its chunks filled by the generator when touched (null: none). */
    public ServerLevel createLevel(ResourceKey<Level> dimension, ChunkGenerator generator) {
        return levels.computeIfAbsent(dimension, key -> new ServerLevel(this, key, generator));
    }

    public ServerLevel getLevel(ResourceKey<Level> dimension) {
        return levels.get(dimension);
    }

    public ServerLevel overworld() {
        return levels.get(Level.OVERWORLD);
    }

    public Iterable<ServerLevel> getAllLevels() {
        return levels.values();
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public Commands getCommands() {
        return commands;
    }

    public CommandSourceStack createCommandSourceStack() {
        ServerLevel overworld = overworld();
        Vec3 at = overworld == null ? Vec3.ZERO : Vec3.atCenterOf(overworld.getSharedSpawnPos());
        return new CommandSourceStack(at, overworld, 4, "Server", this, null);
    }

    public ResourceManager getResourceManager() {
        return resourceManager;
    }

    public StructureTemplateManager getStructureManager() {
        return structureManager;
    }

    public ServerAdvancementManager getAdvancements() {
        return advancements;
    }

    public net.minecraft.world.item.crafting.RecipeManager getRecipeManager() {
        return recipeManager;
    }

    public net.neoforged.neoforge.common.loot.LootModifierManager getLootModifierManager() {
        return lootModifierManager;
    }

    public GameProfileCache getProfileCache() {
        return profileCache;
    }

    public WorldData getWorldData() {
        return worldData;
    }

    public Path getWorldPath(LevelResource resource) {
        return worldPath.resolve(resource.getId()).normalize();
    }

    public GameType getDefaultGameType() {
        return GameType.SURVIVAL;
    }

    public RegistryAccess registryAccess() {
        return registryAccess;
    }

    public int getTickCount() {
        return tickCount;
    }

    /** Runs the task now: everything here runs on the one server thread. */
    public void execute(Runnable task) {
        task.run();
    }

    /**
     * Ends one server tick: the tick count advances, the player list ticks (the caller ticks each level, between its
     * tick events), then each player's connection sends its client what the server moved.
     */
    public void tickServer(BooleanSupplier hasTimeLeft) {
        tickCount++;
        playerList.tick();
        for (net.minecraft.server.level.ServerPlayer player : playerList.getPlayers()) {
            player.connection.tick();
        }
    }
}
