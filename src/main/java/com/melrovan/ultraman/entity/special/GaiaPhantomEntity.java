/*
 * A motionless, damage-immune mob that bobs in place for up to 600 server ticks and gives the
 * "ultraman_gaia_v1" form to a player who right-clicks it with the main hand. mobInteract passes
 * server-side main-hand clicks to tryGrantGaiaQualification. That method checks the player's own
 * unlocked forms, then the server-wide owner registry, then a 20-level XP cost. It then packs any
 * earlier forms into a Quit Light item, clears them and grants the new form. The result is saved
 * and sent to the client in two sync messages, after which the entity removes itself; GeckoLib
 * plays a single looping animation throughout.
 */
package com.melrovan.ultraman.entity.special;

import com.melrovan.ultraman.data.UltramanGlobalData;
import com.melrovan.ultraman.item.ModItems;
import com.melrovan.ultraman.item.QuitLightItem;
import com.melrovan.ultraman.network.TransformStateSyncMessage;
import com.melrovan.ultraman.network.UnlockedFormsSyncMessage;
import com.melrovan.ultraman.registry.attachments.UltramanEnergyData;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.PlayState;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

public class GaiaPhantomEntity extends PathfinderMob implements GeoEntity {
    /**
     * GeckoLib animation state for this instance, handed back through getAnimatableInstanceCache.
     */
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    /**
     * Counts server ticks only, because tick increments it inside the server-side branch.
     */
    private int lifeTime = 0;
    /**
     * Because the check is lifeTime > MAX_LIFE, the discard happens on the 601st server tick.
     */
    private static final int MAX_LIFE = 600; // 30 秒 (600 ticks * 0.05s = 30s)

