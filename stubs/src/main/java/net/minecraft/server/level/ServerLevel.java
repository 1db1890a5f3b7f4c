// Stand-in for Minecraft's ServerLevel: a server-side Level that knows its server, keeps its SavedData store (in its
// folder's data/: the world folder for the overworld, dimensions/<namespace>/<path> for the others) and
// spawn point, and lists its server players; with a chunk generator, chunks are filled by it when first touched
// and those around players are loaded each tick. After each tick its players see its entities (the host's entity
// tracking, one ServerEntity per entity). Particles sent and sounds played here reach the client of each player near
// enough (but, for sounds, the one excepted), whose client level makes or plays them.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.biome.BiomeManager;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.entity.LevelEntityGetter;
import net.minecraft.world.level.levelgen.GenerationStep;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.blending.Blender;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;
import net.minecraft.world.level.storage.DimensionDataStorage;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final DimensionDataStorage dataStorage;
    private BlockPos sharedSpawnPos = BlockPos.ZERO;

    private final ChunkGenerator generator;
    private final Set<Long> generatedChunks = new HashSet<>();
    private final Map<Entity, ServerEntity> trackedEntities = new LinkedHashMap<>();

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        this(server, dimension, null);
    }

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, ChunkGenerator generator) {
        super(dimension, false);
        this.server = server;
        this.generator = generator;
        java.nio.file.Path root = server.getWorldPath(net.minecraft.world.level.storage.LevelResource.ROOT);
        this.dataStorage = new DimensionDataStorage((dimension == Level.OVERWORLD ? root : root.resolve("dimensions")
                .resolve(dimension.location().getNamespace()).resolve(dimension.location().getPath())).resolve("data"), server.registryAccess());
    }

    private static long chunkKey(int chunkX, int chunkZ) {
        return ((long) chunkX << 32) | (chunkZ & 0xFFFFFFFFL);
    }

    /** Runs the generator's steps (noise fill, surface, carvers, mobs) on a chunk the first time it is touched. */
    @Override
    protected void ensureChunk(int chunkX, int chunkZ) {
        if (generator == null || !generatedChunks.add(chunkKey(chunkX, chunkZ))) {
            return;
        }
        LevelChunk chunk = new LevelChunk(this, new ChunkPos(chunkX, chunkZ));
        WorldGenRegion region = new WorldGenRegion();
        RandomState randomState = new RandomState();
        StructureManager structureManager = new StructureManager();
        generator.fillFromNoise(new Blender(), randomState, structureManager, chunk).join();
        generator.buildSurface(region, structureManager, randomState, chunk);
        generator.applyCarvers(region, server.getWorldData().worldGenOptions().seed(), randomState, new BiomeManager(),
                structureManager, chunk, GenerationStep.Carving.AIR);
        generator.spawnOriginalMobs(region);
    }

    @Override
    public boolean hasChunk(int chunkX, int chunkZ) {
        return generator == null || generatedChunks.contains(chunkKey(chunkX, chunkZ));
    }

    /** Loads (generates) the chunks within two chunks of each player, then ticks as any level does. */
    @Override
    public void tick(BooleanSupplier hasTimeLeft) {
        if (generator != null) {
            for (ServerPlayer player : players()) {
                int cx = player.blockPosition().getX() >> 4;
                int cz = player.blockPosition().getZ() >> 4;
                for (int dx = -2; dx <= 2; dx++) {
                    for (int dz = -2; dz <= 2; dz++) {
                        ensureChunk(cx + dx, cz + dz);
                    }
                }
            }
        }
        super.tick(hasTimeLeft);
        trackEntities();
    }

    /**
     * The host's entity tracking, plainly: every player here whose client shows this level sees every other entity
     * here (no range). A pairing starts (ServerEntity.addPairing) when an entity or a player comes, ends when either
     * goes (or the player's client shows another level); then each copy takes this tick's state, then the riders.
     */
    private void trackEntities() {
        List<ServerPlayer> players = players();
        for (Entity entity : allEntities()) {
            trackedEntities.computeIfAbsent(entity, ServerEntity::new);
        }
        for (Iterator<ServerEntity> it = trackedEntities.values().iterator(); it.hasNext(); ) {
            ServerEntity tracked = it.next();
            Entity entity = tracked.getEntity();
            boolean here = getEntity(entity.getId()) == entity;
            for (ServerPlayer player : tracked.getSeenBy()) {
                if (!here || !players.contains(player) || tracked.getCopy(player).level() != player.connection.clientLevel()) {
                    tracked.removePairing(player);
                }
            }
            if (!here) {
                it.remove();
                continue;
            }
            for (ServerPlayer player : players) {
                if (player != entity && tracked.getCopy(player) == null && player.connection.clientLevel() != null) {
                    tracked.addPairing(player);
                }
            }
            tracked.sendChanges();
        }
        trackedEntities.values().forEach(ServerEntity::sendPassengers);
    }

    @Override
    public MinecraftServer getServer() {
        return server;
    }

    @Override
    public RegistryAccess registryAccess() {
        return server.registryAccess();
    }

    public DimensionDataStorage getDataStorage() {
        return dataStorage;
    }

    public StructureTemplateManager getStructureManager() {
        return server.getStructureManager();
    }

    public BlockPos getSharedSpawnPos() {
        return sharedSpawnPos;
    }

    public void setDefaultSpawnPos(BlockPos pos, float angle) {
        this.sharedSpawnPos = pos;
    }

    @Override
    public List<ServerPlayer> players() {
        List<ServerPlayer> list = new ArrayList<>();
        for (Entity entity : allEntities()) {
            if (entity instanceof ServerPlayer player) {
                list.add(player);
            }
        }
        return list;
    }

    public List<ServerPlayer> getPlayers(Predicate<? super ServerPlayer> filter) {
        List<ServerPlayer> list = new ArrayList<>();
        for (ServerPlayer player : players()) {
            if (filter.test(player)) {
                list.add(player);
            }
        }
        return list;
    }

    public Entity getEntity(UUID uuid) {
        return getEntityByUuid(uuid);
    }

    public Iterable<Entity> getAllEntities() {
        return allEntities();
    }

    public LevelEntityGetter<Entity> getEntities() {
        return new LevelEntityGetter<>() {
            @Override
            public Entity get(int id) {
                return getEntity(id);
            }

            @Override
            public Entity get(UUID uuid) {
                return getEntity(uuid);
            }

            @Override
            public Iterable<Entity> getAll() {
                return allEntities();
            }
        };
    }

    /**
     * Kept as any level keeps it, and sent as the host's sound packet: to each player in this level within 16 blocks
     * (16 times the volume above 1), but the one excepted, whose client level plays it at that position.
     */
    @Override
    public void playSound(net.minecraft.world.entity.player.Player except, double x, double y, double z,
                          net.minecraft.sounds.SoundEvent sound, net.minecraft.sounds.SoundSource source, float volume, float pitch) {
        super.playSound(except, x, y, z, sound, source, volume, pitch);
        double range = volume > 1.0f ? 16.0 * volume : 16.0;
        net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.getInstance();
        for (ServerPlayer player : players()) {
            if (player != except && player.distanceToSqr(x, y, z) < range * range && mc.player != null
                    && mc.player.getUUID().equals(player.getUUID()) && mc.level != null && mc.level.dimension().equals(dimension())) {
                mc.level.playLocalSound(x, y, z, sound, source, volume, pitch, false);
            }
        }
    }

    /** Sent to each player here within 32 blocks, whose client level makes them; returns how many players it was sent to. */
    public <T extends ParticleOptions> int sendParticles(T particle, double x, double y, double z, int count,
                                                         double xDist, double yDist, double zDist, double speed) {
        int sent = 0;
        for (ServerPlayer player : players()) {
            if (player.distanceToSqr(x, y, z) < 32.0 * 32.0) {
                sent++;
                if (player.connection.clientLevel() != null) {
                    player.connection.clientLevel().handleParticles(particle, count, x, y, z, xDist, yDist, zDist, speed);
                }
            }
        }
        return sent;
    }
}
