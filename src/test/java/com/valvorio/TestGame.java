package com.valvorio;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;

import net.minecraft.server.ConsoleGame;

/**
 * Starts the mod in the console game, as the game starts it, in this test JVM's working folder,
 * and keeps what the game prints for the players.
 */
public final class TestGame {
    private static final ByteArrayOutputStream OUTPUT = new ByteArrayOutputStream();

    private TestGame() {
    }

    /** Empties config/ in the working folder and returns the mod's storage folder, created. */
    public static File freshStorage() throws IOException {
        deleteTree(Path.of("config"));
        File storage = new File("config/" + EconomyMod.MOD_ID + "/storagefolder");
        storage.mkdirs();
        return storage;
    }

    public static void deleteTree(Path folder) throws IOException {
        if (Files.exists(folder)) {
            try (Stream<Path> paths = Files.walk(folder)) {
                paths.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
            }
        }
    }

    public static ConsoleGame start() throws Exception {
        PrintStream console = System.out;
        ConsoleGame.out = new PrintStream(new OutputStream() {
            @Override
            public void write(int b) {
                OUTPUT.write(b);
                console.write(b);
            }
        }, true);
        return ConsoleGame.start();
    }

    /** What the game printed since the last call. */
    public static String output() {
        String text = OUTPUT.toString();
        OUTPUT.reset();
        return text;
    }
}
