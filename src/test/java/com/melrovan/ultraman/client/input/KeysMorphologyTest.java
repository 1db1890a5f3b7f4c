package com.melrovan.ultraman.client.input;

import static org.junit.jupiter.api.Assertions.*;

import com.melrovan.ultraman.TestGame;
import com.melrovan.ultraman.item.ModItems;

import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * C8 Z and X on Jack, Trigger, Gaia and Mebius (Dyna's Z wheel: KeysMoreAbilitiesTest; Trigger's X wheel: ItemsTest);
 * C9 learning Giga Spacium in the panel (Seven X: KeysSkillsTest).
 */
class KeysMorphologyTest {

    final KeysSkillsTest game = new KeysSkillsTest();  // its transform, unlock and restore steps
    final ServerPlayer player = TestGame.GAME.serverPlayer;

    String type() {
        return KeysSkillsTest.data(player).getUltramanType();
    }

    @AfterEach
    void restore() throws InterruptedException {
        game.restore();
    }

    /** Holds the key, points the cursor (dx, dy) from the centre for a frame, then lets go. */
    static void wheel(String key, double dx, double dy) {
        KeysSkillsTest.hold(key);
        TestGame.input("tick 1");
        KeysSkillsTest.cursor(dx, dy);
    }

    @Test
    void zAndXOnEveryOtherForm() throws Exception {
        game.transformInto("jack");
        for (var p : java.util.List.of(player, Minecraft.getInstance().player)) {
            KeysSkillsTest.data(p).setLastUltraSparkUseTime(0);  // no thrown spark's 20-second cooldown left from elsewhere
        }
        wheel(KeysSkillsTest.Z, 0, -150);  // up: the first weapon, the Ultra Spark
        TestGame.input("click left");
        KeysSkillsTest.release(KeysSkillsTest.Z);
        TestGame.input("tick 25");
        assertTrue(player.getMainHandItem().is(ModItems.ULTRA_SPARK.get()), "Z wheel and click: the spark in hand");
        game.restore();

        game.transformInto("trigger");
        TestGame.input("key " + KeysSkillsTest.Z);
        TestGame.input("tick 2");
        assertTrue(player.getMainHandItem().is(ModItems.CIRCLE_ARMS.get()), "Z: circle arms");
        TestGame.input("key " + KeysSkillsTest.Z);
        TestGame.input("tick 2");
        assertFalse(game.holds(ModItems.CIRCLE_ARMS.get()), "Z again: put away");
        game.restore();

        game.forms.add("gaia");  // (Agul's the same path)
        TestGame.input("/ultraman give gaia");
        TestGame.input("/gaia unlock");
        game.transformInto("gaia");
        assertEquals("ultraman_gaia_v2", type());
        TestGame.input("key " + KeysSkillsTest.Z);
        TestGame.input("tick 12");  // the blade rises for 10 ticks
        assertTrue(KeysSkillsTest.data(player).isBladeActive(), "Gaia V2, Z: blade out");
        TestGame.input("key " + KeysSkillsTest.Z);
        TestGame.input("tick 12");
        assertFalse(KeysSkillsTest.data(player).isBladeActive(), "Z again: blade in");
        TestGame.input("/ultraman skill unlockall"); // SV wants V2's abilities
        game.unlockForm("ultraman_gaia_sv");
        TestGame.input("key " + KeysSkillsTest.X);
        TestGame.input("tick 22");
        assertEquals("ultraman_gaia_sv", type(), "X: SV");
        TestGame.input("tick 100");
        TestGame.input("key " + KeysSkillsTest.X);
        TestGame.input("tick 22");
        assertEquals("ultraman_gaia_v2", type(), "X again: V2");
        game.restore();

        game.transformInto("mebius");
        TestGame.input("key " + KeysSkillsTest.Z);
        TestGame.input("tick 2");
        assertTrue(KeysSkillsTest.data(player).isBladeActive(), "Mebius Z: blade out");
        TestGame.input("tick 20");
        TestGame.input("key " + KeysSkillsTest.Z);
        TestGame.input("tick 2");
        assertFalse(KeysSkillsTest.data(player).isBladeActive(), "Z again: blade in");
    }

    /** Gives the levels and spacium matter, opens the panel with O, clicks (x, y) there and lets the orbs fly. */
    void learn(int levels, int matter, int dx, int dy) {
        TestGame.input("/experience add Dev " + levels + " levels");
        TestGame.input("/give Dev ultraman_mod:spacium_matter " + matter);
        TestGame.input("key key.ultraman_mod.open_panel");
        var panel = assertInstanceOf(com.melrovan.ultraman.client.gui.UltramanPanelScreen.class, Minecraft.getInstance().screen);
        KeysSkillsTest.click((panel.width - 600) / 2 + dx, (panel.height - 300) / 2 + dy);
        assertNull(Minecraft.getInstance().screen, "the panel closed");
        TestGame.input("tick 200");
        assertEquals(0, player.experienceLevel, "the levels paid");
        assertFalse(game.holds(ModItems.SPACIUM_MATTER.get()), "the matter paid");
    }

    @Test
    void thePanelLearnsGigaSpaciumForXp() throws Exception {
        var level = player.serverLevel();
        var spark = player.blockPosition().offset(3, 0, 0);
        var was = level.getBlockState(spark);
        level.setBlock(spark, com.melrovan.ultraman.registry.ModBlocks.PLASMA_SPARK_BLOCK.get().defaultBlockState(), 3);
        try {
            game.transformInto("first");
            TestGame.input("/ultraman skill clearunlocks");
            TestGame.skillBar(0, 1, 2, 4, 5);  // unlocked in the O panel for levels (and put on the skill bar)
            int count = com.melrovan.ultraman.client.ability.UltramanAbilityManager.getAbilityCountFor(Minecraft.getInstance().player);
            int inRow = Math.min(4, count - 4);  // ability 6: second row, third box
            learn(60, 10, 300 - inRow * 24 / 2 - 8 * (inRow - 1) / 2 + 2 * 32 + 12, 150 + 32);
            assertTrue(KeysSkillsTest.data(player).isAbilityUnlocked(6), "Giga Spacium learned");
        } finally {
            Minecraft.getInstance().setScreen(null);
            level.setBlock(spark, was, 3);
            TestGame.input("/experience add Dev -1000 levels");
            TestGame.input("/ultraman skill clearunlocks");
        }
    }
}
