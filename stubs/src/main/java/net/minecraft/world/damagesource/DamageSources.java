// Stand-in for Minecraft's DamageSources: makes DamageSources from damage type keys, looked up in the damage
// type registry (a type missing there still gets a holder of its own key).
package net.minecraft.world.damagesource;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

import java.util.Optional;

public class DamageSources {
    private final RegistryAccess registryAccess;

    public DamageSources(RegistryAccess registryAccess) {
        this.registryAccess = registryAccess;
    }

    private Holder<DamageType> holder(ResourceKey<DamageType> key) {
        if (registryAccess != null) {
            Optional<Registry<DamageType>> registry = registryAccess.registry(Registries.DAMAGE_TYPE);
            if (registry.isPresent()) {
                Optional<Holder.Reference<DamageType>> found = registry.get().get(key);
                if (found.isPresent()) {
                    return found.get();
                }
            }
        }
        // Minecraft throws for a key missing from the registry; here it gets a type whose message
        // id is the key's path and whose exhaustion is 0.1.
        return new Holder.Reference<>(key, new DamageType(key.location().getPath(), 0.1f));
    }

    public DamageSource source(ResourceKey<DamageType> key) {
        return new DamageSource(holder(key));
    }

    public DamageSource source(ResourceKey<DamageType> key, Entity entity) {
        return new DamageSource(holder(key), entity);
    }

    public DamageSource source(ResourceKey<DamageType> key, Entity directEntity, Entity causingEntity) {
        return new DamageSource(holder(key), directEntity, causingEntity);
    }

    public DamageSource generic() {
        return source(DamageTypes.GENERIC);
    }

    public DamageSource genericKill() {
        return source(DamageTypes.GENERIC_KILL);
    }

    public DamageSource fall() {
        return source(DamageTypes.FALL);
    }

    public DamageSource fellOutOfWorld() {
        return source(DamageTypes.FELL_OUT_OF_WORLD);
    }

    public DamageSource mobAttack(LivingEntity mob) {
        return source(DamageTypes.MOB_ATTACK, mob);
    }

    public DamageSource playerAttack(Player player) {
        return source(DamageTypes.PLAYER_ATTACK, player);
    }

    public DamageSource mobProjectile(Entity projectile, LivingEntity thrower) {
        return source(DamageTypes.MOB_PROJECTILE, projectile, thrower);
    }

    public DamageSource explosion(Entity directEntity, Entity causingEntity) {
        // Minecraft takes player_explosion whenever both entities are present; here only when the
        // causer is a Player.
        return source(causingEntity instanceof Player ? DamageTypes.PLAYER_EXPLOSION : DamageTypes.EXPLOSION,
                directEntity, causingEntity);
    }
}
