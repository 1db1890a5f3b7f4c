/*
 * Keeps a copy of a player's inventory, armor and offhand from the moment they transform, so the
 * items can be restored later. snapshotFrom copies the stacks and sets the flag, clearAll empties
 * the player's inventory, and restoreTo merges the stored stacks back in. A small whitelist of
 * items is skipped by both the snapshot and the clearing, so those stay with the player the whole
 * time and are never doubled on restore. The object is stored as a player attachment and saved
 * through the NBT methods.
 */
package com.melrovan.ultraman.registry.attachments;

import com.melrovan.ultraman.item.ModItems;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.common.util.INBTSerializable;

import org.jetbrains.annotations.NotNull;

/**
 * 保存变身奥特曼时玩家的原始装备
 */
public class UltramanEquipmentData implements INBTSerializable<CompoundTag> {
	// 槽位保存（主手/副手/头/胸/腿/脚）
	private final ItemStack[] slots = new ItemStack[6]; // 0 主手,1 副手,2 头,3 胸,4 腿,5 脚
	
	// 背包完整备份
	private NonNullList<ItemStack> invItems = NonNullList.withSize(36, ItemStack.EMPTY);
	/**
	 * The armor list follows Inventory.armor order and the offhand list has the one
	 * Inventory.offhand slot. Restore and serialization index them the same way.
	 */
	private NonNullList<ItemStack> invArmor = NonNullList.withSize(4, ItemStack.EMPTY);
	private NonNullList<ItemStack> invOff = NonNullList.withSize(1, ItemStack.EMPTY);
	
	// 标记是否存在快照
	private boolean hasSnapshot = false;
	
	/**
	 * Filling with EMPTY means copy() and saveOptional never meet a null element.
	 */
	public UltramanEquipmentData() {
		// 初始化槽位为空
        for (int i = 0; i < slots.length; i++) slots[i] = ItemStack.EMPTY;
	}
	
	/**
	 * 检查物品是否在保留白名单中
	 */
	public static boolean isWhitelistItem(ItemStack stack) {
		if (stack == null || stack.isEmpty()) {
			return false;
		}
		ResourceLocation itemId = BuiltInRegistries.ITEM.getKey(stack.getItem());
		String fullId = itemId.toString();
		// These two items are matched by their full registry id string. The mod's own items are
		// matched by holder below.
		if (fullId.equals("aotesw:tujian_1")) {
			return true;
		} else if (fullId.equals("aotesw:zzhandouzhaoh")) {
			return true;
		}
		return stack.is(ModItems.PLASMA_SHARD.get())
			|| stack.is(ModItems.SPACIUM_MATTER.get())
			|| stack.is(ModItems.PLASMA_CRYSTAL.get());
	}

	private boolean shouldKeepDuringTransform(ItemStack stack) {
		return isWhitelistItem(stack);
	}

	/**
	 * getData creates the attachment with the no-argument constructor on first access, so the
	 * result is never missing.
	 */
	public static UltramanEquipmentData get(Player player) {
        return player.getData(UltramanDataAttachments.EQUIPMENT);
	}

	/** 保存当前装备与背包快照，白名单物品不计入背包快照 */
	public void snapshotFrom(Player player) {
		// 保存基本槽位
        slots[0] = player.getMainHandItem().copy();
        slots[1] = player.getOffhandItem().copy();
		slots[2] = player.getItemBySlot(EquipmentSlot.HEAD).copy();
		slots[3] = player.getItemBySlot(EquipmentSlot.CHEST).copy();
		slots[4] = player.getItemBySlot(EquipmentSlot.LEGS).copy();
		slots[5] = player.getItemBySlot(EquipmentSlot.FEET).copy();

		// 保存整个背包
		Inventory inv = player.getInventory();
        // A whitelisted stack is stored as EMPTY because clearAll leaves it in place. If it were
        // stored as well, restoreTo would merge a second copy into that slot.
        for (int i = 0; i < 36; i++) {
            ItemStack s = inv.getItem(i);
			if (shouldKeepDuringTransform(s)) invItems.set(i, ItemStack.EMPTY);
			else invItems.set(i, s.copy());
        }
        // Armor is copied with no whitelist check, matching clearAll, which empties every armor
        // slot.
        for (int i = 0; i < 4; i++) invArmor.set(i, inv.armor.get(i).copy());
        ItemStack off = inv.offhand.get(0);
		if (shouldKeepDuringTransform(off)) invOff.set(0, ItemStack.EMPTY);
		else invOff.set(0, off.copy());

		hasSnapshot = true;
	}

