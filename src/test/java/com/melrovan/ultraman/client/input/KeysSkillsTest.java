/*
 * Drives a running client and server through TestGame.input lines (key presses, mouse moves,
 * clicks, ticks and chat commands) to check ability keys, the panel, the cockpit and travel keys,
 * flight and skill copy end to end. The helpers record what they hand out: transformInto adds to
 * forms, unlockForm and learnSevenX add to unlocked, and tests put spawned entities in fresh.
 * restore runs after each test, is also called partway through a test and from KeysMorphologyTest,
 * and undoes those lists before emptying them. Panel clicks are computed from a 600 by 300 panel
 * centred on the GUI-scaled screen.
 */
package com.melrovan.ultraman.client.input;

import static org.junit.jupiter.api.Assertions.*;

import com.melrovan.ultraman.TestGame;
import com.melrovan.ultraman.client.ability.UltramanAbilityManager;
import com.melrovan.ultraman.client.gui.UltramanPanelScreen;
import com.melrovan.ultraman.client.renderer.ClientUltramanRenderer;
import com.melrovan.ultraman.registry.attachments.UltramanEnergyData;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Issue 9, C7-C12: state skills, Z and X, the panel, the cockpit and travel keys, flight and attack, skill copy. */
class KeysSkillsTest {

    /**
     * Key-mapping names fed to TestGame's "key" input: V fires the selected ability, Z and X are
     * the form's two special keys.
     */
    static final String V = "key.ultraman_mod.use_ability";
    static final String Z = "key.ultraman_mod.special_skill_1";
    static final String X = "key.ultraman_mod.special_skill_2";

    /**
     * The server-side player; the client copy is Minecraft.getInstance().player, and several
     * checks read or reset both.
     */
    final ServerPlayer player = TestGame.GAME.serverPlayer;
    /**
     * Forms given by transformInto; restore removes each with /ultraman remove.
     */
    final List<String> forms = new ArrayList<>();
    /**
     * Entities a test spawned; restore discards them even when an assertion failed first.
     */
    final List<Entity> fresh = new ArrayList<>();
    /**
     * Forms unlocked through the panel; restore strips only these, so forms unlocked before the
     * test stay.
     */
    final List<String> unlocked = new ArrayList<>();

    /**
     * Works on the server player and the client player alike, which lets restore and the sync
     * checks read either side.
     */
    static UltramanEnergyData data(Player p) {
        return UltramanEnergyData.getData(p);
    }

    /** Gives the form, fills energy and transforms with B. */
    void transformInto(String form) throws InterruptedException {
        // A restore still pending from an earlier detransform is waited out before the next form
        // is given.
        settle();
        // Recorded before the give, so restore removes the form even if the transform below fails.
        forms.add(form);
        TestGame.input("/ultraman give " + form);
        // 3600 is the energy cap (CommandsTest shows a set of 5000 reported as 3600).
        TestGame.input("/ultraman energy set 3600");
        TestGame.transformUnderARoof(80);
        // Polls the client's render state at most 20 times, 10 ticks apart (200 ticks in all), and
        // stops as soon as the client sees the player transformed.
        for (int i = 0; i < 20 && !ClientUltramanRenderer.isPlayerTransformed(Minecraft.getInstance().player); i++) {
            TestGame.input("tick 10");
        }
        // The loop only waits on the client; the assertion reads the server's data.
        assertTrue(data(player).isTransformed(), "transformed with B");
    }

    /** Waits out a detransform's equipment restore, which the server runs a wall-clock second later. */
    void settle() throws InterruptedException {
        // Each pass sleeps 50 ms of wall time and then advances one tick, because the restore is
        // timed by the clock rather than by ticks.
        while (com.melrovan.ultraman.common.handlers.UltramanTransformHandler.hasPendingEquipmentRestore(player)) {
            Thread.sleep(50);
            TestGame.input("tick 1");
        }
    }

    /** Holds the key down until release. */
    static void hold(String name) {
        // A "down" input leaves the key pressed across later ticks, unlike the plain "key" press
        // used elsewhere, which needs a matching release.
        TestGame.input("key " + name + " down");
    }

    static void release(String name) {
        TestGame.input("key " + name + " up");
    }

