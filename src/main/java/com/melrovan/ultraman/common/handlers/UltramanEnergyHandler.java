/*
 * Runs the per-tick energy rules for Ultraman transformations and exposes small static helpers
 * over each player's UltramanEnergyData. On the client, each tick only reloads stored data and
 * aligns the renderer's local transform flag, then returns. On the server, each tick for a
 * transformed player runs these steps in order: drain or restore main energy by form and
 * dimension, charge any active beam by type and selected ability, count glitter energy down,
 * handle stone mode, and handle depletion. Depletion detransforms Gaia and Agul types and turns
 * every other type to stone. The tick then sends an energy sync if the value moved. The beam flag
 * in BeamStateMessage and the ability choice in AbilitySelectionMessage are shared state read
 * here.
 */
package com.melrovan.ultraman.common.handlers;

import com.melrovan.ultraman.UltramanMod;
import com.melrovan.ultraman.entity.projectile.EyeSluggerProjectile;
import com.melrovan.ultraman.network.AbilitySelectionMessage;
import com.melrovan.ultraman.network.BeamStateMessage;
import com.melrovan.ultraman.registry.attachments.UltramanEnergyData;

import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * Ultraman能量系统事件处理器
 * 处理玩家tick事件中的能量消耗和自动解除变身逻辑
 */
@EventBusSubscriber(modid = "ultraman_mod")
public class UltramanEnergyHandler {
    
    /**
     * Handles the Post phase of every player tick. The server branch reads energy into before,
     * applies this tick's changes and applyInfiniteEnergyIfEnabled, then compares. The early
     * returns in the stone-mode section skip the infinite-energy step and the final energy sync
     * for that tick.
     */
    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        Player player = event.getEntity();
        // 获取玩家能量数据
        UltramanEnergyData energyData = UltramanEnergyData.getData(player);
        
        // ✅ 客户端：只同步本地数据与渲染状态
        if (player.level().isClientSide()) {
            // ✅ 检查外部更新标志：有外部更新则重新加载以获取最新状态
            if (com.melrovan.ultraman.common.storage.UltramanEnergyStorage.consumeExternalUpdate(player.getUUID())) {
                // 重新加载数据
                energyData.loadFromFile(player);
                // 设置抑制标志，防止覆盖外部保存的状态
                energyData.suppressSave(10);
            }
            // 如果存储中的数据较新，则同步
            energyData.syncFromStorageIfNewer(player);
            
            // 读取本地持久化能量数据以刷新客户端缓存
            energyData.ensureLoaded(player);
            // 按tick递减抑制计数
            energyData.tickSuppress();
            // 客户端：确保渲染器的本地状态与 UltramanEnergyData 的状态匹配
            try {
                // Read only after the reload, storage sync and ensureLoaded calls above, so the
                // renderer is aligned with the state just loaded rather than last tick's.
                boolean targetTransformed = energyData.isTransformed();
                // 获取渲染器当前的本地状态（反射调用）
                boolean localTransformed = false;
                // Reads the renderer's flag through reflection by class name. If the lookup or the
                // call throws, localTransformed stays false. A transformed player then shows a
                // mismatch, so the setter below runs that tick.
                try {
                    Class<?> cls = Class.forName("com.melrovan.ultraman.client.renderer.ClientUltramanRenderer");
                    java.lang.reflect.Method method = cls.getMethod("isPlayerTransformed", Player.class);
                    Object result = method.invoke(null, player);
                    // The method is invoked as static with a null receiver. Any non-Boolean result
                    // leaves localTransformed at false.
                    if (result instanceof Boolean) {
                        localTransformed = (Boolean) result;
                    }
                } catch (Throwable ignored) {}
                
                // 如果 UltramanEnergyData 的状态与本地渲染器状态不同，强制同步
                if (targetTransformed != localTransformed) {
                    // Called only on a mismatch, so the renderer is not reset every tick. A
                    // Throwable from this call is caught by the outer try and ignored.
                    com.melrovan.ultraman.client.renderer.ClientUltramanRenderer.setPlayerTransformedLocal(player, targetTransformed);
                }
            } catch (Throwable ignored) {}
            
            // 客户端不再处理任何游戏逻辑，由服务端统一管理
            return;
        }
        
        // ✅ 服务端：确保从磁盘加载最新数据
        energyData.ensureLoaded(player);
        // Captured after ensureLoaded, so a value changed by loading from disk is not counted as
        // this tick's change by the comparison at the end.
        float before = energyData.getCurrentEnergy();
        
        // 检查是否在黑洞维度或光之国度维度（这些维度不消耗能量）
        boolean inBlackHole = player.level().dimension() == com.melrovan.ultraman.registry.ModDimensions.BLACK_HOLE_LEVEL;
        // Dimensions are compared by key identity. Only these two keys count as energy-safe, where
        // transformed players regain 0.5 per tick instead of draining.
        boolean inLandOfLight = player.level().dimension() == com.melrovan.ultraman.registry.ModDimensions.LAND_OF_LIGHT_LEVEL;
        boolean inEnergySafeDimension = inBlackHole || inLandOfLight;
        
