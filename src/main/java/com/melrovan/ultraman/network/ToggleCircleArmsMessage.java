/*
 * Toggles the Circle Arms item on the server for a transformed Trigger player. The payload carries
 * no data, so the codec is a unit codec holding one shared instance. If any inventory slot holds
 * the item, that stack is removed. Otherwise a new stack is tagged with the current type through
 * CircleArmsItem.updateFormAnimation and put into the selected hotbar slot.
 */
package com.melrovan.ultraman.network;

import com.melrovan.ultraman.UltramanMod;
import com.melrovan.ultraman.item.CircleArmsItem;
import com.melrovan.ultraman.item.ModItems;
import com.melrovan.ultraman.registry.attachments.UltramanEnergyData;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

public record ToggleCircleArmsMessage() implements CustomPacketPayload {
    public static final Type<ToggleCircleArmsMessage> ID = new Type<>(UltramanMod.prefix("toggle_circle_arms"));

    public static final StreamCodec<RegistryFriendlyByteBuf, ToggleCircleArmsMessage> CODEC = 
            StreamCodec.unit(new ToggleCircleArmsMessage());

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }

    /**
     * The request is ignored unless the player is transformed, the type contains "trigger" and
     * glitter mode is off.
     */
    public static void handleServer(ToggleCircleArmsMessage msg, ServerPlayer player) {
        UltramanEnergyData data = UltramanEnergyData.getData(player);
        if (!data.isTransformed()) return;
        
        String ultramanType = data.getUltramanType();
        if (ultramanType == null || !ultramanType.contains("trigger")) return;
        
        if (data.isInGlitterMode()) return;
        
        boolean hasCircleArms = false;
        int circleArmsSlot = -1;
        Inventory inventory = player.getInventory();
        
        // The scan stops at the first matching slot, so only that one stack is cleared and any
        // further copies stay.
        for (int i = 0; i < inventory.getContainerSize(); i++) {
            ItemStack stack = inventory.getItem(i);
            if (stack.is(ModItems.CIRCLE_ARMS.get())) {
                hasCircleArms = true;
                circleArmsSlot = i;
                break;
            }
        }
        
        if (hasCircleArms) {
            inventory.setItem(circleArmsSlot, ItemStack.EMPTY);
        } else {
            ItemStack circleArms = new ItemStack(ModItems.CIRCLE_ARMS.get());
            
            CircleArmsItem.updateFormAnimation(circleArms, ultramanType);
            
            ItemStack currentMain = inventory.getItem(inventory.selected);
            // The held item is replaced first and re-added afterwards, so it cannot return to the
            // selected slot. It goes to another free slot or, when the inventory is full, is
            // dropped at the player.
            inventory.setItem(inventory.selected, circleArms);
            
            if (!currentMain.isEmpty() && !inventory.add(currentMain)) {
                player.drop(currentMain, false);
            }
        }
    }
}