    public GaiaPhantomEntity(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);
        // noCulling keeps the model rendered even when its box is off screen; without gravity,
        // only the velocity set in tick moves it vertically.
        this.noCulling = true;
        this.setNoGravity(true);
        // Persistence, together with removeWhenFarAway returning false, means only the lifetime or
        // a successful grant removes it.
        this.setPersistenceRequired();
    }

    /**
     * Zero movement speed and follow range, with no goals registered, keep the mob in place; full
     * knockback resistance stops hits from shifting it.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return PathfinderMob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 1.0D)
                .add(Attributes.MOVEMENT_SPEED, 0.0D)
                // 【关键】：设置完全的抗击退能力，防止任何攻击把它推走
                .add(Attributes.KNOCKBACK_RESISTANCE, 1.0D)
                .add(Attributes.FOLLOW_RANGE, 0.0D);
    }

    @Override
    protected void registerGoals() {
        // 不添加任何 Goal，它完全静止
    }

    @Override
    public void tick() {
        super.tick();
        if (!level().isClientSide) {
            lifeTime++;

            // 悬浮
            Vec3 motion = new Vec3(0, Math.sin(this.tickCount / 20.0) * 0.02, 0);
            setDeltaMovement(motion);

            if (lifeTime > MAX_LIFE) {
                this.discard();
            }
        }
    }

    // 授予盖亚资格
    private void tryGrantGaiaQualification(Player player) {
        // The owner registry comes from the ServerLevel, so the method does nothing when called on
        // a client level.
        if (!(this.level() instanceof ServerLevel serverLevel)) return;

        // 盖亚形态 ID
        String formId = "ultraman_gaia_v1";

        // 检查是否已经拥有
        var energy = UltramanEnergyData.getData(player);
        // A player who already has the form only gets an action-bar message (overlay flag true),
        // and nothing is charged.
        if (energy.hasUnlockedForm(formId)) {
            player.displayClientMessage(Component.translatable("message.ultraman_mod.gaia_phantom.already"), true);
            return; // 已拥有，直接返回
        }

        var globalData = UltramanGlobalData.get(serverLevel);

        // 检查是否已被别人占用
        if (globalData.isTaken(formId)) {
            // If another player owns the form, the method returns without a message; if the owner
            // is this player, the grant goes ahead and re-registers it.
            UUID ownerUUID = globalData.getOwner(formId);
            // 如果占用者是自己，允许通过
            if (!ownerUUID.equals(player.getUUID())) {
                return; // 被别人占用了
            }
        }

        // 检查经验条件 (20级)
        if (player.experienceLevel < 20 && !player.isCreative()) {
            player.sendSystemMessage(Component.translatable("message.ultraman_mod.gaia_phantom.need_xp"));
            return;
        }

        if (!player.isCreative()) {
            // Takes exactly 20 levels, so a player at level 25 drops to level 5.
            player.giveExperienceLevels(-20);
        }

        // ==========================================================
        // 收容旧形态到逼退光：在抹除旧形态前先提取出来
        // ==========================================================

        // 1. 获取旧形态及精灵
        Set<String> existingForms = energy.getUnlockedForms();
        if (!existingForms.isEmpty()) {
            // 寻找该玩家目前持有的 "基础形态" (旧的巨人)
            // 基于命名规则的优先级搜索，避免抽到分身或辅助精灵
            String oldBaseForm = existingForms.iterator().next();
            for (String form : existingForms) {
                if (form.contains("first") || form.contains("seven") || form.contains("jack") ||
                        form.contains("ace") || form.contains("taro") || form.contains("leo") ||
                        form.contains("zoffy") || form.contains("leonixon")) {
                    oldBaseForm = form;
                    break;
                }
                if (form.endsWith("_multi") || form.endsWith("_flash") || form.endsWith("_v1")) {
                    oldBaseForm = form;
                    break;
                }
            }

            // 提取旧形态的精灵集合 (Extra Forms)
            Set<String> oldExtraForms = new HashSet<>();
            // Every form except the chosen base goes into a new set, kept apart from the player's
            // own data.
            for (String form : existingForms) {
                if (!form.equals(oldBaseForm)) {
                    oldExtraForms.add(form);
                }
            }

            // 将旧形态装入 QuitLightItem (逼退光) 并发放给玩家
            ItemStack quitLight = new ItemStack(ModItems.QUIT_LIGHT.get());
            // The base form is always stored, but extra forms are written only when there are any.
            QuitLightItem.setStoredForm(quitLight, oldBaseForm);
            if (!oldExtraForms.isEmpty()) {
                QuitLightItem.setExtraForms(quitLight, oldExtraForms);
            }

            // 放入背包，如果背包满了就喷在地上
            if (!player.getInventory().add(quitLight)) {
                player.spawnAtLocation(quitLight);
            }

            // 2. 清除身上的旧形态
            globalData.removeOwner(oldBaseForm); // 解除对服务器旧形态的占有
            // Clearing is safe at this point because the base id and the extras were already
            // copied into a string and a separate set, so the item keeps its contents.
            energy.clearUnlockedForms();         // 清空自己的形态列表

            // 3. 清除旧的精灵加成 (防止新形态刚获得就带着旧形态的额外属性)
            energy.setPermanentExtraFormsFromSync(new HashSet<>());
        }
        // ==========================================================

        // 4. 授予新资格 (全局注册与本地登记)
        globalData.setOwner(formId, player.getUUID());
        energy.unlockForm(formId);
        energy.setUltramanType(formId); // 设置当前奥特曼类型

        // 保存数据
        if (player instanceof ServerPlayer serverPlayer) {
            // Save and sync happen only for a ServerPlayer; the unlocked forms and permanent
            // extras sent here are the values after the clear and grant.
            energy.saveToFile(serverPlayer);

            // 同步解锁形态信息
            UnlockedFormsSyncMessage syncMessage = new UnlockedFormsSyncMessage(
                    player.getId(),
                    energy.getUnlockedForms(),
                    energy.getPermanentExtraForms()
            );
            PacketDistributor.sendToPlayer(serverPlayer, syncMessage);

            // 同步变身状态
            TransformStateSyncMessage transformSyncMsg = new TransformStateSyncMessage(
                    player.getId(),
                    energy.isTransformed(),
                    energy.isFullScale(),
                    formId,
                    serverPlayer.isFallFlying()
            );
            PacketDistributor.sendToPlayer(serverPlayer, transformSyncMsg);
        }

        player.sendSystemMessage(Component.translatable("message.ultraman_mod.gaia_phantom.granted"));
        // A null player argument lets everyone nearby hear the level-up sound, including the
        // player who clicked.
        this.level().playSound(null, this.blockPosition(), SoundEvents.PLAYER_LEVELUP, SoundSource.PLAYERS, 1.0F, 1.0F);

        // 完成任务后消失
        this.discard();
    }

    @Override
    public InteractionResult mobInteract(Player player, InteractionHand hand) {
        // mobInteract runs once per hand, so limiting it to the main hand keeps one click to one
        // grant attempt.
        if (hand == InteractionHand.MAIN_HAND && !this.level().isClientSide) {
            tryGrantGaiaQualification(player);
        }
        // Returns SUCCESS on both sides, even when nothing was granted, so the click counts as
        // used.
        return InteractionResult.SUCCESS;
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        // 免疫所有伤害
        return false;
    }

    @Override
    public boolean removeWhenFarAway(double distanceToClosestPlayer) {
        return false;
    }

    // --- GeckoLib 动画配置 ---
    private static final RawAnimation GAIA_ANIM = RawAnimation.begin().thenLoop("gaia");

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // A 20-tick transition time; the handler always sets the same loop and keeps playing.
        controllers.add(new AnimationController<>(this, "controller", 20, state -> {
            state.getController().setAnimation(GAIA_ANIM);
            return PlayState.CONTINUE;
        }));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return this.cache;
    }
}
