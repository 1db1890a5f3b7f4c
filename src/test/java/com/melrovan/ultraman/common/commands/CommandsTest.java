/*
 * Runs the /ultraman, /gaia, /agul and /sign_beacon commands as the test player and checks the
 * returned text, which shows translation keys with their arguments in brackets, along with the
 * player data, the global ownership data and the messages a second player receives. A second
 * player joins only in tests that call joinAlex. restore, after each test, exits stone mode,
 * untransforms, removes every form in FORMS (from all players when a second one joined), resets
 * energy and glitter, and has the second player leave.
 */
package com.melrovan.ultraman.common.commands;

import static org.junit.jupiter.api.Assertions.*;

import com.melrovan.ultraman.TestGame;
import com.melrovan.ultraman.common.handlers.SuperTaroHandler;
import com.melrovan.ultraman.data.UltramanGlobalData;
import com.melrovan.ultraman.item.ModItems;
import com.melrovan.ultraman.registry.attachments.UltramanEnergyData;

import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The commands of common/commands (jobs B1-B10), typed into the start as the player Dev, with a second player. */
class CommandsTest {
    /**
     * The server-side player every command runs as.
     */
    private static final ServerPlayer DEV = TestGame.GAME.serverPlayer;
    /**
     * Only the forms listed here are removed by restore; a form given in a test must appear here
     * to be freed afterwards.
     */
    private static final String[] FORMS = {"first", "seven", "jack", "zoffy", "ace", "taro", "tiga", "dyna", "cosmos",
            "leonixon", "trigger", "leo", "gaia", "agul", "max", "mebius"};
    private ServerPlayer alex;

    /**
     * Returns the output the harness collected for the line, which the tests search with contains.
     */
    private static String input(String line) {
        return TestGame.input(line);
    }

    private static UltramanEnergyData data(ServerPlayer player) {
        return UltramanEnergyData.getData(player);
    }

    /**
     * The ownership data kept on the overworld, recording which player holds which form.
     */
    private static UltramanGlobalData global() {
        return UltramanGlobalData.get(TestGame.GAME.server.overworld());
    }

    /** A second player "Alex" joins the server. */
    private ServerPlayer joinAlex() {
        // The join output must carry the vanilla joined message key with the name.
        assertTrue(input("join Alex").contains("multiplayer.player.joined[Alex]"));
        alex = TestGame.GAME.server.getPlayerList().getPlayerByName("Alex");
        return alex;
    }

    private static String said(ServerPlayer player) {
        // Joins every chat component the player received, one per line, as plain strings, so later
        // checks can search for translation keys.
        return String.join("\n", player.getReceivedMessages().stream().map(Component::getString).toList());
    }

    private static void transform() {
        TestGame.transform();
    }

    @AfterEach
    void restore() {
        // Runs even when no one is petrified, which then only produces a not-stone reply.
        input("/ultraman stone exit");
        TestGame.untransform();
        input("tick 30");
        for (String form : FORMS) {
            // @a is added only while the second player is present, so forms given to it are
            // removed as well.
            input("/ultraman remove " + form + (alex != null ? " @a" : ""));
        }
        input("/ultraman energy infinite off");
        input("/ultraman energy set 3600");
        input("/ultraman glitter clear");
        if (alex != null) {
            // The second player leaves only after its forms are removed.
            input("leave Alex");
            alex = null;
        }
    }

