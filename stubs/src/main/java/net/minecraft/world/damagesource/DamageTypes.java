// Stand-in for Minecraft's DamageTypes: keys of the vanilla damage types the mod checks (and /damage names).
package net.minecraft.world.damagesource;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class DamageTypes {
    /** Every key below, in the host's damage type registry from the start. */
    public static final java.util.List<ResourceKey<DamageType>> ALL = new java.util.ArrayList<>();
    public static final ResourceKey<DamageType> IN_FIRE = create("in_fire");
    public static final ResourceKey<DamageType> ON_FIRE = create("on_fire");
    public static final ResourceKey<DamageType> LAVA = create("lava");
    public static final ResourceKey<DamageType> HOT_FLOOR = create("hot_floor");
    public static final ResourceKey<DamageType> IN_WALL = create("in_wall");
    public static final ResourceKey<DamageType> CACTUS = create("cactus");
    public static final ResourceKey<DamageType> DROWN = create("drown");
    public static final ResourceKey<DamageType> FALL = create("fall");
    public static final ResourceKey<DamageType> FALLING_STALACTITE = create("falling_stalactite");
    public static final ResourceKey<DamageType> FREEZE = create("freeze");
    public static final ResourceKey<DamageType> SWEET_BERRY_BUSH = create("sweet_berry_bush");
    public static final ResourceKey<DamageType> GENERIC = create("generic");
    public static final ResourceKey<DamageType> GENERIC_KILL = create("generic_kill");
    public static final ResourceKey<DamageType> MOB_ATTACK = create("mob_attack");
    public static final ResourceKey<DamageType> MOB_PROJECTILE = create("mob_projectile");
    public static final ResourceKey<DamageType> PLAYER_ATTACK = create("player_attack");
    public static final ResourceKey<DamageType> EXPLOSION = create("explosion");
    public static final ResourceKey<DamageType> PLAYER_EXPLOSION = create("player_explosion");
    public static final ResourceKey<DamageType> FELL_OUT_OF_WORLD = create("out_of_world");
    public static final ResourceKey<DamageType> ARROW = create("arrow");

    private static ResourceKey<DamageType> create(String name) {
        ResourceKey<DamageType> key = ResourceKey.create(Registries.DAMAGE_TYPE, ResourceLocation.withDefaultNamespace(name));
        // ALL has no Minecraft counterpart; it is declared first, so it exists before these
        // initializers run and lists the keys in declaration order.
        ALL.add(key);
        return key;
    }
}