	/** 将快照中的物品恢复到玩家背包，与当前物品合并或另行放入 */
	public void restoreTo(Player player) {
		if (!hasSnapshot) return;
		Inventory inv = player.getInventory();
		
		// 恢复背包中的非白名单物品
		for (int i = 0; i < 36; i++) {
			ItemStack currentItem = inv.getItem(i);
			ItemStack snapshotItem = invItems.get(i);
			
			// An empty slot gets the stored stack directly. A non-empty slot with an empty stored
			// stack is left untouched.
			if (currentItem.isEmpty()) {
				inv.setItem(i, snapshotItem.copy());
			} else if (!snapshotItem.isEmpty()) {
				// 检查是否是同一个物品
				if (ItemStack.isSameItemSameComponents(currentItem, snapshotItem)) {
					// 是同一个物品，合并数量
					int totalCount = currentItem.getCount() + snapshotItem.getCount();
					// Example: 40 held and 30 stored of a 64-stack item gives 70, so the slot
					// becomes 64 and the other 6 go through inv.add.
					int maxStack = Math.min(currentItem.getMaxStackSize(), snapshotItem.getMaxStackSize());
					
					if (totalCount <= maxStack) {
						currentItem.setCount(totalCount);
					} else {
						// 超过堆叠上限，将多余的放到其他槽位
						currentItem.setCount(maxStack);
						int remaining = totalCount - maxStack;
						ItemStack remainingStack = snapshotItem.copy();
						remainingStack.setCount(remaining);
						// 添加到背包中
						inv.add(remainingStack);
						// inv.add shrinks the stack by what it managed to place, so anything left
						// over had no room and is dropped at the player.
						if (!remainingStack.isEmpty()) player.drop(remainingStack, false);
					}
				} else {
					// 不同物品，添加到背包中
					ItemStack leftover = snapshotItem.copy();
					// The current stack keeps its slot, and the stored one goes to any free or
					// mergeable slot, or is dropped.
					inv.add(leftover);
					if (!leftover.isEmpty()) player.drop(leftover, false);
				}
			}
		}
		
		// 恢复盔甲槽位
		for (int i = 0; i < 4; i++) {
			// Armor is overwritten from the snapshot, and anything worn at that point is
			// discarded.
			inv.armor.set(i, invArmor.get(i).copy());
		}
		
		// 恢复副手槽位
		ItemStack currentOffhand = inv.offhand.get(0);
		ItemStack snapshotOffhand = invOff.get(0);
		// The offhand is only replaced when the snapshot holds something. With an empty snapshot
		// the current offhand stays, whitelisted or not.
		if (snapshotOffhand.isEmpty() && shouldKeepDuringTransformStatic(currentOffhand)) {
			// 保持当前白名单副手
		} else if (!snapshotOffhand.isEmpty()) {
			inv.offhand.set(0, snapshotOffhand.copy());
		}
		
		inv.setChanged();
	}

	public boolean hasSnapshot() {
		return hasSnapshot;
	}

	/**
	 * Only the flag is reset. The stored stacks stay until the next snapshotFrom overwrites them.
	 */
	public void clearSnapshot() {
		this.hasSnapshot = false;
	}

	public void copyFrom(UltramanEquipmentData other) {
		for (int i = 0; i < slots.length; i++) this.slots[i] = other.slots[i].copy();
		for (int i = 0; i < 36; i++) this.invItems.set(i, other.invItems.get(i).copy());
		for (int i = 0; i < 4; i++) this.invArmor.set(i, other.invArmor.get(i).copy());
		this.invOff.set(0, other.invOff.get(0).copy());
		this.hasSnapshot = other.hasSnapshot;
	}

	@Override
	public CompoundTag serializeNBT(@NotNull HolderLookup.Provider provider) {
		CompoundTag tag = new CompoundTag();
        // saveOptional writes empty stacks as empty tags, and parseOptional reads them back as
        // EMPTY.
        for (int i = 0; i < slots.length; i++) tag.put("slot" + i, slots[i].saveOptional(provider));
		CompoundTag items = new CompoundTag();
        for (int i = 0; i < 36; i++) items.put("i" + i, invItems.get(i).saveOptional(provider));
		CompoundTag armor = new CompoundTag();
        for (int i = 0; i < 4; i++) armor.put("a" + i, invArmor.get(i).saveOptional(provider));
		CompoundTag off = new CompoundTag();
        off.put("o0", invOff.get(0).saveOptional(provider));
        tag.put("items", items);
        tag.put("armor", armor);
        tag.put("off", off);
        tag.putBoolean("has", hasSnapshot);
		return tag;
	}

	@Override
	public void deserializeNBT(@NotNull HolderLookup.Provider provider, @NotNull CompoundTag tag) {
        for (int i = 0; i < slots.length; i++) slots[i] = ItemStack.parseOptional(provider, tag.getCompound("slot" + i));
		// A missing key gives an empty compound, which parses to EMPTY, and a missing "has" reads
		// as false. Absent data therefore loads as having no snapshot.
		invItems = NonNullList.withSize(36, ItemStack.EMPTY);
        invArmor = NonNullList.withSize(4, ItemStack.EMPTY);
        invOff = NonNullList.withSize(1, ItemStack.EMPTY);
		var items = tag.getCompound("items");
        for (int i = 0; i < 36; i++) invItems.set(i, ItemStack.parseOptional(provider, items.getCompound("i" + i)));
		var armor = tag.getCompound("armor");
        for (int i = 0; i < 4; i++) invArmor.set(i, ItemStack.parseOptional(provider, armor.getCompound("a" + i)));
		var off = tag.getCompound("off");
        invOff.set(0, ItemStack.parseOptional(provider, off.getCompound("o0")));
        hasSnapshot = tag.getBoolean("has");
    }

	/** 清空所有非白名单物品 */
	public static void clearAll(Player player) {
		Inventory inv = player.getInventory();
        for (int i = 0; i < 36; i++) {
            ItemStack s = inv.getItem(i);
            if (shouldKeepDuringTransformStatic(s)) continue;
            inv.setItem(i, ItemStack.EMPTY);
        }
        // Armor is cleared with no whitelist check.
        for (int i = 0; i < 4; i++) {
            inv.armor.set(i, ItemStack.EMPTY);
        }
        ItemStack off = inv.offhand.get(0);
        if (!shouldKeepDuringTransformStatic(off)) {
            inv.offhand.set(0, ItemStack.EMPTY);
        }
        inv.setChanged();
    }

	// 静态版本的保留判断
	private static boolean shouldKeepDuringTransformStatic(ItemStack stack) {
		return isWhitelistItem(stack);
	}
	
}