        // 仅在处于变身状态时消耗能量
        if (energyData.isTransformed()) {
            // 格斗三段形态处理（最高优先级）
            if (energyData.isInGlitterForm() && energyData.getGlitterEnergy() <= 0) {
                // 格斗三段能量耗尽，返回Multi形态
                energyData.setUltramanType("ultraman_tiga_multi");
                // This branch is checked before every other drain rule. Once glitter energy
                // reaches 0 or below in the glitter form, the type is forced back to multi and
                // every glitter field is cleared, whatever the type was before.
                energyData.setInGlitterMode(false);
                energyData.setPreGlitterType(null);
                energyData.setGlitterEnergy(0);
                // The state reset above applies to any server-side Player. Saving and the four
                // sync messages happen only when it is a ServerPlayer.
                if (player instanceof ServerPlayer serverPlayer) {
                    try {
                        energyData.saveToFile(serverPlayer);
                    } catch (Throwable ignored) {}
                    
                    // ✅ 同步给所有人：形态恢复会影响渲染
                    com.melrovan.ultraman.network.TigaMorphologyAnimationSyncMessage animationMsg = 
                        new com.melrovan.ultraman.network.TigaMorphologyAnimationSyncMessage(serverPlayer.getId());
                    // The animation reset and the transform state go to trackers and the player,
                    // because both change how others render this player. The glitter energy and
                    // mode messages below go only to the player.
                    net.neoforged.neoforge.network.PacketDistributor.sendToPlayersTrackingEntityAndSelf(serverPlayer, animationMsg);
                    
                    // ✅ 同步变身类型到所有人（形态恢复为Multi）
                    com.melrovan.ultraman.network.TransformStateSyncMessage transformMsg = 
                        new com.melrovan.ultraman.network.TransformStateSyncMessage(
                            serverPlayer.getId(), 
                            true, 
                            energyData.isFullScale(), 
                            "ultraman_tiga_multi",  // 形态恢复为Multi
                            serverPlayer.isFallFlying()
                        );
                    // The type is written out as multi to match setUltramanType above. The
                    // player's scale and current fall-flying flag are sent along with it.
                    net.neoforged.neoforge.network.PacketDistributor.sendToPlayersTrackingEntityAndSelf(serverPlayer, transformMsg);
                    
                    // 同步格斗三段能量到客户端
                    com.melrovan.ultraman.network.GlitterEnergySyncMessage glitterSyncMsg = 
                        new com.melrovan.ultraman.network.GlitterEnergySyncMessage(serverPlayer.getId(), 0);
                    net.neoforged.neoforge.network.PacketDistributor.sendToPlayer(serverPlayer, glitterSyncMsg);
                    
                    // 同步光线模式状态到客户端
                    com.melrovan.ultraman.network.GlitterModeSyncMessage glitterModeMsg = 
                        new com.melrovan.ultraman.network.GlitterModeSyncMessage(serverPlayer.getId(), false, null);
                    net.neoforged.neoforge.network.PacketDistributor.sendToPlayer(serverPlayer, glitterModeMsg);
                }
            } else if (energyData.isInGlitterMode()) {
                // 格斗三段激活中：不消耗主能量，改为消耗格斗三段能量
                // 恢复主能量槽（每tick恢复0.5）
                energyData.replenishEnergy(0.5F);
                
                // Glitter mode costs one glitter unit per tick, and main energy refills by 0.5 at
                // the same time. For example, 200 glitter energy lasts 200 ticks, with one sync
                // message per tick.
                int currentGlitterEnergy = energyData.getGlitterEnergy();
                if (currentGlitterEnergy > 0) {
                    energyData.setGlitterEnergy(currentGlitterEnergy - 1);
                    if (player instanceof ServerPlayer serverPlayer) {
                        // 同步格斗三段能量到客户端
                        com.melrovan.ultraman.network.GlitterEnergySyncMessage glitterSyncMsg = 
                            new com.melrovan.ultraman.network.GlitterEnergySyncMessage(serverPlayer.getId(), energyData.getGlitterEnergy());
                        // Only the owning player gets the per-tick glitter count.
                        net.neoforged.neoforge.network.PacketDistributor.sendToPlayer(serverPlayer, glitterSyncMsg);
                    }
                } else {
                    // Reached on the first tick after the count hits 0. The transform message
                    // below reads getUltramanType after this call, so it carries whatever type
                    // deactivateGlitterMode leaves behind.
                    energyData.deactivateGlitterMode();
                    if (player instanceof ServerPlayer serverPlayer) {
                        // 使用统一的动画同步消息来重置动画
                        com.melrovan.ultraman.network.TigaMorphologyAnimationSyncMessage animationMsg = 
                            new com.melrovan.ultraman.network.TigaMorphologyAnimationSyncMessage(serverPlayer.getId());
                        net.neoforged.neoforge.network.PacketDistributor.sendToPlayersTrackingEntityAndSelf(serverPlayer, animationMsg);
                        
                        // ✅ 同步给所有人：形态退出会影响渲染
                        com.melrovan.ultraman.network.TransformStateSyncMessage transformMsg = 
                            new com.melrovan.ultraman.network.TransformStateSyncMessage(
                                serverPlayer.getId(), 
                                true, 
                                energyData.isFullScale(), 
                                energyData.getUltramanType(),  // 恢复为原始变身类型
                                serverPlayer.isFallFlying()
                            );
                        net.neoforged.neoforge.network.PacketDistributor.sendToPlayersTrackingEntityAndSelf(serverPlayer, transformMsg);
                        
                        // 同步格斗三段能量到客户端
                        com.melrovan.ultraman.network.GlitterEnergySyncMessage glitterSyncMsg = 
                            new com.melrovan.ultraman.network.GlitterEnergySyncMessage(serverPlayer.getId(), 0);
                        net.neoforged.neoforge.network.PacketDistributor.sendToPlayer(serverPlayer, glitterSyncMsg);
                        
                        // 同步光线模式状态到客户端
                        com.melrovan.ultraman.network.GlitterModeSyncMessage glitterModeMsg = 
                            new com.melrovan.ultraman.network.GlitterModeSyncMessage(serverPlayer.getId(), false, null);
                        net.neoforged.neoforge.network.PacketDistributor.sendToPlayer(serverPlayer, glitterModeMsg);
                    }
                }
            } else if (inEnergySafeDimension) {
                // 在黑洞维度或光之国度维度时：不消耗能量，并恢复能量
                energyData.replenishEnergy(0.5F);
            } else {
                // 不在黑洞/光之国度维度，根据变身类型决定是否消耗能量
                String ultramanType = energyData.getUltramanType();
                
                // ✅ 检查是否在主世界（用于盖亚/阿古茹V1/V2的无限能量判断）
                boolean inOverworld = player.level().dimension() == Level.OVERWORLD;
                
                // ✅ 能量无消耗的奥特曼类型列表
                // 1. 利欧奥曼（Leonixon）：任何维度都不消耗
                boolean isLeonixon = ultramanType != null && ultramanType.contains("leonixon");
                // 2. 盖亚和阿古茹V1/V2：在主世界内不消耗能量
                boolean isGaiaAgulV1V2 = inOverworld && ultramanType != null && 
                                         (ultramanType.contains("gaia") || ultramanType.contains("agul")) &&
                                         !ultramanType.contains("sv") && !ultramanType.contains("SV");
                // 3. 盖亚SV和阿古茹SV：每tick消耗3.0
                boolean isGaiaAgulSV = ultramanType != null && 
                                        (ultramanType.contains("gaia") || ultramanType.contains("agul")) &&
                                        (ultramanType.contains("sv") || ultramanType.contains("SV"));
                
                // Leonixon types pay no upkeep in any dimension. Non-SV Gaia and Agul pay none
                // only in the overworld. For example, a type containing "gaia" but not "sv" pays
                // 1.0 per tick in the Nether, because neither free flag holds there and the SV
                // flag is false.
                if (isLeonixon || isGaiaAgulV1V2) {
                    // 不消耗能量，跳过
                } else if (isGaiaAgulSV) {
                    // SV形态：每tick消耗3.0F
                    float svDrain = 3.0F;  // SV形态的消耗
                    // SV upkeep is 3.0 per tick. With less than that left, energy is set to
                    // exactly 0 instead of calling consumeEnergy. For example, 2.4 becomes 0, and
                    // the depletion check below then fires this same tick.
                    if (energyData.getCurrentEnergy() < svDrain) {
                        // 能量不足：直接清零
                        energyData.setCurrentEnergy(0.0F);
                    } else {
                        // The boolean result is not used here. Only the beam branch acts on a
                        // failed consume.
                        energyData.consumeEnergy(svDrain);
                    }
                } else {
                    // 其他类型（泰罗、赛文、杰克、艾斯等）：消耗能量
                    energyData.consumeEnergy(1.0F);
                }
            }
            
            // 光线能量消耗 - 需要检查玩家是否真的在发射光线
            if (player instanceof ServerPlayer serverPlayer) {
                // Beam cost is charged in addition to the upkeep above, in every branch, including
                // energy-safe dimensions, glitter mode and upkeep-free types. A Leonixon firing a
                // beam still pays the beam cost.
                boolean beamActive = BeamStateMessage.isBeamActive(serverPlayer.getUUID());
                
                // 只有在发射光线时才消耗能量
                if (beamActive) {
                    String ultramanType = energyData.getUltramanType();
                    // 使用服务端记录的已选能力
                    int selectedAbility = AbilitySelectionMessage.getServerPlayerAbility(serverPlayer.getId());
                    // Cost per tick while the beam stays active. Type substrings are tested in a
                    // fixed order: seven, jack, ace, tiga, taro, ultraman_max, gaia, agul, mebius,
                    // first. The first substring that matches decides the cost. The selected
                    // ability then picks a value, and unknown ids fall back to the branch default.
                    float beamEnergyCost = 0;
                    
                    // 根据奥特曼类型和所选能力设置光线的能量消耗
                    if (ultramanType.contains("seven")) {
                        // 赛文系列：光线攻击消耗1.2-2.5单位能量
                        if (selectedAbility == 1) {
                            // Seven: ability 1 costs 1.2, ability 5 costs 2.0, and every other
                            // ability costs 2.5.
                            beamEnergyCost = 1.2F;
                        } else if (selectedAbility == 5) {
                            beamEnergyCost = 2.0F;
                        } else {
                            beamEnergyCost = 2.5F;
                        }
                    } else if (ultramanType.contains("jack")) {
                        // 杰克奥特曼：光线攻击消耗2-3单位能量
                        if (selectedAbility == 0) {
                            // Jack: ability 0 costs 3.0, ability 4 costs 2.0, and the rest cost
                            // 2.5.
                            beamEnergyCost = 3.0F;
                        } else if (selectedAbility == 4) {
                            beamEnergyCost = 2.0F;
                        } else {
                            beamEnergyCost = 2.5F;
                        }
                    } else if (ultramanType.contains("ace")) {
                        // 艾斯奥特曼：光线攻击消耗0.5-2.5单位能量
                        if (selectedAbility == 0) {
                            // Ace: ability 0 costs 2.5, ability 4 costs 0.5, ability 8 costs 2.0,
                            // and any other ability costs 1.0.
                            beamEnergyCost = 2.5F;
                        } else if (selectedAbility == 4) {
                            beamEnergyCost = 0.5F;
                        } else if (selectedAbility == 8) {
                            beamEnergyCost = 2.0F;
                                        } else {
                            beamEnergyCost = 1.0F;
                        }
                    } else if (ultramanType.contains("tiga")) {
                        // 迪迦系列：光线和特殊攻击消耗不同能量
                        // 格斗三段特殊处理：消耗格斗三段能量而不是普通能量
                        if (ultramanType.contains("glitter")) {
                            // 格斗三段使用slot0时消耗2点格斗三段能量，其他能力消耗1点
                            int glitterEnergyCost;
                            // Glitter Tiga types pay in glitter units, and beamEnergyCost stays 0.
                            // Ability 0 takes 2 units per tick, and every other ability takes 1.
                            if (selectedAbility == 0) {
                                glitterEnergyCost = 2;
                            } else if (selectedAbility == 2) {
                                glitterEnergyCost = 1;
                            } else {
                                glitterEnergyCost = 1; // 其他能力
                            }
                            
                            // For example, with 1 glitter unit left and ability 0 selected, 1 is
                            // less than 2, so the else branch stops the beam and the unit stays.
                            int currentGlitterEnergy = energyData.getGlitterEnergy();
                            // Glitter costs are whole units. When too little is left, nothing is
                            // deducted and the stop message goes to this player and to
                            // trackers.
                            if (currentGlitterEnergy >= glitterEnergyCost) {
                                // This deduction stacks with the one-per-tick glitter-mode
                                // countdown above when both apply in the same tick.
                                energyData.setGlitterEnergy(currentGlitterEnergy - glitterEnergyCost);
                                // 同步格斗三段能量到客户端
                                com.melrovan.ultraman.network.GlitterEnergySyncMessage glitterSyncMsg = 
                                    new com.melrovan.ultraman.network.GlitterEnergySyncMessage(serverPlayer.getId(), energyData.getGlitterEnergy());
                                net.neoforged.neoforge.network.PacketDistributor.sendToPlayer(serverPlayer, glitterSyncMsg);
                            } else {
                                // 格斗三段能量不足，停止所有攻击
                                BeamStateMessage.clearPlayerSoundState(serverPlayer.getUUID());
                                com.melrovan.ultraman.network.BeamStateSyncMessage stopMsg = 
                                    new com.melrovan.ultraman.network.BeamStateSyncMessage(serverPlayer.getId(), false, false, serverPlayer.isFallFlying());
                                net.neoforged.neoforge.network.PacketDistributor.sendToPlayersTrackingEntityAndSelf(serverPlayer, stopMsg);
                            }
                        } else {
                            // 其他迪迦形态的正常能量消耗逻辑
                            if (selectedAbility == 0) {
                                // Strong消耗3，其他消耗1
                                if (ultramanType.contains("strong")) {
                                    // For ability 0, Strong types pay 3.0 per tick and every other
                                    // non-glitter Tiga pays 1.0.
                                    beamEnergyCost = 3.0F;
                                } else {
                                    beamEnergyCost = 1.0F;
                                }
                            } else if (selectedAbility == 1) {
                                // Strong消耗3，Multi消耗2.5，其他消耗1
                                if (ultramanType.contains("strong")) {
                                    // For ability 1, the Strong check comes before the Multi
                                    // check, so a type containing both substrings pays 3.0.
                                    beamEnergyCost = 3.0F;
                                } else if (ultramanType.contains("multi")) {
                                    beamEnergyCost = 2.5F;
                                } else {
                                    beamEnergyCost = 1.0F;
                                }
                            } else {
                                beamEnergyCost = 1.0F; // 默认消耗
                            }
                        }
                    } else if (ultramanType.contains("taro")) {
                        // 泰罗系列：根据技能调整能量消耗
                        if (selectedAbility == 0) {
                            beamEnergyCost = 1.0F;
                        } else if (selectedAbility == 4) {
                            beamEnergyCost = 2.0F;
                        } else if (selectedAbility == 5) {
                            // Taro ability 5 costs 15 per tick, the highest rate here. At 20 ticks
                            // per second that is 300 energy per second while held.
                            beamEnergyCost = 15.0F;
                        } else {
                            beamEnergyCost = 1.0F; // 默认消耗
                        }
                    } else if (ultramanType.contains("ultraman_max")) {
                        // 麦克斯系列：根据技能调整能量消耗
                        if (selectedAbility == 1) {
                            beamEnergyCost = 1.0F;
                        } else if (selectedAbility == 6) {
                            beamEnergyCost = 2.0F;
                        } else {
                            beamEnergyCost = 1.0F; // 默认消耗
                        }
                    } else if (ultramanType.contains("gaia")) {
                        // 盖亚系列：根据技能调整能量消耗
                        if (selectedAbility == 1) {
                            beamEnergyCost = 0.8F;
                        } else if (selectedAbility == 3) {
                            // Gaia ability 3 costs 8.0 per tick. Abilities 1 and 6 cost 0.8 and
                            // 2.0.
                            beamEnergyCost = 8.0F;
                        } else if (selectedAbility == 6) {
                            beamEnergyCost = 2.0F;
                        } else {
                            beamEnergyCost = 1.0F; // 默认消耗
                        }
                    } else if (ultramanType.contains("agul")) {
                        // 阿古茹系列：根据技能调整能量消耗
                        if (selectedAbility == 1) {
                            beamEnergyCost = 0.8F;
                        } else if (selectedAbility == 3) {
                            // Agul: ability 1 costs 0.8, ability 3 costs 2.0, and the rest cost
                            // 1.0.
                            beamEnergyCost = 2.0F;
                        } else {
                            beamEnergyCost = 1.0F; // 默认消耗
                        }
                    } else if (ultramanType.contains("mebius")) {
                        // 梦比优斯系列：消耗 = 1.0F - 0.25F = 0.75F（-25%）
                        if (selectedAbility == 1) {
                            // Mebius ability 1 costs 0.75 per tick. Every other Mebius ability
                            // costs 1.0.
                            beamEnergyCost = 0.75F;
                        } else {
                            beamEnergyCost = 1.0F; // 默认消耗
                        }
                    } else if (ultramanType.contains("first")) {
                        // 初代奥特曼系列：根据技能调整能量消耗
                        if (selectedAbility == 4) {
                            beamEnergyCost = 2.0F;
                        } else if (selectedAbility == 6) {
                            // First: ability 6 costs 14.0 per tick, ability 4 costs 2.0, and the
                            // rest cost 1.0.
                            beamEnergyCost = 14.0F;
                        } else {
                            beamEnergyCost = 1.0F; // 默认消耗
                        }
                    } else {
                        // 其他类型的默认消耗
                        beamEnergyCost = 1.0F;
                    }
                    
                    // 格斗三段形态不消耗普通能量（已经在上面消耗格斗三段能量）
                    if (!ultramanType.contains("glitter")) {
                        // 光线维持过程中按tick连续消耗能量，不足时停止光线
                        boolean consumed = energyData.consumeEnergy(beamEnergyCost);
                        // The beam stops if the consume reports failure, or if what remains is
                        // below one more tick's cost. For example, with 3.0 energy and a 2.5 cost,
                        // the consume succeeds and leaves 0.5, which is below 2.5, so the beam is
                        // stopped now rather than failing next tick.
                        if (!consumed || energyData.getCurrentEnergy() < beamEnergyCost) {
                            // Clears this player's server-side beam sound entry before telling
                            // clients. The stop message goes to trackers and the player, so every
                            // viewer drops the beam.
                            BeamStateMessage.clearPlayerSoundState(serverPlayer.getUUID());
                            com.melrovan.ultraman.network.BeamStateSyncMessage stopMsg = 
                                new com.melrovan.ultraman.network.BeamStateSyncMessage(serverPlayer.getId(), false, false, serverPlayer.isFallFlying());
                            net.neoforged.neoforge.network.PacketDistributor.sendToPlayersTrackingEntityAndSelf(serverPlayer, stopMsg);
                        }
                    }
                }
            }
            
            // 石化状态下的特殊处理
            if (energyData.isStoneMode()) {
                // 盖亚和阿古茹V1/V2，或在黑洞维度、光之国度维度时：立即解除石化
                String stoneUltramanType = energyData.getUltramanType();
                // Unlike the upkeep rule, this test has no overworld condition. A non-SV Gaia or
                // Agul in stone mode is released in any dimension, as is any type inside an
                // energy-safe dimension.
                boolean isGaiaAgulV1V2Stone = stoneUltramanType != null && 
                                              (stoneUltramanType.contains("gaia") || stoneUltramanType.contains("agul")) &&
                                              !stoneUltramanType.contains("sv") && !stoneUltramanType.contains("SV");
                
                // ✅ 直接解除石化并恢复到10能量
                boolean isImmediateRecoveryDimension = inEnergySafeDimension || isGaiaAgulV1V2Stone;
                // The early return skips the depletion check, applyInfiniteEnergyIfEnabled and the
                // final sync. That is acceptable here because handleStoneModeRecovery sends its
                // own energy sync with the restored value.
                if (isImmediateRecoveryDimension && player instanceof ServerPlayer sp) {
                    handleStoneModeRecovery(sp, energyData, 10.0F);
                    return;
                }
                
                // 石化状态计时
                energyData.tickStoneMode();
                
                // 检查石化状态是否结束
                if (!energyData.isStoneMode()) {
                    // 石化状态结束，恢复到能量900
                    if (player instanceof ServerPlayer sp) {
                        // A stone period that runs out on its own restores 900 energy, while the
                        // immediate path above restores 10. Both paths go through the same
                        // recovery method.
                        handleStoneModeRecovery(sp, energyData, 900.0F);
                    }
                }
                // Upkeep and beam costs above have already run this tick even in stone mode.
                // Returning here keeps a stoned player from reaching the depletion branch, which
                // would enter stone mode again.
                return; // 石化状态下不继续其他逻辑
            }
            
            // 检查能量是否耗尽 - 解除变身或进入石化状态
            if (energyData.getCurrentEnergy() < 1.0F && !energyData.isStoneMode()) {
                // ✅ 盖亚/阿古茹在能量耗尽时，自动解除变身（无石化）
                if (player instanceof ServerPlayer serverPlayer) {
                    // Depletion means less than 1.0 energy, so a remainder such as 0.5 after
                    // upkeep already counts as depleted.
                    String depletedType = energyData.getUltramanType();
                    // This test includes SV variants, so every Gaia or Agul type detransforms on
                    // depletion instead of turning to stone.
                    boolean isGaiaAgul = depletedType != null && 
                                         (depletedType.contains("gaia") || depletedType.contains("agul"));
                    
                    if (isGaiaAgul) {
                        // 盖亚/阿古茹：能量耗尽时自动解除变身
                        UltramanMod.LOGGER.info("玩家 {} (盖亚/阿古茹) 能量耗尽，自动解除变身 (当前能量: {})", serverPlayer.getName().getString(), energyData.getCurrentEnergy());
                        
                        // 清理技能状态和效果
                        if (energyData.isTelekineticActive()) {
                            // Active abilities are switched off while the player is still flagged
                            // as transformed, before setTransformed(false) below.
                            energyData.setTelekineticActive(false);
                        }
                        if (energyData.isLightningFistActive()) {
                            energyData.deactivateLightningFist();
                        }
                        if (energyData.isSpeedForceActive()) {
                            // Speed force is shut down through its handler with this data object,
                            // so the handler's own cleanup runs too.
                            com.melrovan.ultraman.common.handlers.SpeedForceHandler.deactivateSpeedForce(serverPlayer, energyData);
                        }
                        
                        // 清理EyeSlugger状态
                        cleanupPlayerEyeSluggers(serverPlayer);
                        
                        // ✅ 必先发送解除变身的发光效果，再清除状态
                        try {
                            // The type is re-read here. A null or empty type skips only the glow
                            // message, and the detransform continues.
                            String glowType = energyData.getUltramanType();
                            if (glowType != null && !glowType.isEmpty()) {
                                com.melrovan.ultraman.network.DetransformGlowMessage glowMsg =
                                    new com.melrovan.ultraman.network.DetransformGlowMessage(serverPlayer.getId(), glowType);
                                net.neoforged.neoforge.network.PacketDistributor.sendToPlayersTrackingEntityAndSelf(serverPlayer, glowMsg);
                            }
                        } catch (Throwable ignored) {}
                        
                        // 关闭变身标志
                        energyData.setTransformed(false);
                        
                        // 确保不进入能量耗尽状态
                        energyData.setEnergyDepleted(false);
                        // The depleted flag and its timer are cleared, so the detransformed player
                        // does not carry a depleted state into the next transform.
                        energyData.setEnergyDepletedTimer(0);
                        
                        // 保存数据
                        energyData.saveToFile(serverPlayer);
                        
                        // 触发变身结束事件
                        com.melrovan.ultraman.common.handlers.UltramanTransformHandler.onTransformEnd(serverPlayer);
                        // Runs after the save and onTransformEnd, so the restore is queued only
                        // once the data on disk already shows the player as not transformed.
                        com.melrovan.ultraman.common.handlers.UltramanTransformHandler.scheduleEquipmentRestore(serverPlayer, 1000L);
                        
                        // 发送消息
                        serverPlayer.sendSystemMessage(net.minecraft.network.chat.Component.translatable("message.ultraman_mod.energy.depleted_detransform"));
                    } else {
                        // 其他奥特曼：进入石化状态
                        UltramanMod.LOGGER.info("玩家 {} 能量耗尽，进入石化状态 (当前能量: {})", serverPlayer.getName().getString(), energyData.getCurrentEnergy());
                        
                        // 清理技能状态和效果
                        if (energyData.isTelekineticActive()) {
                            energyData.setTelekineticActive(false);
                        }
                        
                        // 清理EyeSlugger状态
                        cleanupPlayerEyeSluggers(serverPlayer);
                        
                        // 停止连续光束技能
                        boolean wasBeamActive = BeamStateMessage.isBeamActive(serverPlayer.getUUID());
                        // The beam flag is read before the sound state is cleared, so stop
                        // messages are sent only if a beam was actually running.
                        BeamStateMessage.clearPlayerSoundState(serverPlayer.getUUID());
                        if (wasBeamActive) {
                            // 通知所有客户端停止光束渲染
                            com.melrovan.ultraman.network.BeamStateSyncMessage beamStopMsg = 
                                new com.melrovan.ultraman.network.BeamStateSyncMessage(serverPlayer.getId(), false, false, serverPlayer.isFallFlying());
                            // Sending to trackers and then to the player reaches the same audience
                            // as the tracking-and-self call used elsewhere.
                            net.neoforged.neoforge.network.PacketDistributor.sendToPlayersTrackingEntity(serverPlayer, beamStopMsg);
                            net.neoforged.neoforge.network.PacketDistributor.sendToPlayer(serverPlayer, beamStopMsg);
                            
                            // 停止音效
                            com.melrovan.ultraman.network.SoundSyncMessage soundStopMsg = 
                                com.melrovan.ultraman.network.SoundSyncMessage.stopSound(
                                    serverPlayer.getId(), 
                                    com.melrovan.ultraman.registry.ModSounds.SPACIUM.get(),
                                    serverPlayer.getX(), serverPlayer.getEyeY(), serverPlayer.getZ()
                                );
                            // The sound stop goes only to trackers, not to the player themselves.
                            net.neoforged.neoforge.network.PacketDistributor.sendToPlayersTrackingEntity(serverPlayer, soundStopMsg);
                        }
                        
                        // 设置石化状态（变身状态保持）
                        energyData.setStoneMode(true);
                        // Stone mode keeps the player transformed, so the transformed flag is left
                        // as it is. Only the depletion flag and its timer are reset.
                        energyData.setEnergyDepleted(false);
                        energyData.setEnergyDepletedTimer(0);
                        
                        // 保存数据
                        energyData.saveToFile(serverPlayer);
                        
                        // 同步石化状态到客户端
                        com.melrovan.ultraman.network.StoneModeMessage stoneModeMsg = 
                            new com.melrovan.ultraman.network.StoneModeMessage(serverPlayer.getId(), true, energyData.getStoneModeTimer());
                        // The timer is read after setStoneMode(true), so the message carries
                        // whatever starting value that setter leaves.
                        net.neoforged.neoforge.network.PacketDistributor.sendToPlayersTrackingEntityAndSelf(serverPlayer, stoneModeMsg);
                        
                        // 发送消息
                        serverPlayer.sendSystemMessage(net.minecraft.network.chat.Component.translatable("message.ultraman_mod.stone_mode.entered"));
                    }
                }
            }
        } else {
            // 能量恢复逻辑：当玩家非变身时，缓慢恢复能量
            if (energyData.getCurrentEnergy() < energyData.getMaxEnergy()) {
                // Regeneration applies only while not transformed and below max. At the usual 20
                // ticks per second that is 5 energy per second, so 0 to 100 takes 20 seconds.
                energyData.replenishEnergy(0.25F); // 每tick恢复0.25点能量
            }
        }
        