    /** Puts the cursor (dx, dy) from the window's centre (a frame shows it). */
    static void cursor(double dx, double dy) {
        // The offsets are added to half the GUI-scaled size: on a 480 by 270 scaled window, (150,
        // 150) puts the mouse at (390, 285).
        Minecraft mc = Minecraft.getInstance();
        TestGame.input("mouse " + (mc.getWindow().getGuiScaledWidth() / 2.0 + dx) + " " + (mc.getWindow().getGuiScaledHeight() / 2.0 + dy));
    }

    /** The skill bar holds the ability alone (as the panel leaves it) and Left Alt's wheel selects it. */
    static void select(int ability) throws Exception {
        // Checking the manager's selected index right away makes a wrong slot fail here rather
        // than at the later V press.
        TestGame.select(ability);
        assertEquals(ability, UltramanAbilityManager.getSelection().getSelectedIndex());
    }

    /** Stands 1.5 blocks north of the ship, level with it, and right-clicks it (key.use at its centre): the player boards. */
    static void board(Entity ship) {
        // Keeps the ship's x and y and sets z 1.5 blocks below the box's minZ; in Minecraft
        // smaller z is north.
        TestGame.input("/tp " + ship.getX() + " " + ship.getY() + " " + (ship.getBoundingBox().minZ - 1.5));
        TestGame.input("tick"); // the client follows (both fall: an empty ship has gravity)
        // Aims at the ship box's centre before pressing use, so the use targets the ship.
        TestGame.at(ship.getBoundingBox().getCenter(), "key key.use");
        // assertSame on getVehicle proves the server mounted this ship, not merely some vehicle.
        assertSame(ship, TestGame.GAME.serverPlayer.getVehicle(), "boarded");
    }

    /**
     * Also called partway through zAndXSwitchMorphologyWeaponAndForm and by KeysMorphologyTest; it
     * clears each list it walks, so a second call finds nothing left to undo.
     */
    @AfterEach
    void restore() throws InterruptedException {
        fresh.forEach(Entity::discard);
        fresh.clear();
        // Every key a test may hold is released, so none stays down into the next test.
        for (String key : List.of(V, Z, X)) release(key);
        TestGame.untransform();
        TestGame.input("tick 70");  // the transform cooldown after a detransform
        // Forms are removed only after the untransform and its cooldown wait.
        forms.forEach(form -> TestGame.input("/ultraman remove " + form));
        forms.clear();
        // Both the server and the client copy of the data are edited, so the two agree at the next
        // test.
        for (Player p : List.of(player, Minecraft.getInstance().player)) {
            // The test's panel unlocks are taken out of the set, the data cleared and the rest
            // unlocked again, keeping forms held before the test.
            Set<String> kept = data(p).getUnlockedForms();
            kept.removeAll(unlocked);
            data(p).clearUnlockedForms();
            kept.forEach(data(p)::unlockForm);
        }
        unlocked.clear();
        // Drops the copy slots kept under the player's UUID, such as the one
        // mebiusCopiesANearbySkillAndRunsIt fills.
        com.melrovan.ultraman.common.skillcopy.SkillCopyManager.cleanupPlayer(player.getUUID());
        var local = Minecraft.getInstance().player;
        // Hover is stopped and client motion zeroed so a flight test leaves no drift behind.
        com.melrovan.ultraman.client.flight.UltramanFlightHandler.stopHover(local);
        local.setDeltaMovement(net.minecraft.world.phys.Vec3.ZERO);
        // Back to x 0.5, z 0.5 at the spawn height, facing yaw 0, pitch 0; the following tick lets
        // the client follow.
        player.teleportTo(player.serverLevel(), 0.5, player.serverLevel().getSharedSpawnPos().getY(), 0.5, 0, 0);
        TestGame.input("tick");
        TestGame.input("/ultraman energy set 3600");
        // The wheel selection goes back to its start so select in the next test begins from the
        // same state.
        UltramanAbilityManager.getSelection().resetWheelSelection();
    }

