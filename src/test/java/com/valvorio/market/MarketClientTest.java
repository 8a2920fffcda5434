/*
 * Plays the market through the client in one shared game. It covers opening the screen, list rows,
 * search, sort, filter and refresh, selling, buying, bidding with money held back, cancelling,
 * name lookups and the timed listing refresh. Most listings are put straight into the server's
 * market by the fixture. Both the screen text and the server's state are checked, because the
 * client's copy of the listings can lag the server until a refresh.
 */
package com.valvorio.market;

import static com.valvorio.market.MarketFixture.*;
import static org.junit.jupiter.api.Assertions.*;

import com.valvorio.EconomyAPI;
import com.valvorio.TestGame;
import com.valvorio.config.EconomyConfig;
import com.valvorio.market.networking.MarketDataManager;

import java.util.List;
import java.util.UUID;

import net.minecraft.class_1799;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** One test per job of issue 4, played through the client as the game joins it. */
class MarketClientTest {
    @BeforeAll
    static void startGame() throws Exception {
        start();
    }

    /**
     * Runs before and after every test, so a failed test leaves no listings or switched-off
     * settings for the next one.
     */
    @BeforeEach
    @AfterEach
    void resetMarket() {
        reset();
    }

    @Test
    void openMarketOpensTheScreenFiveTicksLaterOrSaysItIsOff() {
        game.run("join Opal", "/openmarket");
        // Three ticks after the command the screen is still closed; the fourth tick opens it.
        game.ticks(3);
        assertTrue(screen().isEmpty(), "too early: " + screen());
        game.ticks(1);
        assertEquals("== Marketplace ==", screen().get(0));

        EconomyConfig.get().setMarketEnabled(false);
        game.run("join Otto"); // the fresh join syncs the switch to the client
        TestGame.output();
        open();
        // The client refuses because of its synced switch and opens no screen.
        assertTrue(TestGame.output().contains("[Otto] The market is currently disabled on this server."));
        assertTrue(screen().isEmpty());
    }

    @Test
    void marketScreenListsSearchesSortsFiltersAndRefreshes() {
        game.run("join Sam", "join Bea", "join Vic");
        // Ends 1 day, 1 hour and 30 seconds from now, which shows as 1d 1h; 4 at 5.00 each give
        // Total: 20.00.
        add("Sam", "diamond", 4, 5.0, true, "Bea", 6.0, DAY + HOUR + 30_000);
        fixed("Sam", "bread", 10, 1.5);
        fixed("Vic", "emerald", 3, 9.0);
        open();
        List<String> lines = screen();
        assertEquals(List.of("item: Diamond x4", "item: Bread x10", "item: Emerald x3"), rows());
        int diamond = lines.indexOf("item: Diamond x4");
        assertEquals(List.of("Diamond", "Qty: 4 | 5.00 each | Total: 20.00", "Seller: Sam",
                "Current bid: 6.00 by Bea", "Auction ends: 1d 1h", "[Buy]", "[Bid]"),
                lines.subList(diamond + 1, diamond + 8));
        assertTrue(lines.contains("[Bid] (inactive)"), "a fixed-price row's [Bid]");
        // Vic joined last and is the one viewing, so his emerald row shows Seller: You with
        // [Cancel].
        assertTrue(lines.containsAll(List.of("Seller: You", "[Cancel]", "3 listings")));

        // Search ignores case, and the count line stays at 3 listings while a search is active.
        game.run("type 1 DIA");
        assertEquals(List.of("item: Diamond x4"), rows());
        assertTrue(screen().contains("3 listings"));
        game.run("type 1 ");

        // Each click moves the sort through Default, price up and price down; bread 1.50, diamond
        // 5.00 and emerald 9.00 give the same order per item or in total.
        game.run("click Sort: Default");
        assertTrue(screen().contains("[Sort: Price \u2191]"));
        assertEquals(List.of("item: Bread x10", "item: Diamond x4", "item: Emerald x3"), rows());
        game.run("click Sort: Price \u2191");
        assertTrue(screen().contains("[Sort: Price \u2193]"));
        assertEquals(List.of("item: Emerald x3", "item: Diamond x4", "item: Bread x10"), rows());

        // My Listings keeps only Vic's emerald, and the count changes to 1 of 3.
        game.run("click My Listings");
        assertEquals(List.of("item: Emerald x3"), rows());
        assertTrue(screen().containsAll(List.of("1 of 3 listings", "[All Listings]")));

        fixed("Vic", "stone", 1, 1.0);
        game.ticks(1);
        // Added on the server only; a tick does not update the client's list, but Refresh does,
        // giving Vic 2 of 4.
        assertTrue(screen().contains("1 of 3 listings"), "the client only learns of it on Refresh");
        game.run("click Refresh");
        assertTrue(screen().contains("2 of 4 listings"));
    }

