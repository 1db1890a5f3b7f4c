package com.melrovan.ultraman;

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

    /** A fresh plain monster of the other mod's stand-in (aotesw:zba, a Kaiju) added to the level at the position. */
    public static net.minecraft.world.entity.monster.Monster monster(net.minecraft.server.level.ServerLevel level,
                                                                     double x, double y, double z) {
        net.minecraft.world.entity.Entity monster = net.minecraft.core.registries.BuiltInRegistries.ENTITY_TYPE
                .get(net.minecraft.resources.ResourceLocation.parse("aotesw:zba")).create(level);
        monster.moveTo(x, y, z);
        level.addFreshEntity(monster);
        return (net.minecraft.world.entity.monster.Monster) monster;
    }

    /** Puts the player (both sides) so many blocks over the spawn's ground, still; one block up, over air, a transform keeps human size. */
    public static void standAbove(int blocks) {
        for (net.minecraft.world.entity.player.Player p : java.util.List.of(GAME.serverPlayer, GAME.localPlayer)) {
            p.setPos(p.getX(), GAME.server.overworld().getSharedSpawnPos().getY() + blocks, p.getZ());
            p.setDeltaMovement(net.minecraft.world.phys.Vec3.ZERO);
        }
    }

    /** Ends a transformation left running, through the server's own handling of ToggleTransformMessage(false). */
    public static void untransform() {
        if (com.melrovan.ultraman.registry.attachments.UltramanEnergyData.getData(GAME.serverPlayer).isTransformed()) {
            com.melrovan.ultraman.network.ToggleTransformMessage.handleServer(
                    new com.melrovan.ultraman.network.ToggleTransformMessage(false), GAME.serverPlayer);
        }
    }

    /** Feeds one input line to the start and returns what it printed. */
    public static String input(String line) {
        OUT.reset();
        GAME.input(line);
        return OUT.toString(StandardCharsets.UTF_8);
    }
}
