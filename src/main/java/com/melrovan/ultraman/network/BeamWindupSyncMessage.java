/*
 * Carries one entity id from the server to clients so that a remote player's beam windup animation
 * starts on each receiving client. The codec writes the id as a single VarInt and reads it back
 * the same way. handleClient looks the id up in the client's current level and skips anything that
 * is not a player or is the local player. It passes every other player to
 * BeamExtensionState.applyRemoteWindup. A private helper maps a player's synced ultraman type and
 * selected ability to an animation name of the form "<beam>.<suffix>".
 */
package com.melrovan.ultraman.network;

import com.melrovan.ultraman.UltramanMod;
import com.melrovan.ultraman.client.render.BeamExtensionState;
import com.melrovan.ultraman.registry.attachments.UltramanEnergyData;

import net.minecraft.client.Minecraft;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/**
 * 同步其他玩家的蓄力动画状态
 */
public record BeamWindupSyncMessage(int entityId) implements CustomPacketPayload {

    /**
     * Identifies this payload and is what type() returns.
     */
    public static final Type<BeamWindupSyncMessage> ID = new Type<>(UltramanMod.prefix("beam_windup_sync"));

    /**
     * Only the entity id travels, as a VarInt, and decode reads exactly what encode writes.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, BeamWindupSyncMessage> CODEC = new StreamCodec<>() {
        @Override
        public BeamWindupSyncMessage decode(RegistryFriendlyByteBuf buf) {
            int id = buf.readVarInt();
            return new BeamWindupSyncMessage(id);
        }

        @Override
        public void encode(RegistryFriendlyByteBuf buf, BeamWindupSyncMessage value) {
            buf.writeVarInt(value.entityId);
        }
    };

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }

    /**
     * 客户端处理其他玩家的蓄力动画
     */
    public static void handleClient(BeamWindupSyncMessage msg) {
        Minecraft mc = Minecraft.getInstance();
        Level level = mc.level;

        UltramanMod.LOGGER.info("[BeamWindupSync] Received message for entityId={}, level={}",
                msg.entityId(), level != null ? "present" : "null");

        // A message that arrives while no level is loaded is dropped here for good.
        // BetaCapsuleStateSyncMessage instead queues such messages and retries them.
        if (level == null) return;

        // The lookup uses the network entity id, so it finds only entities already loaded in this
        // client's level. An unknown id yields null, the instanceof test below fails and nothing
        // happens.
        Entity entity = level.getEntity(msg.entityId());
        UltramanMod.LOGGER.info("[BeamWindupSync] Looking up entity {}: found={}",
                msg.entityId(), entity != null ? entity.getClass().getSimpleName() : "null");

        // Only remote players get the windup. The local player is matched by UUID and returns
        // early.
        if (entity instanceof Player player) {
            // 跳过本地玩家
            if (mc.player != null && player.getUUID().equals(mc.player.getUUID())) {
                UltramanMod.LOGGER.info("[BeamWindupSync] Skipping local player {}", player.getName().getString());
                return;
            }
            UltramanMod.LOGGER.info("[BeamWindupSync] Processing remote player {} (entityId={})",
                    player.getName().getString(), msg.entityId());
            // 启动远程玩家的蓄力状态
            BeamExtensionState.applyRemoteWindup(player);
        }
    }