    @Test
    void vTurnsStateSkillsOnOnTheServer() throws Exception {
        transformInto("max");  // (body defense, held: HandlersTest's)
        select(4);  // Max's slot 4: speed move, toggled
        // A single press toggles the speed move on; the same press at 260 turns it off.
        TestGame.input("key " + V);
        TestGame.input("tick 2");
        assertTrue(data(player).isSpeedMoveActive());
        // Yaw 0 faces positive z, so the forward dash must raise z, as the check after 20 ticks
        // expects.
        TestGame.input("look 0 0");
        // Energy and z are sampled just before the two W presses, so the drop and the distance
        // count only what the double press brings.
        float energy = data(player).getCurrentEnergy();
        double z = player.getZ();
        TestGame.input("key key.forward");
        TestGame.input("key key.forward");  // W twice within the window: a forward dash
        assertEquals(2 * 2 + 30, energy - data(player).getCurrentEnergy(), 0.01f, "2 ticks of the transformed drain and the speed move's (1 each) and the dash's 30");
        TestGame.input("tick 20");
        // 5 blocks is well beyond the under-1-block walk of two ticks, so only the dash can pass
        // it.
        assertTrue(player.getZ() - z > 5, "the dash carries him on, past a two-tick walk (under 1 block)");
        TestGame.input("key " + V);
        TestGame.input("tick 2");
        assertFalse(data(player).isSpeedMoveActive());
        select(5);  // slot 5: speed force, on 15 ticks after the press
        TestGame.input("key " + V);
        // 20 ticks cover the 15-tick delay before speed force turns on.
        TestGame.input("tick 20");
        assertTrue(data(player).isSpeedForceActive());
        var local = Minecraft.getInstance().player;
        // Stone is put in the client player's eye block for one tick so a frame renders from
        // inside a block, then turned back to air before the fog is read.
        var eyes = net.minecraft.core.BlockPos.containing(local.getX(), local.getEyeY(), local.getZ());
        player.level().setBlock(eyes, net.minecraft.world.level.block.Blocks.STONE.defaultBlockState(), 3);
        TestGame.input("tick 1");
        player.level().setBlock(eyes, net.minecraft.world.level.block.Blocks.AIR.defaultBlockState(), 3);
        assertArrayEquals(new float[] {0, 0, 0, 1}, com.mojang.blaze3d.systems.RenderSystem.getShaderFogColor(), "the speed force's black fog in a block");
        // The fog ends 5 blocks out while the speed force is on and the eyes are in a block.
        assertEquals(5f, com.mojang.blaze3d.systems.RenderSystem.getShaderFogEnd());
        TestGame.input("key " + V);
        TestGame.input("tick 2");
        assertFalse(data(player).isSpeedForceActive());
    }

    /** The form unlocked as the user does: the levels, O and a click on the panel's form slot 0 (Sky, Miracle). */
    void unlockForm(String form) {
        unlockForm(form, 0);
    }

    /** The same on the form slot (slots stand 36 apart, downwards). */
    void unlockForm(String form, int slot) {
        // Recorded first, so restore strips it even if the click misses.
        unlocked.add(form);
        // 40 levels pay for the form; the leftover is taken away below by subtracting 1000, which
        // vanilla clamps at zero levels.
        TestGame.input("/experience add Dev 40 levels");
        TestGame.input("key key.ultraman_mod.open_panel");
        var panel = Minecraft.getInstance().screen;
        // The slot point is left+494, top+114+36*slot; on an 854 by 480 scaled screen slot 1 lands
        // at (127+494, 90+114+36) = (621, 240). The same point as left+480+14, top+100+14 in
        // oOpensThePanelToUnlockPlaceAndSave.
        click((panel.width - 600) / 2 + 494, (panel.height - 300) / 2 + 114 + 36 * slot);
        TestGame.input("key key.inventory"); // closes the panel
        TestGame.input("/experience add Dev -1000 levels");
        // Checks the server's data, not the panel's display.
        assertTrue(data(player).hasUnlockedForm(form), form + " unlocked");
    }

