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
     * Selects the ability as the user does: the skill bar holds it alone (as the panel's drag leaves it), and Left Alt's
     * wheel, the cursor below the centre, picks it.
     */
    public static void select(int ability) throws ReflectiveOperationException {
        java.lang.reflect.Method set = com.melrovan.ultraman.client.gui.UltramanPanelScreen.class
                .getDeclaredMethod("setSkillbarConfig", net.minecraft.world.entity.player.Player.class, int[].class);
        set.setAccessible(true);
        set.invoke(null, GAME.localPlayer, new int[] {ability, -1, -1, -1, -1, -1});
        input("key key.ultraman_mod.ability_wheel down");
        input("tick 1");
        input("mouse 427 440");
        input("key key.ultraman_mod.ability_wheel up");
        input("tick 1");
    }

    /** Feeds one input line to the start and returns what it printed. */
    public static String input(String line) {
        OUT.reset();
        GAME.input(line);
        return OUT.toString(StandardCharsets.UTF_8);
    }
}
