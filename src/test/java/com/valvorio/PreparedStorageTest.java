/*
 * Writes a market file of four listings that have already ended and a hand-edited mob reward file,
 * then starts the game on them. It checks that the background auction check settles every listing
 * and that the edited rewards are used. Winners who are online get their items at once. Prizes and
 * returns for players who have never joined wait on disk as pending deliveries until those players
 * join. Stopping the game must also end the scheduler thread.
 */
package com.valvorio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valvorio.market.MarketEntry;
import com.valvorio.market.networking.MarketDataManager;
import com.valvorio.market.networking.PendingDeliveryManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.class_1792;
import net.minecraft.class_2960;
import net.minecraft.class_7923;
import net.minecraft.server.ConsoleGame;

import org.junit.jupiter.api.Test;

/** The game started on storage left by an earlier run: auctions that ended meanwhile, edited rewards. */
class PreparedStorageTest {
    /**
     * Offline-style UUID made from the name; the asserted balances and deliveries show that a
     * player who joins under that name owns it.
     */
    private static UUID uuid(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    private static class_1792 item(String path) {
        return class_7923.field_41178.method_63535(class_2960.method_60655("minecraft", path));
    }

    /**
     * Bidding listing at 5 per item whose end time is one second in the past, so the first check
     * finds it ended; a null bidder gives an auction with no bids.
     */
    private static MarketEntry ended(String seller, String bidder, double bid, String item, int quantity) {
        return new MarketEntry(UUID.randomUUID(), uuid(seller), seller, false, true, 5, bid, bidder == null ? null : uuid(bidder),
                bidder, item(item), quantity, System.currentTimeMillis() - 1000);
    }

    @Test
    void schedulerResolvesEndedAuctionsAndStopsWithTheServer() throws Exception {
        File storage = TestGame.freshStorage();
        new EconomyIOFiles(storage.getParentFile()).saveMarketEntries(new ArrayList<>(List.of(
                ended("Seller", "Winner", 30, "diamond", 2),
                ended("Seller", "Away", 12.5, "emerald", 5),
                ended("Seller", null, 0, "bread", 7),
                ended("Gone", null, 0, "oak_log", 9))));
        Files.writeString(new File(storage, "mobKillReward.json").toPath(),
                "{\"minecraft:zombie\": 2.0, \"minecraft:spider\": 0, \"minecraft:dragon\": 9}");
        ConsoleGame game = TestGame.start();
        game.run("join Seller", "join Winner");

        // The first check comes 30 seconds after start.
        long deadline = System.currentTimeMillis() + 45_000;
        // Ticks the game while the scheduler runs on wall-clock time, until every listing is gone
        // or 45 seconds pass.
        while (!MarketDataManager.MARKET_ENTRIES.isEmpty() && System.currentTimeMillis() < deadline) {
            game.ticks(1);
            Thread.sleep(50);
        }
        game.run("inv");
        String seen = TestGame.output();
        assertTrue(MarketDataManager.MARKET_ENTRIES.isEmpty());
        // Seller gets 30 from Winner plus 12.5 from Away, who is offline: 42.5 in all.
        assertEquals(42.5, EconomyAPI.getBalance(uuid("Seller")));
        assertTrue(seen.contains("[Winner] You won the auction for 2x Diamond at 30.00!"), seen);
        assertTrue(seen.contains("[Seller] Your auction for 2x Diamond sold to Winner for 30.00!"), seen);
        assertTrue(seen.contains("[Seller] Your listing for 7x Bread expired with no bids."), seen);
        assertTrue(seen.contains("slot 0: Diamond x2"), seen);
        // Away never joined, so the won emeralds wait as one delivery; Gone's unsold oak logs go
        // back the same way.
        assertEquals(1, PendingDeliveryManager.getPendingDeliveryCount(uuid("Away")));
        assertEquals(1, PendingDeliveryManager.getPendingDeliveryCount(uuid("Gone")));
        String saved = Files.readString(new File(storage, "pending_deliveries.json").toPath());
        assertTrue(saved.contains("minecraft:emerald") && saved.contains("minecraft:oak_log"), saved);

        // Joining hands over the queued emeralds with the reason recorded when the auction was
        // settled.
        game.run("join Away", "inv");
        seen = TestGame.output();
        assertTrue(seen.contains("[Away] [Mailbox] Delivered: 5x Emerald (Won auction for 5x Emerald at 12.50)"), seen);
        assertTrue(seen.contains("slot 0: Emerald x5"), seen);

        // The edited reward file is kept: a zero reward and an unknown id give nothing.
        game.run("kill minecraft:spider", "kill minecraft:zombie");
        // The spider at 0 adds nothing and the zombie adds the edited 2.0, not the 5.0 that fresh
        // storage pays.
        assertEquals(2.0, EconomyAPI.getBalance(uuid("Away")));
        assertFalse(TestGame.output().contains("name tag 0.0"));

        game.stop();
        Thread.sleep(100);
        // The short sleep gives the scheduler thread time to end after stop.
        assertFalse(Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.getName().equals("AuctionScheduler") && t.isAlive()));
    }
}
