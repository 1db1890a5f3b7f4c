/*
 * A server-driven projectile that waits, then homes in on one player by UUID. If the target is
 * missing from this level or dead, it clears their awaiting flag where it can and removes itself.
 * Within 1 block of the target it acts by its flags: nothing for visual-only, a random entity from
 * a fixed list for summon mode, and otherwise a form from the global light-country pool, which is
 * saved and synced to clients. It then removes itself. Warmup, target, desired form and flags are
 * kept in NBT, so a reloaded orb resumes where it stopped.
 */
package com.melrovan.ultraman.entity;

import com.melrovan.ultraman.data.UltramanGlobalData;
import com.melrovan.ultraman.network.TransformStateSyncMessage;
import com.melrovan.ultraman.network.UnlockedFormsSyncMessage;
import com.melrovan.ultraman.registry.ModEntities;
import com.melrovan.ultraman.registry.ModSounds;
import com.melrovan.ultraman.registry.attachments.UltramanEnergyData;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * 红色光球投射物：预热片刻后飞向目标玩家；到达后若该玩家尚无奥特曼形态则授予光之国形态
 * （召唤模式下改为生成随机ZBA实体），然后自毁。
 */
public class SummonRedOrbEntity extends Projectile {
    private static final int WARMUP_TICKS = 40; // 2秒预热
    private static final double SPEED = 0.35; // 飞行速度
    private static final List<String> ZBA_ENTITIES = List.of(
            "aotesw:zba",
            "aotesw:zba_2",
            "aotesw:zba_3",
            "aotesw:zba_4",
            "aotesw:zba_5"
    );
    private int warmup = WARMUP_TICKS;
    private UUID targetPlayer; // 目标玩家
    private String desiredFormId; // 优先授予的形态，例如 ultraman_jack_normal；不可用时随机分配
    private boolean summonMode = false;
    private boolean visualOnly = false; // 仅视觉效果，不授予变身

    public SummonRedOrbEntity(EntityType<? extends SummonRedOrbEntity> type, Level level) {
        super(type, level);
        // With noPhysics set, the orb passes through blocks; tick places it directly with moveTo
        // and never checks collision.
        this.noPhysics = true;
    }

    /**
     * summonMode and visualOnly stay false unless their setters are called; they are read only on
     * arrival, so they can be set any time before that.
     */
    public SummonRedOrbEntity(Level level, ServerPlayer target, String desiredFormId, double x, double y, double z) {
        this(ModEntities.SUMMON_RED_ORB.get(), level);
        this.targetPlayer = target.getUUID();
        this.desiredFormId = desiredFormId;
        this.setPos(x, y, z);
    }

    public void setSummonMode(boolean summonMode) {
        this.summonMode = summonMode;
    }

    public void setVisualOnly(boolean visualOnly) {
        this.visualOnly = visualOnly;
    }

    @Override
    public void tick() {
        super.tick();
        // Client copies do nothing beyond super.tick; homing and granting happen only on the
        // server.
        if (this.level().isClientSide) {
            return;
        }

        if (!(this.level() instanceof ServerLevel serverLevel)) {
            discard();
            return;
        }

        Player player = targetPlayer != null ? serverLevel.getPlayerByUUID(targetPlayer) : null;
        // getPlayerByUUID searches only this level, so an offline player or one in another
        // dimension gives null, and clearAwaitingProtection then does nothing. A dead player who
        // is still present gets their flag cleared.
        if (!(player instanceof ServerPlayer target) || !target.isAlive()) {
            clearAwaitingProtection(player instanceof ServerPlayer sp ? sp : null);
            discard();
            return;
        }

        // The orb hovers in place for 40 ticks, which is 2 seconds at 20 ticks per second, before
        // it starts to move.
        if (warmup > 0) {
            warmup--;
            return;
        }

        // 朝目标方向移动
        Vec3 dir = target.position().add(0, target.getEyeHeight() * 0.5, 0).subtract(this.position());
        double distSqr = dir.lengthSqr();
        // A squared distance under 1.0 means within 1 block. Each step is 0.35, shorter than the
        // sphere's 2-block width, so the orb cannot jump across it.
        if (distSqr < 1.0) {
            if (!visualOnly) {
                if (summonMode) {
                    // 召唤模式：生成随机的ZBA实体
                    spawnRandomZbaEntity(serverLevel, target);
                } else {
                    // 普通模式：授予资格
                    grantQualification(serverLevel, target);
                }
            }
            this.discard();
            return;
        }

        // Speed is a fixed 0.35 blocks per tick (7 blocks per second). The code sets no lifetime,
        // so a target moving faster is simply followed.
        Vec3 motion = dir.normalize().scale(SPEED);
        this.setDeltaMovement(motion);
        this.moveTo(this.getX() + motion.x, this.getY() + motion.y, this.getZ() + motion.z, this.getYRot(), this.getXRot());
    }

