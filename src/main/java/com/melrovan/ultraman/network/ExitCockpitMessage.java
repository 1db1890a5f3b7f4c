/*
 * Handles an empty client request on the server to leave the cockpit dimension and return to the
 * ship. It finds the cockpit by mapping the player's block position to a room grid cell in
 * PendragonCockpitWorldData. If no cockpit claims that cell, it falls back to the first
 * SpacePendragonKeyItem in the inventory whose custom data holds a cockpit_id UUID. With an ID it
 * hands off to PendragonCockpitBackTeleporter and reports success; otherwise it shows a failure
 * message.
 */
package com.melrovan.ultraman.network;

import com.melrovan.ultraman.UltramanMod;
import com.melrovan.ultraman.item.SpacePendragonKeyItem;
import com.melrovan.ultraman.pendragon.dimension.PendragonCockpitBackTeleporter;
import com.melrovan.ultraman.pendragon.dimension.PendragonCockpitWorldData;
import com.melrovan.ultraman.registry.ModDimensions;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

/**
 * 客户端请求从驾驶舱传送回星际炎龙
 */
public record ExitCockpitMessage() implements CustomPacketPayload {
    public static final Type<ExitCockpitMessage> ID = new Type<>(UltramanMod.prefix("exit_cockpit"));

    public static final StreamCodec<RegistryFriendlyByteBuf, ExitCockpitMessage> CODEC =
        new StreamCodec<>() {
            @Override
            public ExitCockpitMessage decode(RegistryFriendlyByteBuf buf) {
                return new ExitCockpitMessage();
            }

            @Override
            public void encode(RegistryFriendlyByteBuf buf, ExitCockpitMessage value) {
                // 空包，无需编码
            }
        };

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }

    public static void handleServer(ExitCockpitMessage msg, ServerPlayer player) {
        if (player == null) {
            return;
        }

        // 检查是否在驾驶舱维度
        if (player.level().dimension() != ModDimensions.PENDRAGON_COCKPIT_LEVEL) {
            player.displayClientMessage(
                Component.translatable("message.ultraman_mod.cockpit.not_in_cockpit"),
                true);
            return;
        }

        // 获取驾驶舱 ID：
        // 1. 从玩家位置查找房间所属的 cockpitId
        // 2. 如果找不到，尝试从背包中的钥匙获取
        BlockPos playerPos = player.blockPosition();

        // 方案1：根据玩家所在房间查找 cockpitId
        PendragonCockpitWorldData data = PendragonCockpitWorldData.get(player.server);
        // Rooms sit on an 80-block grid, and floorDiv keeps negative coordinates in the right
        // cell: x = -1 gives room -1, where plain division would give 0, and x = 165 gives room 2.
        int roomX = Math.floorDiv(playerPos.getX(), 80);
        // Y is offset by 64 and uses plain division, which truncates toward zero. So y = 64 to 143
        // map to row 0 and y = 144 maps to row 1, but y = 0 also gives row 0, because -64/80
        // truncates to 0.
        int roomY = (playerPos.getY() - 64) / 80;
        int roomZ = Math.floorDiv(playerPos.getZ(), 80);
        // Null here means no cockpit owns this cell, which triggers the key lookup below.
        UUID cockpitId = data.findCockpitByRoomPos(roomX, roomY, roomZ);

        // 方案2：如果找不到，从背包中的钥匙获取
        if (cockpitId == null) {
            cockpitId = findCockpitIdFromPlayerInventory(player);
        }

        // Both lookups failed, so nothing is teleported.
        if (cockpitId == null) {
            player.displayClientMessage(
                Component.translatable("message.ultraman_mod.cockpit.exit_failed"),
                true);
            return;
        }

        // 传送回星际炎龙
        PendragonCockpitBackTeleporter.teleportBack(player, cockpitId);
        player.displayClientMessage(
            Component.translatable("message.ultraman_mod.cockpit.exited"),
            true);
    }

    /**
     * Scans the inventory slots in index order and returns the cockpit_id of the first key item
     * that has one. Keys without custom data or without that UUID are skipped, and null is
     * returned when nothing matches.
     */
    private static UUID findCockpitIdFromPlayerInventory(ServerPlayer player) {
        for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
            ItemStack stack = player.getInventory().getItem(i);
            if (stack.getItem() instanceof SpacePendragonKeyItem) {
                CustomData customData = stack.get(DataComponents.CUSTOM_DATA);
                if (customData != null) {
                    CompoundTag tag = customData.copyTag();
                    if (tag.hasUUID("cockpit_id")) {
                        return tag.getUUID("cockpit_id");
                    }
                }
            }
        }
        return null;
    }
}
