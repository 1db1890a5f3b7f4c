package com.melrovan.ultraman.block;

import static org.junit.jupiter.api.Assertions.*;

import com.melrovan.ultraman.TestGame;
import com.melrovan.ultraman.block.entity.ScienceConsoleBlockEntity;
import com.melrovan.ultraman.client.gui.ScienceConsoleMenu;
import com.melrovan.ultraman.item.ModItems;
import com.melrovan.ultraman.registry.ModBlockEntities;
import com.melrovan.ultraman.registry.ModBlocks;

import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

/** Issue 10, E10-E12: the mod's blocks placed and right-clicked as the host runs them, its recipes and loot. */
class BlocksTest {
    static final ServerPlayer PLAYER = TestGame.GAME.serverPlayer;

    /** The player looks at the block's centre and presses key.use: the host's client uses the block it picks. */
    static void rightClick(BlockPos pos) {
        TestGame.rightClick(pos);
    }

    /** The cursor on the slot's centre in the open container screen (its 176 by 166 image centred in 854 by 480), then a click. */
    static void click(net.minecraft.world.inventory.Slot slot, String button) {
        TestGame.input("mouse " + ((854 - 176) / 2 + slot.x + 8) + " " + ((480 - 166) / 2 + slot.y + 8));
        TestGame.input("click " + button);
    }

    /** E10: the console opens its menu and, on the client, its screen; items clicked into its grid show Plasma Type 100, taking it uses the materials. */
    @Test
    void scienceConsoleCraftsPlasmaType100FromClickedInItems() {
        var level = PLAYER.serverLevel();
        BlockPos pos = PLAYER.blockPosition().offset(2, 0, 0);
        level.setBlock(pos, ModBlocks.SCIENCE_CONSOLE_BLOCK.get().defaultBlockState(), 3);
        try {
            rightClick(pos);
            ScienceConsoleMenu menu = assertInstanceOf(ScienceConsoleMenu.class, PLAYER.containerMenu);
            var screen = assertInstanceOf(com.melrovan.ultraman.client.gui.ScienceConsoleScreen.class, net.minecraft.client.Minecraft.getInstance().screen);
            assertSame(TestGame.GAME.localPlayer.containerMenu, screen.getMenu(), "the client's menu, built from the console's position");
            // Menu slots 0-8 are the console's inputs 0, 1, 2, 5, 4, 6, 7, 8, 9; menu slot 9 is its result (3).
            Map<net.minecraft.world.item.Item, int[]> items = new java.util.LinkedHashMap<>(); // item: count, menu slot
            items.put(Items.DIAMOND_BLOCK, new int[] {1, 0});
            items.put(Items.IRON_BLOCK, new int[] {10, 2});
            items.put(ModItems.SPACIUM_MATTER.get(), new int[] {10, 3});
            items.put(ModItems.PLASMA_CRYSTAL.get(), new int[] {1, 4});
            items.put(ModItems.GUTS_WING_2.get(), new int[] {1, 6});
            items.put(Items.ENDER_PEARL, new int[] {10, 1}); // last, clicked in one at a time: 9 make nothing
            for (var item : items.entrySet()) {
                assertTrue(menu.getSlot(9).getItem().isEmpty(), "no output before the last material");
                TestGame.input("/give Dev " + BuiltInRegistries.ITEM.getKey(item.getKey()) + " " + item.getValue()[0]);
                click(menu.slots.stream().filter(slot -> slot.getItem().is(item.getKey())).findFirst().get(), "left");
                for (int n = item.getKey() == Items.ENDER_PEARL ? 9 : 0; n > 0; n--) {
                    click(menu.getSlot(item.getValue()[1]), "right");
                    assertTrue(menu.getSlot(9).getItem().isEmpty(), "no output before the 10th pearl");
                }
                click(menu.getSlot(item.getValue()[1]), "left");
            }
            assertTrue(screen.getMenu().getSlot(9).getItem().is(ModItems.PLASMA_TYPE_100.get()), "the client shows the output");
            click(menu.getSlot(9), "left"); // takes it
            var console = (ScienceConsoleBlockEntity) level.getBlockEntity(pos);
            for (int s = 0; s < 10; s++) assertTrue(console.getItemHandler().getStackInSlot(s).isEmpty(), "used up: " + s);
            TestGame.input("key key.inventory"); // closing hands the carried result back
            assertEquals(1, PLAYER.getInventory().items.stream().filter(i -> i.is(ModItems.PLASMA_TYPE_100.get())).count());
        } finally {
            for (int i = 0; i < PLAYER.getInventory().getContainerSize(); i++) PLAYER.getInventory().setItem(i, ItemStack.EMPTY);
            PLAYER.containerMenu = null;
            net.minecraft.client.Minecraft.getInstance().setScreen(null);
            TestGame.GAME.localPlayer.containerMenu = null;
            level.setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
        }
    }

