/*
 * Each tick, a single float travels from client to server, and CODEC writes it as one float.
 * handleServer first checks that the sender is transformed, that its beam is marked active and
 * that its selected slot is a damaging or charging beam. It then casts a ray from the eyes along
 * the look direction and cuts it at the first block. findHits collects the entities on that ray,
 * nearest first, and handleServer walks them in that order: a barrier stops the beam, an
 * energy-charge beam feeds transformed players, and any other beam hurts living entities. After
 * the loop it may blast the struck block and spark the beam's end. getBeamType, getDamage and
 * getDamageSource turn the selected slot into a beam type, a damage amount and a damage source.
 */
package com.melrovan.ultraman.network;

import com.melrovan.ultraman.UltramanMod;
import com.melrovan.ultraman.client.DebugConfig;
import com.melrovan.ultraman.client.ability.Ability;
import com.melrovan.ultraman.client.ability.AbilityRegistry;
import com.melrovan.ultraman.client.ability.UltramanType;
import com.melrovan.ultraman.common.damage.UltramanDamageSources;
import com.melrovan.ultraman.common.skillcopy.SkillCopyManager;
import com.melrovan.ultraman.common.skillcopy.SkillCopySlot;
import com.melrovan.ultraman.entity.barrier.BarrierPart;
import com.melrovan.ultraman.entity.barrier.UltraBarrierEntity;
import com.melrovan.ultraman.registry.attachments.UltramanEnergyData;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * C->S: one tick of a held continuous beam, sent by KeyInputHandler while the beam key is held.
 * lengthMultiplier is the client's current beam length as a fraction (0..1) of
 * DebugConfig.BREATH_MAX_DISTANCE.
 *
 * The server applies the beam's hits along the player's look ray: damage to living targets,
 * reduced damage to barriers (which stop the beam), or energy handed to a transformed player for
 * an energy-charge beam. The beam's per-tick energy is UltramanEnergyHandler's alone to take.
 */
public record BreathTickMessage(float lengthMultiplier) implements CustomPacketPayload {

    /**
     * The network layer routes the payload by this id, and type() returns it.
     */
    public static final Type<BreathTickMessage> ID = new Type<>(UltramanMod.prefix("breath_tick"));

