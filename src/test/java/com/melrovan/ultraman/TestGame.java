package com.melrovan.ultraman;

import com.melrovan.ultraman.common.handlers.UltramanTransformHandler;
import com.melrovan.ultraman.registry.attachments.UltramanEnergyData;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import net.minecraft.client.main.Main;

/** The game as the start builds it, shared by the tests (the host's registries are process-wide). */
public final class TestGame {
    private static final ByteArrayOutputStream OUT = new ByteArrayOutputStream();
    static {
        System.setProperty("aotesw", "true"); // the tests run with the other mod's stand-in loaded (stubs/.../aotesw)
    }
    public static final Main GAME = start();

    private static Main start() {
        try {
            return Main.start(new PrintStream(OUT, true, StandardCharsets.UTF_8), Files.createTempDirectory("world"));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * A fresh plain monster of the other mod's stand-in (aotesw:zba, a Kaiju) added to the level at the position, by
     * day: the clock runs on through the tests, and at night a light spirit comes to a monster and stays, hitting it.
     */
    public static net.minecraft.world.entity.monster.Monster monster(net.minecraft.server.level.ServerLevel level,
                                                                     double x, double y, double z) {
        input("/time set day");
        net.minecraft.world.entity.Entity monster = net.minecraft.core.registries.BuiltInRegistries.ENTITY_TYPE
                .get(net.minecraft.resources.ResourceLocation.parse("aotesw:zba")).create(level);
        monster.moveTo(x, y, z);
        level.addFreshEntity(monster);
        return (net.minecraft.world.entity.monster.Monster) monster;
    }

    /** Looks at the point, runs the input line (e.g. `key key.use`), then looks back; returns what the line printed. */
    public static String at(net.minecraft.world.phys.Vec3 point, String line) {
        net.minecraft.world.entity.player.Player p = GAME.localPlayer;
        String back = "look " + p.getYRot() + " " + p.getXRot();
        net.minecraft.world.phys.Vec3 to = point.subtract(p.getEyePosition());
        input("look " + Math.toDegrees(Math.atan2(-to.x, to.z)) + " " + Math.toDegrees(-Math.atan2(to.y, Math.hypot(to.x, to.z))));
        String said = input(line);
        input(back);
        return said;
    }

    /** Right-clicks the block (key.use, looking at its centre). */
    public static String rightClick(net.minecraft.core.BlockPos pos) {
        return at(net.minecraft.world.phys.Vec3.atCenterOf(pos), "key key.use");
    }

    /** Fills the energy and presses B: the form's capsule animation plays, then the client has the server transform. */
    public static void transform() {
        input("/ultraman energy set 3600");
        transformUnderARoof(80);
        if (!UltramanEnergyData.getData(GAME.serverPlayer).isTransformed()) {
            throw new AssertionError("B transforms");
        }
        input("/ultraman energy set 3600");
    }

    /**
     * Presses B under a stone roof three blocks over the player's feet, for the ticks, then takes the roof away: with no
     * room overhead the form keeps human size (in the open on the ground it grows into a giant, and Gaia and Agul rise).
     */
    public static void transformUnderARoof(int ticks) {
        net.minecraft.server.level.ServerLevel level = GAME.serverPlayer.serverLevel();
        net.minecraft.core.BlockPos roof = GAME.serverPlayer.blockPosition().above(3);
        net.minecraft.world.level.block.state.BlockState was = level.getBlockState(roof);
        level.setBlock(roof, net.minecraft.world.level.block.Blocks.STONE.defaultBlockState(), 3);
        input("key key.ultraman_mod.toggle_beta_capsule");
        input("tick " + ticks);
        level.setBlock(roof, was, 3);
    }

    /**
     * Ends a transformation left running with a double tap on B; then waits out what the mod does a wall-clock second
     * later (the client clears its flag, the server gives the equipment back: also after a detransform of another kind)
     * and B's cooldown.
     */
    public static void untransform() {
        boolean transformed = UltramanEnergyData.getData(GAME.serverPlayer).isTransformed();
        if (transformed) {
            input("key key.ultraman_mod.toggle_beta_capsule");
            input("key key.ultraman_mod.toggle_beta_capsule");
            if (UltramanEnergyData.getData(GAME.serverPlayer).isTransformed()) {
                throw new AssertionError("a double tap on B detransforms");
            }
        }
        if (transformed || UltramanTransformHandler.hasPendingEquipmentRestore(GAME.serverPlayer)) {
            try {
                Thread.sleep(1100);
                input("tick 1");
                while (UltramanTransformHandler.hasPendingEquipmentRestore(GAME.serverPlayer)) {
                    Thread.sleep(50);
                    input("tick 1");
                }
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            input("tick 60");
        }
    }

    /**
     * Fills the skill bar as the user does (README), in the O panel: each slot right-clicked empty, the ability clicked
     * in the tree (rows of 4 about (300, 150), boxes 32 apart) to unlock it for levels if locked, then dragged into the
     * slot (two rows of three from (425, 170), 33 apart; slot 5 takes the size change); -1 leaves a slot empty. The
     * levels given for it are taken again. (The command unlocks a special ability, whose cost is below 0.)
     */
    public static void skillBar(int... abilities) {
        input("/experience add Dev 300 levels");
        input("tick 1");
        input("key key.ultraman_mod.open_panel");
        net.minecraft.client.gui.screens.Screen panel = net.minecraft.client.Minecraft.getInstance().screen;
        int left = (panel.width - 600) / 2, top = (panel.height - 300) / 2;
        int count = com.melrovan.ultraman.client.ability.UltramanAbilityManager.getAbilityCountFor(GAME.localPlayer);
        for (int slot = 0; slot < 6; slot++) {
            String to = "mouse " + (left + 437 + slot % 3 * 33) + " " + (top + 182 + slot / 3 * 33);
            input(to);
            input("click right");
            int a = slot < abilities.length ? abilities[slot] : -1;
            if (a < 0) continue;
            int inRow = Math.min(4, count - a / 4 * 4);
            String at = "mouse " + (left + 316 - 16 * inRow + a % 4 * 32) + " " + (top + 150 + a / 4 * 32);
            input(at);
            UltramanEnergyData data = UltramanEnergyData.getData(GAME.localPlayer);
            if (!data.isAbilityUnlocked(a)) {
                input(data.getUnlockCost(a) < 0 ? "/ultraman skill unlockall" : "click left"); // a special one: the panel has no unlock
                input("tick 1");
                input(at);
            }
            input("click left down");
            input(to);
            input("click left up");
        }
        input("key key.inventory"); // closes the panel
        input("/experience add Dev -1000 levels");
    }

    /** Selects the ability as the user does: the skill bar holds it alone, and Left Alt's wheel, the cursor below the centre, picks it. */
    public static void select(int ability) {
        skillBar(ability);
        input("key key.ultraman_mod.ability_wheel down");
        input("tick 1");
        input("mouse 427 440");
        input("key key.ultraman_mod.ability_wheel up");
        input("tick 1");
    }

    /** The item given by /give and picked on the hotbar with the mouse wheel; the stack in the main hand. */
    public static net.minecraft.world.item.ItemStack hold(net.minecraft.world.item.Item item) {
        int[] had = java.util.stream.IntStream.range(0, 9).map(i -> GAME.serverPlayer.getInventory().getItem(i).getCount()).toArray();
        input("/give Dev " + net.minecraft.core.registries.BuiltInRegistries.ITEM.getKey(item));
        int slot = 0;
        while (GAME.serverPlayer.getInventory().getItem(slot).getCount() == had[slot]) slot++; // where it went
        pick(slot);
        return GAME.serverPlayer.getMainHandItem();
    }

    /** Turns the mouse wheel until the hotbar slot is selected (down: the next slot). */
    public static void pick(int slot) {
        while (GAME.serverPlayer.getInventory().selected != slot) input("scroll " + (GAME.serverPlayer.getInventory().selected < slot ? -1 : 1));
    }

    /** Feeds one input line to the start and returns what it printed. */
    public static String input(String line) {
        OUT.reset();
        GAME.input(line);
        return OUT.toString(StandardCharsets.UTF_8);
    }
}
