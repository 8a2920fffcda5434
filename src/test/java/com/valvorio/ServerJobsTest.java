/*
 * Shares one game, started on fresh storage, across all methods. The methods drive it with the
 * commands a player types: balance, pay, name completion, mob rewards, config sync, mailbox
 * delivery, the economy API and config reload. Each method joins players under its own names, so
 * balances and inventories from other methods do not mix in.
 */
package com.valvorio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valvorio.config.ClientConfigState;
import com.valvorio.config.EconomyConfig;
import com.valvorio.market.MarketEntry;
import com.valvorio.market.networking.MarketDataManager;
import com.valvorio.market.networking.PendingDeliveryManager;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.UUID;

import net.minecraft.class_1799;
import net.minecraft.class_2960;
import net.minecraft.class_7923;
import net.minecraft.server.ConsoleGame;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The server jobs, run from the console game as a player would. */
class ServerJobsTest {
    /**
     * Started once before all methods and stopped after them.
     */
    private static ConsoleGame game;
    private static File storage;

    @BeforeAll
    static void startGame() throws Exception {
        storage = TestGame.freshStorage();
        game = TestGame.start();
    }

    @AfterAll
    static void stopGame() {
        game.stop();
    }

    /**
     * Resolves the UUID of a player who is online, by name, so that player must have joined first.
     */
    private static UUID uuid(String name) {
        return game.server().method_3760().method_14566(name).method_5667();
    }

    private static class_1799 stack(String item, int count) {
        return new class_1799(class_7923.field_41178.method_63535(class_2960.method_60654(item)), count);
    }

    @Test
    void serverAndClientStartWriteConfigAndRegisterCommands() {
        // Starting the game wrote both the config and the default mob reward file.
        assertTrue(new File("config/" + EconomyMod.MOD_ID + "/storagefolder/economy_mod.json").isFile());
        assertTrue(new File(storage, "mobKillReward.json").isFile());
        game.run("join Starter");
        // Empty input completes to exactly the three commands; both lists are sorted so that order
        // does not matter.
        assertEquals(List.of("bal", "openmarket", "pay").stream().sorted().toList(), game.complete("").stream().sorted().toList());
    }

    @Test
    void balanceOfOnlineAndUnknownPlayers() {
        game.run("join Bea");
        EconomyAPI.setBalance(uuid("Bea"), 12.5);
        // Drains earlier output so the exact match below sees only these two commands.
        TestGame.output();
        game.run("/bal Bea", "/bal Nobody");
        // Nobody never joined, so /bal sends the lookup error to the player who typed it.
        assertEquals("[Bea] Bea's balance is: 12.5\n[Bea] error: Player not found or offline.\n", TestGame.output());
    }

    @Test
    void payMovesMoneyAndChecksFunds() {
        game.run("join Payee", "join Payer");
        EconomyAPI.setBalance(uuid("Payer"), 10);
        TestGame.output();
        // Payer's 10 minus 4 leaves 6.0; Payee starts at 0 and ends with 4.0.
        game.run("/pay Payee 4");
        assertEquals(6.0, EconomyAPI.getBalance(uuid("Payer")));
        assertEquals(4.0, EconomyAPI.getBalance(uuid("Payee")));
        String told = TestGame.output();
        assertTrue(told.contains("[Payer] You paid 4.0 to Payee."), told);
        assertTrue(told.contains("[Payee] You received 4.0 from Payer."), told);

        // 7 is more than the 6 left, Ghost is not online, -1 fails the argument's 0.0 minimum and
        // "lots" is not a number; none of them moves money.
        game.run("/pay Payee 7", "/pay Ghost 1", "/pay Payee -1", "/pay Payee lots");
        assertEquals(6.0, EconomyAPI.getBalance(uuid("Payer")));
        String refused = TestGame.output();
        assertTrue(refused.contains("[Payer] Insufficient funds!"), refused);
        assertTrue(refused.contains("[Payer] error: Player not found or offline."), refused);
        assertTrue(refused.contains("[Payer] error: Double must not be less than 0.0"), refused);
        assertTrue(refused.contains("[Payer] error: Expected double"), refused);

        // With the client's player gone, the console types the command.
        game.run("leave Payer", "/pay Payee 1");
        assertTrue(TestGame.output().contains("[console] error: This command can only be executed by a player."));
        assertEquals(4.0, EconomyAPI.getBalance(uuid("Payee")));
    }

    @Test
    void playerNamesComplete() {
        game.run("join Tabby", "join Tama", "join Other");
        // Completion matches the typed prefix regardless of case, as "o" finding Other shows.
        assertEquals(List.of("Tabby", "Tama"), game.complete("pay Ta"));
        assertEquals(List.of("Other"), game.complete("bal o"));
    }