    /** E11: each statue block gets its block entity on both sides (the Trigger statue's use: HandlersTest's ruins arena). */
    @Test
    void statueBlocksHaveTheirBlockEntities() {
        var level = PLAYER.serverLevel();
        var client = TestGame.GAME.localPlayer.level();
        Map<Block, BlockEntityType<?>> blocks = Map.of(
                ModBlocks.PLASMA_SPARK_BLOCK.get(), ModBlockEntities.PLASMA_SPARK_BLOCK_ENTITY.get(),
                ModBlocks.TIGA_BLOCK.get(), ModBlockEntities.TIGA_BLOCK_ENTITY.get(),
                ModBlocks.TRIGGER_BLOCK.get(), ModBlockEntities.TRIGGER_BLOCK_ENTITY.get(),
                ModBlocks.CIRCLE_ARMS_BLOCK.get(), ModBlockEntities.CIRCLE_ARMS_BLOCK_ENTITY.get());
        BlockPos pos = PLAYER.blockPosition().offset(-3, 0, 0);
        try {
            for (var block : blocks.entrySet()) {
                level.setBlock(pos, block.getKey().defaultBlockState(), 3);
                assertSame(block.getValue(), level.getBlockEntity(pos).getType());
                assertSame(block.getValue(), client.getBlockEntity(pos).getType());
                TestGame.input("tick 2");
            }
        } finally {
            level.setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
        }
    }

    /** E12: the shipped quantity-shaped recipe crafts in a crafting table only with enough of each item and leaves the rest; the shipped append-loot modifier adds a plasma shard to a zombie's drops only. */
    @Test
    void shippedRecipeCraftsInACraftingTableAndAZombieDropsAPlasmaShard() {
        var level = PLAYER.serverLevel();
        BlockPos pos = PLAYER.blockPosition().offset(2, 0, 0);
        level.setBlock(pos, Blocks.CRAFTING_TABLE.defaultBlockState(), 3);
        try {
            TestGame.input("/give @s ultraman_mod:plasma_shard 6");
            TestGame.input("/give @s minecraft:glowstone_dust 2");
            rightClick(pos);
            var menu = assertInstanceOf(net.minecraft.world.inventory.CraftingMenu.class, PLAYER.containerMenu);
            // Menu slot 0 is the result, 1-9 the grid row by row: 4 shards over a glowstone dust, in the middle column.
            click(menu.slots.stream().filter(slot -> slot.getItem().is(Items.GLOWSTONE_DUST)).findFirst().get(), "left");
            click(menu.getSlot(5), "left");
            click(menu.slots.stream().filter(slot -> slot.getItem().is(ModItems.PLASMA_SHARD.get())).findFirst().get(), "left");
            for (int i = 0; i < 3; i++) click(menu.getSlot(2), "right");
            assertTrue(menu.getSlot(0).getItem().isEmpty(), "3 shards: too few");
            click(menu.getSlot(2), "left");
            assertTrue(menu.getSlot(0).getItem().is(ModItems.PLASMA_CRYSTAL.get()));
            click(menu.getSlot(0), "left");
            assertEquals(List.of(2, 1), List.of(menu.getSlot(2).getItem().getCount(), menu.getSlot(5).getItem().getCount()), "4 of 6 shards and 1 of 2 dust used");
            assertTrue(menu.getSlot(0).getItem().isEmpty(), "2 shards left: too few for another");
            TestGame.input("key key.inventory"); // closing hands the crystal carried and the grid's rest back
            assertEquals(List.of(1, 2, 1), java.util.stream.Stream.of(ModItems.PLASMA_CRYSTAL.get(), ModItems.PLASMA_SHARD.get(), Items.GLOWSTONE_DUST)
                    .map(item -> PLAYER.getInventory().items.stream().filter(stack -> stack.is(item)).mapToInt(ItemStack::getCount).sum()).toList());

            TestGame.input("/summon minecraft:zombie " + (pos.getX() + 4) + " " + pos.getY() + " " + pos.getZ());
            var zombie = level.getEntitiesOfClass(net.minecraft.world.entity.monster.Zombie.class, PLAYER.getBoundingBox().inflate(8)).get(0);
            var kaiju = TestGame.monster(level, pos.getX() - 6, pos.getY(), pos.getZ());
            for (var mob : List.of(zombie, kaiju)) {
                TestGame.input("/kill @e[type=" + mob.getType() + "]");
                var drops = level.getEntitiesOfClass(net.minecraft.world.entity.item.ItemEntity.class, mob.getBoundingBox().inflate(1));
                assertEquals(mob == zombie, drops.stream().anyMatch(drop -> drop.getItem().is(ModItems.PLASMA_SHARD.get())), mob.getType().toString());
            }
        } finally {
            for (int i = 0; i < PLAYER.getInventory().getContainerSize(); i++) PLAYER.getInventory().setItem(i, ItemStack.EMPTY);
            PLAYER.containerMenu = null;
            level.setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
            level.getEntitiesOfClass(net.minecraft.world.entity.Entity.class, PLAYER.getBoundingBox().inflate(12), e -> !(e instanceof ServerPlayer)).forEach(e -> e.discard());
        }
    }

    /**
     * E12: unlocking every ability of a form fires the all-abilities trigger; the shipped advancement listening on it is
     * granted once and the players are told. (Alex's: other tests unlock all of Dev's abilities, in any order.)
     */
    @Test
    void unlockingEveryAbilityGrantsTheShippedMasteryAdvancement() {
        try {
            TestGame.input("join Alex");
            TestGame.input("/ultraman give first Alex");
            assertTrue(TestGame.input("/ultraman skill unlockall Alex").contains("chat.type.advancement.challenge[Alex, advancements.ultraman_mod.all_abilities_unlocked.title]"));
            TestGame.input("/ultraman skill clearunlocks Alex");
            assertFalse(TestGame.input("/ultraman skill unlockall Alex").contains("chat.type.advancement"), "granted once");
        } finally {
            TestGame.input("/ultraman remove first Alex");
            TestGame.input("leave Alex");
        }
    }
}
