// Stand-in for Minecraft's EntityType: factory, category and size of a kind of entity; creates and spawns
// instances. Ids come from the entity-type registry it is registered in.
package net.minecraft.world.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import java.util.Optional;

/**
 * Holds a kind of entity's factory, category, size and fire immunity, and creates and spawns its
 * instances.
 */
public class EntityType<T extends Entity> {
    public static final EntityType<Player> PLAYER =
            new EntityType<>(null, MobCategory.MISC, new EntityDimensions(0.6f, 1.8f, 1.62f, false), false);

    private final EntityFactory<T> factory;
    private final MobCategory category;
    private final EntityDimensions dimensions;
    private final boolean fireImmune;

    public EntityType(EntityFactory<T> factory, MobCategory category, EntityDimensions dimensions, boolean fireImmune) {
        this.factory = factory;
        this.category = category;
        this.dimensions = dimensions;
        this.fireImmune = fireImmune;
    }

    public static Optional<EntityType<?>> byString(String id) {
        ResourceLocation location = ResourceLocation.tryParse(id);
        return location == null ? Optional.empty() : BuiltInRegistries.ENTITY_TYPE.getOptional(location);
    }

    public T create(Level level) {
        return factory == null ? null : factory.create(this, level);
    }

    public T spawn(ServerLevel level, ItemStack stack, Player player, BlockPos pos, MobSpawnType spawnType,
                   boolean alignToPos, boolean invertY) {
        // The stack, player, alignToPos and invertY are ignored here; Minecraft's applies the
        // stack's data and uses the flags to place the entity.
        return spawn(level, pos, spawnType);
    }

    /** Creates an entity of this type standing on the middle of pos and adds it to the level. */
    public T spawn(ServerLevel level, BlockPos pos, MobSpawnType spawnType) {
        T entity = create(level);
        if (entity == null) {
            return null;
        }
        // Unlike Minecraft, no finalizeSpawn runs on the new mob.
        entity.moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, level.getRandom().nextFloat() * 360.0f, 0.0f);
        level.addFreshEntity(entity);
        return entity;
    }

    public MobCategory getCategory() {
        return category;
    }

    public EntityDimensions getDimensions() {
        return dimensions;
    }

    public boolean fireImmune() {
        return fireImmune;
    }

    public Holder.Reference<EntityType<?>> builtInRegistryHolder() {
        ResourceLocation id = BuiltInRegistries.ENTITY_TYPE.getKey(this);
        return BuiltInRegistries.ENTITY_TYPE.getHolderOrThrow(ResourceKey.create(Registries.ENTITY_TYPE, id));
    }

    @Override
    public String toString() {
        ResourceLocation id = BuiltInRegistries.ENTITY_TYPE.getKey(this);
        return id != null ? id.toString() : "entity_type";
    }

    // The type parameter is raw so that constructor references of entity classes with several constructors
    // (which javac 17 cannot use to infer T) still fit; build() then takes its type from the assignment.
    @FunctionalInterface
    @SuppressWarnings("rawtypes")
    public interface EntityFactory<T extends Entity> {
        T create(EntityType type, Level level);
    }

    public static class Builder<T extends Entity> {
        private final EntityFactory<T> factory;
        private final MobCategory category;
        private EntityDimensions dimensions = EntityDimensions.scalable(0.6f, 1.8f);
        private boolean fireImmune;

        private Builder(EntityFactory<T> factory, MobCategory category) {
            this.factory = factory;
            this.category = category;
        }

        public static <T extends Entity> Builder<T> of(EntityFactory<T> factory, MobCategory category) {
            return new Builder<>(factory, category);
        }

        public Builder<T> sized(float width, float height) {
            this.dimensions = EntityDimensions.scalable(width, height);
            return this;
        }

        public Builder<T> fireImmune() {
            this.fireImmune = true;
            return this;
        }

        /**
         * A no-op here; Minecraft's marks the type as not summonable.
         */
        public Builder<T> noSummon() {
            return this;
        }

        /**
         * Range, interval and velocity settings are dropped here; Minecraft's builder keeps them.
         */
        public Builder<T> clientTrackingRange(int range) {
            return this;
        }

        public Builder<T> updateInterval(int interval) {
            return this;
        }

        public Builder<T> setShouldReceiveVelocityUpdates(boolean value) {
            return this;
        }

        @SuppressWarnings("unchecked")
        public <U extends T> EntityType<U> build(String id) {
            return new EntityType<>((EntityFactory<U>) factory, category, dimensions, fireImmune);
        }
    }
}