    @Test
    void giveGrantsFormInEitherOrderReplacesTheOldAndRefusesTakenOrUnknown() {
        ServerPlayer alex = joinAlex();
        assertTrue(input("/ultraman give first").contains("command.ultraman_mod.grant.success[Dev, ultraman.ultraman_mod.first]"));
        assertEquals("ultraman_first_normal", data(DEV).getUltramanType());
        assertTrue(input("/ultraman give seven Alex").contains("command.ultraman_mod.grant.success[Alex, ultraman.ultraman_mod.seven]"));
        // The second player's unlocked set holds exactly Seven's base form.
        assertEquals(Set.of("ultraman_seven_normal"), data(alex).getUnlockedForms());
        assertTrue(said(alex).contains("command.ultraman_mod.grant.received[ultraman.ultraman_mod.seven, transformer.ultraman_mod.seven]"));

        // Two light cores are given before transforming, so the forced detransform's return of
        // equipment can be counted.
        input("/give Dev ultraman_mod:light_core 2");
        transform();
        // Giving Cosmos to a player who holds First replaces it; the reply names the removed form.
        String out = input("/ultraman give @s cosmos");
        assertTrue(out.contains("command.ultraman_mod.grant.old_removed[Dev, ultraman.ultraman_mod.first]"), out);
        TestGame.untransform(); // the forced detransform gives the equipment back a second later
        Item core = ModItems.LIGHT_CORE.get();
        // The cores are summed across all stacks and must total 2, then emptied out so later tests
        // don't see them.
        assertEquals(2, DEV.getInventory().items.stream().filter(s -> s.is(core)).mapToInt(ItemStack::getCount).sum());
        DEV.getInventory().items.replaceAll(s -> s.is(core) ? ItemStack.EMPTY : s);
        // Cosmos is stored under its Luna key; both the server and the client copies must hold
        // only it.
        assertEquals(Set.of("cosmos_luna"), data(DEV).getUnlockedForms());
        assertEquals(Set.of("cosmos_luna"), UltramanEnergyData.getData(TestGame.GAME.localPlayer).getUnlockedForms(), "synced");
        assertEquals(DEV.getUUID(), global().getOwner("cosmos_luna"));
        assertFalse(global().isTaken("ultraman_first_normal"), "old form released");

        // Refused because the test player already owns Cosmos.
        assertTrue(input("/ultraman give cosmos Alex").contains("command.ultraman_mod.grant.already_owned[Dev]"));
        assertTrue(input("/ultraman give nosuch").contains("commands.ultraman.give.unknown_form[nosuch]"));
        assertTrue(input("/ultraman give first Nobody").contains("No player was found"));
        // The refused commands left the second player's forms unchanged.
        assertEquals(Set.of("ultraman_seven_normal"), data(alex).getUnlockedForms());
        assertTrue(input("/ultraman give Alex first").contains("command.ultraman_mod.grant.success[Alex, ultraman.ultraman_mod.first]"), "a plain name first");
    }

    @Test
    void removeTakesTheFormFromEachPlayerThatHasIt() {
        ServerPlayer alex = joinAlex();
        input("/ultraman give tiga");
        input("/ultraman give jack Alex");
        // With @a, each player is handled on its own: the holder loses Tiga and the player without
        // it gets a no-qualification line.
        String out = input("/ultraman remove @a tiga");
        assertTrue(out.contains("command.ultraman_mod.revoke.success[Dev, ultraman.ultraman_mod.tiga]"), out);
        assertTrue(out.contains("commands.ultraman.remove.no_qualification[Alex, ultraman.ultraman_mod.tiga]"), out);
        assertTrue(data(DEV).getUnlockedForms().isEmpty());
        // Tiga is held under its Multi key, which the removal frees.
        assertFalse(global().isTaken("ultraman_tiga_multi"));
        assertTrue(input("/ultraman remove jack Alex").contains("command.ultraman_mod.revoke.success[Alex, ultraman.ultraman_mod.jack]"));
        assertTrue(data(alex).getUnlockedForms().isEmpty());
        // The player who lost the form is told so in chat.
        assertTrue(said(alex).contains("command.ultraman_mod.revoke.lost[ultraman.ultraman_mod.jack]"));
        assertTrue(input("/ultraman remove nosuch").contains("commands.ultraman.remove.invalid_form[nosuch]"));
        input("/ultraman give jack Alex");
        assertTrue(input("/ultraman remove Alex jack").contains("command.ultraman_mod.revoke.success[Alex, ultraman.ultraman_mod.jack]"), "a plain name first");
    }

