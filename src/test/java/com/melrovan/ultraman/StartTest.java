package com.melrovan.ultraman;

import static org.junit.jupiter.api.Assertions.*;

import com.melrovan.ultraman.item.ModItems;
import com.melrovan.ultraman.registry.ModBlocks;
import com.melrovan.ultraman.registry.ModEntities;

import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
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
        TestGame.GAME.getClass();
        assertSame(ModItems.PLASMA_SPARK.get(), BuiltInRegistries.ITEM.get(UltramanMod.prefix("plasma_spark")));
        assertSame(ModBlocks.PLASMA_SPARK_BLOCK.get(), BuiltInRegistries.BLOCK.get(UltramanMod.prefix("plasma_spark_block")));
        assertSame(ModEntities.ULTRAMAN.get(), BuiltInRegistries.ENTITY_TYPE.get(UltramanMod.prefix("ultraman")));
        assertTrue(NetworkRegistry.isRegistered(UltramanMod.prefix("toggle_transform")));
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
        assertEquals(29, items.size());
        assertSame(ModItems.PLASMA_SPARK.get(), items.get(0));
        assertSame(ModItems.SCIENCE_CONSOLE.get(), items.get(1));
        assertSame(ModItems.SIGN_BEACON.get(), items.get(28));
        assertEquals(List.of(ModItems.SIGN_BEACON.get()),
                TestGame.GAME.tabExtras.get(CreativeModeTabs.TOOLS_AND_UTILITIES).stream().map(ItemStack::getItem).toList());
    }
}
