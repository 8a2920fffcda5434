/*
 * Runs the console game twice as separate processes in one working folder and changes its stored
 * files between the runs. It then checks that the second run reads back the balance, the listing,
 * the edited config and the delivery left by the first.
 */
package com.valvorio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valvorio.market.networking.PendingDeliveryManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import net.minecraft.class_1799;
import net.minecraft.class_2960;
import net.minecraft.class_7923;
import net.minecraft.server.ConsoleGame;

import org.junit.jupiter.api.Test;

/** Balances, listings, pending deliveries and config read back after a restart of the game. */
class RestartTest {
    /**
     * Working folder of both game processes, resolved against this JVM's current folder.
     */
    private static final Path FOLDER = Path.of("restart").toAbsolutePath();

    /** Runs the console game in its own process on the given input, as the README starts it. */
    private static String runGame(String input) throws Exception {
        // Uses this JVM's classpath; stderr is merged into stdout so any exception trace lands in
        // the returned text.
        Process process = new ProcessBuilder("java", "-cp", System.getProperty("java.class.path"), ConsoleGame.class.getName())
                .directory(FOLDER.toFile()).redirectErrorStream(true).start();
        process.getOutputStream().write(input.getBytes(StandardCharsets.UTF_8));
        // Closing stdin gives the game end of input after the scripted commands.
        process.getOutputStream().close();
        // Reads to end of stream before waiting, so a full output pipe cannot stall the child
        // process.
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(process.waitFor(60, TimeUnit.SECONDS));
        return output;
    }

    @Test
    void stateSurvivesARestart() throws Exception {
        TestGame.deleteTree(FOLDER);
        Files.createDirectories(FOLDER);
        // Alice earns 5.0 from the zombie, then lists 4 of her 10 iron ingots at 3.00 each; the
        // trailing empty string ends the input with a newline.
        String first = runGame(String.join("\n", "join Alice", "kill minecraft:zombie", "give minecraft:iron_ingot 10",
                "/openmarket", "wait 1", "click Sell Item", "click Select", "type 1 3", "type 2 4", "click Confirm", "stop", ""));
        assertTrue(first.contains("[Alice] Successfully listed 4x Iron Ingot for 3.00 each."), first);

        // A delivery queued while the game is down, and bidding switched off in the file.
        File storage = FOLDER.resolve("config/" + EconomyMod.MOD_ID + "/storagefolder").toFile();
        // Loads the stopped game's pending deliveries into this JVM so one can be added and
        // written back.
        PendingDeliveryManager.initialize(storage);
        UUID mailman = UUID.nameUUIDFromBytes("OfflinePlayer:Mailman".getBytes(StandardCharsets.UTF_8));
        PendingDeliveryManager.addPendingDelivery(mailman, "Mailman",
                new class_1799(class_7923.field_41178.method_63535(class_2960.method_60654("minecraft:gold_ingot")), 2), "Expired listing");
        Path config = FOLDER.resolve("config/" + EconomyMod.MOD_ID + "/storagefolder/economy_mod.json");
        // The text replace depends on the saved file writing the key as "biddingEnabled": true
        // with one space.
        Files.writeString(config, Files.readString(config).replace("\"biddingEnabled\": true", "\"biddingEnabled\": false"));

        String second = runGame(String.join("\n", "join Alice", "/bal Alice", "/openmarket", "wait 1", "screen",
                "join Mailman", "stop", ""));
        assertTrue(second.contains("[Alice] Alice's balance is: 5.0"), second);
        // 4 items at 3.00 each give a total of 12.00.
        assertTrue(second.contains("Qty: 4 | 3.00 each | Total: 12.00"), second);
        assertTrue(second.contains("Config synced from server - market=true, bidding=false"), second);
        assertTrue(second.contains("[Mailman] [Mailbox] Delivered: 2x Gold Ingot (Expired listing)"), second);
        // Splitting with limit -1 keeps trailing empty parts, so the length minus one counts each
        // occurrence of "Exception".
        assertEquals(0, second.split("Exception", -1).length - 1, second);
    }
}
