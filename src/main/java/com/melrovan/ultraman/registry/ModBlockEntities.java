/*
 * Registers five block entity types under the ultraman_mod namespace. Each type is tied to exactly
 * one block from ModBlocks and built from that block entity class's constructor. The register
 * takes effect only once it is attached to the mod event bus.
 */
package com.melrovan.ultraman.registry;

import com.melrovan.ultraman.block.entity.CircleArmsBlockEntity;
import com.melrovan.ultraman.block.entity.PlasmaSparkBlockEntity;
import com.melrovan.ultraman.block.entity.ScienceConsoleBlockEntity;
import com.melrovan.ultraman.block.entity.TigaBlockEntity;
import com.melrovan.ultraman.block.entity.TriggerBlockEntity;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public class ModBlockEntities {

    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, "ultraman_mod");

    /**
     * The block is looked up with get() inside the supplier, so it is resolved when the registry
     * event runs rather than at class load, and the block must be registered by then. build(null)
     * supplies no data fixer type.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<TigaBlockEntity>> TIGA_BLOCK_ENTITY =
            BLOCK_ENTITIES.register("tiga_block_entity", () ->
                    BlockEntityType.Builder.of(TigaBlockEntity::new, new Block[]{ModBlocks.TIGA_BLOCK.get()}).build(null));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<TriggerBlockEntity>> TRIGGER_BLOCK_ENTITY =
            BLOCK_ENTITIES.register("trigger_block_entity", () ->
                    BlockEntityType.Builder.of(TriggerBlockEntity::new, new Block[]{ModBlocks.TRIGGER_BLOCK.get()}).build(null));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<CircleArmsBlockEntity>> CIRCLE_ARMS_BLOCK_ENTITY =
            BLOCK_ENTITIES.register("circle_arms_block_entity", () ->
                    BlockEntityType.Builder.of(CircleArmsBlockEntity::new, new Block[]{ModBlocks.CIRCLE_ARMS_BLOCK.get()}).build(null));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<PlasmaSparkBlockEntity>> PLASMA_SPARK_BLOCK_ENTITY =
            BLOCK_ENTITIES.register("plasma_spark_block_entity", () ->
                    BlockEntityType.Builder.of(PlasmaSparkBlockEntity::new, new Block[]{ModBlocks.PLASMA_SPARK_BLOCK.get()}).build(null));

    /**
     * Follows the same pattern as the entries above: the builder lists a single valid block, so
     * this type belongs only to the science console block.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<ScienceConsoleBlockEntity>> SCIENCE_CONSOLE_BLOCK_ENTITY =
            BLOCK_ENTITIES.register("science_console_block_entity", () ->
                    BlockEntityType.Builder.of(ScienceConsoleBlockEntity::new, new Block[]{ModBlocks.SCIENCE_CONSOLE_BLOCK.get()}).build(null));
}