    /** Seven X learned as the user does: its abilities, 20 levels and 5 spacium matter by a Plasma Spark, O and a click. */
    void learnSevenX() {
        // Recorded first, so restore strips the form even if learning fails.
        unlocked.add("ultraman_seven_x");
        // All abilities are unlocked first, as the form requires them.
        TestGame.input("/ultraman skill unlockall");
        // A Plasma Spark block is set 3 blocks along positive x; the previous state is kept in was
        // and put back after the orbs fly.
        var spark = player.blockPosition().offset(3, 0, 0);
        var was = player.level().getBlockState(spark);
        player.level().setBlock(spark, com.melrovan.ultraman.registry.ModBlocks.PLASMA_SPARK_BLOCK.get().defaultBlockState(), 3);
        // 20 levels and 5 spacium matter are the exact cost, so the assertions can expect zero
        // levels and no matter left.
        TestGame.input("/experience add Dev 20 levels");
        TestGame.input("/give Dev ultraman_mod:spacium_matter 5");
        TestGame.input("key key.ultraman_mod.open_panel");
        var panel = Minecraft.getInstance().screen;
        click((panel.width - 600) / 2 + 494, (panel.height - 300) / 2 + 114);
        TestGame.input("tick 200"); // the orbs fly
        // The block is put back before the assertions, so a failing one leaves the world as it
        // was.
        player.level().setBlock(spark, was, 3);
        assertTrue(data(player).hasUnlockedForm("ultraman_seven_x"), "Seven X learned");
        assertEquals(0, player.experienceLevel, "the levels paid");
        assertFalse(holds(com.melrovan.ultraman.item.ModItems.SPACIUM_MATTER.get()), "the matter paid");
    }

    boolean holds(net.minecraft.world.item.Item item) {
        // Scans every slot of the player's inventory container, so the item counts wherever it
        // sits, not only in the main hand.
        var inventory = player.getInventory();
        for (int i = 0; i < inventory.getContainerSize(); i++) {
            if (inventory.getItem(i).is(item)) return true;
        }
        return false;
    }

    @Test
    void zAndXSwitchMorphologyWeaponAndForm() throws Exception {
        transformInto("tiga");
        // Sky must be unlocked first so Tiga's wheel offers it.
        unlockForm("ultraman_tiga_sky");
        hold(Z);  // Tiga's wheel held open; down-right of centre points at Sky (second of two or three)
        TestGame.input("tick 1");
        // (150, 150) is down and right of the centre, the direction of Sky on the wheel.
        cursor(150, 150);
        release(Z);
        // 20 ticks give the form change time to reach the server data.
        TestGame.input("tick 20");
        assertEquals("ultraman_tiga_sky", data(player).getUltramanType());
        // Clears Tiga, its key state and the Sky unlock before Seven is tried.
        restore();

        transformInto("seven");
        var slugger = com.melrovan.ultraman.item.ModItems.EYE_SLUGGER.get();
        TestGame.input("key " + Z);
        TestGame.input("tick 12");
        assertTrue(holds(slugger), "Z: the slugger in hand");
        TestGame.input("key " + Z);  // 13 ticks after the first: inside the 20-tick cooldown
        TestGame.input("tick 12");
        assertTrue(holds(slugger), "the cooldown kept it");
        // This third press comes about 26 ticks after the first, past that cooldown, so it puts
        // the slugger away.
        TestGame.input("key " + Z);
        TestGame.input("tick 12");
        assertFalse(holds(slugger), "Z again: put away");

        // Seven X is learned while still transformed as Seven, so X can switch to it at once.
        learnSevenX();
        TestGame.input("key " + X);
        TestGame.input("tick 2");
        assertEquals("ultraman_seven_x", data(player).getUltramanType());
        TestGame.input("key " + X);
        TestGame.input("tick 2");
        assertEquals("ultraman_seven_normal", data(player).getUltramanType());
    }

    /** Points the cursor at (x, y) in GUI units and clicks there. */
    static void click(int x, int y) {
        // The mouse moves first so the click lands on that point.
        TestGame.input("mouse " + x + " " + y);
        TestGame.input("click left");
    }