    /**
     * 生成随机的ZBA实体
     */
    private void spawnRandomZbaEntity(ServerLevel serverLevel, ServerPlayer target) {
        // 随机选择一个ZBA实体
        String entityId = ZBA_ENTITIES.get(serverLevel.getRandom().nextInt(ZBA_ENTITIES.size()));
        ResourceLocation entityLocation = ResourceLocation.parse(entityId);
        
        // 获取实体类型
        Optional<EntityType<?>> entityTypeOptional = BuiltInRegistries.ENTITY_TYPE.getOptional(entityLocation);
        // If no entity type is registered under the chosen id, nothing spawns and no sound plays,
        // but tick still removes the orb.
        if (entityTypeOptional.isPresent()) {
            EntityType<?> entityType = entityTypeOptional.get();
            
            // 创建实体
            Entity entity = entityType.create(serverLevel);
            // create can return null; in that case no entity is added and no sound plays.
            if (entity != null) {
                // 设置实体位置（在目标玩家前方）
                Vec3 spawnPos = target.position().add(Vec3.directionFromRotation(0.0F, target.getYRot()).scale(2.0));
                // Only the yaw is used, so the entity is placed level with the feet.
                entity.setPos(spawnPos.x, spawnPos.y, spawnPos.z);
                
                // 生成实体
                serverLevel.addFreshEntity(entity);
                
                // 播放召唤音效
                serverLevel.playSound(null, spawnPos.x, spawnPos.y, spawnPos.z,
                        ModSounds.SIGN_BEACON_SUMMON.get(), SoundSource.PLAYERS, 1.0f, 1.0f);
            }
        }
    }

    private void grantQualification(ServerLevel level, ServerPlayer player) {
        UltramanEnergyData data = UltramanEnergyData.getData(player);
        // Saved data is loaded before unlocked forms are read, so a player who already owns a form
        // is not granted a second one.
        data.ensureLoaded(player);

        // 如果已有解锁形态，则不再授予
        if (!data.getUnlockedForms().isEmpty()) {
            // Every early exit clears the awaiting flag, so the player is never left marked as
            // waiting after the orb is gone.
            data.setAwaitingQualification(false);
            return;
        }

        UltramanGlobalData global = UltramanGlobalData.get(level);
        if (global.isLightCountryPoolEmpty()) {
            data.setAwaitingQualification(false);
            return;
        }

        String formId = null;
        // 尝试分配特定变身（如果提供）
        if (desiredFormId != null && global.takeSpecificLightCountry(desiredFormId)) {
            // The desired form is used only if the pool still holds it and hands it over;
            // otherwise a random form is popped. Either can fail, which leads to the null exit
            // below.
            formId = desiredFormId;
        }
        // 如果无特定或不可用，分配随机光之国奥特曼
        if (formId == null) {
            formId = global.popRandomLightCountry(level.getRandom());
        }
        if (formId == null) {
            data.setAwaitingQualification(false);
            return;
        }

        // Ownership is recorded globally first, then the player's data is updated and saved, and
        // only then is the awaiting flag cleared and both syncs sent.
        global.setOwner(formId, player.getUUID());
        data.unlockForm(formId);
        data.setUltramanType(formId);
        data.setTransformed(false);
        data.saveToFile(player);
        data.setAwaitingQualification(false);
        
        // 同步变身状态与解锁形态
        syncTransformState(player, data);
        syncUnlockedForms(player, data);

        player.sendSystemMessage(Component.translatable("message.ultraman_mod.red_orb.granted",
                getFormDisplayName(formId)));
    }