    /**
     * 获取远程玩家的蓄力动画名称
     */
    private static String getRemotePlayerBeamAnimationName(Player player, String suffix) {
        // Any exception thrown in this block is swallowed, including a null ultramanType reaching
        // the first contains call. Such a failure ends at the spacium_beam return at the bottom.
        try {
            UltramanEnergyData data = UltramanEnergyData.getData(player);
            // Types are matched by substring in a fixed order and the first branch that matches
            // wins. So seven, jack, ace and first are tested before tiga, trigger, dyna and the
            // rest.
            String ultramanType = data.getUltramanType();
            
            // 获取远程玩家已同步的大招选择
            int selectedAbility = AbilitySelectionSyncMessage.getRemotePlayerAbility(player.getId());
            
            // 赛文奥特曼
            if (ultramanType.contains("seven")) {
                // Within each type the ability index picks the beam, and an index with no branch
                // falls to that type's own fallback. For example, seven with ability 3 gives
                // "wide_shot.<suffix>".
                if (selectedAbility == 0) {
                    return "wide_shot." + suffix;       // Wide Shot 光线
                } else if (selectedAbility == 1) {
                    return "emerium." + suffix;          // Emerium 光线
                } else if (selectedAbility == 5) {
                    return "energy_up." + suffix;        // 能量上升
                }
                return "wide_shot." + suffix;
            }
            
            // 杰克奥特曼
            if (ultramanType.contains("jack")) {
                if (selectedAbility == 0) {
                    return "cinerama_shot." + suffix;    // Cinerama 光线
                } else if (selectedAbility == 1) {
                    return "spacium_beam." + suffix;     // Spacium 光线
                } else if (selectedAbility == 4) {
                    return "energy_up." + suffix;        // 能量上升
                }
                return "cinerama_shot." + suffix;
            }
            
            // 艾斯奥特曼
            if (ultramanType.contains("ace")) {
                if (selectedAbility == 0) {
                    return "metalium_beam." + suffix;    // Metalium 光线
                } else if (selectedAbility == 4) {
                    return "punch_laser." + suffix;      // 拳激光
                } else if (selectedAbility == 8) {
                    return "energy_up." + suffix;        // 能量上升
                }
                // The ace fallback is spacium_beam, not the metalium_beam used for ability 0.
                return "spacium_beam." + suffix;
            }
            
            // 初代奥特曼
            if (ultramanType.contains("first")) {
                if (selectedAbility == 4) {
                    return "energy_up." + suffix;        // 能量上升
                } else if (selectedAbility == 0) {
                    return "spacium_beam." + suffix;     // 斯派修姆光线
                } else if (selectedAbility == 6) {
                    return "giga_spacium_beam." + suffix; // Giga Spacium 光线
                }
                return "spacium_beam." + suffix;
            }
            
            // 迪迦 / 特利迦
            if (ultramanType != null && (ultramanType.contains("tiga") || ultramanType.contains("trigger"))) {
                // Ability 0 splits on "strong": a type containing it gets deracium_beam, and any
                // other tiga or trigger type gets zeperion_beam.
                if (selectedAbility == 0) {
                    if (ultramanType.contains("strong")) {
                        return "deracium_beam." + suffix;    // Strong Type: Deracium 光线
                    }
                    return "zeperion_beam." + suffix;        // 其他 Tiga/Trigger: Zeperion 光线
                } else if (selectedAbility == 1) {
                    // When neither inner condition holds, ability 1 returns nothing here and drops
                    // to the fallback below. For example, a trigger type with neither "strong" nor
                    // "multi" ends with zeperion_beam.
                    if (ultramanType.contains("strong") && ultramanType.contains("tiga")) {
                        return "zeperion_power_beam." + suffix;
                    } else if (ultramanType.contains("multi")) {
                        return "spacium_beam." + suffix;
                    }
                } else if (selectedAbility == 4 && ultramanType.contains("multi")) {
                    return "energy_up." + suffix;
                }
                return ultramanType.contains("strong") ? ("deracium_beam." + suffix) : ("zeperion_beam." + suffix);
            }

            // 戴拿奥特曼
            if (ultramanType != null && ultramanType.contains("dyna")) {
                // 只有 Flash 有蓄力动画
                if (ultramanType.contains("flash")) {
                    // Dyna is the one branch that can return an empty name, which its own comment
                    // treats as no windup. Every form without "flash" gets it, and so does flash
                    // with any ability other than 0 or 2.
                    if (selectedAbility == 0) {
                        return "solgent_beam." + suffix;     // Solgent 光线
                    } else if (selectedAbility == 2) {
                        return "energy_up." + suffix;        // 能量上升
                    }
                }
                // 其他形态/未选择大招不播放蓄力
                return "";
            }

            // 泰罗奥特曼
            if (ultramanType != null && ultramanType.contains("taro")) {
                if (selectedAbility == 0) {
                    return "strium_beam." + suffix;      // Strium 光线
                } else if (selectedAbility == 4) {
                    return "energy_up." + suffix;        // 能量上升
                }
                return "strium_beam." + suffix;
            }

            // 佐菲
            if (ultramanType != null && ultramanType.contains("zoffy")) {
                if (selectedAbility == 0) {
                    return "m87_beam." + suffix;         // M87 光线
                } else if (selectedAbility == 1) {
                    return "spacium_beam." + suffix;     // Spacium 光线
                } else if (selectedAbility == 2) {
                    return "energy_up." + suffix;        // 能量上升
                }
                return "m87_beam." + suffix;
            }
            
            // 雷欧奥特曼
            if (ultramanType != null && ultramanType.contains("ultraman_leo")) {
                // The leo and mebius branches return for only one ability each. Every other index
                // leaves the if and reaches the default spacium_beam return below.
                if (selectedAbility == 3) {
                    return "energy_up." + suffix;        // 能量上升
                }
                // 其他大招使用默认斯派修姆光线
            }
            
            // 梦比优斯奥特曼
            if (ultramanType != null && ultramanType.contains("mebius")) {
                if (selectedAbility == 1) {
                    return "mebium_shoot." + suffix;     // Mebium Shoot
                }
                // 其他大招使用默认斯派修姆光线
            }
        } catch (Throwable ignored) {
        }
        
        // 默认返回斯派修姆光线
        return "spacium_beam." + suffix;
    }
}