    @Test
    void oOpensThePanelToUnlockPlaceAndSave() throws Exception {
        // Whether each config file existed, and the beam flag's value, are recorded so the finally
        // block can put them back.
        java.nio.file.Path skillbar = java.nio.file.Path.of("config/ultraman_mod_skillbar.json");
        java.nio.file.Path beamMode = java.nio.file.Path.of("config/ultraman_beam_mode.txt");
        boolean hadSkillbar = java.nio.file.Files.exists(skillbar), hadBeamMode = java.nio.file.Files.exists(beamMode);
        boolean enhanced = com.melrovan.ultraman.client.DebugConfig.ENHANCED_BEAM_DESTRUCTION;
        transformInto("tiga");
        // Clearing unlocks makes ability 1 and Sky unpaid, so both clicks below spend levels.
        TestGame.input("/ultraman skill clearunlocks");
        TestGame.input("tick 2");
        TestGame.input("/experience add Dev 40 levels");
        TestGame.input("tick 1");
        try {
            TestGame.input("key key.ultraman_mod.open_panel");
            var panel = assertInstanceOf(UltramanPanelScreen.class, Minecraft.getInstance().screen);
            int left = (panel.width - 600) / 2, top = (panel.height - 300) / 2;
            // The cost is read from the data, so the level check after the click follows whatever
            // cost the server uses.
            int cost = data(player).getUnlockCost(1);
            unlocked.add("ultraman_tiga_sky");  // restored after
            // The row holds at most 4 boxes, 24 wide with 8 between, centred on x 300; the row
            // starts at 300 - inRow*24/2 - 8*(inRow-1)/2, and +32 moves one box right, +12 to its
            // centre. With 4 in the row: 300-48-12+32+12 = 284.
            int count = UltramanAbilityManager.getAbilityCountFor(Minecraft.getInstance().player), inRow = Math.min(4, count);
            int abilityX = left + 300 - inRow * 24 / 2 - 8 * (inRow - 1) / 2 + 32 + 12, abilityY = top + 150;  // the tree's box 1
            click(abilityX, abilityY);  // ability 1
            TestGame.input("tick 2");
            assertTrue(data(player).isAbilityUnlocked(1), "unlocked on the server");
            assertEquals(40 - cost, player.experienceLevel);
            click(left + 480 + 14, top + 100 + 14);  // form slot 0: Sky, 15 levels
            TestGame.input("tick 2");
            assertTrue(data(player).hasUnlockedForm("ultraman_tiga_sky"));
            // Sky costs 15 more levels on top of the ability's cost.
            assertEquals(40 - cost - 15, player.experienceLevel);

            // Press at the ability, move to the slot's centre (left+437, top+182) and release; the
            // file is read right after the drop, so it must already hold the ability's id.
            TestGame.input("mouse " + abilityX + " " + abilityY);  // now unlocked: drag it to skill bar slot 0
            TestGame.input("click left down");
            TestGame.input("mouse " + (left + 425 + 12) + " " + (top + 170 + 12));
            TestGame.input("click left up");
            assertTrue(java.nio.file.Files.readString(skillbar).contains(
                    com.melrovan.ultraman.client.ability.AbilityRegistry.getType(player).getAbility(1).getId()), "skill bar saved");
            click(left + 470 + 5, top + 75 + 5);  // the beam mode button
            // The click flips the static flag and writes the new value as "true" or "false" to the
            // beam-mode file.
            assertEquals(!enhanced, com.melrovan.ultraman.client.DebugConfig.ENHANCED_BEAM_DESTRUCTION);
            assertEquals(String.valueOf(!enhanced), java.nio.file.Files.readString(beamMode).trim(), "beam mode saved");
        } finally {
            TestGame.input("key key.inventory"); // closes the panel
            // The flag goes back to its recorded value whatever the test did to it.
            com.melrovan.ultraman.client.DebugConfig.ENHANCED_BEAM_DESTRUCTION = enhanced;
            TestGame.input("/experience add Dev -1000 levels");
            TestGame.input("/ultraman skill clearunlocks");
            // Files are deleted only when absent before the test, so an existing config is left in
            // place.
            if (!hadSkillbar) java.nio.file.Files.deleteIfExists(skillbar);
            if (!hadBeamMode) java.nio.file.Files.deleteIfExists(beamMode);
        }
    }

