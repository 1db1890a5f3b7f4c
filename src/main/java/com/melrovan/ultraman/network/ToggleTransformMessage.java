/*
 * Turns the Ultraman transformation on or off on the server for the requesting player.
 * Transforming requires an unlocked form of the stored type's family and, for most types, at least
 * 1200 current energy. Detransforming is refused while Leonixon rage is active. An accepted change
 * stores the flag, saves it and hands off to UltramanTransformHandler.onTransformBegin or
 * onTransformEnd. Detransforming first shuts down the telekinetic, lightning fist and speed force
 * abilities, recalls the player's slugger projectiles and sends a glow message, and it ends by
 * scheduling an equipment restore.
 */
package com.melrovan.ultraman.network;

import com.melrovan.ultraman.UltramanMod;
import com.melrovan.ultraman.common.handlers.SpeedForceHandler;
import com.melrovan.ultraman.common.handlers.UltramanTransformHandler;
import com.melrovan.ultraman.entity.SpacePendragonEntity;
import com.melrovan.ultraman.entity.projectile.EyeSluggerProjectile;
import com.melrovan.ultraman.registry.attachments.UltramanEnergyData;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * 变身切换消息，仅服务端执行
 * <ul>
 *   <li>服务端验证后修改 {@link UltramanEnergyData#setTransformed(boolean)} 并保存</li>
 *   <li>通过 {@link com.melrovan.ultraman.common.handlers.UltramanTransformHandler#onTransformBegin}
 *       和 {@link com.melrovan.ultraman.common.handlers.UltramanTransformHandler#onTransformEnd}
 *       分别执行变身开始和结束逻辑</li>
 *   <li>变身时通过 {@link TransformStateSyncMessage} 同步状态到客户端</li>
 * </ul>
 */
public record ToggleTransformMessage(boolean transformed) implements CustomPacketPayload {

    public static final Type<ToggleTransformMessage> ID = new Type<>(UltramanMod.prefix("toggle_transform"));

    public static final StreamCodec<RegistryFriendlyByteBuf, ToggleTransformMessage> CODEC = new StreamCodec<>() {
        @Override
        public ToggleTransformMessage decode(RegistryFriendlyByteBuf buf) {
            boolean transformed = buf.readBoolean();
            return new ToggleTransformMessage(transformed);
        }

        @Override
        public void encode(RegistryFriendlyByteBuf buf, ToggleTransformMessage value) {
            buf.writeBoolean(value.transformed);
        }
    };

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }

    public static void handleServer(ToggleTransformMessage msg, ServerPlayer player) {
        if (player == null) return;
        
        UltramanEnergyData data = UltramanEnergyData.getData(player);
        // Loading the stored data first makes isTransformed reflect the saved state before it is
        // compared with the request.
        data.ensureLoaded(player);
        boolean before = data.isTransformed();
        // A request matching the current state, such as a second transform while already
        // transformed, does nothing.
        if (before == msg.transformed()) return;
        
        if (msg.transformed()) {
            String currentFormId = data.getUltramanType();
            boolean hasPermission = false;
            
            // Families are matched by substring in this order, so an id is judged by the first
            // family name it contains. Having any one form of that family unlocked is enough.
            if (currentFormId != null && currentFormId.contains("trigger")) {
                hasPermission = data.hasUnlockedForm("ultraman_trigger_multi")
                    || data.hasUnlockedForm("ultraman_trigger_sky")
                    || data.hasUnlockedForm("ultraman_trigger_strong");
            } else if (currentFormId != null && currentFormId.contains("tiga")) {
                hasPermission = data.hasUnlockedForm("ultraman_tiga_multi")
                    || data.hasUnlockedForm("ultraman_tiga_sky")
                    || data.hasUnlockedForm("ultraman_tiga_strong")
                    || data.hasUnlockedForm("ultraman_tiga_glitter");
            } else if (currentFormId != null && currentFormId.contains("dyna")) {
                hasPermission = data.hasUnlockedForm("ultraman_dyna_flash")
                    || data.hasUnlockedForm("ultraman_dyna_miracle")
                    || data.hasUnlockedForm("ultraman_dyna_strong");
            } else if (currentFormId != null && currentFormId.contains("seven")) {
                hasPermission = data.hasUnlockedForm("ultraman_seven_normal")
                    || data.hasUnlockedForm("ultraman_seven_x");
            } else if (currentFormId != null && currentFormId.contains("gaia")) {
                hasPermission = data.hasUnlockedForm("ultraman_gaia_v1")
                    || data.hasUnlockedForm("ultraman_gaia_v2")
                    || data.hasUnlockedForm("ultraman_gaia_sv");
            } else {
                // Types outside the listed families need their own exact id unlocked.
                hasPermission = data.hasUnlockedForm(currentFormId);
            }
            
            if (!hasPermission) {
                return;
            }
            
            boolean isLeonixon = currentFormId != null && currentFormId.contains("leonixon");
            // For example, "ultraman_gaia_v2" skips the energy check, while "ultraman_gaia_sv" and
            // "ultraman_gaia_SV" still need energy.
            boolean isGaiaAgulV1V2 = currentFormId != null && (currentFormId.contains("gaia") || currentFormId.contains("agul")) 
                    && !currentFormId.contains("sv") && !currentFormId.contains("SV");
            
            if (!isLeonixon && !isGaiaAgulV1V2) {
                // Energy is only compared here, never deducted. With 1199 stored energy, the
                // player sees the insufficient-energy message showing 1200 and stays
                // untransformed.
                float costPerSecond = 1200.0f;
                if (data.getCurrentEnergy() < costPerSecond) {
                    player.displayClientMessage(Component.translatable("message.ultraman_mod.energy.insufficient",
                            (int) costPerSecond), true);
                    return;
                }
            }
        } else {
            // While Leonixon rage is active, a detransform request is dropped.
            boolean isDetransformLocked = data.isLeonixonRaging();
            if (isDetransformLocked) {
                return;
            }
        }
        
        if (msg.transformed()) {
            // If the player is riding a SpacePendragonEntity, the ride ends before transforming
            // and the "force_giant_transform" flag is set in the player's persistent data.
            if (player.getVehicle() instanceof SpacePendragonEntity) {
                player.stopRiding();
                player.getPersistentData().putBoolean("force_giant_transform", true);
            }

            String formId = data.getUltramanType();
            // Transforming from "leonixon_normal" switches the stored type to "leonixon_rage" with
            // a rage timer of 600. It also plays the Leonixon animation for the player and
            // everyone tracking them.
            if (formId != null && formId.equals("leonixon_normal")) {
                data.setUltramanType("leonixon_rage");
                data.setLeonixonRageTimer(600);
                ResourceLocation animationLocation = UltramanMod.prefix("leonixon/leonixon");
                PlayerAnimationPlaySyncMessage animSyncMsg = new PlayerAnimationPlaySyncMessage(
                    player.getId(),
                    animationLocation,
                    true,
                    2
                );
                PacketDistributor.sendToPlayersTrackingEntityAndSelf(player, animSyncMsg);
            }

            data.setTransformed(true);
            try { data.saveToFile(player); } catch (Throwable ignored) {}
            
            // The message is built after the Leonixon swap, so clients receive the rage type
            // rather than the normal one.
            TransformStateSyncMessage syncMsg = new TransformStateSyncMessage(
                player.getId(),
                true,
                data.isFullScale(),
                data.getUltramanType(),
                false
            );
            PacketDistributor.sendToPlayersTrackingEntityAndSelf(player, syncMsg);

            // The begin logic runs only after the flag has been saved and clients have been told.
            UltramanTransformHandler.onTransformBegin(player);
        } else {
            if (data.isTelekineticActive()) {
                data.setTelekineticActive(false);
            }
            
            if (data.isLightningFistActive()) {
                data.deactivateLightningFist();
                // Clears the client's lightning fist state and cooldown display by sending zero
                // values.
                PacketDistributor.sendToPlayer(player, new LightningFistStateSyncMessage(false, 0, 0L));
                PacketDistributor.sendToPlayer(player, new LightningFistCooldownSyncMessage(0));
            }
            
            if (data.isSpeedForceActive()) {
                SpeedForceHandler.deactivateSpeedForce(player, data);
            }

            // Owned slugger projectiles near the player are made to return rather than being left
            // in flight.
            cleanupPlayerEyeSluggers(player);

            try {
                // The glow message is sent before the flag is cleared, while the stored type still
                // names the form. A failure here is swallowed, so detransforming goes on.
                String ultramanType = data.getUltramanType();
                if (ultramanType != null && !ultramanType.isEmpty()) {
                    DetransformGlowMessage glowMsg = new DetransformGlowMessage(player.getId(), ultramanType);
                    PacketDistributor.sendToPlayersTrackingEntityAndSelf(player, glowMsg);
                }
            } catch (Throwable ignored) {}
            
            data.setTransformed(false);
            try { data.saveToFile(player); } catch (Throwable ignored) {}
            
            UltramanTransformHandler.onTransformEnd(player);
            
            // The equipment restore is scheduled with a delay value of 1000, after the end logic
            // has run.
            UltramanTransformHandler.scheduleEquipmentRestore(player, 1000L);
        }
    }

    /**
     * Searches the player's bounding box grown by 200 blocks for live projectiles owned by this
     * player and calls forceReturn on each one. Exceptions are swallowed, so the lookup never
     * interrupts a detransform.
     */
    private static void cleanupPlayerEyeSluggers(ServerPlayer player) {
        try {
            ServerLevel level = player.serverLevel();
            AABB searchBox = player.getBoundingBox().inflate(200.0);
            
            java.util.List<EyeSluggerProjectile> projectiles = level.getEntitiesOfClass(
                EyeSluggerProjectile.class, searchBox);
            
            for (EyeSluggerProjectile entity : projectiles) {
                if (entity.getOwner() == player && !entity.isRemoved()) {
                    entity.forceReturn();
                }
            }
        } catch (Exception e) {
        }
    }
}
