package com.melrovan.ultraman.block;

import static org.junit.jupiter.api.Assertions.*;

import com.melrovan.ultraman.TestGame;
import com.melrovan.ultraman.block.entity.ScienceConsoleBlockEntity;
import com.melrovan.ultraman.client.gui.ScienceConsoleMenu;
import com.melrovan.ultraman.common.handlers.TriggerRuinsBattleHandler;
import com.melrovan.ultraman.item.ModItems;
import com.melrovan.ultraman.registry.ModBlockEntities;
import com.melrovan.ultraman.registry.ModBlocks;

import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

/** Issue 10, E10-E12: the mod's blocks placed and right-clicked as the host runs them, its recipes and loot. */
class BlocksTest {
    static final ServerPlayer PLAYER = TestGame.GAME.serverPlayer;

    /** The player's right-click on the block, on its top face. */
    static void rightClick(BlockPos pos) {
        PLAYER.gameMode.useItemOn(PLAYER, PLAYER.level(), PLAYER.getMainHandItem(), InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false));
    }

    /** E10: the console opens its menu and, on the client, its screen; a full recipe shows its output (here the other mod's tujian_1), taking it uses the materials. */
    @Test
    void scienceConsoleOpensItsMenuAndCraftsTheTujian() {
        var level = PLAYER.serverLevel();
        BlockPos pos = PLAYER.blockPosition().offset(2, 0, 0);
        level.setBlock(pos, ModBlocks.SCIENCE_CONSOLE_BLOCK.get().defaultBlockState(), 3);
        try {
            rightClick(pos);
            ScienceConsoleMenu menu = assertInstanceOf(ScienceConsoleMenu.class, PLAYER.containerMenu);
            var screen = assertInstanceOf(com.melrovan.ultraman.client.gui.ScienceConsoleScreen.class, net.minecraft.client.Minecraft.getInstance().screen);
            assertSame(TestGame.GAME.localPlayer.containerMenu, screen.getMenu(), "the client's menu, built from the console's position");
            // Menu slots 0-8 are the console's inputs 0, 1, 2, 5, 4, 6, 7, 8, 9; menu slot 9 is its result (3).
            menu.getSlot(0).set(new ItemStack(Items.ANCIENT_DEBRIS));
            menu.getSlot(1).set(new ItemStack(Items.LAPIS_LAZULI, 9));
            menu.getSlot(2).set(new ItemStack(Items.GOLD_INGOT, 12));
            menu.getSlot(4).set(new ItemStack(ModItems.PLASMA_CRYSTAL.get()));
            menu.getSlot(7).set(new ItemStack(Items.LEAD));
            assertTrue(menu.getSlot(9).getItem().isEmpty(), "9 lapis: too few, no output");
            menu.getSlot(1).set(new ItemStack(Items.LAPIS_LAZULI, 10));
            var tujian = BuiltInRegistries.ITEM.get(ResourceLocation.parse("aotesw:tujian_1"));
            assertTrue(menu.getSlot(9).getItem().is(tujian));

            menu.quickMoveStack(PLAYER, 9); // shift-click on the output
            int found = 0;
            for (int i = 0; i < PLAYER.getInventory().getContainerSize(); i++) {
                if (PLAYER.getInventory().getItem(i).is(tujian)) found++;
            }
            assertEquals(1, found);
            var console = (ScienceConsoleBlockEntity) level.getBlockEntity(pos);
            assertEquals(List.of(0, 0, 2, 0, 0), List.of(0, 1, 2, 4, 8).stream().map(s -> console.getItemHandler().getStackInSlot(s).getCount()).toList(),
                    "one debris, 10 lapis, 10 of 12 gold, the crystal and the lead used");
            assertTrue(menu.getSlot(9).getItem().isEmpty());
        } finally {
            for (int i = 0; i < PLAYER.getInventory().getContainerSize(); i++) PLAYER.getInventory().setItem(i, ItemStack.EMPTY);
            PLAYER.containerMenu = null;
            net.minecraft.client.Minecraft.getInstance().setScreen(null);
            TestGame.GAME.localPlayer.containerMenu = null;
            level.setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
        }
    }

    /** E11: each statue block gets its block entity on both sides; the Trigger statue registers the player's battle. */
    @Test
    void statueBlocksHaveTheirBlockEntitiesAndTheTriggerStatueRegistersABattle() {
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
            level.setBlock(pos, ModBlocks.TIGA_BLOCK.get().defaultBlockState(), 3);
            rightClick(pos);
            assertFalse(TriggerRuinsBattleHandler.isPlayerInBattle(PLAYER.getUUID()), "the Tiga statue starts nothing");
            level.setBlock(pos, ModBlocks.TRIGGER_BLOCK.get().defaultBlockState(), 3);
            rightClick(pos);
            assertTrue(TriggerRuinsBattleHandler.isPlayerInBattle(PLAYER.getUUID()));
            assertFalse(TriggerRuinsBattleHandler.isBattleActive());
        } finally {
            TriggerRuinsBattleHandler.clearBattle();
            level.setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
        }
    }

    /** E12: a quantity-shaped recipe read as the host reads its data crafts only with enough of each item and leaves the rest; the append-loot modifier adds its item. */
    @Test
    void quantityShapedRecipeCraftsWithCountsAndAppendLootAddsItsItem() {
        TestGame.GAME.getClass();
        var serializer = BuiltInRegistries.getOrCreate(net.minecraft.core.registries.Registries.RECIPE_SERIALIZER)
                .get(ResourceLocation.parse("ultraman_mod:quantity_shaped"));
        var recipe = (com.melrovan.ultraman.recipe.QuantityShapedRecipe) serializer.codec().decode(com.google.gson.JsonParser.parseString("""
                {"width": 1, "height": 2, "result": {"id": "ultraman_mod:plasma_crystal", "count": 2},
                 "ingredients": [{"ingredient": {"item": "minecraft:gold_ingot"}, "count": 3},
                                 {"ingredient": {"item": "minecraft:lapis_lazuli"}}]}""").getAsJsonObject());
        var level = PLAYER.level();
        List<ItemStack> grid = new java.util.ArrayList<>(java.util.Collections.nCopies(9, ItemStack.EMPTY));
        grid.set(4, new ItemStack(Items.GOLD_INGOT, 2));
        grid.set(7, new ItemStack(Items.LAPIS_LAZULI, 1));
        assertFalse(recipe.matches(net.minecraft.world.item.crafting.CraftingInput.of(3, 3, grid), level), "2 gold: too few");
        grid.set(4, new ItemStack(Items.GOLD_INGOT, 5));
        var input = net.minecraft.world.item.crafting.CraftingInput.of(3, 3, grid);
        assertTrue(recipe.matches(input, level));
        ItemStack out = recipe.assemble(input, level.registryAccess());
        assertTrue(out.is(ModItems.PLASMA_CRYSTAL.get()) && out.getCount() == 2);
        var left = recipe.getRemainingItems(input);
        assertEquals(2, left.get(4).getCount(), "5 gold less the 3 used");
        assertTrue(left.get(7).isEmpty(), "the one lapis used");

        var modifiers = BuiltInRegistries.getOrCreate(net.neoforged.neoforge.registries.NeoForgeRegistries.Keys.GLOBAL_LOOT_MODIFIER_SERIALIZERS)
                .get(ResourceLocation.parse("ultraman_mod:append_loot"));
        var modifier = modifiers.decode(com.google.gson.JsonParser.parseString(
                "{\"item\": {\"id\": \"ultraman_mod:spacium_matter\", \"count\": 3}}").getAsJsonObject());
        var loot = new it.unimi.dsi.fastutil.objects.ObjectArrayList<ItemStack>(List.of(new ItemStack(Items.GOLD_INGOT)));
        modifier.apply(loot, null);
        assertEquals(2, loot.size());
        assertTrue(loot.get(1).is(ModItems.SPACIUM_MATTER.get()) && loot.get(1).getCount() == 3);
    }

    /** E12: unlocking the last of a form's abilities fires the all-abilities trigger for that form's listeners only. */
    @Test
    void unlockingEveryAbilityFiresTheAllAbilitiesUnlockedTrigger() {
        var trigger = com.melrovan.ultraman.registry.ModCriteriaTriggers.ALL_ABILITIES_UNLOCKED.get();
        var first = new net.minecraft.advancements.AdvancementHolder(ResourceLocation.parse("test:first_mastered"));
        var seven = new net.minecraft.advancements.AdvancementHolder(ResourceLocation.parse("test:seven_mastered"));
        for (var holder : List.of(first, seven)) {
            String type = holder.id().getPath().replace("_mastered", "");
            trigger.addPlayerListener(PLAYER.getAdvancements(), new net.minecraft.advancements.CriterionTrigger.Listener<>(
                    trigger.codec().decode(com.google.gson.JsonParser.parseString("{\"ultraman_type\": \"" + type + "\"}")), holder, "mastered"));
        }
        TestGame.input("/ultraman give first");
        var data = com.melrovan.ultraman.registry.attachments.UltramanEnergyData.getData(PLAYER);
        try {
            PLAYER.experienceLevel = 10000;
            TestGame.input("key key.ultraman_mod.ability_wheel"); // the client's ability wheel: its ability registry is built
            int count = com.melrovan.ultraman.client.ability.AbilityRegistry.getTypeById("first").getAbilityCount();
            for (int i = 0; i < count; i++) {
                net.neoforged.neoforge.network.PacketDistributor.sendToServer(new com.melrovan.ultraman.network.UnlockAbilityMessage(i));
            }
            assertTrue(data.areAllAbilitiesUnlocked());
            assertFalse(PLAYER.getAdvancements().award(first, "mastered"), "already awarded by the trigger");
            assertTrue(PLAYER.getAdvancements().award(seven, "mastered"), "Seven's listener was not");
        } finally {
            TestGame.input("/ultraman skill clearunlocks");
            TestGame.input("/ultraman remove first");
            PLAYER.experienceLevel = 0;
        }
    }
}
