// Stand-in for Minecraft's Blocks: the vanilla blocks the mod names, registered in BuiltInRegistries.BLOCK under
// their vanilla ids; air has no collision and can be replaced, plants and cobweb have no collision, water is liquid;
// the crafting table opens the crafting menu.
package net.minecraft.world.level.block;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;

/**
 * Unlike Minecraft, every block here except the crafting table is a plain Block, water included,
 * and each is built with strength alone. That gives stone and bedrock a blast resistance equal to
 * their hardness, 1.5 and -1, not vanilla's much higher values.
 */
public class Blocks {
    public static final Block AIR = register("air", BlockBehaviour.Properties.of().air().noCollission().replaceable());
    public static final Block STONE = register("stone", BlockBehaviour.Properties.of().mapColor(MapColor.STONE).strength(1.5f));
    public static final Block BEDROCK = register("bedrock", BlockBehaviour.Properties.of().strength(-1.0f));
    public static final Block RED_SAND = register("red_sand", BlockBehaviour.Properties.of().strength(0.5f));
    public static final Block RED_SANDSTONE = register("red_sandstone", BlockBehaviour.Properties.of().strength(0.8f));
    public static final Block SOUL_SAND = register("soul_sand", BlockBehaviour.Properties.of().strength(0.5f));
    public static final Block SOUL_SOIL = register("soul_soil", BlockBehaviour.Properties.of().strength(0.5f));
    public static final Block COBWEB = register("cobweb", BlockBehaviour.Properties.of().noCollission().strength(4.0f));
    public static final Block VINE = register("vine", BlockBehaviour.Properties.of().noCollission().replaceable().strength(0.2f));
    public static final Block SWEET_BERRY_BUSH = register("sweet_berry_bush", BlockBehaviour.Properties.of().noCollission());
    public static final Block WAXED_OXIDIZED_COPPER = register("waxed_oxidized_copper", BlockBehaviour.Properties.of().mapColor(MapColor.METAL).strength(3.0f));
    public static final Block STRUCTURE_BLOCK = register("structure_block", BlockBehaviour.Properties.of().strength(-1.0f));
    public static final Block STRUCTURE_VOID = register("structure_void", BlockBehaviour.Properties.of().noCollission().replaceable());
    public static final Block WATER = register("water", BlockBehaviour.Properties.of().noCollission().replaceable().liquid());
    public static final Block CRAFTING_TABLE = Registry.register(BuiltInRegistries.BLOCK, ResourceLocation.withDefaultNamespace("crafting_table"),
            new CraftingTableBlock(BlockBehaviour.Properties.of().strength(2.5f)));

    private static Block register(String id, BlockBehaviour.Properties properties) {
        return Registry.register(BuiltInRegistries.BLOCK, ResourceLocation.withDefaultNamespace(id), new Block(properties));
    }
}
