/*
 * Declares each entity type the mod adds and queues it for the vanilla entity-type registry under
 * the ultraman_mod namespace. Each field holds a supplier that builds its type only when the
 * register fires during mod loading, so a holder cannot be read before ENTITIES has been
 * registered on the mod event bus and that event has run. Every builder sets the entity factory,
 * spawn category, hitbox, client tracking range and packet interval. Most also say whether
 * velocity is synced to clients, and a few add fire immunity or block summoning.
 */
package com.melrovan.ultraman.registry;

import com.melrovan.ultraman.entity.GutsWing1Entity;
import com.melrovan.ultraman.entity.GutsWing2Entity;
import com.melrovan.ultraman.entity.LightRewardOrbEntity;
import com.melrovan.ultraman.entity.LightSpiritEntity;
import com.melrovan.ultraman.entity.PlasmaSparkOrbEntity;
import com.melrovan.ultraman.entity.PlasmaType100Entity;
import com.melrovan.ultraman.entity.SherlockCarEntity;
import com.melrovan.ultraman.entity.SpacePendragonEntity;
import com.melrovan.ultraman.entity.SummonRedOrbEntity;
import com.melrovan.ultraman.entity.ThunderSprintTrailEntity;
import com.melrovan.ultraman.entity.UltraBrotherOrbEntity;
import com.melrovan.ultraman.entity.UltramanEntity;
import com.melrovan.ultraman.entity.barrier.UltraBarrierEntity;
import com.melrovan.ultraman.entity.leonixon.LeonixonRageEntity;
import com.melrovan.ultraman.entity.projectile.CuttingWheelProjectile;
import com.melrovan.ultraman.entity.projectile.EyeSluggerProjectile;
import com.melrovan.ultraman.entity.projectile.FlashColortimerGlitterProjectile;
import com.melrovan.ultraman.entity.projectile.FlashColortimerProjectile;
import com.melrovan.ultraman.entity.projectile.GalnateProjectile;
import com.melrovan.ultraman.entity.projectile.GutsHyperBulletProjectile;
import com.melrovan.ultraman.entity.projectile.LiquidatorProjectile;
import com.melrovan.ultraman.entity.projectile.RevoliumProjectile;
import com.melrovan.ultraman.entity.projectile.RunboltProjectile;
import com.melrovan.ultraman.entity.projectile.SignBeaconProjectile;
import com.melrovan.ultraman.entity.projectile.SkyArrowProjectile;
import com.melrovan.ultraman.entity.projectile.ThrownJackWeaponEntity;
import com.melrovan.ultraman.entity.projectile.UltraGuillotineProjectile;
import com.melrovan.ultraman.entity.projectile.UltraSparkProjectile;
import com.melrovan.ultraman.entity.projectile.VerticalGuillotineProjectile;
import com.melrovan.ultraman.entity.special.GaiaPhantomEntity;
import com.melrovan.ultraman.entity.special.RevoliumBlackHoleEntity;
import com.melrovan.ultraman.entity.special.WhiteHoleEntity;
import com.melrovan.ultraman.entity.special.WhiteRiftEntity;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Holds only static holders; each one stays empty until the entity-type registry event fills it,
 * and calling get() on it earlier fails.
 */
public class ModEntities {
    /**
     * Keys come out as ultraman_mod:<name>, and saved worlds and spawn commands refer to these
     * names, so renaming an entry orphans any saved entities of that type.
     */
    public static final DeferredRegister<EntityType<?>> ENTITIES = DeferredRegister.create(BuiltInRegistries.ENTITY_TYPE, "ultraman_mod");