    @Test
    void kEntersAndLeavesTheCockpitAndLTravels() throws Exception {
        // Checks that the L mapping is among the game's registered mappings before pressing it.
        assertTrue(TestGame.GAME.keyMappings.contains(KeyMapping.get("key.ultraman_mod.pendragon_travel")), "L is registered");
        var server = TestGame.GAME.server;
        var rooms = com.melrovan.ultraman.pendragon.dimension.PendragonCockpitWorldData.get(server);
        // At most 20 rooms are allocated under random UUIDs; it stops after one with x below 0 and
        // y below 3.
        for (int i = 0; i < 20; i++) {  // rooms taken until the next one lies at negative x, where this ship's goes
            var room = rooms.allocateNewRoom(java.util.UUID.randomUUID());
            if (room.x < 0 && room.y < 3) break;
        }
        var type = com.melrovan.ultraman.registry.ModEntities.SPACE_PENDRAGON.get();
        var ship = type.create(player.serverLevel());
        // The ship is set at y 210, on the stone block placed beneath it.
        ship.setPos(player.getX(), 210, player.getZ());
        var under = net.minecraft.core.BlockPos.containing(player.getX(), 209, player.getZ());
        player.serverLevel().setBlock(under, net.minecraft.world.level.block.Blocks.STONE.defaultBlockState(), 3); // holds the empty ship up
        var cockpit = java.util.UUID.randomUUID();
        // A fresh random cockpit id, looked up in finally to find which room this ship got.
        ship.setBoundCockpitId(cockpit);
        player.serverLevel().addFreshEntity(ship);
        // Tracked in fresh so restore discards the ship.
        fresh.add(ship);
        try {
            board(ship);
            TestGame.input("tick 1");  // the riding reaches the client
            TestGame.input("key key.ultraman_mod.exit_cockpit");
            TestGame.input("tick 2");
            assertEquals(com.melrovan.ultraman.registry.ModDimensions.PENDRAGON_COCKPIT_LEVEL, player.level().dimension(), "K: into the cockpit");
            assertTrue(player.getX() < 0, "its room lies at negative x");
            TestGame.input("key key.ultraman_mod.exit_cockpit");
            TestGame.input("tick 2");
            assertEquals(net.minecraft.world.level.Level.OVERWORLD, player.level().dimension(), "K again: back out");
            // Above 200 means the player came out near the ship at y 210.
            assertTrue(player.getY() > 200, "above its own ship, not at the spawn");

            board(ship);
            TestGame.input("tick 1");
            TestGame.input("key key.ultraman_mod.pendragon_travel");
            // L opens the travel screen; the Mars button is found by its label text and pressed
            // directly rather than clicked at coordinates.
            var travel = assertInstanceOf(com.melrovan.ultraman.client.gui.SpacePendragonTravelScreen.class, Minecraft.getInstance().screen);
            var mars = travel.getWidgets().stream().filter(b -> b.getMessage().getString().contains("mars")).findFirst().orElseThrow();
            mars.onPress();
            TestGame.input("tick 3");
            assertEquals(com.melrovan.ultraman.registry.ModDimensions.MARS_LEVEL, player.level().dimension(), "L: flown to Mars");
        } finally {
            var room = rooms.getAllocatedRoom(cockpit);  // its column filled up, so later ships start a fresh one
            // Allocates rooms until one has y of 3 or more; with no room for this cockpit, y
            // starts at 3 and nothing is allocated.
            for (int y = room == null ? 3 : room.y; y < 3; ) y = rooms.allocateNewRoom(java.util.UUID.randomUUID()).y;
            Minecraft.getInstance().setScreen(null);
            server.overworld().setBlock(under, net.minecraft.world.level.block.Blocks.AIR.defaultBlockState(), 3);
            // The player is dismounted before the teleport back to spawn.
            player.stopRiding();
            player.teleportTo(server.overworld(), 0.5, server.overworld().getSharedSpawnPos().getY(), 0.5, 0, 0);
            TestGame.input("tick 1");
        }
    }