    @Test
    void listOwnersAndReleaseShowAndFreeWhoHoldsWhat() {
        ServerPlayer alex = joinAlex();
        input("/ultraman give ace");
        input("/ultraman give leo Alex");
        String list = input("/ultraman list @a");
        // Each player's header line is followed directly by the line naming its current form.
        assertTrue(list.contains("command.ultraman_mod.list.header[Dev]\ncommand.ultraman_mod.list.current[ultraman.ultraman_mod.ace]"), list);
        assertTrue(list.contains("command.ultraman_mod.list.header[Alex]\ncommand.ultraman_mod.list.current[ultraman.ultraman_mod.leo]"), list);
        String owners = input("/ultraman owners");
        // The owners lines carry section-sign colour codes, matched here as literal text.
        assertTrue(owners.contains("§eultraman.ultraman_mod.ace§r: §c已占用 §7→ §aDev §a[在线]"), owners);
        assertTrue(owners.contains("§eultraman.ultraman_mod.leo§r: §c已占用 §7→ §aAlex §a[在线]"), owners);
        assertTrue(owners.contains("command.ultraman_mod.list.free[ultraman.ultraman_mod.mebius]"), owners);

        // release takes no player; it frees whoever holds the form and names them.
        assertTrue(input("/ultraman release leo").contains("command.ultraman_mod.release.success[ultraman.ultraman_mod.leo, Alex]"));
        assertFalse(global().isTaken("ultraman_leo_normal"));
        assertTrue(data(alex).getUnlockedForms().isEmpty());
        assertTrue(said(alex).contains("command.ultraman_mod.release.notify_player[ultraman.ultraman_mod.leo]"));
        // A second release finds the form free and says so.
        assertTrue(input("/ultraman release leo").contains("command.ultraman_mod.release.not_taken[ultraman.ultraman_mod.leo]"));
    }

    @Test
    void stoneTimePetrifiesTransformedPlayersAndStoneExitFreesThem() {
        ServerPlayer alex = joinAlex();
        input("/ultraman give first");
        transform();
        // 125 seconds: the reply formats it as minutes[2, 5], and the timer is 125 × 20 = 2500
        // ticks.
        String out = input("/ultraman stone time @a 125");
        assertTrue(out.contains("commands.ultraman.stonetime.entered[Dev, 125]"), out);
        assertTrue(out.contains("message.ultraman_mod.stone_mode.entered_with_time[message.ultraman_mod.stone_mode.time_format.minutes[2, 5]]"), out);
        // The untransformed second player is skipped with a not-transformed line instead of
        // failing the command.
        assertTrue(out.contains("commands.ultraman.stonetime.not_transformed[Alex]"), out);
        assertTrue(data(DEV).isStoneMode());
        assertEquals(2500, data(DEV).getStoneModeTimer());
        // Entering stone mode drains energy to 0.
        assertEquals(0f, data(DEV).getCurrentEnergy());
        assertFalse(data(alex).isStoneMode());
        // The time argument is capped at 7200 by the command's integer bound.
        assertTrue(input("/ultraman stone time Dev 7201").contains("Integer must not be more than 7200"));

        // Only the prefix up to the player's name is matched.
        assertTrue(input("/ultraman stone exit Dev").contains("commands.ultraman.exitstone.success[Dev,"));
        assertFalse(data(DEV).isStoneMode());
        // Leaving stone mode also ends the transform.
        assertFalse(data(DEV).isTransformed());
        assertTrue(input("/ultraman stone exit").contains("commands.ultraman.exitstone.not_stone[Dev]"));
    }

    @Test
    void skillUnlockallAndClearunlocksAlsoTakeBackPermanentVariantForms() {
        input("/ultraman give tiga");
        input("/experience add Dev 15 levels");
        input("key key.ultraman_mod.open_panel"); // O, then a click on form slot 0: Sky, 15 levels
        var panel = net.minecraft.client.Minecraft.getInstance().screen;
        // The same panel point as form slot 0 in KeysSkillsTest.unlockForm: left+494, top+114.
        input("mouse " + ((panel.width - 600) / 2 + 494) + " " + ((panel.height - 300) / 2 + 114));
        input("click left");
        input("key key.inventory"); // closes the panel
        assertTrue(data(DEV).getUnlockedForms().contains("ultraman_tiga_sky"));

        String out = input("/ultraman skill unlockall");
        int abilities = data(DEV).getUnlockedAbilities().size();
        assertTrue(abilities > 0);
        assertTrue(out.contains("commands.ultraman.unlockall.success[Dev, "), out);
        // The ability count is the reply's last argument.
        assertTrue(out.contains(", " + abilities + "]"), out);

        out = input("/ultraman skill clearunlocks Dev");
        // The count is the abilities plus the Sky form: 10 abilities would be reported as 11.
        assertTrue(out.contains("commands.ultraman.clearunlocks.success[Dev, " + (abilities + 1) + "]"), out);
        assertTrue(data(DEV).getUnlockedAbilities().isEmpty());
        // Only the base form given by the command remains.
        assertEquals(Set.of("ultraman_tiga_multi"), data(DEV).getUnlockedForms());
        assertFalse(data(DEV).hasUnlockedForm("ultraman_tiga_sky"));
    }

