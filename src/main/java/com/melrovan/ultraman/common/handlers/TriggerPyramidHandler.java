/*
 * Loads a structure from a compressed NBT resource into static fields: a palette of block states,
 * the raw list of block entries, an index and a total. startGeneration resets that shared state,
 * reads the file, resolves each palette entry's block and applies its named properties through
 * setPropertyValue, then stores the block list and its size. Failures are logged, reported to
 * players in the level, and clear isProcessing. spawnRandomCircleArms separately places a mod
 * block on the surface at random points in a ring around the world origin.
 */
package com.melrovan.ultraman.common.handlers;

import com.melrovan.ultraman.UltramanMod;
import com.melrovan.ultraman.data.TriggerPyramidData;
import com.melrovan.ultraman.registry.ModBlocks;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.levelgen.Heightmap;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

/**
 * Loads the Trigger Pyramid structure from its NBT resource and
 * places circle arms blocks on the Mars surface.
 */
@EventBusSubscriber(modid = "ultraman_mod")
public class TriggerPyramidHandler {

    private static final BlockPos STRUCTURE_CENTER = new BlockPos(1000, 0, 0);
    private static final double TRIGGER_DISTANCE = 200.0;
    private static final int BLOCKS_PER_TICK = 2000;

    /**
     * Ring bounds: distances run from 100 up to 599, because nextInt excludes its upper bound.
     */
    private static final int CIRCLE_ARMS_COUNT = 15;
    private static final int CIRCLE_ARMS_MIN_DIST = 100;
    private static final int CIRCLE_ARMS_MAX_DIST = 600;

    /**
     * Static, so one load at a time is shared across every level that calls in.
     */
    private static boolean isProcessing = false;
    private static int placedBlocks = 0;
    private static List<BlockState> palette = null;
    private static ListTag blocksTag = null;
    private static int blockIndex = 0;
    private static int totalBlocks = 0;

    @SubscribeEvent
    public static void onLevelTick(LevelTickEvent.Post event) {
        // Trigger Pyramid auto-generation is disabled.
    }

    private static void startGeneration(ServerLevel level, TriggerPyramidData data) {
        isProcessing = true;
        placedBlocks = 0;
        blockIndex = 0;
        // Clearing these first means a new run never reads lists from an earlier load.
        palette = null;
        blocksTag = null;

        UltramanMod.LOGGER.info("Starting Trigger Pyramid generation at {} (NbtIo lazy mode)...", STRUCTURE_CENTER);
        broadcastMessage(level, "§e正在加载特利迦金字塔结构...");

        try {
            // A missing resource throws from orElseThrow and is handled by the generic catch
            // below, like any other load failure.
            InputStream inputStream = level.getServer().getResourceManager()
                    .getResource(ResourceLocation.fromNamespaceAndPath("ultraman_mod", "structure/trigger_pyramid.nbt"))
                    .orElseThrow(() -> new RuntimeException("trigger_pyramid.nbt not found"))
                    .open();

            // Read the compressed structure NBT without a size limit
            CompoundTag nbt = NbtIo.readCompressed(inputStream, NbtAccounter.unlimitedHeap());
            inputStream.close();

            // Parse palette
            ListTag paletteTag = nbt.getList("palette", 10);
            palette = new ArrayList<>(paletteTag.size());
            for (int i = 0; i < paletteTag.size(); i++) {
                CompoundTag entry = paletteTag.getCompound(i);
                String blockName = entry.getString("Name");
                // ResourceLocation.parse throws on a malformed name, which also ends in the
                // generic catch.
                Block block = BuiltInRegistries.BLOCK.get(ResourceLocation.parse(blockName));
                BlockState state = block.defaultBlockState();

                // Apply properties from NBT
                if (entry.contains("Properties")) {
                    CompoundTag props = entry.getCompound("Properties");
                    for (String key : props.getAllKeys()) {
                        String value = props.getString(key);
                        // Each property key is matched by name against the state's own properties.
                        // Keys the block doesn't have are ignored.
                        for (Property<?> property : state.getProperties()) {
                            if (property.getName().equals(key)) {
                                // Going through a generic method captures the wildcard type, so
                                // the parsed value and the property share one T.
                                state = setPropertyValue(state, property, value);
                            }
                        }
                    }
                }
                // Each state's position in palette matches its entry's position in the NBT palette
                // list.
                palette.add(state);
            }

            // Type 10 is the NBT compound tag, so only compound entries are returned, the same
            // filter used for the palette.
            blocksTag = nbt.getList("blocks", 10);
            totalBlocks = blocksTag.size();
            blockIndex = 0;

            UltramanMod.LOGGER.info("Trigger Pyramid loaded: {} palette entries, {} blocks to place.",
                    palette.size(), totalBlocks);
            broadcastMessage(level, "§e已加载 " + totalBlocks + " 个方块，正在逐步放置...");

        } catch (OutOfMemoryError oom) {
            UltramanMod.LOGGER.error("OOM loading Trigger Pyramid! Need more JVM heap (-Xmx4G).", oom);
            broadcastMessage(level, "§c内存不足，请增加JVM内存(-Xmx4G以上)");
            isProcessing = false;
            palette = null;
            blocksTag = null;
        } catch (Exception e) {
            UltramanMod.LOGGER.error("Failed to load Trigger Pyramid!", e);
            broadcastMessage(level, "§c加载金字塔失败: " + e.getMessage());
            isProcessing = false;
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Comparable<T>> BlockState setPropertyValue(
            BlockState state, Property<T> property, String value) {
        // A string the property can't parse, such as a misspelt value, gives an empty Optional and
        // returns the state unchanged.
        return property.getValue(value)
                .map(v -> state.setValue(property, v))
                .orElse(state);
    }

    private static void spawnRandomCircleArms(ServerLevel level) {
        Random random = new Random();
        int spawned = 0;

        for (int i = 0; i < CIRCLE_ARMS_COUNT; i++) {
            double angle = random.nextDouble() * 2 * Math.PI;
            int dist = CIRCLE_ARMS_MIN_DIST + random.nextInt(CIRCLE_ARMS_MAX_DIST - CIRCLE_ARMS_MIN_DIST);
            // The cast truncates toward zero. For example, angle 0 with dist 100 gives x 100 and z
            // 0, measured from the world origin, not from STRUCTURE_CENTER.
            int x = (int) (dist * Math.cos(angle));
            int z = (int) (dist * Math.sin(angle));
            // WORLD_SURFACE gives the height just above the top solid block, so the block sits on
            // the surface.
            int y = level.getHeight(Heightmap.Types.WORLD_SURFACE, x, z);

            // Columns with height 0 or below are skipped and not counted, so spawned can be lower
            // than CIRCLE_ARMS_COUNT.
            if (y > 0) {
                BlockPos pos = new BlockPos(x, y, z);
                level.setBlock(pos, ModBlocks.CIRCLE_ARMS_BLOCK.get().defaultBlockState(), Block.UPDATE_ALL);
                spawned++;
            }
        }

        UltramanMod.LOGGER.info("Spawned {} circle_arms_block on Mars surface.", spawned);
    }

    /**
     * Only players in this level receive the message.
     */
    private static void broadcastMessage(ServerLevel level, String msg) {
        for (ServerPlayer player : level.players()) {
            player.sendSystemMessage(Component.literal(msg));
        }
    }
}
