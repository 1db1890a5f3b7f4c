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
    public static final Main GAME = start();

    private static Main start() {
        try {
            return Main.start(new PrintStream(OUT, true, StandardCharsets.UTF_8), Files.createTempDirectory("world"));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Feeds one input line to the start and returns what it printed. */
    public static String input(String line) {
        OUT.reset();
        GAME.input(line);
        return OUT.toString(StandardCharsets.UTF_8);
    }
}
