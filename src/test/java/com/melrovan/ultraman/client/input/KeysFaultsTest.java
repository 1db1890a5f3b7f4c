package com.melrovan.ultraman.client.input;

import static org.junit.jupiter.api.Assertions.*;

import com.melrovan.ultraman.TestGame;
import com.melrovan.ultraman.client.ability.AbilityRegistry;
import com.melrovan.ultraman.client.ability.UltramanAbilityManager;
import com.melrovan.ultraman.client.gui.UltramanPanelScreen;
import com.melrovan.ultraman.network.ToggleSizeMessage;
import com.melrovan.ultraman.registry.attachments.UltramanEnergyData;

import java.lang.reflect.Method;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

import org.junit.jupiter.api.Test;

/** Issue 9's slips in the key handling: size-change and beam slots of forms off the base list, the form sync retries. */
class KeysFaultsTest {
    static final String WHEEL = "key.ultraman_mod.ability_wheel";

    final ServerPlayer player = TestGame.GAME.serverPlayer;

    static UltramanEnergyData data(Player p) {
        return UltramanEnergyData.getData(p);
    }

    /** The form on the player data on both sides, as the panel's form unlock and a form switch leave it. */
    void form(String form) {
        data(player).setUltramanType(form);
        data(Minecraft.getInstance().player).setUltramanType(form);
    }

    /** The skill bar as the panel leaves it. */
    static void skillBar(int... config) throws Exception {
        Method set = UltramanPanelScreen.class.getDeclaredMethod("setSkillbarConfig", Player.class, int[].class);
        set.setAccessible(true);
        set.invoke(null, Minecraft.getInstance().player, config);
    }

    @Test
    void formsOffTheBaseListFindTheirSizeAndBeamSlotsAndLateFormSyncsWait() throws Exception {
        boolean had = TestGame.input("/ultraman give first").contains("already_has");
        TestGame.input("/ultraman energy set 3600");
        TestGame.transformUnderARoof(80);
        assertTrue(data(player).isTransformed(), "transformed with B");
        String first = data(player).getUltramanType();
        try {
            // N: the size change sits in skill bar slot 5, where the panel puts the registry's size-change ability.
            for (String f : List.of("ultraman_dyna_miracle", "ultraman_trigger_sky", "ultraman_trigger_strong", "ultraman_tiga_glitter")) {
                form(f);
                var type = AbilityRegistry.getType(player);
                int size = java.util.stream.IntStream.range(0, type.getAbilityCount()).filter(type::isSizeChangeAbility).findFirst().orElseThrow();
                skillBar(-1, -1, -1, -1, -1, size);
                ToggleSizeMessage.clearPlayerCooldown(player.getUUID());
                boolean giant = data(player).isFullScale();
                String said = TestGame.input("key key.ultraman_mod.toggle_size");
                TestGame.input("tick 101");  // past the key's cooldown
                assertEquals(!giant, data(player).isFullScale(), f + ": N toggles the size " + said);
            }

            // G on Trigger Strong's lightning fist (no beam type): not a beam to lock.
            form("ultraman_trigger_strong");
            skillBar(1, -1, -1, -1, -1, 2);
            TestGame.input("key " + WHEEL + " down");
            TestGame.input("tick 1");
            Minecraft mc = Minecraft.getInstance();
            TestGame.input("mouse " + mc.getWindow().getGuiScaledWidth() / 2.0 + " " + (mc.getWindow().getGuiScaledHeight() / 2.0 + 200));
            TestGame.input("key " + WHEEL + " up");
            TestGame.input("tick 1");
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
            form(first);
            UltramanPanelScreen.clearSkillbarConfig(Minecraft.getInstance().player);
            UltramanAbilityManager.getSelection().resetWheelSelection();
            TestGame.untransform();  // the double tap also drops a beam lock
            TestGame.input("tick 70");  // the transform cooldown after a detransform
            ToggleSizeMessage.clearPlayerCooldown(player.getUUID());
            if (!had) TestGame.input("/ultraman remove first");
            TestGame.input("/ultraman energy set 3600");
        }
    }
}