    @Test
    void sellListsTheItemAndABiddingListingTakesBidsFromOthers() {
        game.run("join Sela", "give minecraft:iron_ingot 20");
        open();
        // Field 1 takes the price and field 2 the quantity: 8 iron at 2.50 each, with bidding
        // switched on.
        game.run("click Sell Item", "click Select", "type 1 2.5", "type 2 8", "click Bidding: OFF", "click Confirm");
        // 20 given minus 8 listed leaves 12.
        assertEquals(12, count("Sela", "iron_ingot"));
        List<String> lines = screen();
        assertEquals("== Marketplace ==", lines.get(0));
        assertEquals(List.of("item: Iron Ingot x8"), rows());
        assertTrue(lines.containsAll(List.of("Qty: 8 | 2.50 each | Total: 20.00", "Seller: You",
                "Listing expires: 6d 23h")), lines.toString());

        game.run("join Olga");
        open();
        assertTrue(screen().containsAll(List.of("Seller: Sela", "[Bid]")));
        assertFalse(screen().contains("[Bid] (inactive)"));
    }

    @Test
    void buyMovesMoneyAndItemsAndLowersOrRemovesTheListing() {
        game.run("join Bo", "join Cy");
        EconomyAPI.setBalance(uuid("Bo"), 0);
        EconomyAPI.setBalance(uuid("Cy"), 5);
        MarketEntry gold = fixed("Bo", "gold_ingot", 10, 3.0);
        open();
        // 4 at 3.00 each come to 12.00, more than Cy's 5, so the purchase is refused and nothing
        // moves.
        game.run("click Buy", "type 1 4");
        assertTrue(screen().contains("Total: 12.00"));
        game.run("click Buy");
        assertTrue(TestGame.output().contains("[Cy] Insufficient funds. You need 12.00 but only have 5.00."));
        assertEquals(5, EconomyAPI.getBalance(uuid("Cy")));
        assertEquals(0, EconomyAPI.getBalance(uuid("Bo")));
        assertEquals(0, count("Cy", "gold_ingot"));
        assertEquals(10, serverEntry(gold).quantity);

        EconomyAPI.setBalance(uuid("Cy"), 100);
        game.run("click Buy", "type 1 4", "click Buy");
        // Cy pays 12 of 100 and keeps 88; Bo gets 12, and 6 of the 10 ingots stay listed.
        assertEquals(88, EconomyAPI.getBalance(uuid("Cy")), 1e-9);
        assertEquals(12, EconomyAPI.getBalance(uuid("Bo")), 1e-9);
        assertEquals(4, count("Cy", "gold_ingot"));
        assertEquals(6, serverEntry(gold).quantity);
        assertTrue(screen().contains("Qty: 6 | 3.00 each | Total: 18.00"), "back on the refreshed market");

        // All takes the other 6 for 18.00: Cy goes from 88 to 70, holds all 10 ingots, and the
        // listing is removed.
        game.run("click Buy", "click All", "click Buy");
        assertEquals(70, EconomyAPI.getBalance(uuid("Cy")), 1e-9);
        assertEquals(10, count("Cy", "gold_ingot"));
        assertNull(serverEntry(gold));
        assertTrue(rows().isEmpty());
    }