    @Test
    void energyGetSetAddRemoveClampAndInfiniteKeepsItFull() {
        ServerPlayer alex = joinAlex();
        // 5000 is clamped to the 3600 cap.
        assertTrue(input("/ultraman energy set 5000").contains("Set Dev energy to 3600"));
        assertTrue(input("/ultraman energy remove 600").contains("Removed 600, now Dev energy is 3000"));
        input("/ultraman energy set 100 Alex");
        String out = input("/ultraman energy add 200 @a");
        // With @a each player gains 200: 3000 becomes 3200, and 100 becomes 300.
        assertTrue(out.contains("Added 200, now Dev energy is 3200") && out.contains("Added 200, now Alex energy is 300"), out);
        assertTrue(input("/ultraman energy get Alex").contains("Alex Energy: 300/3600"));
        // The client copy already shows the server's 3200.
        assertEquals(3200f, UltramanEnergyData.getData(TestGame.GAME.localPlayer).getCurrentEnergy(), "synced");
        // The amount argument has a lower bound of 0.
        assertTrue(input("/ultraman energy set -1").contains("Float must not be less than 0"));

        assertTrue(input("/ultraman energy infinite on").contains("command.ultraman_mod.infinite_energy.enabled[Dev]"));
        assertTrue(input("/ultraman energy infinite status").contains("command.ultraman_mod.infinite_energy.status.on[Dev, 3600]"));
        input("/ultraman give first");
        transform();
        // With infinite energy on while transformed, a removal of 500 still reports 3600.
        assertTrue(input("/ultraman energy remove 500").contains("now Dev energy is 3600"), "kept full while transformed");
        input("/ultraman energy infinite off");
        assertFalse(data(DEV).hasInfiniteEnergy());
        // runCommand returns the command's result, the energy left: 3600 - 800 = 2800 once
        // infinite energy is off.
        assertEquals(2800, TestGame.GAME.runCommand("/ultraman energy remove 800"));
    }

    @Test
    void glitterEnergyNeedsATransformedPlayerAndStaysInRange() {
        input("/ultraman give tiga");
        // Refused because the player is not transformed yet.
        assertTrue(input("/ultraman glitter set 100").contains("Player Dev must be transformed to gain glitter energy"));
        transform();
        assertTrue(input("/ultraman glitter set 100").contains("Set Dev glitter energy to 100"));
        // 100 + 3550 would pass the 3600 cap, so only 3500 is added and the reply gives that
        // amount.
        assertTrue(input("/ultraman glitter add 3550").contains("Added 3500 glitter energy, now Dev has 3600"));
        assertTrue(input("/ultraman glitter get").contains("Dev glitter energy: 3600/3600"));
        // The set amount has an upper bound of 3600.
        assertTrue(input("/ultraman glitter set 3601").contains("Integer must not be more than 3600"));
        assertTrue(input("/ultraman glitter clear").contains("Cleared Dev glitter energy"));
        assertEquals(0, data(DEV).getGlitterEnergy());
    }

    @Test
    void supertaroActivatesOnlyForTaroAndOnce() {
        try {
            input("/ultraman give first");
            // Refused while the player holds First, not Taro.
            assertTrue(input("/ultraman supertaro").contains("command.ultraman_mod.supertaro.not_taro[Dev]"));
            input("/ultraman give taro");
            // Energy is set low so the check after activation shows the refill to 3600.
            input("/ultraman energy set 10");
            assertTrue(input("/ultraman supertaro Dev").contains("command.ultraman_mod.supertaro.success[Dev]"));
            assertTrue(data(DEV).isSuperTaroMode());
            assertEquals(3600f, data(DEV).getCurrentEnergy());
            assertTrue(input("/ultraman supertaro").contains("command.ultraman_mod.supertaro.already_active[Dev]"));
        } finally {
            // Super Taro mode is turned off whether or not an assertion failed.
            SuperTaroHandler.deactivateSuperTaro(DEV);
        }
    }

