/*
 * Uses the shared game from TestGame to check what start-up registers and the creative tab's
 * contents. It then runs a second game process fed commands on standard input, and checks the
 * energy it prints and the files it saves when that input ends.
 */
package com.melrovan.ultraman;

import static org.junit.jupiter.api.Assertions.*;

import com.melrovan.ultraman.item.ModItems;
import com.melrovan.ultraman.registry.ModBlocks;
import com.melrovan.ultraman.registry.ModEntities;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.main.Main;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

import org.junit.jupiter.api.Test;

class StartTest {
    @Test
    void startFillsRegistriesRegistersPayloadsCommandsAndConfig() {
        // Reading TestGame.GAME initializes TestGame, which builds the game first; getClass turns
        // the bare field read into a valid statement.
        TestGame.GAME.getClass();
        assertSame(ModItems.PLASMA_SPARK.get(), BuiltInRegistries.ITEM.get(UltramanMod.prefix("plasma_spark")));
        assertSame(ModBlocks.PLASMA_SPARK_BLOCK.get(), BuiltInRegistries.BLOCK.get(UltramanMod.prefix("plasma_spark_block")));
        assertSame(ModEntities.ULTRAMAN.get(), BuiltInRegistries.ENTITY_TYPE.get(UltramanMod.prefix("ultraman")));
        assertTrue(NetworkRegistry.isRegistered(UltramanMod.prefix("toggle_transform")));
        // Both commands must be literal children of the dispatcher's root, reached as /ultraman
        // and /sign_beacon.
        assertNotNull(TestGame.GAME.server.getCommands().getDispatcher().getRoot().getChild("ultraman"));
        assertNotNull(TestGame.GAME.server.getCommands().getDispatcher().getRoot().getChild("sign_beacon"));
        ModContainer container = TestGame.GAME.containers.get(UltramanMod.MODID);
        assertSame(Config.SPEC, container.getConfigs().get(0).getSpec());
        assertEquals(ModConfig.Type.COMMON, container.getConfigs().get(0).getType());
        assertTrue(container.getCustomExtension(IConfigScreenFactory.class).isPresent());
    }

    @Test
    void creativeTabListsItsItemsInOrderAndSignBeaconAlsoInTools() {
        TestGame.GAME.getClass();
        List<Item> items = UltramanMod.PLASMA_SPARK_TAB.get().getDisplayItems().stream().map(ItemStack::getItem).toList();
        // Of the 29 entries, only the first two and the last, index 28, are pinned.
        assertEquals(29, items.size());
        assertSame(ModItems.PLASMA_SPARK.get(), items.get(0));
        assertSame(ModItems.SCIENCE_CONSOLE.get(), items.get(1));
        assertSame(ModItems.SIGN_BEACON.get(), items.get(28));
        assertEquals(List.of(ModItems.SIGN_BEACON.get()),
                TestGame.GAME.tabExtras.get(CreativeModeTabs.TOOLS_AND_UTILITIES).stream().map(ItemStack::getItem).toList());
    }

    @Test
    void theInputsEndQuitsAsTheHostDoes() throws Exception {
        Path world = Files.createTempDirectory("world");
        // A fresh JVM with the same Java and class path runs Main on its own temporary world,
        // apart from the shared game.
        Process game = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(), "-cp",
                System.getProperty("java.class.path"), Main.class.getName(), world.toString())
                .directory(world.toFile()).redirectError(ProcessBuilder.Redirect.DISCARD).start(); // its config/ there too
        // Closing the writer ends the child's input, so every command has to be queued before it.
        game.outputWriter().append("/ultraman give first\n/ultraman energy set 1000\ntick 40\n/ultraman energy get\n").close();
        String energy = null;
        for (String line : (Iterable<String>) game.inputReader().lines()::iterator) {
            // The loop ends when the child closes its output; the prefix is 12 characters long, so
            // the value runs from there to the slash.
            if (line.startsWith("Dev Energy: ")) energy = line.substring(12, line.indexOf('/'));
        }
        assertEquals(0, game.waitFor());
        // 1000 plus 40 ticks at 0.25 each gives 1010.
        assertEquals("1010", energy, "it regenerates 0.25 a tick");
        // The file is located by the shared game's player UUID, so the child's player must get
        // that same UUID.
        JsonObject saved = JsonParser.parseString(Files.readString(world.resolve("ultraman_energy")
                .resolve(TestGame.GAME.serverPlayer.getUUID() + ".json"))).getAsJsonObject();
        assertEquals(Float.parseFloat(energy), saved.get("currentEnergy").getAsFloat(), "saved as the game quits");
        try (var in = Files.newInputStream(world.resolve("data/ultraman_global_data.dat"))) {
            // The saved file is gzip-compressed NBT with its fields under "data", and it is loaded
            // with the shared server's registries.
            var owners = com.melrovan.ultraman.data.UltramanGlobalData.load(NbtIo.readCompressed(in, NbtAccounter.unlimitedHeap())
                    .getCompound("data"), TestGame.GAME.server.registryAccess());
            assertEquals(TestGame.GAME.serverPlayer.getUUID(), owners.getOwner("ultraman_first_normal"), "the server's save");
        }
    }
}