    @Test
    void doubleSpaceHoversWFliesAndAttackSwings() throws Exception {
        transformInto("first");
        // The Ultraman mob stands 2 blocks along positive z, the way yaw 0 faces, so the attack
        // has a target.
        var mob = com.melrovan.ultraman.registry.ModEntities.ULTRAMAN.get().create(player.serverLevel());
        mob.setPos(player.getX(), player.getY(), player.getZ() + 2);
        player.serverLevel().addFreshEntity(mob);
        fresh.add(mob);
        TestGame.input("look 0 0");
        var local = Minecraft.getInstance().player;
        assertTrue(player.getMainHandItem().isEmpty(), "a bare fist");
        // In vanilla an item in use blocks the attack key, so any use is stopped first.
        local.stopUsingItem();
        TestGame.input("key key.attack");  // a sound lasts one tick here: read it right after
        assertTrue(Minecraft.getInstance().getSoundManager().getPlayingSounds().stream()
                        .anyMatch(sound -> sound.getLocation().equals(com.melrovan.ultraman.registry.ModSounds.ATTACK.get().getLocation())),
                "the swing reached the server, which found the hit and sent the hit sound");
        TestGame.input("tick 20");

        TestGame.input("key key.ultraman_mod.open_panel");  // Space on an open screen is no jump
        TestGame.input("key key.jump");
        TestGame.input("key key.jump");
        // The panel is still open here, so the two Space presses must not start a hover.
        assertFalse(com.melrovan.ultraman.client.flight.UltramanFlightHandler.isHovering(local), "double Space on the panel: no hover");
        TestGame.input("key key.inventory"); // closes the panel
        local.setPos(local.getX(), 100, local.getZ());
        TestGame.input("key key.jump");
        TestGame.input("key key.jump");
        assertTrue(com.melrovan.ultraman.client.flight.UltramanFlightHandler.isHovering(local), "double Space: hover");
        // W held for 2 ticks is enough for the client to send the flying pose to the server.
        hold("key.forward");
        TestGame.input("tick 2");
        assertTrue(com.melrovan.ultraman.network.FlightPoseMessage.isPlayerFlying(player), "W: flying, told to the server");
        release("key.forward");
        TestGame.input("tick 2");
        assertFalse(com.melrovan.ultraman.network.FlightPoseMessage.isPlayerFlying(player), "W let go: flight ends");
        TestGame.input("/tp ~ 0 ~");  // back to the ground: a detransformed player would not live through the fall
    }

    @Test
    void mebiusCopiesANearbySkillAndRunsIt() throws Exception {
        transformInto("mebius");
        // Selecting slot 4 before V puts copy slot 0 into listening mode.
        select(4);  // Mebius's slot 4: copy slot 0
        TestGame.input("key " + V);
        TestGame.input("tick 2");
        var slot = com.melrovan.ultraman.common.skillcopy.SkillCopyManager.getSlot(player.getUUID(), 0);
        assertTrue(slot.isListening(), "V: listening");

        // Another player, transformed as First, throws a cutting wheel 3 blocks away (its client's payload).
        var other = new ServerPlayer(TestGame.GAME.server, player.serverLevel(),
                new com.mojang.authlib.GameProfile(java.util.UUID.randomUUID(), "Other"), net.minecraft.server.level.ClientInformation.createDefault());
        // The other player stands 3 blocks along positive x, near enough for the copy.
        other.setPos(player.getX() + 3, player.getY(), player.getZ());
        player.serverLevel().addFreshEntity(other);
        fresh.add(other);
        // The other player's data is set directly on the server; it has no client.
        data(other).setUltramanType("ultraman_first_normal");
        data(other).setTransformed(true);
        data(other).setCurrentEnergy(1000);
        // Each handler is called with that player as sender, first selecting ability 1 and then
        // throwing, the order its client would send.
        com.melrovan.ultraman.network.AbilitySelectionMessage.handleServer(new com.melrovan.ultraman.network.AbilitySelectionMessage(1), other);
        com.melrovan.ultraman.network.ThrowCuttingWheelMessage.handleServer(new com.melrovan.ultraman.network.ThrowCuttingWheelMessage(), other);
        TestGame.input("tick 2");
        assertEquals("cutting_wheel", slot.getCopiedSkillId());

        var wheels = player.serverLevel().getEntitiesOfClass(com.melrovan.ultraman.entity.projectile.CuttingWheelProjectile.class,
                player.getBoundingBox().inflate(100));
        // The other player's wheels are discarded, so the count below sees only the wheel the test
        // player throws.
        wheels.forEach(Entity::discard);
        // 2000 energy leaves enough for the copied skill.
        TestGame.input("/ultraman energy set 2000");
        TestGame.input("key " + V);
        TestGame.input("tick 30");
        var mine = player.serverLevel().getEntitiesOfClass(com.melrovan.ultraman.entity.projectile.CuttingWheelProjectile.class,
                player.getBoundingBox().inflate(100));
        // Added to fresh before the assertions, so the wheels are discarded even when one fails.
        fresh.addAll(mine);
        assertEquals(1, mine.size(), "V on the copied slot throws the cutting wheel");
        assertSame(player, mine.get(0).getOwner());
    }
}