    @Test
    void gaiaAndAgulUnlockTheirVariantsAndResetTakesThemBack() {
        ServerPlayer alex = joinAlex();
        // Refused before the player holds Gaia.
        assertTrue(input("/gaia unlock").contains("commands.ultraman.gaia.no_qualification[Dev]"));
        input("/ultraman give gaia");
        // The unlock switches the current form to V2 at once.
        assertTrue(input("/gaia unlock").contains("command.ultraman_mod.gaia.unlock_success[Dev, 盖亚V2]"));
        assertEquals("ultraman_gaia_v2", data(DEV).getUltramanType());
        assertTrue(input("/gaia reset Dev").contains("command.ultraman_mod.gaia.reset_success[Dev]"));
        assertEquals("ultraman_gaia_v1", data(DEV).getUltramanType());
        // The reset returns the form to V1 and drops the V2 unlock.
        assertFalse(data(DEV).hasUnlockedForm("ultraman_gaia_v2"));

        input("/ultraman give agul Alex");
        // SV is refused while Agul has no V2 yet.
        assertTrue(input("/agul unlock sv Alex").contains("message.ultraman_mod.agul_sv.need_v2"));
        input("/agul unlock Alex");
        // With @a the unlock reaches the second player, who holds Agul.
        assertTrue(input("/agul unlock sv @a").contains("command.ultraman_mod.agul.unlock_success[Alex, 阿古茹SV]"));
        assertEquals("ultraman_agul_sv", data(alex).getUltramanType());
        assertTrue(input("/agul reset Alex").contains("command.ultraman_mod.agul.reset_success[Alex]"));
        assertEquals("ultraman_agul_v1", data(alex).getUltramanType());
        assertFalse(data(alex).hasUnlockedForm("ultraman_agul_v2"));
    }

    @Test
    void signBeaconTpMovesThePlayerToTheTargetByUuid() {
        ServerPlayer alex = joinAlex();
        // The second player is moved to a fixed point, so the teleport's target is known exactly.
        alex.setPos(40.5, 80, -12.5);
        double x = DEV.getX(), y = DEV.getY(), z = DEV.getZ();
        try {
            assertTrue(input("/sign_beacon tp " + alex.getUUID()).contains("message.ultraman_mod.sign_beacon.teleported[Alex]"));
            // The test player lands at exactly the target's coordinates.
            assertEquals(List.of(40.5, 80.0, -12.5), List.of(DEV.getX(), DEV.getY(), DEV.getZ()));
            // A well-formed UUID that matches no player gives a not-found reply.
            assertTrue(input("/sign_beacon tp " + UUID.randomUUID()).contains("message.ultraman_mod.sign_beacon.not_found"));
            assertTrue(input("/sign_beacon tp not-a-uuid").contains("Invalid UUID"));
        } finally {
            // The test player's position is put back whatever happened above.
            DEV.teleportTo(TestGame.GAME.server.overworld(), x, y, z, 0, 0);
        }
    }

    @Test
    void aGaiaHeldAsV2StaysTakenAndIsFreedByRemove() {
        joinAlex();
        input("/ultraman give gaia");
        input("/gaia unlock");
        input("/ultraman give first");
        // Gaia is given again after First, and the first assertion expects V2 as the current form.
        input("/ultraman give gaia");
        try {
            assertEquals("ultraman_gaia_v2", data(DEV).getUltramanType());
            // Gaia is held while in its V2 form, yet still counts as owned and is refused to the
            // second player.
            assertTrue(input("/ultraman give gaia Alex").contains("command.ultraman_mod.grant.already_owned[Dev]"));
            assertTrue(input("/ultraman owners").contains("§eultraman.ultraman_mod.gaia§r: §c已占用 §7→ §aDev"));
            input("/ultraman remove gaia");
            // After the remove, neither Gaia's V1 nor its V2 key is taken.
            assertFalse(global().isTaken("ultraman_gaia_v1") || global().isTaken("ultraman_gaia_v2"));
            assertFalse(data(DEV).hasUnlockedForm("ultraman_gaia_v2"), "V2 goes with Gaia");
        } finally {
            // Gaia is given back and reset so the V2 unlock is dropped before restore removes the
            // form.
            input("/ultraman give gaia");
            input("/gaia reset");
        }
    }
}
