// Stand-in for Minecraft's Level: holds entities (by id and UUID) and block states by position (default air),
// block entities, game/day time and a random; ticks its entities and ticking block entities; block changes are
// passed on to watching levels (a client's); rays, explosions and queries are computed plainly; played sounds are
// kept (the latest 64), not heard.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.targeting.TargetingConditions;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.EntityLeaveLevelEvent;
import net.neoforged.neoforge.event.level.ExplosionEvent;

public abstract class Level implements LevelAccessor {
    public static final ResourceKey<Level> OVERWORLD =
            ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("overworld"));

    public final boolean isClientSide;
    public final RandomSource random = RandomSource.create();

    private final ResourceKey<Level> dimension;
    private final Map<Integer, Entity> entitiesById = new LinkedHashMap<>();
    private final Map<UUID, Entity> entitiesByUuid = new HashMap<>();
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new LinkedHashMap<>();
    private final List<Level> watchers = new ArrayList<>();
    private long gameTime;
    private long dayTime;
    private DamageSources damageSources;

    protected Level(ResourceKey<Level> dimension, boolean isClientSide) {
        this.dimension = dimension;
        this.isClientSide = isClientSide;
    }

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    @Override
    public boolean isClientSide() {
        return isClientSide;
    }

    public RandomSource getRandom() {
        return random;
    }

    public MinecraftServer getServer() {
        return null;
    }

    public abstract RegistryAccess registryAccess();

    public DamageSources damageSources() {
        if (damageSources == null) {
            damageSources = new DamageSources(registryAccess());
        }
        return damageSources;
    }

    // time

    public long getGameTime() {
        return gameTime;
    }

    public long getDayTime() {
        return dayTime;
    }

    public void setDayTime(long dayTime) {
        this.dayTime = dayTime;
    }

    /** Day runs from tick 0 to 12999 of each 24000-tick day. */
    public boolean isDay() {
        return dayTime % 24000L < 13000L;
    }

    /**
     * One level tick: time advances, every entity that is still present ticks (then EntityTickEvent.Post;
     * passengers after their vehicle), removed entities leave, then block entities whose block supplies a ticker tick.
     */
    public void tick(BooleanSupplier hasTimeLeft) {
        gameTime++;
        dayTime++;
        for (Entity entity : new ArrayList<>(entitiesById.values())) {
            if (!entity.isRemoved() && !entity.isPassenger()) {
                tickEntity(entity);
            }
        }
        entitiesById.values().removeIf(Entity::isRemoved);
        entitiesByUuid.values().removeIf(Entity::isRemoved);
        for (Map.Entry<BlockPos, BlockEntity> e : new ArrayList<>(blockEntities.entrySet())) {
            tickBlockEntity(e.getKey(), e.getValue());
        }
    }

    /** Ticks the entity, then its passengers, each set in its seat after its tick (the host's rideTick). */
    private void tickEntity(Entity entity) {
        entity.tick();
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.tick.EntityTickEvent.Post(entity));
        for (Entity passenger : entity.getPassengers()) {
            if (!passenger.isRemoved() && passenger.level() == this) {
                tickEntity(passenger);
                if (passenger.getVehicle() == entity) {
                    entity.positionRider(passenger);
                }
            }
        }
    }

    @SuppressWarnings("unchecked")
    private <T extends BlockEntity> void tickBlockEntity(BlockPos pos, T blockEntity) {
        BlockState state = getBlockState(pos);
        if (state.getBlock() instanceof EntityBlock entityBlock) {
            BlockEntityTicker<T> ticker = entityBlock.getTicker(this, state,
                    (net.minecraft.world.level.block.entity.BlockEntityType<T>) blockEntity.getType());
            if (ticker != null) {
                ticker.tick(this, pos, state, blockEntity);
            }
        }
    }

    // entities

    /**
     * Puts the entity into this level, keyed by its id and UUID, after EntityJoinLevelEvent is posted on the game bus;
     * a cancelled event keeps it out.
     */
    public boolean addFreshEntity(Entity entity) {
        if (NeoForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this, false)).isCanceled()) {
            return false;
        }
        entity.setLevel(this);
        entitiesById.put(entity.getId(), entity);
        entitiesByUuid.put(entity.getUUID(), entity);
        return true;
    }

    /** Takes the entity out of this level's maps (it is not marked removed); if it was here, EntityLeaveLevelEvent. */
    public void removeEntity(Entity entity) {
        entitiesByUuid.remove(entity.getUUID(), entity);
        if (entitiesById.remove(entity.getId(), entity)) {
            NeoForge.EVENT_BUS.post(new EntityLeaveLevelEvent(entity, this));
        }
    }

    public Entity getEntity(int id) {
        Entity entity = entitiesById.get(id);
        return entity == null || entity.isRemoved() ? null : entity;
    }

    protected Entity getEntityByUuid(UUID uuid) {
        Entity entity = entitiesByUuid.get(uuid);
        return entity == null || entity.isRemoved() ? null : entity;
    }

    protected List<Entity> allEntities() {
        List<Entity> list = new ArrayList<>();
        for (Entity entity : entitiesById.values()) {
            if (!entity.isRemoved()) {
                list.add(entity);
            }
        }
        return list;
    }

    public List<? extends Player> players() {
        List<Player> list = new ArrayList<>();
        for (Entity entity : allEntities()) {
            if (entity instanceof Player player) {
                list.add(player);
            }
        }
        return list;
    }

    public Player getPlayerByUUID(UUID uuid) {
        for (Player player : players()) {
            if (player.getUUID().equals(uuid)) {
                return player;
            }
        }
        return null;
    }

    public List<Entity> getEntities(Entity except, AABB box) {
        return getEntities(except, box, e -> true);
    }

    public List<Entity> getEntities(Entity except, AABB box, Predicate<? super Entity> filter) {
        List<Entity> list = new ArrayList<>();
        for (Entity entity : allEntities()) {
            if (entity != except && entity.getBoundingBox().intersects(box) && filter.test(entity)) {
                list.add(entity);
            }
        }
        return list;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box) {
        return getEntitiesOfClass(type, box, e -> true);
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> list = new ArrayList<>();
        for (Entity entity : allEntities()) {
            if (type.isInstance(entity) && entity.getBoundingBox().intersects(box)) {
                T t = type.cast(entity);
                if (filter.test(t)) {
                    list.add(t);
                }
            }
        }
        return list;
    }

    /** The entity of the list nearest to (x, y, z) that passes the targeting conditions from the source. */
    public <T extends LivingEntity> T getNearestEntity(List<? extends T> entities, TargetingConditions conditions,
                                                       LivingEntity source, double x, double y, double z) {
        T nearest = null;
        double best = Double.MAX_VALUE;
        for (T entity : entities) {
            if (conditions.test(source, entity)) {
                double d = entity.distanceToSqr(x, y, z);
                if (d < best) {
                    best = d;
                    nearest = entity;
                }
            }
        }
        return nearest;
    }

    // blocks

    /** Called before a position's block is read or written; a level that generates terrain fills the chunk here. */
    protected void ensureChunk(int chunkX, int chunkZ) {
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        ensureChunk(pos.getX() >> 4, pos.getZ() >> 4);
        BlockState state = blocks.get(pos);
        return state != null ? state : Blocks.AIR.defaultBlockState();
    }

    /** Stores the state (air clears the position); a block that makes a block entity gets a fresh one. */
    @Override
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        BlockPos key = new BlockPos(pos.getX(), pos.getY(), pos.getZ());
        BlockState old = getBlockState(key);
        for (Level watcher : watchers) {
            watcher.setBlock(key, state, flags);
        }
        if (state.isAir()) {
            blocks.remove(key);
        } else {
            blocks.put(key, state);
        }
        if (old.getBlock() != state.getBlock()) {
            blockEntities.remove(key);
            if (state.getBlock() instanceof EntityBlock entityBlock) {
                BlockEntity blockEntity = entityBlock.newBlockEntity(key, state);
                if (blockEntity != null) {
                    blockEntity.setLevel(this);
                    blockEntities.put(key, blockEntity);
                }
            }
        }
        return true;
    }

    public boolean destroyBlock(BlockPos pos, boolean dropBlock) {
        if (getBlockState(pos).isAir()) {
            return false;
        }
        return setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
    }

    @Override
    public BlockEntity getBlockEntity(BlockPos pos) {
        ensureChunk(pos.getX() >> 4, pos.getZ() >> 4);
        return blockEntities.get(pos);
    }

    protected List<BlockEntity> allBlockEntities() {
        return new ArrayList<>(blockEntities.values());
    }

    /**
     * From now on every block change here is also made in the watching level (as the server sends block updates
     * to a client); the blocks already here are copied to it first.
     */
    public void addWatcher(Level watcher) {
        for (Map.Entry<BlockPos, BlockState> e : blocks.entrySet()) {
            watcher.setBlock(e.getKey(), e.getValue(), 3);
        }
        watchers.add(watcher);
    }

    /** Block changes here no longer reach the level (a client level the client has left). */
    public void removeWatcher(Level watcher) {
        watchers.remove(watcher);
    }

    /** The chunk (filled first if this level generates terrain), as a view onto the level's blocks. */
    public LevelChunk getChunk(int chunkX, int chunkZ) {
        ensureChunk(chunkX, chunkZ);
        return new LevelChunk(this, new ChunkPos(chunkX, chunkZ));
    }

    /** Whether the chunk is loaded; a level without terrain generation has every chunk. */
    public boolean hasChunk(int chunkX, int chunkZ) {
        return true;
    }

    /** One above the highest non-air block of the column, or the bottom of the level if it is empty. */
    public int getHeight(Heightmap.Types type, int x, int z) {
        for (int y = getMaxBuildHeight() - 1; y >= getMinBuildHeight(); y--) {
            if (!getBlockState(new BlockPos(x, y, z)).isAir()) {
                return y + 1;
            }
        }
        return getMinBuildHeight();
    }

    public boolean isLoaded(BlockPos pos) {
        return hasChunk(pos.getX() >> 4, pos.getZ() >> 4);
    }

    public boolean mayInteract(Player player, BlockPos pos) {
        return true;
    }

    @Override
    public int getMinBuildHeight() {
        return -64;
    }

    @Override
    public int getHeight() {
        return 384;
    }

    /**
     * Walks the ray from the context's start to its end through unit block cells and returns the first
     * cell whose state blocks motion (hit on the face the ray entered by), or a miss at the end.
     */
    public BlockHitResult clip(ClipContext context) {
        Vec3 from = context.getFrom();
        Vec3 to = context.getTo();
        Vec3 d = to.subtract(from);
        int x = (int) Math.floor(from.x);
        int y = (int) Math.floor(from.y);
        int z = (int) Math.floor(from.z);
        int stepX = (int) Math.signum(d.x);
        int stepY = (int) Math.signum(d.y);
        int stepZ = (int) Math.signum(d.z);
        double tDeltaX = stepX == 0 ? Double.MAX_VALUE : Math.abs(1.0 / d.x);
        double tDeltaY = stepY == 0 ? Double.MAX_VALUE : Math.abs(1.0 / d.y);
        double tDeltaZ = stepZ == 0 ? Double.MAX_VALUE : Math.abs(1.0 / d.z);
        double tMaxX = stepX == 0 ? Double.MAX_VALUE : tDeltaX * (stepX > 0 ? x + 1 - from.x : from.x - x);
        double tMaxY = stepY == 0 ? Double.MAX_VALUE : tDeltaY * (stepY > 0 ? y + 1 - from.y : from.y - y);
        double tMaxZ = stepZ == 0 ? Double.MAX_VALUE : tDeltaZ * (stepZ > 0 ? z + 1 - from.z : from.z - z);
        double t = 0.0;
        Direction face = facing(d.reverse());
        while (t <= 1.0) {
            BlockPos pos = new BlockPos(x, y, z);
            if (getBlockState(pos).blocksMotion()) {
                return new BlockHitResult(from.add(d.scale(t)), face, pos, t == 0.0);
            }
            if (tMaxX < tMaxY && tMaxX < tMaxZ) {
                t = tMaxX;
                x += stepX;
                tMaxX += tDeltaX;
                face = stepX > 0 ? Direction.WEST : Direction.EAST;
            } else if (tMaxY < tMaxZ) {
                t = tMaxY;
                y += stepY;
                tMaxY += tDeltaY;
                face = stepY > 0 ? Direction.DOWN : Direction.UP;
            } else {
                t = tMaxZ;
                z += stepZ;
                tMaxZ += tDeltaZ;
                face = stepZ > 0 ? Direction.NORTH : Direction.SOUTH;
            }
        }
        return BlockHitResult.miss(to, facing(d), BlockPos.containing(to));
    }

    /** The direction closest to the vector (UP for a zero vector). */
    private static Direction facing(Vec3 v) {
        double ax = Math.abs(v.x);
        double ay = Math.abs(v.y);
        double az = Math.abs(v.z);
        if (ax > ay && ax > az) {
            return v.x > 0 ? Direction.EAST : Direction.WEST;
        }
        if (az > ay) {
            return v.z > 0 ? Direction.SOUTH : Direction.NORTH;
        }
        return v.y < 0 ? Direction.DOWN : Direction.UP;
    }

    // effects: nothing is drawn or heard; played sounds are kept to be read back

    /** A sound played in this level: what, where, for whom not, how loud and how high. */
    public record PlayedSound(Player except, double x, double y, double z, SoundEvent sound, SoundSource source,
                              float volume, float pitch) {
    }

    /** The latest sounds played here, oldest first. */
    public final java.util.Deque<PlayedSound> playedSounds = new java.util.ArrayDeque<>();

    public void playSound(Player except, double x, double y, double z, SoundEvent sound, SoundSource source,
                          float volume, float pitch) {
        playedSounds.addLast(new PlayedSound(except, x, y, z, sound, source, volume, pitch));
        if (playedSounds.size() > 64) {
            playedSounds.pollFirst();
        }
    }

    public void playSound(Player except, double x, double y, double z, Holder<SoundEvent> sound, SoundSource source,
                          float volume, float pitch) {
        playSound(except, x, y, z, sound.value(), source, volume, pitch);
    }

    public void playSound(Player except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
        playSound(except, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, sound, source, volume, pitch);
    }

    public void playLocalSound(double x, double y, double z, SoundEvent sound, SoundSource source, float volume,
                               float pitch, boolean distanceDelay) {
    }

    public void addParticle(ParticleOptions particle, double x, double y, double z, double xSpeed, double ySpeed,
                            double zSpeed) {
    }

    public void gameEvent(Entity entity, GameEvent event, BlockPos pos) {
    }

    /**
     * An explosion of the given radius, unless ExplosionEvent.Start is cancelled: living entities within twice the radius are hurt by distance,
     * and unless the interaction is NONE the blocks within the radius (but bedrock) are cleared.
     */
    public Explosion explode(Entity source, double x, double y, double z, float radius, boolean fire,
                             ExplosionInteraction interaction) {
        Explosion explosion = new Explosion(this, source, x, y, z, radius, fire, interaction);
        if (!NeoForge.EVENT_BUS.post(new ExplosionEvent.Start(this, explosion)).isCanceled()) {
            explosion.explode();
        }
        return explosion;
    }

    public enum ExplosionInteraction {
        NONE,
        BLOCK,
        MOB,
        TNT,
        TRIGGER
    }
}
