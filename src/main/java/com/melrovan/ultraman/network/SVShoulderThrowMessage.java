package com.melrovan.ultraman.network;

import com.melrovan.ultraman.UltramanMod;
import com.melrovan.ultraman.common.skillcopy.SkillCopyManager;
import com.melrovan.ultraman.registry.attachments.UltramanEnergyData;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Gaia, First, Strong formları ve yetenek kopyalamış Mebius için omuzdan fırlatma yeteneği.
 * 
 * Durum akışı:
 *   GRAB     → Bakılan entity'yi bul, kaydet, state'i güncelle
 *   HOLD_TICK → her tick başı entity başın üstünde tut (teleport)
 *   THROW    → bakış yönüne fırlat, entity'yi serbest bırak
 *   CANCEL   → entity'yi serbest bırak (fırlatmadan)
 *   END      → entity'yi serbest bırak (fırlatmadan)
 */
public record SVShoulderThrowMessage(State state) implements CustomPacketPayload {

    /**
     * Constants travel by ordinal, so only appending keeps old wire values; reordering or
     * inserting shifts every later state on both sides.
     */
    public enum State {
        /** Entity'yi tut ve başın üstüne al */
        GRAB,
        /** Her tick başın üstünde tut */
        HOLD_TICK,
        /** Entity'yi bakış yönüne fırlat */
        THROW,
        /** Yakalamayı iptal et */
        CANCEL,
        /** Animasyonu bitir, entity'yi serbest bırak */
        END
    }

    // ── Sunucu tarafında tutulanan durum ────────────────────────────────────
    /** playerUUID → yakalanan entity ID */
    private static final Map<UUID, Integer> GRABBED_ENTITIES = new ConcurrentHashMap<>();
    /** playerUUID → client'a hold animasyonunun gönderildiği bilgisi */
    private static final Set<UUID> HOLD_ANIM_SENT = ConcurrentHashMap.newKeySet();

    public static final CustomPacketPayload.Type<SVShoulderThrowMessage> ID =
            new CustomPacketPayload.Type<>(UltramanMod.prefix("sv_shoulder_throw"));

