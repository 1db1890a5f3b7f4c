package com.melrovan.ultraman.client.input;

import static org.junit.jupiter.api.Assertions.*;

import com.melrovan.ultraman.TestGame;
import com.melrovan.ultraman.client.ability.AbilityRegistry;
import com.melrovan.ultraman.client.ability.UltramanAbilityManager;
import com.melrovan.ultraman.client.gui.UltramanPanelScreen;
import com.melrovan.ultraman.network.ToggleSizeMessage;
import com.melrovan.ultraman.registry.attachments.UltramanEnergyData;

import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

import org.junit.jupiter.api.Test;

/** Issue 9's slips in the key handling: size-change and beam slots of a form off the base list, the form sync retries. */
class KeysFaultsTest {
    final ServerPlayer player = TestGame.GAME.serverPlayer;
    final KeysSkillsTest game = new KeysSkillsTest();  // its transform, form unlock and restore steps

    static UltramanEnergyData data(Player p) {
        return UltramanEnergyData.getData(p);
    }

    @Test
    void aFormOffTheBaseListFindsItsSizeAndBeamSlotsAndLateFormSyncsWait() throws Exception {
        game.transformInto("trigger");
        game.unlockForm("ultraman_trigger_strong", 1);
        KeysMorphologyTest.wheel(KeysSkillsTest.X, 150, 150);  // the X wheel: Trigger Strong
        KeysSkillsTest.release(KeysSkillsTest.X);
        TestGame.input("tick 20");
        assertEquals("ultraman_trigger_strong", data(player).getUltramanType());
        try {
            // N: the size change sits in skill bar slot 5, where the panel puts the registry's size-change ability.
            var type = AbilityRegistry.getType(player);
            int size = java.util.stream.IntStream.range(0, type.getAbilityCount()).filter(type::isSizeChangeAbility).findFirst().orElseThrow();
            TestGame.skillBar(-1, -1, -1, -1, -1, size);
            ToggleSizeMessage.clearPlayerCooldown(player.getUUID());
            boolean giant = data(player).isFullScale();
            String said = TestGame.input("key key.ultraman_mod.toggle_size");
            TestGame.input("tick 101");  // past the key's cooldown
            assertEquals(!giant, data(player).isFullScale(), "N toggles the size " + said);

            // G on Trigger Strong's lightning fist (no beam type): not a beam to lock.
            TestGame.select(1);
            assertEquals(1, UltramanAbilityManager.getSelection().getSelectedIndex());
            assertTrue(TestGame.input("key key.ultraman_mod.lock_beam").contains("message.ultraman_mod.beam.select_first"),
                    "G: the lightning fist is no beam");

            // A form sync for a player the client has not seen yet waits for it, one retry a tick.
            TestGame.input("join Alex");
            TestGame.input("/ultraman give tiga Alex"); // the server tells Dev's client at once
            int alex = TestGame.GAME.server.getPlayerList().getPlayerByName("Alex").getId();
            assertNull(Minecraft.getInstance().level.getEntity(alex), "the client has not seen Alex yet");
            TestGame.input("tick 2");
            assertTrue(data((Player) Minecraft.getInstance().level.getEntity(alex)).hasUnlockedForm("ultraman_tiga_multi"),
                    "applied once the player is there");
        } finally {
            TestGame.input("leave Alex");
            UltramanPanelScreen.clearSkillbarConfig(Minecraft.getInstance().player);
            game.restore();  // the double tap also drops a beam lock
            ToggleSizeMessage.clearPlayerCooldown(player.getUUID());
        }
    }
}
