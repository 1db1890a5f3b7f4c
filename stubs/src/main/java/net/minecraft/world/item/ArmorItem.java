// Stand-in for Minecraft's ArmorItem: an item worn in one armor slot; keeps its material and piece type, and takes
// its defense and enchantability from the material; used (right-click), it is put on. Its default attribute modifiers
// hold the material's armor for its slot.
package net.minecraft.world.item;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.level.Level;

public class ArmorItem extends Item {
    private final Holder<ArmorMaterial> material;
    private final Type type;

    public ArmorItem(Holder<ArmorMaterial> material, Type type, Item.Properties properties) {
        super(properties);
        this.material = material;
        this.type = type;
    }

    /** The piece goes into its slot and what was worn there comes to the hand; the same piece worn already fails. */
    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack held = player.getItemInHand(hand), worn = player.getItemBySlot(type.getSlot());
        if (ItemStack.isSameItemSameComponents(held, worn)) {
            return InteractionResultHolder.fail(held);
        }
        player.setItemSlot(type.getSlot(), held);
        return InteractionResultHolder.sidedSuccess(worn, level.isClientSide());
    }

    public int getDefense() {
        return material.value().getDefense(type);
    }

    public EquipmentSlot getEquipmentSlot() {
        return type.getSlot();
    }

    @Override
    public ItemAttributeModifiers getDefaultAttributeModifiers() {
        return ItemAttributeModifiers.builder().add(Attributes.ARMOR,
                new AttributeModifier(ResourceLocation.withDefaultNamespace("armor." + type.getName()),
                        material.value().getDefense(type), AttributeModifier.Operation.ADD_VALUE),
                EquipmentSlotGroup.bySlot(type.getSlot())).build();
    }

    public Holder<ArmorMaterial> getMaterial() {
        return material;
    }

    public Type getType() {
        return type;
    }

    @Override
    public int getEnchantmentValue() {
        return material.value().enchantmentValue();
    }

    public enum Type {
        HELMET(net.minecraft.world.entity.EquipmentSlot.HEAD),
        CHESTPLATE(net.minecraft.world.entity.EquipmentSlot.CHEST),
        LEGGINGS(net.minecraft.world.entity.EquipmentSlot.LEGS),
        BOOTS(net.minecraft.world.entity.EquipmentSlot.FEET);

        private final net.minecraft.world.entity.EquipmentSlot slot;

        Type(net.minecraft.world.entity.EquipmentSlot slot) {
            this.slot = slot;
        }

        public net.minecraft.world.entity.EquipmentSlot getSlot() {
            return slot;
        }

        public String getName() {
            return name().toLowerCase(java.util.Locale.ROOT);
        }
    }
}