    public static final StreamCodec<RegistryFriendlyByteBuf, SVShoulderThrowMessage> CODEC =
            new StreamCodec<RegistryFriendlyByteBuf, SVShoulderThrowMessage>() {
                @Override
                public SVShoulderThrowMessage decode(RegistryFriendlyByteBuf buf) {
                    // The VarInt is used directly as an index into State.values(); anything
                    // outside 0..4 throws ArrayIndexOutOfBoundsException instead of mapping to a
                    // state.
                    return new SVShoulderThrowMessage(State.values()[buf.readVarInt()]);
                }
                @Override
                public void encode(RegistryFriendlyByteBuf buf, SVShoulderThrowMessage m) {
                    buf.writeVarInt(m.state.ordinal());
                }
            };

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return ID;
    }

    // ── Sunucu işleyici ──────────────────────────────────────────────────────

    public static void handleServer(SVShoulderThrowMessage msg, ServerPlayer player) {
        // CANCEL and END always release; every other state has to pass the same transformation
        // and form gate before the switch runs.
        if (player == null) return;
        if (msg.state() == State.CANCEL || msg.state() == State.END) {
            handleRelease(player);
            return;
        }

        UltramanEnergyData data = UltramanEnergyData.getData(player);
        if (!data.isTransformed()) return;
        // The form is matched by substring below, so any type id containing "gaia" or "first"
        // qualifies, and a null type never does.
        String type = data.getUltramanType();
        
        // Only allow for Gaia, First or Strong Form (+ Mebius with copied skill)
        boolean canUse =
                type != null && (
                type.contains("gaia") || 
                type.contains("first") ||
                ((type.contains("tiga") || type.contains("trigger") || type.contains("dyna")) && type.contains("strong")) ||
                SkillCopyManager.isMebiusWithCopiedSkill(player)
        );
        
        if (!canUse) return;

        switch (msg.state()) {
            case GRAB -> handleGrab(player, data);
            case HOLD_TICK -> handleHoldTick(player);
            case THROW -> handleThrow(player);
            case CANCEL, END -> handleRelease(player);
        }
    }

    // ── GRAB ─────────────────────────────────────────────────────────────────

    private static void handleGrab(ServerPlayer player, UltramanEnergyData data) {
        float GRAB_ENERGY_COST = 15.0F;
        // Energy is checked and spent before the search, so a grab that finds nothing, or finds a
        // target that is too heavy, still costs 15.
        if (data.getCurrentEnergy() < GRAB_ENERGY_COST) return;
        data.consumeEnergy(GRAB_ENERGY_COST);

        // This is the SCALE attribute, falling back to 1.0 if the lookup throws.
        double scale = getPlayerScale(player);
        double reachDistance = player.entityInteractionRange();

        Vec3 eyePos = new Vec3(player.getX(), player.getY() + player.getEyeHeight(), player.getZ());
        Vec3 lookVec = player.getLookAngle();
        // The look ray runs from the eyes to the interaction range; only entities crossing this
        // segment can be picked.
        Vec3 endPos = eyePos.add(lookVec.scale(reachDistance));

        // Geniş AABB taraması (büyük oyuncular için hitbox genişler)
        double searchRadius = 2.0 * scale;
        // The box covers the segment plus 2*scale on every side. At scale 3 that pads it by 6
        // blocks per axis; it is only a coarse pre-filter before the clip test.
        AABB searchBox = new AABB(
                Math.min(eyePos.x, endPos.x) - searchRadius,
                Math.min(eyePos.y, endPos.y) - searchRadius,
                Math.min(eyePos.z, endPos.z) - searchRadius,
                Math.max(eyePos.x, endPos.x) + searchRadius,
                Math.max(eyePos.y, endPos.y) + searchRadius,
                Math.max(eyePos.z, endPos.z) + searchRadius
        );

        // This skips self, dead entities and allies of the player; everything else in the box is a
        // candidate.
        List<LivingEntity> candidates = player.level().getEntitiesOfClass(
                LivingEntity.class,
                searchBox,
                e -> e != player && e.isAlive() && !e.isAlliedTo(player)
        );

        LivingEntity bestTarget = null;
        double bestDist = Double.MAX_VALUE;

        for (LivingEntity candidate : candidates) {
            // Hitboxes are inflated by 0.3*scale before clipping. At scale 10, a ray passing
            // within 3 blocks of a box still counts as a hit.
            AABB entityBox = candidate.getBoundingBox().inflate(0.3 * scale);
            Optional<Vec3> hit = entityBox.clip(eyePos, endPos);
            if (hit.isPresent()) {
                // Candidates are compared by squared distance to the ray's entry point; the
                // nearest wins, and on a tie the first one listed stays.
                double d = eyePos.distanceToSqr(hit.get());
                if (d < bestDist) {
                    bestDist = d;
                    bestTarget = candidate;
                }
            }
        }

        // Mastery is notified before the weight check, so a refused grab still counts as a use.
        if (bestTarget != null) {
            // Notify mastery
            SkillCopyManager.notifySkillUsed(player);

            String form = data.getUltramanType();
            // This is an exact id match, unlike the substring checks used for the gate and for
            // damage.
            boolean isSvGaia = form != null && form.equals("ultraman_gaia_sv");

            // Maks. canı 1000'den fazla olan hedefler yalnızca Gaia SV ile yakalanabilir.
            if (!isSvGaia && bestTarget.getMaxHealth() > 1000) {
                player.displayClientMessage(Component.translatable("message.ultraman_mod.shoulder_throw.too_heavy"), true);
                // A refused grab still sends STOP to self and trackers so their animation state
                // ends.
                PacketDistributor.sendToPlayersTrackingEntityAndSelf(player, new SVShoulderThrowAnimSyncMessage(player.getId(), SVShoulderThrowAnimSyncMessage.AnimState.STOP));
                return;
            }

            // This entry is what HOLD_TICK and THROW look up. There is one entry per player, so a
            // second GRAB replaces the old target id without releasing it.
            GRABBED_ENTITIES.put(player.getUUID(), bestTarget.getId());
            // Hedefi oyuncunun başının üstüne al
            teleportEntityAboveHead(player, bestTarget);
            // Yakalama animasyonunun başladığını client'lara bildir
            PacketDistributor.sendToPlayersTrackingEntityAndSelf(player, new com.melrovan.ultraman.network.SVShoulderThrowAnimSyncMessage(player.getId(), com.melrovan.ultraman.network.SVShoulderThrowAnimSyncMessage.AnimState.START));
            UltramanMod.LOGGER.debug("[SVShoulderThrow] {} grabbed entity: {}", player.getGameProfile().getName(), bestTarget.getName().getString());
        } else {
            UltramanMod.LOGGER.debug("[SVShoulderThrow] No target found for grab");
        }
    }

    // ── HOLD TICK ─────────────────────────────────────────────────────────────

    private static void handleHoldTick(ServerPlayer player) {
        Integer entityId = GRABBED_ENTITIES.get(player.getUUID());
        // HOLD_TICK without a stored grab does nothing.
        if (entityId == null) return;

        Entity entity = player.level().getEntity(entityId);
        // If the target is gone or dead, both entries are cleared so the next grab starts fresh
        // and ON can be sent again.
        if (entity == null || !entity.isAlive()) {
            GRABBED_ENTITIES.remove(player.getUUID());
            HOLD_ANIM_SENT.remove(player.getUUID());
            return;
        }

        // Continue holding: hold animasyonu yalnızca bir kez gönderilir
        if (HOLD_ANIM_SENT.add(player.getUUID())) {
            // add() is true only on first insert, so ON goes out on the first hold tick after each
            // grab. It becomes sendable again once THROW, release or a lost target clears the
            // entry.
            PacketDistributor.sendToPlayersTrackingEntityAndSelf(player, new SVShoulderThrowAnimSyncMessage(player.getId(), SVShoulderThrowAnimSyncMessage.AnimState.ON));
        }

        // Entity'yi başın hemen üzerinde tut
        teleportEntityAboveHead(player, entity);
        // Resetting these every tick keeps gravity, knockback and fall distance from building up
        // between teleports.
        entity.setDeltaMovement(Vec3.ZERO);
        entity.fallDistance = 0;
        if (entity instanceof LivingEntity livingEntity) {
            livingEntity.hurtTime = 0;
        }
    }

    // ── THROW ─────────────────────────────────────────────────────────────────

    private static void handleThrow(ServerPlayer player) {
        // Both entries are removed up front, so a grab is thrown at most once; a repeated THROW
        // finds nothing and returns.
        Integer entityId = GRABBED_ENTITIES.remove(player.getUUID());
        HOLD_ANIM_SENT.remove(player.getUUID());
        if (entityId == null) return;

        Entity entity = player.level().getEntity(entityId);
        // A missing or dead target gets no velocity, damage, sound, animation or landing tracking.
        if (entity == null || !entity.isAlive()) return;

        // Speed is 1.5*max(1, scale*0.5): up to scale 2 it is 1.5, at scale 4 it is 3.0, at scale
        // 10 it is 7.5 blocks per tick along the look vector.
        double scale = getPlayerScale(player);
        Vec3 lookVec = player.getLookAngle();
        
        // Fırlatma hızı — oyuncunun boyutuna göre ölçekle
        double throwSpeed = 1.5 * Math.max(1.0, scale * 0.5);

        // Entity'ye yön + hız ver
        entity.setDeltaMovement(lookVec.scale(throwSpeed));
        // hurtMarked makes the server push the new velocity to clients, which an entity they
        // simulate would otherwise not get.
        entity.hurtMarked = true;

        // Hasar ver — Form seviyesine göre (SV formları en yüksek)
        if (entity instanceof LivingEntity livingEntity) {
            // Clearing the hit cooldown lets the throw damage land even if the target was just
            // hit.
            livingEntity.invulnerableTime = 0;
            livingEntity.hurtTime = 0;

            float throwDamage = 40.0F; // Taban hasar

            UltramanEnergyData data = UltramanEnergyData.getData(player);
            String type = data.getUltramanType();

            // The first matching branch wins. Strong tiga/trigger/dyna gives 50, "first" gives 40,
            // "sv" gives 160, "v2" gives 80, anything else 40. An id containing both "first" and
            // "sv" therefore gets 40.
            if (type != null) {
                if (type.contains("strong") && (type.contains("tiga") || type.contains("trigger") || type.contains("dyna"))) {
                    throwDamage = 50.0F;
                } else if (type.contains("first")) {
                    throwDamage = 40.0F; // First Form
                } else if (type.contains("sv") || type.contains("SV")) {
                    throwDamage *= 2.0F * 2.0F; // SV gücü: 4 kat hasar
                } else if (type.contains("v2") || type.contains("V2")) {
                    throwDamage *= 2.0F;
                }
            }

            // mobAttack credits the damage to the player; the result is only logged.
            boolean didHurt = livingEntity.hurt(player.level().damageSources().mobAttack(player), throwDamage);
            UltramanMod.LOGGER.debug("[SVShoulderThrow] Throw damage: {} (form: {}) to {}, result: {}", throwDamage, type, livingEntity.getName().getString(), didHurt);
        }

        // Efekt sesi
        player.level().playSound(null, player.getX(), player.getY(), player.getZ(),
                net.minecraft.sounds.SoundEvents.PLAYER_ATTACK_STRONG, net.minecraft.sounds.SoundSource.PLAYERS, 1.0F, 0.8F);

        // Animasyon — oyuncu fırlatma pozisyonuna geç
        PacketDistributor.sendToPlayersTrackingEntityAndSelf(player, new com.melrovan.ultraman.network.SVShoulderThrowAnimSyncMessage(player.getId(), com.melrovan.ultraman.network.SVShoulderThrowAnimSyncMessage.AnimState.THROW));

        // Ultraman çığlığı
        try {
            // Cry sound errors are swallowed so they can't stop the landing tracker from being
            // added.
            com.melrovan.ultraman.registry.ModSounds.playCrySound(player, UltramanEnergyData.getData(player).getUltramanType());
        } catch (Throwable ignored) {}

        // Takip listesine ekle (yere çarpınca duman efekti için)
        THROWN_TRACKING.add(new ThrownEntityTracker(
                entity.getId(), player.serverLevel(), player.serverLevel().getGameTime()));
    }

    // ── LANDING SMOKE TRACKER ────────────────────────────────────────────────

    /** Fırlatılan her entity için takip verisi. */
    private record ThrownEntityTracker(int entityId, net.minecraft.server.level.ServerLevel level, long throwTick) {}

    /** Şu anda takip edilen fırlatılmış entity'ler. CopyOnWriteArrayList – thread-safe. */
    private static final java.util.List<ThrownEntityTracker> THROWN_TRACKING =
            new java.util.concurrent.CopyOnWriteArrayList<>();

    /**
     * Sunucu tick'inde çağrılır.
     * Her tick'te tüm takip edilen fırlatılmış entity'leri tarar;
     * yere inmiş olanlar için duman efekti üretir ve onları listeden kaldırır.
     */
    public static void tickLandingSmoke() {
        // Returning true drops the tracker. That happens when the entity is gone, after 100 ticks,
        // or once it has landed and its smoke has spawned.
        THROWN_TRACKING.removeIf(tracker -> {
            Entity e = tracker.level().getEntity(tracker.entityId());
            if (e == null || e.isRemoved()) return true;

            // Age uses the tracker's own level clock, so throws in different dimensions age
            // independently.
            long age = tracker.level().getGameTime() - tracker.throwTick();
            if (age > 100L) return true; // 5 saniye sonra zaman aşımı
            // The first 3 ticks are skipped so the launch itself isn't read as a landing.
            if (age < 3L) return false;  // fırlatıldıktan hemen sonra zemin kontrolü yapma

            if (e.onGround()) {
                spawnLandingSmoke(tracker.level(), e);
                return true;
            }
            return false;
        });
    }

    /**
     * Entity'nin bulunduğu konumda yoğun bir efekt patlaması üretir.
     */
    private static void spawnLandingSmoke(net.minecraft.server.level.ServerLevel level, Entity entity) {
        double x = entity.getX();
        double y = entity.getY();
        double z = entity.getZ();
        // Particle spread scales with hitbox width; a 0.6-wide entity spreads the cosy smoke about
        // 0.9 blocks horizontally.
        float bw = entity.getBbWidth();

        // Yoğun toz bulutu – CAMPFIRE_COSY_SMOKE
        level.sendParticles(net.minecraft.core.particles.ParticleTypes.CAMPFIRE_COSY_SMOKE,
                x, y + 0.5, z, 60, bw * 1.5, 0.6, bw * 1.5, 0.04);

        // Ekstra büyük dış duman
        level.sendParticles(net.minecraft.core.particles.ParticleTypes.LARGE_SMOKE,
                x, y + 0.2, z, 80, bw * 2.0, 0.5, bw * 2.0, 0.08);

        // Beyaz bulut – yayılmış toz hissi
        level.sendParticles(net.minecraft.core.particles.ParticleTypes.CLOUD,
                x, y + 0.5, z, 50, bw * 1.5, 0.8, bw * 1.5, 0.06);

        // Küçük patlama nokta parçacıkları
        level.sendParticles(net.minecraft.core.particles.ParticleTypes.EXPLOSION,
                x, y + 0.5, z, 8, bw * 1.0, 0.3, bw * 1.0, 0.0);

        // POOF – kısa ömürlü ama geniş
        level.sendParticles(net.minecraft.core.particles.ParticleTypes.POOF,
                x, y + 0.1, z, 40, bw * 1.8, 0.2, bw * 1.8, 0.05);

        // Yere çarpma sesi
        level.playSound(null, x, y, z,
                net.minecraft.sounds.SoundEvents.GENERIC_EXPLODE.value(),
                net.minecraft.sounds.SoundSource.PLAYERS, 0.6F, 0.7F);

        UltramanMod.LOGGER.debug("[SVShoulderThrow] Landing smoke spawned at ({}, {}, {})", x, y, z);
    }


    // ── RELEASE (CANCEL/END) ──────────────────────────────────────────────────

    private static void handleRelease(ServerPlayer player) {
        // No velocity is set here, so the target stays where the last hold teleport put it and
        // falls from there.
        GRABBED_ENTITIES.remove(player.getUUID());
        HOLD_ANIM_SENT.remove(player.getUUID());
        PacketDistributor.sendToPlayersTrackingEntityAndSelf(player, new com.melrovan.ultraman.network.SVShoulderThrowAnimSyncMessage(player.getId(), com.melrovan.ultraman.network.SVShoulderThrowAnimSyncMessage.AnimState.STOP));
        // Animasyon durdur, serbest bırak
    }

    // ── YARDIMCILAR ───────────────────────────────────────────────────────────

    /**
     * Entity'yi oyuncunun hemen üzerine ışınla.
     */
    private static void teleportEntityAboveHead(ServerPlayer player, Entity entity) {
        double scale = getPlayerScale(player);
        double targetX = player.getX();
        // The target's feet sit 0.3*scale above the top of the player's hitbox; a 1.8-tall player
        // at scale 1 puts them 2.1 above its feet.
        double targetY = player.getY() + player.getBbHeight() + 0.3 * scale;
        double targetZ = player.getZ();

        // Hemen üstüne ışınla
        entity.teleportTo(targetX, targetY, targetZ);
        entity.setDeltaMovement(Vec3.ZERO);
        entity.fallDistance = 0;
    }

    private static double getPlayerScale(ServerPlayer player) {
        try {
            // Any failure reading the attribute falls back to 1.0, so the reach box, throw speed
            // and hold height use unscaled values.
            return player.getAttributeValue(Attributes.SCALE);
        } catch (Throwable ignored) {
            return 1.0;
        }
    }

    /** Belirli oyuncunun entity yakalayıp yakalamadığını döndürür. */
    public static boolean isGrabbingEntity(UUID playerUUID) {
        return GRABBED_ENTITIES.containsKey(playerUUID);
    }

    /** Oyuncunun yakaladığı entity ID'sini döndürür, yakalamıyorsa null. */
    public static Integer getGrabbedEntityId(UUID playerUUID) {
        // Returns null when the player holds nothing.
        return GRABBED_ENTITIES.get(playerUUID);
    }
}
