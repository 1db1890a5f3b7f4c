// Stand-in for Minecraft's DamageSource: the damage type plus the direct and causing entities (or a position).
package net.minecraft.world.damagesource;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.phys.Vec3;

import java.util.Set;

public class DamageSource {
    /**
     * Minecraft's is_fire tag also holds the campfire and fireball types, so those are not fire
     * here.
     */
    private static final Set<ResourceKey<DamageType>> FIRE = Set.of(
            DamageTypes.IN_FIRE, DamageTypes.ON_FIRE, DamageTypes.LAVA, DamageTypes.HOT_FLOOR);

    private final Holder<DamageType> type;
    private final Entity directEntity;
    private final Entity causingEntity;
    private final Vec3 damageSourcePosition;

    public DamageSource(Holder<DamageType> type, Entity directEntity, Entity causingEntity) {
        this(type, directEntity, causingEntity, null);
    }

    public DamageSource(Holder<DamageType> type, Entity entity) {
        this(type, entity, entity);
    }

    public DamageSource(Holder<DamageType> type, Vec3 position) {
        this(type, null, null, position);
    }

    public DamageSource(Holder<DamageType> type) {
        this(type, null, null, null);
    }

    private DamageSource(Holder<DamageType> type, Entity directEntity, Entity causingEntity, Vec3 position) {
        this.type = type;
        this.directEntity = directEntity;
        this.causingEntity = causingEntity;
        this.damageSourcePosition = position;
    }

    public Entity getEntity() {
        return causingEntity;
    }

    public Entity getDirectEntity() {
        return directEntity;
    }

    public Vec3 getSourcePosition() {
        if (damageSourcePosition != null) {
            return damageSourcePosition;
        }
        return directEntity != null ? directEntity.position() : null;
    }

    public boolean is(ResourceKey<DamageType> key) {
        return type.unwrapKey().map(k -> k == key).orElse(false);
    }

    // Tags are not loaded from data here: fire and projectile tags are decided from the type and the direct entity.
    public boolean is(TagKey<DamageType> tag) {
        if (tag == DamageTypeTags.IS_FIRE) {
            return type.unwrapKey().map(FIRE::contains).orElse(false);
        }
        if (tag == DamageTypeTags.IS_PROJECTILE) {
            // Minecraft decides this by damage type; here any damage whose direct entity is a
            // Projectile counts, whatever its type.
            return directEntity instanceof Projectile;
        }
        return false;
    }

    public boolean isCreativePlayer() {
        return causingEntity instanceof Player player && player.getAbilities().instabuild;
    }

    @Override
    public String toString() {
        return "DamageSource (" + type.unwrapKey().map(Object::toString).orElse("?") + ")";
    }
}
