/*
 * Runs body defense on the server, where energy soaks up incoming damage. onDamage and
 * onPlayerTick share the player's energy data and stop the defense when the type lacks "first",
 * when the player is no longer transformed, or when energy runs out. Running out leads to stone
 * mode. Every stop sends the client an animation message for trackers and the player, plus a state
 * message with the cooldown end for the owner only. Stone mode is also saved and announced.
 */
package com.melrovan.ultraman.common.handlers;

import com.melrovan.ultraman.network.BodyDefenseSyncMessage;
import com.melrovan.ultraman.network.StoneModeMessage;
import com.melrovan.ultraman.registry.attachments.UltramanEnergyData;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

@EventBusSubscriber(modid = "ultraman_mod")
public class BodyDefenseHandler {

    /**
     * High priority lets the absorption run before normal-priority listeners see the damage.
     */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onDamage(LivingDamageEvent.Pre event) {
        if (!(event.getEntity() instanceof Player player)) return;
        
        if (player.level().isClientSide) return;
        
        UltramanEnergyData data = UltramanEnergyData.getData(player);
        
        if (!data.isBodyDefenseActive()) return;
        
        String ultramanType = data.getUltramanType();
        // Only types containing "first" may keep body defense; any other type has it stopped
        // here and takes full damage.
        if (!ultramanType.contains("first")) {
            stopBodyDefense(player, data);
            return;
        }
        
        // Reads the amount as already changed by earlier listeners, so the energy cost follows the
        // damage that would really land.
        float damage = event.getNewDamage();
        // 每点伤害消耗 1 点能量
        float energyCost = damage * 1.0f;
        
        float currentEnergy = data.getCurrentEnergy();
        
        // Full absorption: energy 10 against damage 4 leaves energy 6 and zero damage, and the
        // defense stays active.
        if (currentEnergy >= energyCost) {
            data.setCurrentEnergy(currentEnergy - energyCost);
            event.setNewDamage(0);
        } else if (currentEnergy > 0) {
            float absorbableDamage = currentEnergy / 1.0f;
            float remainingDamage = damage - absorbableDamage;
            data.setCurrentEnergy(0);
            event.setNewDamage(remainingDamage);
            stopBodyDefenseAndEnterStoneMode(player, data);
        } else {
            stopBodyDefenseAndEnterStoneMode(player, data);
        }
    }
    
    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        Player player = event.getEntity();
        if (player.level().isClientSide) return;
        
        UltramanEnergyData data = UltramanEnergyData.getData(player);
        
        if (data.isBodyDefenseActive()) {
            // 检查奥特曼形态是否是初代，如果不是，自动停止躯体防御
            // 必须在检查变身状态之前检查，确保非初代形态不会进入其他逻辑
            String ultramanType = data.getUltramanType();
            if (!ultramanType.contains("first")) {
                stopBodyDefense(player, data);
                return;
            }
            
            // 检查玩家是否已经取消变身，如果是，立刻停止躯体防御
            if (!data.isTransformed()) {
                // 无冷却时间，立刻停止躯体防御并播放收起动画
                data.deactivateBodyDefenseNoCooldown();
                // The animation message is only sent for a ServerPlayer, while the deactivation
                // above happens either way.
                if (player instanceof ServerPlayer serverPlayer) {
                    // 发送停止躯体防御动画到客户端
                    PacketDistributor.sendToPlayersTrackingEntityAndSelf(
                        serverPlayer,
                        new com.melrovan.ultraman.network.BodyDefenseAnimationSyncMessage(serverPlayer.getId(), false)
                    );
                }
                return;
            }
            
            // Covers energy drained by other means while no damage is coming in, entering stone
            // mode on the next tick.
            if (data.getCurrentEnergy() <= 0) {
                stopBodyDefenseAndEnterStoneMode(player, data);
            }
        }
    }
    
    /**
     * Passes the current game time to deactivateBodyDefense, unlike the no-cooldown variant used
     * for untransformed players. The cooldown end that follows is then sent to the owner. Nothing
     * changes for a player that is not a ServerPlayer.
     */
    private static void stopBodyDefense(Player player, UltramanEnergyData data) {
        if (player instanceof ServerPlayer serverPlayer) {
            long currentTime = player.level().getGameTime();
            data.deactivateBodyDefense(currentTime);
            
            PacketDistributor.sendToPlayersTrackingEntityAndSelf(
                serverPlayer,
                new com.melrovan.ultraman.network.BodyDefenseAnimationSyncMessage(serverPlayer.getId(), false)
            );
            
            PacketDistributor.sendToPlayer(serverPlayer,
                new BodyDefenseSyncMessage(false, data.getBodyDefenseCooldownEnd())
            );
        }
    }
    
    /**
     * Makes the same stop and the same two messages as stopBodyDefense, then enters stone mode.
     */
    private static void stopBodyDefenseAndEnterStoneMode(Player player, UltramanEnergyData data) {
        if (player instanceof ServerPlayer serverPlayer) {
            long currentTime = player.level().getGameTime();
            data.deactivateBodyDefense(currentTime);
            
            PacketDistributor.sendToPlayersTrackingEntityAndSelf(
                serverPlayer,
                new com.melrovan.ultraman.network.BodyDefenseAnimationSyncMessage(serverPlayer.getId(), false)
            );
            
            PacketDistributor.sendToPlayer(serverPlayer,
                new BodyDefenseSyncMessage(false, data.getBodyDefenseCooldownEnd())
            );
            
            // Stone mode needs the player still transformed and not already stoned, so the flag,
            // message and log entry are not repeated.
            if (data.isTransformed() && !data.isStoneMode()) {
                data.setStoneMode(true);
                // The energy-depleted flag and timer are cleared when stone mode starts.
                data.setEnergyDepleted(false);
                data.setEnergyDepletedTimer(0);
                
                // Saved before the broadcast, so the stored state already has stone mode when
                // clients hear of it.
                data.saveToFile(serverPlayer);
                
                PacketDistributor.sendToPlayersTrackingEntityAndSelf(
                    serverPlayer,
                    new StoneModeMessage(serverPlayer.getId(), true, data.getStoneModeTimer())
                );
                
                serverPlayer.sendSystemMessage(
                    net.minecraft.network.chat.Component.translatable("message.ultraman_mod.stone_mode.entered")
                );
                
                com.melrovan.ultraman.UltramanMod.LOGGER.info("玩家 {} 躯体防御能量耗尽，进入石化状态",
                    serverPlayer.getName().getString());
            }
        }
    }
}