    /**
     * The codec is written by hand as exactly one float, so encode and decode must stay mirror
     * images; a new field has to be added to both in the same order.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, BreathTickMessage> CODEC =
            new StreamCodec<>() {
                @Override
                public BreathTickMessage decode(RegistryFriendlyByteBuf buf) {
                    return new BreathTickMessage(buf.readFloat());
                }

                @Override
                public void encode(RegistryFriendlyByteBuf buf, BreathTickMessage value) {
                    buf.writeFloat(value.lengthMultiplier);
                }
            };

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }

    /**
     * Only a transformed player whose beam BeamStateMessage holds active is served, so the server's
     * refusals, the Deracium time limit and UltramanEnergyHandler's stop when the beam's cost can't
     * be paid also stop the hits.
     */
    public static void handleServer(BreathTickMessage msg, ServerPlayer player) {
        if (player == null) return;

        UltramanEnergyData data = UltramanEnergyData.getData(player);
        if (data == null || !data.isTransformed()) return;
        // The beam flag is keyed by UUID, so a player whose beam was refused or stopped is ignored
        // even if the client keeps sending ticks.
        if (!BeamStateMessage.isBeamActive(player.getUUID())) return;

        String ultramanType = data.getUltramanType();
        // The slot index is tracked on the server by AbilitySelectionMessage, keyed by entity id,
        // not taken from the client packet.
        int selectedAbility = AbilitySelectionMessage.getServerPlayerAbility(player.getId());
        Ability.BeamType beamType = getBeamType(player, ultramanType, selectedAbility);
        // Heal has its own tick message; non-beam slots do nothing here.
        if (beamType == Ability.BeamType.NONE || beamType == Ability.BeamType.HEAL) return;

        ServerLevel level = player.serverLevel();
        // The client value is clamped: 1.4 becomes 1.0, so the beam never reaches past
        // BREATH_MAX_DISTANCE, and -0.2 becomes 0, giving a ray of zero length.
        float fraction = Math.max(0.0f, Math.min(1.0f, msg.lengthMultiplier()));
        Vec3 start = player.getEyePosition();
        Vec3 direction = player.getLookAngle().normalize();
        Vec3 end = start.add(direction.scale(DebugConfig.BREATH_MAX_DISTANCE * fraction));

        // The beam ends at the first block it meets.
        BlockHitResult blockHit = level.clip(new ClipContext(start, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
        // Shortening the ray to the block hit keeps findHits from finding entities behind walls.
        if (blockHit.getType() != HitResult.Type.MISS) {
            end = blockHit.getLocation();
        }

        // Because the hits come nearest first, entities in front of a barrier are still handled
        // before the loop breaks on it.
        List<BeamHit> hits = findHits(level, player, start, end);
        boolean hitSomething = false;

        for (BeamHit hit : hits) {
            Entity target = hit.entity();

            UltraBarrierEntity barrier = null;
            if (target instanceof UltraBarrierEntity b) {
                barrier = b;
            } else if (target instanceof BarrierPart part && part.getParent() != null) {
                barrier = part.getParent();
            }
            if (barrier != null) {
                // A barrier takes the hit and shields everything behind it.
                if (beamType != Ability.BeamType.ENERGY_CHARGE) {
                    // An energy-charge beam still ends at a barrier, but deals it no damage.
                    barrier.takeDamage(getDamageSource(level, player, beamType), getDamage(beamType, ultramanType), hit.location());
                }
                end = hit.location();
                // Clearing blockHit stops the explosion below, since the beam ended at the barrier
                // before reaching the block.
                blockHit = null;
                hitSomething = true;
                spawnHitParticles(level, hit.location());
                break;
            }

            if (beamType == Ability.BeamType.ENERGY_CHARGE) {
                // Charging only feeds transformed players; everything else is passed through.
                if (target instanceof Player ally) {
                    UltramanEnergyData allyData = UltramanEnergyData.getData(ally);
                    if (allyData != null && allyData.isTransformed()) {
                        allyData.replenishEnergy(UltramanEnergyData.BEAM_ENERGY_TRANSFER_PER_TICK);
                        if (ally instanceof ServerPlayer allyPlayer) {
                            // The energy sync is sent only to the ally, so its own energy display
                            // matches the new value.
                            PacketDistributor.sendToPlayer(allyPlayer,
                                    new EnergySyncMessage(allyPlayer.getId(), allyData.getCurrentEnergy()));
                        }
                        hitSomething = true;
                    }
                }
                // Non-players and untransformed players are skipped without damage, and the charge
                // beam keeps going to targets further along.
                continue;
            }

            if (target instanceof LivingEntity living) {
                // hurt returns false when the hit does not land (for example, while the target is
                // still invulnerable). The invulnerability window and fire are then left alone,
                // but the hit still counts and still sparks.
                if (living.hurt(getDamageSource(level, player, beamType), getDamage(beamType, ultramanType))) {
                    // A short invulnerability lets the next beam tick land again.
                    living.invulnerableTime = DebugConfig.BREATH_INVULNERABLE_TIME;
                    if (DebugConfig.BREATH_SET_ON_FIRE_SECONDS > 0) {
                        // The config value is in seconds and fire is set in ticks, so 3 seconds
                        // becomes 60 ticks.
                        living.setRemainingFireTicks(DebugConfig.BREATH_SET_ON_FIRE_SECONDS * 20);
                    }
                }
                hitSomething = true;
                spawnHitParticles(level, hit.location());
            }
        }

        // Terrain is only blasted with both destruction flags on, as for the Flash Colortimer.
        if (blockHit != null && blockHit.getType() != HitResult.Type.MISS
                && beamType != Ability.BeamType.ENERGY_CHARGE
                && DebugConfig.ENHANCED_BEAM_DESTRUCTION && DebugConfig.BREATH_EXPLOSION_EFFECT) {
            Vec3 at = blockHit.getLocation();
            // The explosion takes the player as its source. With BREATH_EXPLOSION_DESTROY_BLOCKS
            // off it uses ExplosionInteraction.NONE, which blasts without breaking blocks.
            level.explode(player, at.x, at.y, at.z, DebugConfig.BREATH_EXPLOSION_POWER,
                    DebugConfig.BREATH_EXPLOSION_FIRE,
                    DebugConfig.BREATH_EXPLOSION_DESTROY_BLOCKS ? Level.ExplosionInteraction.TNT : Level.ExplosionInteraction.NONE);
        }

        // In continuous mode the beam's end sparks on every tick, hit or not.
        if (DebugConfig.BREATH_CONTINUOUS_HIT_PARTICLES && !hitSomething) {
            // end is where the beam stopped: the barrier hit, the struck block, or the full
            // clamped length.
            spawnHitParticles(level, end);
        }
    }

    /** One entity on the beam and where the beam meets it. */
    private record BeamHit(Entity entity, Vec3 location, double distance) {}

    /**
     * Entities whose box, widened by BREATH_RADIUS, the segment passes through, nearest first.
     */
    private static List<BeamHit> findHits(ServerLevel level, ServerPlayer player, Vec3 start, Vec3 end) {
        double radius = DebugConfig.BREATH_RADIUS;
        // The box spanning the segment, widened by the radius, is only a coarse query area; each
        // entity is tested exactly below.
        AABB area = new AABB(start.x, start.y, start.z, end.x, end.y, end.z).inflate(radius, radius, radius);
        List<BeamHit> hits = new ArrayList<>();
        // Passing the player to getEntities leaves the firer out of its own beam.
        for (Entity entity : level.getEntities(player, area, e -> e.isAlive() && e.isPickable() && !e.isSpectator())) {
            AABB box = entity.getBoundingBox().inflate(radius, radius, radius);
            // An entity whose widened box already holds the eye counts as hit at the eye, at
            // distance 0, without relying on box.clip.
            Optional<Vec3> clip = isInside(box, start) ? Optional.of(start) : box.clip(start, end);
            clip.ifPresent(point -> hits.add(new BeamHit(entity, point, start.distanceTo(point))));
        }
        hits.sort(Comparator.comparingDouble(BeamHit::distance));
        return hits;
    }

    /**
     * The bounds are inclusive, so a point lying on a face counts as inside.
     */
    private static boolean isInside(AABB box, Vec3 point) {
        return point.x >= box.minX && point.x <= box.maxX
                && point.y >= box.minY && point.y <= box.maxY
                && point.z >= box.minZ && point.z <= box.maxZ;
    }

    private static void spawnHitParticles(ServerLevel level, Vec3 at) {
        if (!DebugConfig.BREATH_HIT_PARTICLES) return;
        // The particle comes from a config string. An unknown id, or a type that needs extra
        // options and is not a SimpleParticleType, spawns nothing.
        ParticleType<?> type = BuiltInRegistries.PARTICLE_TYPE.get(ResourceLocation.parse(DebugConfig.BREATH_HIT_PARTICLE_TYPE));
        if (type instanceof SimpleParticleType particle) {
            // The amount comes from config, spread 0.3 on each axis, with speed 0.
            level.sendParticles(particle, at.x, at.y, at.z, DebugConfig.BREATH_HIT_PARTICLE_AMOUNT, 0.3, 0.3, 0.3, 0.0);
        }
    }

    /**
     * The selected slot's beam. Mebius slots 4 to 7 fire the ability copied into copy slots 0 to 3.
     */
    private static Ability.BeamType getBeamType(ServerPlayer player, String ultramanType, int selectedAbility) {
        Ability ability = null;
        // A type string containing "mebius" maps slot 4 to copy slot 0 and slot 7 to copy slot 3;
        // an empty or uncopied slot leaves the ability null.
        if (ultramanType.contains("mebius") && selectedAbility >= 4 && selectedAbility <= 7) {
            SkillCopySlot slot = SkillCopyManager.getSlot(player.getUUID(), selectedAbility - 4);
            if (slot != null && slot.isCopied()) {
                UltramanType sourceType = AbilityRegistry.getTypeById(slot.getCopiedFromTypeId());
                if (sourceType != null) {
                    ability = sourceType.getAbilityById(slot.getCopiedSkillId());
                }
            }
        } else {
            UltramanType type = AbilityRegistry.getTypeById(AbilityRegistry.extractTypeIdPublic(ultramanType));
            if (type != null) {
                ability = type.getAbility(selectedAbility);
            }
        }
        // A missing ability gives NONE, which handleServer ignores.
        return ability == null ? Ability.BeamType.NONE : ability.getBeamType();
    }

    /**
     * Damage per beam tick; beams without their own value deal the base Spacium damage.
     */
    private static float getDamage(Ability.BeamType beamType, String ultramanType) {
        return switch (beamType) {
            case SPACIUM -> {
                // "jack" is checked first, so a type string containing both "jack" and "tiga" gets
                // Jack's damage.
                if (ultramanType.contains("jack")) yield DebugConfig.BREATH_DAMAGE_SPACIUM_JACK;
                if (ultramanType.contains("tiga") || ultramanType.contains("trigger")) yield DebugConfig.BREATH_DAMAGE_SPACIUM_TIGA;
                yield DebugConfig.BREATH_DAMAGE_SPACIUM_FIRST;
            }
            case WIDE_SHOT -> DebugConfig.BREATH_DAMAGE_WIDE_SHOT;
            case EMERIUM -> DebugConfig.BREATH_DAMAGE_EMERIUM;
            case CINERAMA_SHOT -> DebugConfig.BREATH_DAMAGE_CINERAMA_SHOT;
            case METALIUM -> DebugConfig.BREATH_DAMAGE_METALIUM;
            case ZEPERION -> DebugConfig.BREATH_DAMAGE_ZEPERION;
            case DERACIUM -> DebugConfig.BREATH_DAMAGE_DERACIUM;
            case ZEPERION_POWER -> DebugConfig.BREATH_DAMAGE_ZEPERION_POWER;
            case ZEPERION_GLITTER -> DebugConfig.BREATH_DAMAGE_ZEPERION_GLITTER;
            case SOLGENT -> DebugConfig.BREATH_DAMAGE_SOLGENT;
            case M87 -> DebugConfig.BREATH_DAMAGE_M87;
            case GIGA_SPACIUM -> DebugConfig.BREATH_DAMAGE_GIGA_SPACIUM;
            case COSMO_MIRACLE -> DebugConfig.BREATH_DAMAGE_COSMO_MIRACLE;
            case PHOTON_EDGE -> DebugConfig.BREATH_DAMAGE_PHOTON_EDGE;
            case QUANTUM_STREAM -> DebugConfig.BREATH_DAMAGE_QUANTUM_STREAM;
            case PHOTON_STREAM -> DebugConfig.BREATH_DAMAGE_PHOTON_STREAM;
            case PHOTON_CRUSHER -> DebugConfig.BREATH_DAMAGE_PHOTON_CRUSHER;
            case GALAXY_CANNON -> DebugConfig.BREATH_DAMAGE_GALAXY_CANNON;
            // PUNCH_LASER, STRIUM and MEBIUM_SHOOT have their own damage sources but no case here,
            // so they deal first-Ultraman Spacium damage.
            default -> DebugConfig.BREATH_DAMAGE_SPACIUM_FIRST;
        };
    }

    /**
     * Each beam's own damage type, so barriers and death messages tell beams apart; beams without
     * one count as Spacium.
     */
    private static DamageSource getDamageSource(Level level, ServerPlayer player, Ability.BeamType beamType) {
        UltramanDamageSources sources = UltramanDamageSources.get(level);
        return switch (beamType) {
            case WIDE_SHOT -> sources.wideShotBeam(player);
            case EMERIUM -> sources.emeriumBeam(player);
            case CINERAMA_SHOT -> sources.cineramaShotBeam(player);
            case METALIUM -> sources.metaliumBeam(player);
            case PUNCH_LASER -> sources.punchLaser(player);
            // ZEPERION and ZEPERION_POWER share one damage source, though getDamage gives them
            // separate amounts.
            case ZEPERION, ZEPERION_POWER -> sources.zeperionBeam(player);
            case DERACIUM -> sources.deraciumBeam(player);
            case ZEPERION_GLITTER -> sources.zeperionGlitterBeam(player);
            case SOLGENT -> sources.solgentBeam(player);
            case STRIUM -> sources.striumBeam(player);
            case M87 -> sources.m87Beam(player);
            case GIGA_SPACIUM -> sources.gigaSpaciumBeam(player);
            case COSMO_MIRACLE -> sources.cosmoMiracleBeam(player);
            case PHOTON_EDGE -> sources.photonEdgeBeam(player);
            case QUANTUM_STREAM -> sources.quantumStreamBeam(player);
            case PHOTON_STREAM -> sources.photonStreamBeam(player);
            case PHOTON_CRUSHER -> sources.photonCrusherBeam(player);
            case MEBIUM_SHOOT -> sources.mebiumShootBeam(player);
            // GALAXY_CANNON has its own damage amount but falls here, so it is reported as
            // Spacium.
            default -> sources.spaciumBeam(player);
        };
    }
}
