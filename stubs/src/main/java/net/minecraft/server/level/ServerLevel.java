// Stand-in for Minecraft's ServerLevel: a server-side Level that knows its server, keeps its SavedData store and
// spawn point, and lists its server players; particles sent from here draw nothing.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.entity.LevelEntityGetter;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;
import net.minecraft.world.level.storage.DimensionDataStorage;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final DimensionDataStorage dataStorage = new DimensionDataStorage();
    private BlockPos sharedSpawnPos = BlockPos.ZERO;

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(dimension, false);
        this.server = server;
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

    /** Nothing is drawn; returns how many players are close enough (32 blocks) to have been sent the particles. */
    public <T extends ParticleOptions> int sendParticles(T particle, double x, double y, double z, int count,
                                                         double xDist, double yDist, double zDist, double speed) {
        int sent = 0;
        for (ServerPlayer player : players()) {
            if (player.distanceToSqr(x, y, z) < 32.0 * 32.0) {
                sent++;
            }
        }
        return sent;
    }
}