    /**
     * Player-sized box, 0.6 wide on both horizontal axes and 1.8 tall. clientTrackingRange is in
     * chunks: 64 × 16 = 1024 blocks, but the server never tracks past its own view distance, so
     * with a view distance of 10 the real range is 160 blocks. updateInterval 1 sends position
     * every tick, and velocity sync lets clients move the entity smoothly between packets.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<UltramanEntity>> ULTRAMAN = ENTITIES.register("ultraman",
            () -> EntityType.Builder.of(UltramanEntity::new, MobCategory.MISC)
                    .sized(0.6f, 1.8f)
                    .clientTrackingRange(64)
                    .updateInterval(1)
                    .setShouldReceiveVelocityUpdates(true)
                    .build("ultraman"));

    /**
     * A 0.5-block cube is the collision box used for hits; the 96-chunk range and per-tick updates
     * with velocity sync keep the client's predicted flight close to the server's.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<CuttingWheelProjectile>> CUTTING_WHEEL_PROJECTILE = ENTITIES.register("cutting_wheel_projectile",
            () -> EntityType.Builder.<CuttingWheelProjectile>of(CuttingWheelProjectile::new, MobCategory.MISC)
                    .sized(0.5f, 0.5f)
                    .clientTrackingRange(96)
                    .updateInterval(1)
                    .setShouldReceiveVelocityUpdates(true)
                    .build("cutting_wheel_projectile"));

    /**
     * Smaller 0.4 cube, otherwise tracked and synced the same way as the cutting wheel.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<EyeSluggerProjectile>> EYE_SLUGGER_PROJECTILE = ENTITIES.register("eye_slugger_projectile",
            () -> EntityType.Builder.<EyeSluggerProjectile>of(EyeSluggerProjectile::new, MobCategory.MISC)
                    .sized(0.4f, 0.4f)
                    .clientTrackingRange(96)
                    .updateInterval(1)
                    .setShouldReceiveVelocityUpdates(true)
                    .build("eye_slugger_projectile"));

    /**
     * A 2.5-block cube that takes no fire damage. With velocity sync off, clients apply only the
     * per-tick position packets and do not extrapolate motion between them.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<UltraBarrierEntity>> ULTRA_BARRIER = ENTITIES.register("ultra_barrier",
            () -> EntityType.Builder.of(UltraBarrierEntity::new, MobCategory.MISC)
                    .sized(2.5f, 2.5f)
                    .clientTrackingRange(64)
                    .updateInterval(1)
                    .fireImmune()
                    .setShouldReceiveVelocityUpdates(false)
                    .build("ultra_barrier"));

    /**
     * Same box, range and sync settings as the cutting wheel.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<ThrownJackWeaponEntity>> THROWN_JACK_WEAPON = ENTITIES.register("thrown_jack_weapon",
            () -> EntityType.Builder.<ThrownJackWeaponEntity>of(ThrownJackWeaponEntity::new, MobCategory.MISC)
                    .sized(0.5f, 0.5f)
                    .clientTrackingRange(96)
                    .updateInterval(1)
                    .setShouldReceiveVelocityUpdates(true)
                    .build("thrown_jack_weapon"));

    /**
     * Flat box, 0.6 wide but only 0.2 tall, so hits register in a thin horizontal band.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<UltraSparkProjectile>> ULTRA_SPARK_PROJECTILE = ENTITIES.register("ultra_spark_projectile",
            () -> EntityType.Builder.<UltraSparkProjectile>of(UltraSparkProjectile::new, MobCategory.MISC)
                    .sized(0.6f, 0.2f)
                    .clientTrackingRange(96)
                    .updateInterval(1)
                    .setShouldReceiveVelocityUpdates(true)
                    .build("ultra_spark_projectile"));

    /**
     * A 0.5 cube; compare the vertical variant below, which keeps the width but is 2.5 tall.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<UltraGuillotineProjectile>> ULTRA_GUILLOTINE_PROJECTILE = ENTITIES.register("ultra_guillotine_projectile",
            () -> EntityType.Builder.<UltraGuillotineProjectile>of(UltraGuillotineProjectile::new, MobCategory.MISC)
                    .sized(0.5f, 0.5f)
                    .clientTrackingRange(96)
                    .updateInterval(1)
                    .setShouldReceiveVelocityUpdates(true)
                    .build("ultra_guillotine_projectile"));

    /**
     * Narrow, tall box (0.5 × 2.5) that can strike anything along a vertical column as it travels.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<VerticalGuillotineProjectile>> VERTICAL_GUILLOTINE_PROJECTILE = ENTITIES.register("vertical_guillotine_projectile",
            () -> EntityType.Builder.<VerticalGuillotineProjectile>of(VerticalGuillotineProjectile::new, MobCategory.MISC)
                    .sized(0.5f, 2.5f)
                    .clientTrackingRange(96)
                    .updateInterval(1)
                    .setShouldReceiveVelocityUpdates(true)
                    .build("vertical_guillotine_projectile"));

    /**
     * Tracking range of only 10 chunks, or 160 blocks, far shorter than the other projectiles. No
     * velocity setting is given, so the builder's default applies.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<RunboltProjectile>> RUNBOLT_PROJECTILE = ENTITIES.register("runbolt_projectile",
            () -> EntityType.Builder.<RunboltProjectile>of(RunboltProjectile::new, MobCategory.MISC)
                    .sized(0.5f, 0.5f)
                    .clientTrackingRange(10)
                    .updateInterval(1)
                    .build("runbolt_projectile"));

    /**
     * Same short 10-chunk range and default velocity handling as the runbolt, with a 0.4 box.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<SkyArrowProjectile>> SKY_ARROW_PROJECTILE = ENTITIES.register("sky_arrow_projectile",
            () -> EntityType.Builder.<SkyArrowProjectile>of(SkyArrowProjectile::new, MobCategory.MISC)
                    .sized(0.4f, 0.4f)
                    .clientTrackingRange(10)
                    .updateInterval(1)
                    .build("sky_arrow_projectile"));

    /**
     * 0.6 box with the same 10-chunk range and default velocity handling.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<GalnateProjectile>> GALNATE_PROJECTILE = ENTITIES.register("galnate_projectile",
            () -> EntityType.Builder.<GalnateProjectile>of(GalnateProjectile::new, MobCategory.MISC)
                    .sized(0.6f, 0.6f)
                    .clientTrackingRange(10)
                    .updateInterval(1)
                    .build("galnate_projectile"));

    /**
     * Tiny 0.15 box tracked to 64 chunks. Like the three entries above, it leaves velocity sync at
     * the builder default.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<GutsHyperBulletProjectile>> GUTS_HYPER_BULLET = ENTITIES.register("guts_hyper_bullet",
            () -> EntityType.Builder.<GutsHyperBulletProjectile>of(GutsHyperBulletProjectile::new, MobCategory.MISC)
                    .sized(0.15f, 0.15f)
                    .clientTrackingRange(64)
                    .updateInterval(1)
                    .build("guts_hyper_bullet"));

    /**
     * noSummon keeps this type out of the /summon command, so only code can create it.
     * Player-sized box and default velocity handling.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<ThunderSprintTrailEntity>> THUNDER_SPRINT_TRAIL = ENTITIES.register("thunder_sprint_trail",
            () -> EntityType.Builder.of(ThunderSprintTrailEntity::new, MobCategory.MISC)
                    .sized(0.6f, 1.8f)
                    .clientTrackingRange(64)
                    .updateInterval(1)
                    .noSummon()
                    .build("thunder_sprint_trail"));

    /**
     * 128 chunks works out to 2048 blocks, so in practice the server view distance is what limits
     * visibility.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<FlashColortimerProjectile>> FLASH_COLORTIMER_PROJECTILE = ENTITIES.register("flash_colortimer_projectile",
            () -> EntityType.Builder.<FlashColortimerProjectile>of(FlashColortimerProjectile::new, MobCategory.MISC)
                    .sized(0.6f, 0.6f)
                    .clientTrackingRange(128)
                    .updateInterval(1)
                    .setShouldReceiveVelocityUpdates(true)
                    .build("flash_colortimer_projectile"));

    /**
     * Same size, range and sync as the flash colortimer type, so clients see both from the same
     * distance.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<FlashColortimerGlitterProjectile>> FLASH_COLORTIMER_GLITTER_PROJECTILE = ENTITIES.register("flash_colortimer_glitter_projectile",
            () -> EntityType.Builder.<FlashColortimerGlitterProjectile>of(FlashColortimerGlitterProjectile::new, MobCategory.MISC)
                    .sized(0.6f, 0.6f)
                    .clientTrackingRange(128)
                    .updateInterval(1)
                    .setShouldReceiveVelocityUpdates(true)
                    .build("flash_colortimer_glitter_projectile"));

    /**
     * Same 0.6 box and 128-chunk range as the two flash colortimer types.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<LiquidatorProjectile>> LIQUIDATOR_PROJECTILE = ENTITIES.register("liquidator_projectile",
            () -> EntityType.Builder.<LiquidatorProjectile>of(LiquidatorProjectile::new, MobCategory.MISC)
                    .sized(0.6f, 0.6f)
                    .clientTrackingRange(128)
                    .updateInterval(1)
                    .setShouldReceiveVelocityUpdates(true)
                    .build("liquidator_projectile"));

    /**
     * Small 0.3 box, tracked to 96 chunks with velocity sync.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<SignBeaconProjectile>> SIGN_BEACON_PROJECTILE = ENTITIES.register("sign_beacon_projectile",
            () -> EntityType.Builder.<SignBeaconProjectile>of(SignBeaconProjectile::new, MobCategory.MISC)
                    .sized(0.3f, 0.3f)
                    .clientTrackingRange(96)
                    .updateInterval(1)
                    .setShouldReceiveVelocityUpdates(true)
                    .build("sign_beacon_projectile"));

    /**
     * Large 1.8 cube, synced every tick with velocity.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<SummonRedOrbEntity>> SUMMON_RED_ORB = ENTITIES.register("summon_red_orb",
            () -> EntityType.Builder.<SummonRedOrbEntity>of(SummonRedOrbEntity::new, MobCategory.MISC)
                    .sized(1.8f, 1.8f)
                    .clientTrackingRange(96)
                    .updateInterval(1)
                    .setShouldReceiveVelocityUpdates(true)
                    .build("summon_red_orb"));

    /**
     * CREATURE category, so natural spawning counts it against the creature cap rather than
     * treating it as miscellaneous. updateInterval 2 sends position every other tick, which halves
     * its position traffic compared with the other types, and it is tracked to 48 chunks.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<LightSpiritEntity>> LIGHT_SPIRIT = ENTITIES.register("light_spirit",
            () -> EntityType.Builder.of(LightSpiritEntity::new, MobCategory.CREATURE)
                    .sized(0.6f, 1.8f)
                    .clientTrackingRange(48)
                    .updateInterval(2)
                    .setShouldReceiveVelocityUpdates(true)
                    .build("light_spirit"));

    /**
     * 0.6 cube tracked to 64 chunks with velocity sync.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<LightRewardOrbEntity>> LIGHT_REWARD_ORB = ENTITIES.register("light_reward_orb",
            () -> EntityType.Builder.of(LightRewardOrbEntity::new, MobCategory.MISC)
                    .sized(0.6f, 0.6f)
                    .clientTrackingRange(64)
                    .updateInterval(1)
                    .setShouldReceiveVelocityUpdates(true)
                    .build("light_reward_orb"));

    /**
     * Very small 0.1 cube, so contact requires near-exact overlap.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<PlasmaSparkOrbEntity>> PLASMA_SPARK_ORB = ENTITIES.register("plasma_spark_orb",
            () -> EntityType.Builder.of(PlasmaSparkOrbEntity::new, MobCategory.MISC)
                    .sized(0.1f, 0.1f)
                    .clientTrackingRange(64)
                    .updateInterval(1)
                    .setShouldReceiveVelocityUpdates(true)
                    .build("plasma_spark_orb"));

    /**
     * 0.15 cube, otherwise set up like the plasma spark orb.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<UltraBrotherOrbEntity>> ULTRA_BROTHER_ORB = ENTITIES.register("ultra_brother_orb",
            () -> EntityType.Builder.of(UltraBrotherOrbEntity::new, MobCategory.MISC)
                    .sized(0.15f, 0.15f)
                    .clientTrackingRange(64)
                    .updateInterval(1)
                    .setShouldReceiveVelocityUpdates(true)
                    .build("ultra_brother_orb"));

    /**
     * MONSTER category with a 6-wide, 12-tall box; natural spawning counts it against the monster
     * cap.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<WhiteRiftEntity>> WHITE_RIFT = ENTITIES.register("white_rift",
            () -> EntityType.Builder.of(WhiteRiftEntity::new, MobCategory.MONSTER)
                    .sized(6.0f, 12.0f)
                    .clientTrackingRange(128)
                    .updateInterval(1)
                    .setShouldReceiveVelocityUpdates(true)
                    .build("white_rift"));

    /**
     * Same 6 × 12 box and 128-chunk range as the white rift, but in the MISC category.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<WhiteHoleEntity>> WHITE_HOLE = ENTITIES.register("white_hole",
            () -> EntityType.Builder.of(WhiteHoleEntity::new, MobCategory.MISC)
                    .sized(6.0f, 12.0f)
                    .clientTrackingRange(128)
                    .updateInterval(1)
                    .setShouldReceiveVelocityUpdates(true)
                    .build("white_hole"));

    /**
     * 0.6 cube tracked to 64 chunks with velocity sync.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<RevoliumProjectile>> REVOLIUM_PROJECTILE = ENTITIES.register("revolium_projectile",
            () -> EntityType.Builder.of(RevoliumProjectile::new, MobCategory.MISC)
                    .sized(0.6f, 0.6f)
                    .clientTrackingRange(64)
                    .updateInterval(1)
                    .setShouldReceiveVelocityUpdates(true)
                    .build("revolium_projectile"));

    /**
     * A 3-block cube with velocity sync off, so clients rely only on its position packets.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<RevoliumBlackHoleEntity>> REVOLIUM_BLACK_HOLE = ENTITIES.register("revolium_black_hole",
            () -> EntityType.Builder.of(RevoliumBlackHoleEntity::new, MobCategory.MISC)
                    .sized(3.0f, 3.0f)
                    .clientTrackingRange(64)
                    .updateInterval(1)
                    .setShouldReceiveVelocityUpdates(false)
                    .build("revolium_black_hole"));

    /**
     * Box is 4 wide and 2 tall. The 256-chunk range is far beyond ordinary view distances, so the
     * server's view distance is the real limit.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<SpacePendragonEntity>> SPACE_PENDRAGON = ENTITIES.register("space_pendragon",
            () -> EntityType.Builder.of(SpacePendragonEntity::new, MobCategory.MISC)
                    .sized(4.0f, 2.0f)
                    .clientTrackingRange(256)
                    .updateInterval(1)
                    .setShouldReceiveVelocityUpdates(true)
                    .build("space_pendragon"));

    /**
     * MONSTER category with a player-sized box, counted against the monster cap like the white
     * rift.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<LeonixonRageEntity>> LEONIXON_RAGE = ENTITIES.register("leonixon_rage",
            () -> EntityType.Builder.of(LeonixonRageEntity::new, MobCategory.MONSTER)
                    .sized(0.6f, 1.8f)
                    .clientTrackingRange(64)
                    .updateInterval(1)
                    .setShouldReceiveVelocityUpdates(true)
                    .build("leonixon_rage"));

    /**
     * Box is 2 wide and 1.5 tall, tracked to 128 chunks.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<SherlockCarEntity>> SHERLOCK_CAR = ENTITIES.register("sherlock_car",
            () -> EntityType.Builder.of(SherlockCarEntity::new, MobCategory.MISC)
                    .sized(2.0f, 1.5f)
                    .clientTrackingRange(128)
                    .updateInterval(1)
                    .setShouldReceiveVelocityUpdates(true)
                    .build("sherlock_car"));

    /**
     * Box is 3 wide and 1.5 tall; the two entries after it use the same size, range and sync.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<GutsWing1Entity>> GUTS_WING_1 = ENTITIES.register("guts_wing_1",
            () -> EntityType.Builder.of(GutsWing1Entity::new, MobCategory.MISC)
                    .sized(3.0f, 1.5f)
                    .clientTrackingRange(128)
                    .updateInterval(1)
                    .setShouldReceiveVelocityUpdates(true)
                    .build("guts_wing_1"));

    /**
     * Same settings as guts_wing_1, registered under its own id.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<GutsWing2Entity>> GUTS_WING_2 = ENTITIES.register("guts_wing_2",
            () -> EntityType.Builder.of(GutsWing2Entity::new, MobCategory.MISC)
                    .sized(3.0f, 1.5f)
                    .clientTrackingRange(128)
                    .updateInterval(1)
                    .setShouldReceiveVelocityUpdates(true)
                    .build("guts_wing_2"));

    /**
     * Same 3 × 1.5 box and 128-chunk range as the two wing types.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<PlasmaType100Entity>> PLASMA_TYPE_100 = ENTITIES.register("plasma_type_100",
            () -> EntityType.Builder.of(PlasmaType100Entity::new, MobCategory.MISC)
                    .sized(3.0f, 1.5f)
                    .clientTrackingRange(128)
                    .updateInterval(1)
                    .setShouldReceiveVelocityUpdates(true)
                    .build("plasma_type_100"));

    /**
     * Player-sized box with velocity sync off, so clients get position only.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<GaiaPhantomEntity>> GAIA_PHANTOM = ENTITIES.register("gaia_phantom",
            () -> EntityType.Builder.of(GaiaPhantomEntity::new, MobCategory.MISC)
                    .sized(0.6f, 1.8f)
                    .clientTrackingRange(64)
                    .updateInterval(1)
                    .setShouldReceiveVelocityUpdates(false)
                    .build("gaia_phantom"));

}