    @Test
    void mobKillPaysRewardAndShowsTagFor20Ticks() {
        game.run("join Hunter");
        TestGame.output();
        game.handle("kill minecraft:zombie");
        // The default reward file pays 5.0 for a zombie.
        assertEquals(5.0, EconomyAPI.getBalance(uuid("Hunter")));
        assertTrue(TestGame.output().contains("[world] name tag 5.0 (green) appears"));
        // After 19 ticks the tag is still up; the 20th tick removes it.
        game.ticks(19);
        assertFalse(TestGame.output().contains("goes"));
        game.ticks(1);
        assertTrue(TestGame.output().contains("[world] name tag 5.0 (green) goes"));

        // A pig has no reward: no money and no tag.
        game.run("kill minecraft:pig");
        assertEquals(5.0, EconomyAPI.getBalance(uuid("Hunter")));
        assertFalse(TestGame.output().contains("name tag"));
    }

    @Test
    void configSyncsOnJoinAndResetsOnDisconnect() {
        // Switched before the join because the client receives the config when it joins.
        EconomyConfig.get().setBiddingEnabled(false);
        game.run("join Syncer");
        assertTrue(ClientConfigState.isSynced());
        assertFalse(ClientConfigState.isBiddingEnabled());
        assertTrue(ClientConfigState.isMarketEnabled());
        EconomyConfig.get().setBiddingEnabled(true);
        game.run("leave Syncer");
        // Leaving resets the client's copy, so bidding reads as its default true again with no
        // sync.
        assertFalse(ClientConfigState.isSynced());
        assertTrue(ClientConfigState.isBiddingEnabled());
    }

    @Test
    void mailboxDeliversOnJoin() {
        // A delivery can be queued for a UUID that has never joined; it is waiting when the player
        // with that name-derived UUID joins.
        UUID mailman = UUID.nameUUIDFromBytes("OfflinePlayer:Mailman".getBytes());
        PendingDeliveryManager.addPendingDelivery(mailman, "Mailman", stack("minecraft:diamond", 3), "Won auction");
        TestGame.output();
        game.run("join Mailman", "inv");
        String seen = TestGame.output();
        assertTrue(seen.contains("[Mailman] [Mailbox] You have 1 pending delivery(ies)!"), seen);
        assertTrue(seen.contains("[Mailman] [Mailbox] Delivered: 3x Diamond (Won auction)"), seen);
        assertTrue(seen.contains("slot 0: Diamond x3"), seen);
        assertFalse(PendingDeliveryManager.hasPendingDeliveries(mailman));
    }

    @Test
    void economyApiServesBalancesAndListings() {
        // A random UUID has no file yet and reads as 0.0; setting its balance writes <uuid>.json
        // into storage.
        UUID someone = UUID.randomUUID();
        assertEquals(0.0, EconomyAPI.getBalance(someone));
        EconomyAPI.setBalance(someone, 42);
        assertEquals(42.0, EconomyAPI.getBalance(someone));
        assertTrue(new File(storage, someone + ".json").isFile());

        // The returned list is a live read-only view: it shows an entry added after it was taken
        // and refuses removal.
        List<MarketEntry> view = EconomyAPI.getMarketEntries();
        MarketEntry entry = new MarketEntry(UUID.randomUUID(), someone, false, false, 1, stack("minecraft:bread", 1).method_7909(), 1);
        MarketDataManager.addEntry(entry);
        assertTrue(view.contains(entry));
        assertThrows(UnsupportedOperationException.class, () -> view.remove(entry));
        // Removed again so other methods see no leftover listing.
        MarketDataManager.removeEntry(entry);
        // The game already initialized the API at start, so a second initialize throws.
        assertThrows(IllegalStateException.class, () -> EconomyAPI.initialize(null));
    }

    @Test
    void configSettersSaveAndReloadReads() throws Exception {
        File file = new File("config/" + EconomyMod.MOD_ID + "/storagefolder/economy_mod.json");
        EconomyConfig.get().setMarketEnabled(false);
        // The setter writes the file immediately.
        assertTrue(Files.readString(file.toPath()).contains("\"marketEnabled\": false"));
        // The switch acts on the server: a listing is refused while the market is off.
        game.run("join Seller", "give minecraft:stone 5");
        // The server refuses the listing and gives the reason in the result's message.
        assertEquals("The market is currently disabled.", com.valvorio.market.networking.TransactionProcessor
                .processPutForSaleRequest(game.server().method_3760().method_14566("Seller"), stack("minecraft:stone", 1), 1, 1, UUID.randomUUID(), false).message);

        // A key left out of the file keeps its default on reload.
        Files.writeString(file.toPath(), "{\"biddingEnabled\": false}");
        // The file has no marketEnabled key, so reload gives it the default true and undoes the
        // earlier false.
        EconomyConfig.reload();
        assertTrue(EconomyConfig.get().isMarketEnabled());
        assertFalse(EconomyConfig.get().isBiddingEnabled());
        // A file broken by a hand edit reloads as the defaults.
        Files.writeString(file.toPath(), "{\"marketEnabled\": false");
        EconomyConfig.reload();
        assertTrue(EconomyConfig.get().isMarketEnabled());
        assertTrue(EconomyConfig.get().isBiddingEnabled());
    }
}