    private void clearAwaitingProtection(ServerPlayer player) {
        if (player == null) {
            return;
        }
        // Any Throwable from the data lookup is swallowed, so a failure here cannot stop the orb
        // from being discarded.
        try {
            UltramanEnergyData data = UltramanEnergyData.getData(player);
            data.setAwaitingQualification(false);
        } catch (Throwable ignored) {
        }
    }

    private void syncTransformState(ServerPlayer player, UltramanEnergyData data) {
        TransformStateSyncMessage transformMsg = new TransformStateSyncMessage(
                player.getId(),
                data.isTransformed(),
                data.isFullScale(),
                data.getUltramanType(),
                player.isFallFlying()
        );
        // The tracking broadcast does not include the player, so the second send delivers the new
        // state to that player's own client too.
        PacketDistributor.sendToPlayersTrackingEntity(player, transformMsg);
        PacketDistributor.sendToPlayer(player, transformMsg);
    }

    private void syncUnlockedForms(ServerPlayer player, UltramanEnergyData data) {
        // 发送解锁形态同步消息
        UnlockedFormsSyncMessage syncMessage = new UnlockedFormsSyncMessage(player.getId(), data.getUnlockedForms(), data.getPermanentExtraForms());
        // Unlocked and permanent extra forms are sent only to the owning player, not to anyone
        // tracking them.
        PacketDistributor.sendToPlayer(player, syncMessage);
    }

    private Component getFormDisplayName(String formId) {
        // The id is lowercased before matching, so ULTRAMAN_ACE_NORMAL still finds the ace key; an
        // unknown id is shown as its own literal text.
        String key = switch (formId.toLowerCase()) {
            case "ultraman_first_normal" -> "ultraman.ultraman_mod.first";
            case "ultraman_seven_normal" -> "ultraman.ultraman_mod.seven";
            case "ultraman_jack_normal" -> "ultraman.ultraman_mod.jack";
            case "ultraman_ace_normal" -> "ultraman.ultraman_mod.ace";
            case "ultraman_taro_normal" -> "ultraman.ultraman_mod.taro";
            case "ultraman_tiga_multi" -> "ultraman.ultraman_mod.tiga_multi";
            case "ultraman_tiga_sky" -> "ultraman.ultraman_mod.tiga_sky";
            case "ultraman_tiga_strong" -> "ultraman.ultraman_mod.tiga_strong";
            case "ultraman_trigger_multi" -> "ultraman.ultraman_mod.trigger_multi";
            case "ultraman_trigger_sky" -> "ultraman.ultraman_mod.trigger_sky";
            case "ultraman_trigger_strong" -> "ultraman.ultraman_mod.trigger_strong";
            case "ultraman_zoffy_normal" -> "ultraman.ultraman_mod.zoffy";
            case "ultraman_leo_normal" -> "ultraman.ultraman_mod.leo";
            default -> null;
        };
        return key != null ? Component.translatable(key) : Component.literal(formId);
    }

    public void setTarget(ServerPlayer player) {
        // This replaces any earlier target; the next tick homes in on the new player.
        this.targetPlayer = player.getUUID();
    }

    /**
     * No synced fields exist, so client copies never learn the target or the flags.
     */
    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        // no-op
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // Saving the remaining warmup means a reloaded orb waits only the ticks that were left.
        tag.putInt("Warmup", warmup);
        if (targetPlayer != null) {
            tag.putUUID("TargetPlayer", targetPlayer);
        }
        if (desiredFormId != null) {
            tag.putString("DesiredFormId", desiredFormId);
        }
        tag.putBoolean("SummonMode", summonMode);
        tag.putBoolean("VisualOnly", visualOnly);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // Missing keys read as 0 or false, so an orb with no saved data skips warmup and runs in
        // normal grant mode.
        warmup = tag.getInt("Warmup");
        targetPlayer = tag.hasUUID("TargetPlayer") ? tag.getUUID("TargetPlayer") : null;
        desiredFormId = tag.contains("DesiredFormId") ? tag.getString("DesiredFormId") : null;
        summonMode = tag.getBoolean("SummonMode");
        visualOnly = tag.getBoolean("VisualOnly");
    }
}
