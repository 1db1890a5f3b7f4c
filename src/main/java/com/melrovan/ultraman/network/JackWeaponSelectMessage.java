/*
 * Turns a client's weapon choice into a held item for a transformed player whose type name
 * contains "jack". The handler runs its work through enqueueWork. It passes the player through a
 * chain of early-return checks: transformation, type, Ultra Spark cooldown and index range. It
 * then maps the index to one of four weapon items. If that weapon is already in the inventory
 * nothing changes. Otherwise every Jack weapon is removed and a single new one is placed in the
 * selected hotbar slot, followed by a sound.
 */
package com.melrovan.ultraman.network;

import com.melrovan.ultraman.UltramanMod;
import com.melrovan.ultraman.entity.projectile.UltraSparkProjectile;
import com.melrovan.ultraman.item.ModItems;
import com.melrovan.ultraman.registry.ModSounds;
import com.melrovan.ultraman.registry.attachments.UltramanEnergyData;

import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Ultraman Jack weapon selection network packet.
 */
public record JackWeaponSelectMessage(int weaponIndex) implements CustomPacketPayload {
    public static final Type<JackWeaponSelectMessage> TYPE = new Type<>(UltramanMod.prefix("jack_weapon_select"));
    /**
     * The payload is a single four-byte int, so any value can arrive from the client, and handle
     * has to range-check it before use.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, JackWeaponSelectMessage> CODEC = StreamCodec.composite(
            ByteBufCodecs.INT, JackWeaponSelectMessage::weaponIndex,
            JackWeaponSelectMessage::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(JackWeaponSelectMessage message, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer player)) return;

            UltramanEnergyData data = UltramanEnergyData.getData(player);

            if (!data.isTransformed()) return;

            String ultramanType = data.getUltramanType();
            if (ultramanType == null || !ultramanType.contains("jack")) return;

            if (data.isInUltraSparkCooldown()) {
                return;
            }

            // Indices outside 0–3 stop here, so the switch's default branch and the null check
            // after it act only as a second guard.
            if (message.weaponIndex < 0 || message.weaponIndex >= 4) return;

            // For example, weaponIndex 2 selects ULTRA_CROSS, and weaponIndex 3 selects
            // ULTRA_SHIELD.
            Item weaponToSelect = switch (message.weaponIndex) {
                case 0 -> ModItems.ULTRA_SPARK.get();
                case 1 -> ModItems.ULTRA_LANCE.get();
                case 2 -> ModItems.ULTRA_CROSS.get();
                case 3 -> ModItems.ULTRA_SHIELD.get();
                default -> null;
            };

            if (weaponToSelect == null) return;

            // Asking again for a weapon the player already holds anywhere in the inventory is a
            // no-op, so a repeated request plays no sound and creates no duplicate.
            if (hasWeaponInInventory(player, weaponToSelect)) {
                return;
            }

            // Clearing every Jack weapon before the new one is placed means a player carries at
            // most one of the four at a time.
            removeAllJackWeapons(player);

            ItemStack weaponStack = new ItemStack(weaponToSelect, 1);
            int selectedSlot = player.getInventory().selected;
            // setItem replaces whatever stack was in the selected hotbar slot; that stack is not
            // moved elsewhere.
            player.getInventory().setItem(selectedSlot, weaponStack);

            // With a null player argument the sound goes to everyone nearby, the requester
            // included; a volume of 8.0 makes it audible farther than the default 1.0.
            player.level().playSound(
                    null,
                    player.getX(),
                    player.getY(),
                    player.getZ(),
                    ModSounds.ULTRA_BRACELET.get(),
                    SoundSource.PLAYERS,
                    8.0F,
                    1.0F
            );
        });
    }

    /**
     * Scans every index the Inventory container exposes and returns on the first stack matching
     * the item.
     */
    private static boolean hasWeaponInInventory(ServerPlayer player, Item weapon) {
        Inventory inv = player.getInventory();
        for (int i = 0; i < inv.getContainerSize(); i++) {
            ItemStack stack = inv.getItem(i);
            if (stack.is(weapon)) {
                return true;
            }
        }
        return false;
    }

    private static void removeAllJackWeapons(ServerPlayer player) {
        Inventory inv = player.getInventory();
        for (int i = 0; i < inv.getContainerSize(); i++) {
            ItemStack stack = inv.getItem(i);
            if (isJackWeapon(stack)) {
                inv.setItem(i, ItemStack.EMPTY);
            }
        }
        // Clears the offhand slot as well if it holds a Jack weapon.
        if (isJackWeapon(inv.offhand.get(0))) {
            inv.offhand.set(0, ItemStack.EMPTY);
        }
    }

    private static boolean isJackWeapon(ItemStack stack) {
        // Empty stacks short-circuit to false before the four item comparisons.
        if (stack.isEmpty()) return false;
        return stack.is(ModItems.ULTRA_SPARK.get()) ||
                stack.is(ModItems.ULTRA_LANCE.get()) ||
                stack.is(ModItems.ULTRA_CROSS.get()) ||
                stack.is(ModItems.ULTRA_SHIELD.get());
    }

    /**
     * Looks within a box inflated by 200 blocks around the player for Ultra Spark projectiles
     * whose owner has the player's UUID; ownerless projectiles don't count, and any exception
     * during the search yields false.
     */
    private static boolean hasUltraSparkProjectileInWorld(ServerPlayer player) {
        try {
            Level level = player.level();
            List<UltraSparkProjectile> nearbyProjectiles = level.getEntitiesOfClass(
                    UltraSparkProjectile.class,
                    player.getBoundingBox().inflate(200),
                    projectile -> {
                        Entity owner = projectile.getOwner();
                        return owner != null && owner.getUUID().equals(player.getUUID());
                    }
            );
            return !nearbyProjectiles.isEmpty();
        } catch (Exception e) {
            return false;
        }
    }
}
