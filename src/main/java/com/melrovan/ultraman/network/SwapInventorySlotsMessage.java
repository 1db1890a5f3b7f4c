/*
 * Swaps the item stacks in two hotbar slots on the server when a client sends a pair of slot
 * indices. CODEC writes and reads the two indices as plain ints in the same order. handleServer
 * checks that both indices are in range before it touches the inventory.
 */
package com.melrovan.ultraman.network;

import com.melrovan.ultraman.UltramanMod;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

/**
 * 交换玩家快捷栏中两个槽位的物品，由服务端处理。
 */
public record SwapInventorySlotsMessage(int slot1, int slot2) implements CustomPacketPayload {
    public static final Type<SwapInventorySlotsMessage> ID =
        new Type<>(UltramanMod.prefix("swap_inventory_slots"));

    public static final StreamCodec<RegistryFriendlyByteBuf, SwapInventorySlotsMessage> CODEC =
        new StreamCodec<>() {
            @Override
            public SwapInventorySlotsMessage decode(RegistryFriendlyByteBuf buf) {
                // Each index is a fixed four-byte int, read in the same order that encode writes
                // it.
                int s1 = buf.readInt();
                int s2 = buf.readInt();
                return new SwapInventorySlotsMessage(s1, s2);
            }
            @Override
            public void encode(RegistryFriendlyByteBuf buf, SwapInventorySlotsMessage message) {
                buf.writeInt(message.slot1);
                buf.writeInt(message.slot2);
            }
        };

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }

    public static void handleServer(SwapInventorySlotsMessage message, ServerPlayer player) {
        Inventory inv = player.getInventory();
        // 只允许 hotbar 0~8 内的交换
        if (message.slot1 < 0 || message.slot1 >= 9 || message.slot2 < 0 || message.slot2 >= 9) return;
        // Both stacks are copied before either slot is written, so the second setItem places a
        // stack that was read before the first write. When slot1 equals slot2, the slot ends up
        // holding an equal copy.
        ItemStack item1 = inv.getItem(message.slot1).copy();
        ItemStack item2 = inv.getItem(message.slot2).copy();
        inv.setItem(message.slot1, item2);
        inv.setItem(message.slot2, item1);
        inv.setChanged();
    }
}