    @Test
    void bidIsHeldInEscrowAndTheOutbidPlayerIsRefundedAndTold() {
        game.run("join Sid", "join Ann");
        EconomyAPI.setBalance(uuid("Sid"), 0);
        EconomyAPI.setBalance(uuid("Ann"), 50);
        MarketEntry lot = add("Sid", "diamond", 2, 5.0, true, null, 0, 7 * DAY);
        open();
        // A 10.00 bid takes Ann's money at once: 50 drops to 40.
        game.run("click Bid", "type 1 10", "click Place Bid");
        assertEquals(40, EconomyAPI.getBalance(uuid("Ann")), 1e-9);
        assertEquals(10, serverEntry(lot).currentBid);
        assertTrue(screen().contains("Current bid: 10.00 by Ann"));

        game.run("join Ben"); // Ann stays online
        EconomyAPI.setBalance(uuid("Ben"), 50);
        open();
        TestGame.output();
        // Ben's bid of 15 holds 15 of his 50 and gives Ann back her full 10.
        game.run("click Bid", "type 1 15", "click Place Bid");
        assertEquals(35, EconomyAPI.getBalance(uuid("Ben")), 1e-9);
        assertEquals(50, EconomyAPI.getBalance(uuid("Ann")), 1e-9);
        assertEquals(0, EconomyAPI.getBalance(uuid("Sid")), "the seller is paid only when the auction ends");
        assertTrue(TestGame.output().contains("[Ann] You have been outbid on 2x Diamond! New bid: 15.00 by Ben."));
    }

    @Test
    void cancelReturnsItemsDroppingWhatDoesNotFitAndRefundsTheBid() {
        game.run("join Dot", "join Cal");
        EconomyAPI.setBalance(uuid("Dot"), 0);
        add("Cal", "emerald", 10, 2.0, true, "Dot", 7.0, DAY);
        // Room for only 4 of the 10 emeralds.
        player("Cal").method_31548().method_5447(0, new class_1799(item("emerald"), 60));
        for (int i = 1; i < 36; i++) {
            player("Cal").method_31548().method_5447(i, new class_1799(item("stone"), 64));
        }
        open();
        game.run("click Cancel");
        String out = TestGame.output();
        // The 6 that do not fit are dropped, and Dot's held 7.00 bid is refunded.
        assertTrue(out.contains("[world] Cal drops Emerald x6"), out);
        assertTrue(out.contains("[Dot] The auction you were bidding on (10x Emerald) was cancelled."), out);
        assertEquals(64, count("Cal", "emerald"));
        assertEquals(7, EconomyAPI.getBalance(uuid("Dot")), 1e-9);
        assertTrue(MarketDataManager.MARKET_ENTRIES.isEmpty());
        assertTrue(rows().isEmpty());
    }

    @Test
    void usernameLookupFillsTheCacheAfterATick() {
        game.run("join Ulf", "join Una");
        UUID stranger = UUID.randomUUID();
        // Both lookups are answered only after a tick; a UUID with no known player is cached as
        // Unknown.
        MarketNetworkingClient.requestUsername(uuid("Ulf"));
        MarketNetworkingClient.requestUsername(stranger);
        assertNull(MarketNetworkingClient.USERNAME_CACHE.get(uuid("Ulf")));
        game.ticks(1);
        assertEquals("Ulf", MarketNetworkingClient.USERNAME_CACHE.get(uuid("Ulf")));
        assertEquals("Unknown", MarketNetworkingClient.USERNAME_CACHE.get(stranger));
    }

    @Test
    void listingsRefreshEvery6000Ticks() {
        game.run("join Rae", "esc");
        MarketEntry first = fixed("Rae", "dirt", 1, 1.0);
        int waited = 0;
        // Ticks one at a time, up to 6000, until the first listing reaches the client.
        while (!onClient(first) && waited < 6000) {
            game.tick();
            waited++;
        }
        assertTrue(onClient(first), "no refresh within 6000 ticks");
        // Now on a refresh boundary: the next one comes exactly 6000 ticks later.
        MarketEntry second = fixed("Rae", "oak_log", 1, 1.0);
        // The next refresh comes 6000 ticks after the one that brought the first listing.
        game.ticks(5999);
        assertFalse(onClient(second));
        game.ticks(1);
        assertTrue(onClient(second));
    }

    private static boolean onClient(MarketEntry entry) {
        return MarketNetworkingClient.MARKET_ENTRIES.stream().anyMatch(e -> e.uuid.equals(entry.uuid));
    }
}
