/*
 * Toggles the head slugger item on the server for a transformed Seven or Max player; the payload
 * carries no data. It refuses while glitter mode is on or while one of the player's slugger
 * projectiles is still in the world nearby. Otherwise it removes the first slugger stack found or
 * creates a new one. It then sends an animation sync so the player and everyone tracking them see
 * the change, whether the item was added or removed.
 */
package com.melrovan.ultraman.network;

import com.melrovan.ultraman.UltramanMod;
import com.melrovan.ultraman.entity.projectile.EyeSluggerProjectile;
import com.melrovan.ultraman.item.ModItems;
import com.melrovan.ultraman.registry.attachments.UltramanEnergyData;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.network.PacketDistributor;

public record ToggleEyeSluggerMessage() implements CustomPacketPayload {
    public static final Type<ToggleEyeSluggerMessage> ID = new Type<>(UltramanMod.prefix("toggle_eye_slugger"));

    public static final StreamCodec<RegistryFriendlyByteBuf, ToggleEyeSluggerMessage> CODEC =
            StreamCodec.unit(new ToggleEyeSluggerMessage());

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }

    public static void handleServer(ToggleEyeSluggerMessage msg, ServerPlayer player) {
        UltramanEnergyData data = UltramanEnergyData.getData(player);

        if (!data.isTransformed()) {
            return;
        }

        String ultramanType = data.getUltramanType();
        if (ultramanType == null || (!ultramanType.contains("seven") && !ultramanType.contains("ultraman_max"))) {
            return;
        }

        if (data.isInGlitterMode()) {
            return;
        }

        // A thrown slugger still in the world blocks both removing and adding, so the item never
        // toggles while its projectile is out.
        if (hasActiveFlyingEyeSlugger(player)) {
            return;
        }

        // Types containing "ultraman_max" use MAX_EYE_SLUGGER. Every other accepted type, which
        // must contain "seven", uses EYE_SLUGGER.
        boolean isMax = ultramanType.contains("ultraman_max");
        Item sluggerItem = isMax ? ModItems.MAX_EYE_SLUGGER.get() : ModItems.EYE_SLUGGER.get();

        boolean hasEyeSlugger = false;
        int sluggerSlot = -1;
        Inventory inventory = player.getInventory();

        // The first match wins, and only that stack is removed.
        for (int i = 0; i < inventory.getContainerSize(); i++) {
            ItemStack stack = inventory.getItem(i);
            if (stack.is(sluggerItem)) {
                hasEyeSlugger = true;
                sluggerSlot = i;
                break;
            }
        }

        if (hasEyeSlugger) {
            inventory.setItem(sluggerSlot, ItemStack.EMPTY);
        } else {
            ItemStack slugger = new ItemStack(sluggerItem);

            // A new slugger goes into the selected hotbar slot only when that slot is empty, so
            // the held item is never displaced. Otherwise it takes whatever space inventory.add
            // finds, and it is dropped when the inventory is full.
            if (inventory.getItem(inventory.selected).isEmpty()) {
                inventory.setItem(inventory.selected, slugger);
            } else {
                boolean added = inventory.add(slugger);
                if (!added) {
                    player.drop(slugger, false);
                }
            }
        }

        // 向所有追踪该玩家的客户端同步头镖动画
        PacketDistributor.sendToPlayersTrackingEntity(player, 
                new EyeSluggerAnimationSyncMessage(player.getId()));
        
        // 追踪列表不包含自己，单独发送给自己
        PacketDistributor.sendToPlayer(player, new EyeSluggerAnimationSyncMessage(player.getId()));
    }

    /**
     * Looks for a live projectile owned by this player inside the player's bounding box grown by
     * 200 blocks on every side. Ownership is checked by reference against this ServerPlayer. Any
     * exception counts as finding no projectile, which lets the toggle go on.
     */
    private static boolean hasActiveFlyingEyeSlugger(ServerPlayer player) {
        try {
            Level level = player.level();
            AABB searchBox = player.getBoundingBox().inflate(200.0);

            java.util.List<EyeSluggerProjectile> projectiles = level.getEntitiesOfClass(
                    EyeSluggerProjectile.class, searchBox);

            for (EyeSluggerProjectile entity : projectiles) {
                if (entity.getOwner() == player && !entity.isRemoved()) {
                    return true;
                }
            }
            return false;
        } catch (Exception e) {
            return false;
        }
    }
}
