/*
 * Registers five blocks under the ultraman_mod namespace, each a custom block class given its map
 * color, strength and rendering properties. The suppliers run during registration, and
 * ModBlockEntities reads these holders to bind each block entity type to its block.
 */
package com.melrovan.ultraman.registry;

import com.melrovan.ultraman.block.CircleArmsBlock;
import com.melrovan.ultraman.block.PlasmaSparkBlock;
import com.melrovan.ultraman.block.ScienceConsoleBlock;
import com.melrovan.ultraman.block.TigaBlock;
import com.melrovan.ultraman.block.TriggerBlock;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredRegister;

public class ModBlocks {

    public static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks("ultraman_mod");

    /**
     * strength(1.5f) sets hardness and blast resistance together. noOcclusion stops the block from
     * hiding neighbouring faces, which models that do not fill the whole cube need.
     */
    public static final DeferredBlock<Block> TIGA_BLOCK = BLOCKS.register("tiga_block", () ->
            new TigaBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.STONE)
                    .strength(1.5f)
                    .noOcclusion()
            )
    );

    public static final DeferredBlock<Block> TRIGGER_BLOCK = BLOCKS.register("trigger_block", () ->
            new TriggerBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.STONE)
                    .strength(1.5f)
                    .noOcclusion()
            )
    );

    public static final DeferredBlock<Block> CIRCLE_ARMS_BLOCK = BLOCKS.register("circle_arms_block", () ->
            new CircleArmsBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.METAL)
                    .strength(1.5f)
                    .noOcclusion()
            )
    );

    /**
     * Harder than the first three at 2.0. lightLevel returns 15, the maximum, for every state of
     * the block.
     */
    public static final DeferredBlock<Block> PLASMA_SPARK_BLOCK = BLOCKS.register("plasma_spark_block", () ->
            new PlasmaSparkBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_LIGHT_BLUE)
                    .strength(2.0f)
                    .noOcclusion()
                    .lightLevel(state -> 15)
            )
    );

    /**
     * Same 2.0 strength as the plasma block, but it emits no light.
     */
    public static final DeferredBlock<Block> SCIENCE_CONSOLE_BLOCK = BLOCKS.register("science_console_block", () ->
            new ScienceConsoleBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.METAL)
                    .strength(2.0f)
                    .noOcclusion()
            )
    );
}
