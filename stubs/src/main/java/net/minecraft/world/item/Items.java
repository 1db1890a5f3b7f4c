// Stand-in for Minecraft's Items: the vanilla items the mod names, registered in BuiltInRegistries.ITEM under their
// vanilla ids with their vanilla stack sizes and durabilities, and the crafting table's block item; AIR is the
// registry's default (the empty item).
package net.minecraft.world.item;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public class Items {
    public static final Item AIR = register("air");
    public static final Item ANCIENT_DEBRIS = register("ancient_debris");
    public static final Item ARROW = register("arrow");
    public static final Item BARRIER = register("barrier");
    public static final Item BLAZE_POWDER = register("blaze_powder");
    public static final Item BLAZE_ROD = register("blaze_rod");
    public static final Item BOOK = register("book");
    public static final Item DIAMOND_BLOCK = register("diamond_block");
    public static final Item END_CRYSTAL = register("end_crystal");
    public static final Item ENDER_EYE = register("ender_eye");
    public static final Item ENDER_PEARL = register("ender_pearl", new Item.Properties().stacksTo(16));
    public static final Item FEATHER = register("feather");
    public static final Item FIRE_CHARGE = register("fire_charge");
    public static final Item GLOWSTONE = register("glowstone");
    public static final Item GLOWSTONE_DUST = register("glowstone_dust");
    public static final Item GOLD_INGOT = register("gold_ingot");
    public static final Item GOLDEN_APPLE = register("golden_apple");
    public static final Item IRON_BLOCK = register("iron_block");
    public static final Item IRON_BOOTS = register("iron_boots", new Item.Properties().durability(195));
    public static final Item IRON_CHESTPLATE = register("iron_chestplate", new Item.Properties().durability(240));
    public static final Item IRON_INGOT = register("iron_ingot");
    public static final Item IRON_SWORD = register("iron_sword", new Item.Properties().durability(250));
    public static final Item LAPIS_LAZULI = register("lapis_lazuli");
    public static final Item LEAD = register("lead");
    public static final Item LIGHTNING_ROD = register("lightning_rod");
    public static final Item MAGMA_CREAM = register("magma_cream");
    public static final Item NETHER_STAR = register("nether_star");
    public static final Item SHIELD = register("shield", new Item.Properties().durability(336));
    public static final Item SPECTRAL_ARROW = register("spectral_arrow");
    public static final Item TNT = register("tnt");
    public static final Item WIND_CHARGE = register("wind_charge");
    public static final Item CRAFTING_TABLE = Registry.register(BuiltInRegistries.ITEM, ResourceLocation.withDefaultNamespace("crafting_table"),
            new BlockItem(net.minecraft.world.level.block.Blocks.CRAFTING_TABLE, new Item.Properties()));

    /**
     * Each call makes a plain Item, so the blocks listed here are not BlockItems and the sword,
     * armour and shield are not their Minecraft subclasses.
     */
    private static Item register(String id) {
        return register(id, new Item.Properties());
    }

    private static Item register(String id, Item.Properties properties) {
        return Registry.register(BuiltInRegistries.ITEM, ResourceLocation.withDefaultNamespace(id), new Item(properties));
    }
}