        // 应用无限能量（全局）
        energyData.applyInfiniteEnergyIfEnabled();

        // 判定能量是否变化，若变化则回传客户端用于HUD更新
        float after = energyData.getCurrentEnergy();
        // The 0.001 threshold keeps float rounding from causing a packet every tick. A real change
        // such as the 0.25 regeneration step still triggers a sync, as does any jump caused by the
        // infinite-energy step.
        if (Math.abs(after - before) > 0.001f && player instanceof ServerPlayer sp) {
            sendEnergySync(sp, after);
        }
    }
    
    /**
     * 检查玩家是否有足够的能量
     */
    public static boolean hasEnoughEnergy(Player player, float energyCost) {
        // Checked before any data lookup, so creative-style players pass every energy check.
        if (player.hasInfiniteMaterials()) {
            return true; // 拥有无限材料（创造模式）
        }
        
        UltramanEnergyData energyData = UltramanEnergyData.getData(player);
        
        // 如果启用了无限能量，直接返回true
        if (energyData.hasInfiniteEnergy()) {
            return true;
        }
        
        // Reached only when neither bypass applies, so the stored value decides.
        return energyData.hasEnoughEnergy(energyCost);
    }
    
    /**
     * 消耗玩家能量
     */
    public static boolean consumeEnergy(Player player, float energyCost) {
        // Zero cost and a null player both count as success. The null test comes before
        // hasInfiniteMaterials, so short-circuiting prevents a call on null.
        if (energyCost == 0 || player == null || player.hasInfiniteMaterials()) {
            return true;
        }
        
        UltramanEnergyData energyData = UltramanEnergyData.getData(player);
        
        // 如果启用了无限能量，直接返回true而不消耗
        if (energyData.hasInfiniteEnergy()) {
            // With infinite energy the stored value is left untouched and the call still reports
            // success.
            return true;
        }
        
        return energyData.consumeEnergy(energyCost);
    }
    
    /**
     * 补充玩家能量
     */
    public static void replenishEnergy(Player player, float amount) {
        // Unlike the two checks above, no creative or infinite-energy bypass applies. The amount
        // is passed straight to the data object.
        UltramanEnergyData energyData = UltramanEnergyData.getData(player);
        energyData.replenishEnergy(amount);
        
    }
    
    /**
     * 获取玩家当前能量
     */
    public static float getCurrentEnergy(Player player) {
        // This and the getters below read the data object directly, with no ensureLoaded call as
        // in the tick handler.
        UltramanEnergyData energyData = UltramanEnergyData.getData(player);
        return energyData.getCurrentEnergy();
    }
    
    /**
     * 获取玩家最大能量
     */
    public static float getMaxEnergy(Player player) {
        UltramanEnergyData energyData = UltramanEnergyData.getData(player);
        return energyData.getMaxEnergy();
    }
    
    /**
     * 获取玩家能量百分比
     */
    public static float getEnergyPercentage(Player player) {
        UltramanEnergyData energyData = UltramanEnergyData.getData(player);
        return energyData.getEnergyPercentage();
    }
    
    /**
     * 检查玩家是否处于低能量状态
     */
    public static boolean isLowEnergy(Player player) {
        UltramanEnergyData energyData = UltramanEnergyData.getData(player);
        return energyData.isLowEnergy();
    }
    
    /**
     * 检查玩家是否已经耗尽能量
     */
    public static boolean isEnergyDepleted(Player player) {
        UltramanEnergyData energyData = UltramanEnergyData.getData(player);
        return energyData.isEnergyDepleted();
    }
    
    /**
     * 获取玩家能量信息调试字符串
     */
    public static String getEnergyDebugInfo(Player player) {
        UltramanEnergyData energyData = UltramanEnergyData.getData(player);
        return energyData.getDebugInfo();
    }

    /**
     * Sent to trackers and to the player, so both the HUD and other viewers receive the new value.
     */
    private static void sendEnergySync(ServerPlayer player, float energy) {
        com.melrovan.ultraman.network.EnergySyncMessage message =
                new com.melrovan.ultraman.network.EnergySyncMessage(player.getId(), energy);
        // 同步给追踪该玩家的所有客户端
        net.neoforged.neoforge.network.PacketDistributor.sendToPlayersTrackingEntity(player, message);
        // 同步给本人
        net.neoforged.neoforge.network.PacketDistributor.sendToPlayer(player, message);
    }
    
    /**
     * 清理指定玩家的所有EyeSlugger实体状态，防止变身解除后继续索敌或抖动
     * 
     * @param player 需要清理的玩家
     */
    private static void cleanupPlayerEyeSluggers(ServerPlayer player) {
        try {
            // Any exception from the search or from a recall is caught and ignored, so cleanup
            // cannot interrupt the depletion handling that calls it.
            ServerLevel level = player.serverLevel();
            // 搜索范围：200格
            AABB searchBox = player.getBoundingBox().inflate(200.0D);
            
            // The player's box is expanded by 200 blocks on each side, so projectiles up to 200
            // blocks away in any direction are found.
            List<EyeSluggerProjectile> listenerEntities = level.getEntitiesOfClass(EyeSluggerProjectile.class, searchBox);
            
            // Only projectiles whose owner is this exact player object and that are not yet
            // removed are recalled. Other players' projectiles are left alone.
            for (EyeSluggerProjectile entity : listenerEntities) {
                // 只处理属于该玩家的实体
                if (entity.getOwner() == player && !entity.isRemoved()) {
                    // 强制召回实体
                    entity.forceReturn();
                }
            }
        } catch (Exception e) {
            // 静默处理异常
        }
    }
    
    /**
     * 处理石化模式恢复的通用方法
     * @param sp 服务端玩家
     * @param energyData 能量数据
     * @param restoredEnergy 恢复后的能量值
     */
    private static void handleStoneModeRecovery(ServerPlayer sp, UltramanEnergyData energyData, float restoredEnergy) {
        // 重置状态
        energyData.setStoneMode(false);
        // Energy is set directly rather than through replenishEnergy, so the result is exactly the
        // passed value, 10 or 900, whatever was left before.
        energyData.setCurrentEnergy(restoredEnergy);
        energyData.setEnergyDepleted(false);
        // The state is cleared and saved before any message goes out, so clients are told about
        // state that is already on disk.
        energyData.setEnergyDepletedTimer(0);
        
        // 保存数据
        energyData.saveToFile(sp);
        
        // 同步到客户端：石化状态  
        com.melrovan.ultraman.network.StoneModeMessage stoneModeMsg = 
            new com.melrovan.ultraman.network.StoneModeMessage(sp.getId(), false, 0);
        // Stone mode off with a zero timer goes to the player and trackers, so everyone stops
        // showing the stone state.
        net.neoforged.neoforge.network.PacketDistributor.sendToPlayersTrackingEntityAndSelf(sp, stoneModeMsg);
        
        // 同步到客户端：能量值
        com.melrovan.ultraman.network.EnergySyncMessage energySyncMsg =
                new com.melrovan.ultraman.network.EnergySyncMessage(sp.getId(), restoredEnergy);
        // The restored value goes to the player for the HUD and to trackers. This replaces the
        // final sync that the caller's early return skips.
        net.neoforged.neoforge.network.PacketDistributor.sendToPlayer(sp, energySyncMsg);
        net.neoforged.neoforge.network.PacketDistributor.sendToPlayersTrackingEntity(sp, energySyncMsg);
        
        // 播放恢复音效
        sp.level().playSound(null, sp.getX(), sp.getY(), sp.getZ(), 
            net.minecraft.sounds.SoundEvents.PLAYER_LEVELUP, net.minecraft.sounds.SoundSource.PLAYERS, 1.0F, 1.5F);
        
        // 通过聊天栏告知玩家：石化消退
        sp.sendSystemMessage(net.minecraft.network.chat.Component.translatable("message.ultraman_mod.stone_mode.natural_recovery", (int) restoredEnergy));
        
        // 短暂发光效果
        try {
            // Glowing lasts 40 ticks, about 2 seconds, at amplifier 0, with particles hidden. Any
            // failure is ignored, because the recovery itself has already been saved and synced.
            sp.addEffect(new net.minecraft.world.effect.MobEffectInstance(
                net.minecraft.world.effect.MobEffects.GLOWING, 40, 0, false, false)
            );
        } catch (Throwable ignored) {}
    }
}
