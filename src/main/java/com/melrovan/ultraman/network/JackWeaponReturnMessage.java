/*
 * Handles an empty client request to take back the sender's weapons. The work is deferred with
 * enqueueWork, and runs only if the sender is a server player who is transformed with a type
 * containing "jack". It then empties every inventory slot, and the offhand slot, that holds one of
 * four listed weapon items.
 */
package com.melrovan.ultraman.network;

import com.melrovan.ultraman.UltramanMod;
import com.melrovan.ultraman.item.ModItems;
import com.melrovan.ultraman.registry.attachments.UltramanEnergyData;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Jack 武器返回消息 - 客户端发送给服务器
 * 用于移除玩家背包中的所有 Jack 武器
 */
public record JackWeaponReturnMessage() implements CustomPacketPayload {
    
    public static final CustomPacketPayload.Type<JackWeaponReturnMessage> TYPE = 
            new CustomPacketPayload.Type<>(UltramanMod.prefix("jack_weapon_return"));
    
    public static final StreamCodec<RegistryFriendlyByteBuf, JackWeaponReturnMessage> CODEC = 
            StreamCodec.unit(new JackWeaponReturnMessage());
    
    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
    
    public static void handle(JackWeaponReturnMessage message, IPayloadContext context) {
        // enqueueWork runs the body on the main game thread, where inventory changes belong,
        // rather than on the network thread that received the packet.
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer player)) {
                return;
            }
            
            // 检查玩家是否已变身为 Jack
            UltramanEnergyData data = UltramanEnergyData.getData(player);
            if (!data.isTransformed()) return;
            String ultramanType = data.getUltramanType();
            // A null type or one without "jack" leaves the inventory untouched.
            if (ultramanType == null || !ultramanType.contains("jack")) return;
            
            // 移除所有Jack武器
            removeAllJackWeapons(player);
        });
    }
    
    private static void removeAllJackWeapons(ServerPlayer player) {
        Inventory inv = player.getInventory();
        
        // 遍历所有槽位，移除Jack武器
        for (int i = 0; i < inv.getContainerSize(); i++) {
            ItemStack stack = inv.getItem(i);
            if (isJackWeapon(stack)) {
                // Replacing the slot with EMPTY removes the whole stack, whatever its count.
                inv.setItem(i, net.minecraft.world.item.ItemStack.EMPTY);
            }
        }
        
        // 检查副手
        if (isJackWeapon(inv.offhand.get(0))) {
            inv.offhand.set(0, ItemStack.EMPTY);
        }
    }
    
    /**
     * Empty stacks are rejected first; any other stack matches if it is one of the four registered
     * weapon items.
     */
    private static boolean isJackWeapon(ItemStack stack) {
        if (stack.isEmpty()) return false;
        return stack.is(ModItems.ULTRA_SPARK.get()) || 
               stack.is(ModItems.ULTRA_LANCE.get()) ||
               stack.is(ModItems.ULTRA_CROSS.get()) ||
               stack.is(ModItems.ULTRA_SHIELD.get());
    }
}
