/*
 * Checks the market's rules against a running test game: the buy, sell, bid and cancel handlers
 * reject bad requests with fixed messages and move no money or items, the sell, buy and bid
 * screens check input before anything is sent, auction timers and time displays follow set rules,
 * and client receivers run each reply callback once. The game starts once for the class. The
 * market and the client update callback are reset before and after every test, so listings and
 * callbacks do not carry over. Listings are seeded through fixture helpers. Requests go straight
 * to the processor or through typed screen commands that game ticks carry forward.
 */
package com.valvorio.market;

import static com.valvorio.market.MarketFixture.*;
import static com.valvorio.market.networking.TransactionProcessor.*;
import static org.junit.jupiter.api.Assertions.*;

import com.valvorio.EconomyAPI;
import com.valvorio.TestGame;
import com.valvorio.config.EconomyConfig;
import com.valvorio.market.networking.BuyRequestPayload;
import com.valvorio.market.networking.MarketDataManager;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_1799;
import net.minecraft.class_3222;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The rules the market jobs rest on: server checks, screen input checks, timers, client receivers. */
class MarketRulesTest {
    @BeforeAll
    static void startGame() throws Exception {
        start();
    }

    /**
     * This runs on both sides of every test. The update callback is cleared because the receivers
     * test installs a counter that would otherwise keep counting in later tests.
     */
    @BeforeEach
    @AfterEach
    void resetMarket() {
        reset();
        MarketNetworkingClient.setOnMarketUpdated(null);
    }

    private static void fails(String message, TransactionResult result) {
        // The message is compared before the flag, so a wrong outcome reports the message that
        // actually came back.
        assertEquals(message, result.message);
        assertFalse(result.success);
    }

    private static void succeeds(String message, TransactionResult result) {
        assertEquals(message, result.message);
        assertTrue(result.success);
    }

    @Test
    void buyChecks() {
        game.run("join Bert", "join Bree");
        class_3222 buyer = player("Bree");
        MarketEntry gold = fixed("Bert", "gold_ingot", 5, 3.0);
        EconomyAPI.setBalance(uuid("Bert"), 0);
        // Five gold at 3.00 costs 5 × 3.00 = 15.00, so a balance of 14.99 is one cent short for
        // the full lot.
        EconomyAPI.setBalance(uuid("Bree"), 14.99);
        fails("This listing no longer exists.", processBuyRequest(buyer, UUID.randomUUID(), 1));
        fails("You cannot buy your own listing.", processBuyRequest(player("Bert"), gold.uuid, 1));
        fails("Invalid quantity.", processBuyRequest(buyer, gold.uuid, 0));
        // Asking for 6 from a stock of 5 fails before money is looked at.
        fails("Not enough items available. Only 5 in stock.", processBuyRequest(buyer, gold.uuid, 6));
        fails("Insufficient funds. You need 15.00 but only have 14.99.", processBuyRequest(buyer, gold.uuid, 5));
        EconomyAPI.setBalance(uuid("Bree"), 15);
        // One slot of 60 gold and 35 full ones: 4 more fit, 5 do not.
        fill(buyer, 60);
        fails("Not enough inventory space.", processBuyRequest(buyer, gold.uuid, 5));
        EconomyConfig.get().setMarketEnabled(false);
        // Inventory space would also fail here, so getting the disabled message shows the market
        // switch is checked first.
        fails("The market is currently disabled.", processBuyRequest(buyer, gold.uuid, 5));
        EconomyConfig.get().setMarketEnabled(true);
        assertEquals(15, EconomyAPI.getBalance(uuid("Bree")), "no failed check moves money");
        assertEquals(0, EconomyAPI.getBalance(uuid("Bert")));
        assertEquals(5, serverEntry(gold).quantity);

        // Exactly enough money and room: all of it is bought and the listing goes.
        fill(buyer, 59);
        // Slot 0 now holds 59 gold, leaving room for exactly 5. Paying 15.00 takes Bree from 15 to
        // 0 and Bert from 0 to 15, and 59 + 5 = 64 gold.
        succeeds("Successfully purchased 5x Gold Ingot for 15.00.", processBuyRequest(buyer, gold.uuid, 5));
        assertEquals(0, EconomyAPI.getBalance(uuid("Bree")), 1e-9);
        assertEquals(15, EconomyAPI.getBalance(uuid("Bert")), 1e-9);
        assertEquals(64, count("Bree", "gold_ingot"));
        // A listing bought down to zero is removed from the server.
        assertNull(serverEntry(gold));

        // Buying out a listing with a bid refunds the escrowed bid and tells the bidder.
        game.run("join Cara");
        // This seeds 20 bread at 1.50 each with Cara's 36.00 bid standing for a day; the refund
        // must bring her from 64 to 64 + 36 = 100.
        MarketEntry lot = add("Bert", "bread", 20, 1.5, true, "Cara", 36, DAY);
        EconomyAPI.setBalance(uuid("Cara"), 64);
        EconomyAPI.setBalance(uuid("Bree"), 80);
        fill(buyer, 0);
        // Drains earlier output, so the check below sees only what this purchase prints.
        TestGame.output();
        // Bree pays 20 × 1.50 = 30.00, leaving 50 of her 80.
        succeeds("Successfully purchased 20x Bread for 30.00.", processBuyRequest(buyer, lot.uuid, 20));
        assertEquals(100, EconomyAPI.getBalance(uuid("Cara")), 1e-9);
        assertTrue(TestGame.output().contains(
                "[Cara] The auction you were bidding on (20x Bread) was bought out. Your bid of 36.00 has been refunded."));

        // One empty slot lets more than a stack through: one stack goes in, the rest is dropped.
        MarketEntry bread = fixed("Bert", "bread", 100, 0.5);
        // The 20 bread already in slot 0 are overwritten, so the 64 counted below come from this
        // purchase alone.
        fill(buyer, 0);
        // 100 × 0.50 = 50.00 takes Bree from 50 to 0 and Bert to 15 + 30 + 50 = 95. 64 bread go
        // into the one free slot and 36 are dropped.
        succeeds("Successfully purchased 100x Bread for 50.00.", processBuyRequest(buyer, bread.uuid, 100));
        assertEquals(64, count("Bree", "bread"));
        assertTrue(TestGame.output().contains("[world] Bree drops Bread x36"));
        assertEquals(0, EconomyAPI.getBalance(uuid("Bree")), 1e-9);
        assertEquals(95, EconomyAPI.getBalance(uuid("Bert")), 1e-9);
    }

    /**
     * Puts the given count of gold in slot 0 and 64 stone in each of slots 1 to 35. That leaves 64
     * minus that count of room for gold, and with a count of 0, slot 0 is the only free place.
     */
    private static void fill(class_3222 player, int gold) {
        player.method_31548().method_5447(0, new class_1799(item("gold_ingot"), gold));
        for (int i = 1; i < 36; i++) {
            player.method_31548().method_5447(i, new class_1799(item("stone"), 64));
        }
    }

    @Test
    void sellChecks() {
        game.run("join Sue", "give minecraft:iron_ingot 5");
        class_3222 seller = player("Sue");
        class_1799 iron = new class_1799(item("iron_ingot"), 5);
        fails("Quantity must be greater than 0.", processPutForSaleRequest(seller, iron, 0, 1, UUID.randomUUID(), false));
        fails("Price must be greater than 0.", processPutForSaleRequest(seller, iron, 1, 0, UUID.randomUUID(), false));
        // NaN is not greater than 0, so it gets the same message as 0.
        fails("Price must be greater than 0.", processPutForSaleRequest(seller, iron, 1, Double.NaN, UUID.randomUUID(), false));
        fails("Invalid item.", processPutForSaleRequest(seller, class_1799.field_8037, 1, 1, UUID.randomUUID(), false));
        // The check compares the requested 6 against the 5 Sue holds.
        fails("You don't have enough of this item. You have 5 but tried to list 6.",
                processPutForSaleRequest(seller, iron, 6, 1, UUID.randomUUID(), false));
        EconomyConfig.get().setMarketEnabled(false);
        fails("The market is currently disabled.", processPutForSaleRequest(seller, iron, 1, 1, UUID.randomUUID(), false));
        EconomyConfig.get().setMarketEnabled(true);
        // No failed check takes items or creates a listing.
        assertEquals(5, count("Sue", "iron_ingot"));
        assertTrue(MarketDataManager.MARKET_ENTRIES.isEmpty());

        // With bidding off on the server, a bidding request becomes a plain listing.
        EconomyConfig.get().setBiddingEnabled(false);
        // The caller picks the listing id, and findEntry below finds the listing by it.
        UUID id = UUID.randomUUID();
        // The listing is 5 × 2.00 each, and all 5 iron leave the inventory.
        succeeds("Successfully listed 5x Iron Ingot for 2.00 each.", processPutForSaleRequest(seller, iron, 5, 2, id, true));
        MarketEntry listed = MarketDataManager.findEntry(id);
        assertFalse(listed.bid);
        assertEquals(0, listed.auctionEndTime);
        assertEquals(0, count("Sue", "iron_ingot"));
    }

    @Test
    void bidChecks() {
        game.run("join Sol", "join Bix");
        class_3222 bidder = player("Bix");
        EconomyAPI.setBalance(uuid("Bix"), 9.99);
        MarketEntry lot = add("Sol", "diamond", 5, 5.0, true, null, 0, DAY);
        // A negative duration gives an end one second in the past.
        MarketEntry ended = add("Sol", "diamond", 1, 1.0, true, null, 0, -1000);
        MarketEntry plain = fixed("Sol", "bread", 1, 1.0);
        fails("This listing no longer exists.", processBidRequest(bidder, UUID.randomUUID(), 6));
        // A bid of 6 would pass the amount checks, so only the ended state can reject it.
        fails("This auction has already ended.", processBidRequest(bidder, ended.uuid, 6));
        fails("This listing does not accept bids.", processBidRequest(bidder, plain.uuid, 6));
        fails("You cannot bid on your own listing.", processBidRequest(player("Sol"), lot.uuid, 6));
        fails("Bid amount must be greater than 0.", processBidRequest(bidder, lot.uuid, 0));
        fails("Bid amount must be greater than 0.", processBidRequest(bidder, lot.uuid, Double.NaN));
        // 4.99 is one cent under the 5.00 minimum.
        fails("Bid must be at least the minimum price of 5.00.", processBidRequest(bidder, lot.uuid, 4.99));
        // The whole bid must be affordable: 10.00 against 9.99.
        fails("Insufficient funds. You need 10.00 but only have 9.99.", processBidRequest(bidder, lot.uuid, 10));
        EconomyConfig.get().setBiddingEnabled(false);
        fails("Bidding is currently disabled on this server.", processBidRequest(bidder, lot.uuid, 6));
        // With both switches off, the market message wins, so the market check comes before the
        // bidding check.
        EconomyConfig.get().setMarketEnabled(false);
        fails("The market is currently disabled.", processBidRequest(bidder, lot.uuid, 6));
        EconomyConfig.get().setMarketEnabled(true);
        EconomyConfig.get().setBiddingEnabled(true);
        assertEquals(9.99, EconomyAPI.getBalance(uuid("Bix")), 1e-9);

        // The minimum price itself is a valid first bid; a second bid must beat it.
        assertTrue(processBidRequest(bidder, lot.uuid, 5).success);
        assertEquals(4.99, EconomyAPI.getBalance(uuid("Bix")), 1e-9);
        EconomyAPI.setBalance(uuid("Bix"), 20);
        // Matching the standing 5.00 fails: every later bid must be strictly higher.
        fails("Bid must be higher than current bid of 5.00.", processBidRequest(bidder, lot.uuid, 5));
    }

    @Test
    void cancelChecks() {
        game.run("join Cora", "join Cid");
        MarketEntry lot = fixed("Cora", "bread", 3, 1.0);
        fails("Listing not found.", processCancelRequest(player("Cora"), UUID.randomUUID()));
        fails("You are not authorized to cancel this listing.", processCancelRequest(player("Cid"), lot.uuid));
        EconomyConfig.get().setMarketEnabled(false);
        fails("The market is currently disabled.", processCancelRequest(player("Cora"), lot.uuid));
        EconomyConfig.get().setMarketEnabled(true);
        // The refused cancels leave the listing in place and hand Cid no bread.
        assertNotNull(serverEntry(lot));
        assertEquals(0, count("Cid", "bread"));
    }

    @Test
    void sellOptionsRejectsBadInputWithoutARequest() {
        game.run("join Sven", "give minecraft:iron_ingot 20");
        open();
        // These clicks open the sell flow for the iron just given, ending on the price and
        // quantity form.
        game.run("click Sell Item", "click Select");
        TestGame.output();
        // Field 1 is the price and field 2 is the quantity. A quantity must be a whole number, so
        // 2.5 is a format error. "NaN" parses but is not greater than 0.
        String[][] cases = {
            {"", "1", "Please enter a price."},
            {"2", "", "Please enter a quantity."},
            {"abc", "1", "Invalid number format. Please check your inputs."},
            {"2", "2.5", "Invalid number format. Please check your inputs."},
            {"0", "1", "Price must be greater than 0."},
            {"-1", "1", "Price must be greater than 0."},
            {"NaN", "1", "Price must be greater than 0."},
            {"2", "0", "Quantity must be greater than 0."},
        };
        for (String[] c : cases) {
            game.run("type 1 " + c[0], "type 2 " + c[1], "click Confirm");
            assertTrue(screen().contains(c[2]), c[0] + "/" + c[1] + ": " + screen());
        }
        // Two ticks give any sent request time to answer. Empty output shows nothing was sent, and
        // the screen stays on Sell Options.
        game.ticks(2);
        assertEquals("== Sell Options ==", screen().get(0));
        assertEquals("", TestGame.output(), "no reply, so no request");
        assertEquals(20, count("Sven", "iron_ingot"));
        assertTrue(MarketDataManager.MARKET_ENTRIES.isEmpty());
    }

    @Test
    void buyQuantityIsClampedToTheStock() {
        game.run("join Sal", "join Bud");
        EconomyAPI.setBalance(uuid("Bud"), 100);
        MarketEntry bread = fixed("Sal", "bread", 7, 2.0);
        open();
        game.run("click Buy");
        // The stock is 7 at 2.00. Clicking 10 clamps to 7 (14.00), and Half gives 7 / 2 = 3,
        // rounded down (6.00). A zero, negative or unparsed entry is shown as typed but totals as
        // one (2.00). An entry of 50 totals as the stock of 7.
        String[][] steps = {
            {"click 10", "<7>", "Total: 14.00"},
            {"click Half", "<3>", "Total: 6.00"},
            {"click 1", "<1>", "Total: 2.00"},
            {"click All", "<7>", "Total: 14.00"},
            {"type 1 0", "<0>", "Total: 2.00"},
            {"type 1 -5", "<-5>", "Total: 2.00"},
            {"type 1 abc", "<abc>", "Total: 2.00"},
            {"type 1 50", "<50>", "Total: 14.00"},
        };
        for (String[] s : steps) {
            game.run(s[0]);
            assertTrue(screen().containsAll(List.of(s[1], s[2])), s[0] + ": " + screen());
        }
        // The field still shows 50, yet only the clamped 7 are bought, which empties the listing.
        game.run("click Buy");
        assertEquals(7, count("Bud", "bread"), "the clamped quantity is what is bought");
        assertNull(serverEntry(bread));

        fixed("Sal", "bread", 1, 2.0);
        game.run("click Refresh", "click Buy", "click Half");
        // Half of a stock of one gives one, not zero.
        assertTrue(screen().containsAll(List.of("<1>", "Total: 2.00")), "half of one is still one");
    }

    @Test
    void bidButtonIsActiveOnlyForAValidBid() {
        game.run("join Sy", "join Bo", "join Bea");
        add("Sy", "diamond", 1, 5.0, true, null, 0, DAY);
        // The emerald already carries Bo's bid of 8.00, so its seed and threshold come from that
        // bid, not from the 5.00 minimum.
        add("Sy", "emerald", 1, 5.0, true, "Bo", 8.0, DAY);
        open();
        game.run("click Bid 1");
        assertTrue(screen().containsAll(List.of("<5.00>", "[Place Bid]")), "seeded with the minimum");
        assertBid("4.99", false);
        assertBid("abc", false);
        assertBid("5", true);
        game.run("esc", "click Bid 2");
        // The seed is 8.00 + 1 = 9.00.
        assertTrue(screen().contains("<9.00>"), "seeded with the current bid + 1");
        // A bid equal to the current 8.00 is not enough; 8.01 beats it.
        assertBid("8", false);
        assertBid("8.01", true);
    }

    private static void assertBid(String text, boolean active) {
        game.run("type 1 " + text);
        // contains matches whole screen lines, so "[Place Bid]" does not match the inactive line.
        assertTrue(screen().contains(active ? "[Place Bid]" : "[Place Bid] (inactive)"), text + ": " + screen());
    }

    @Test
    void firstBidStartsADayTimerAndLaterBidsKeepIt() {
        UUID bidder = UUID.randomUUID();
        long now = System.currentTimeMillis();
        // This listing takes bids and has no current bid; the end time of 0 means no end is set.
        MarketEntry open = new MarketEntry(UUID.randomUUID(), UUID.randomUUID(), "S", false, true, 1, 0, null, null, item("dirt"), 1, 0);
        MarketEntry week = new MarketEntry(UUID.randomUUID(), UUID.randomUUID(), "S", false, true, 1, 0, null, null, item("dirt"), 1, now + 7 * DAY);
        MarketEntry soon = new MarketEntry(UUID.randomUUID(), UUID.randomUUID(), "S", false, true, 1, 0, null, null, item("dirt"), 1, now + HOUR);
        // A first bid sets an open listing to end a day out. The 5 s tolerance covers the time
        // between reading now and calling withBid.
        assertEquals(now + DAY, open.withBid(2, bidder, "B").auctionEndTime, 5_000);
        // A first bid pulls a week-long end in to a day.
        assertEquals(now + DAY, week.withBid(2, bidder, "B").auctionEndTime, 5_000);
        // An end already under a day is kept exactly.
        assertEquals(now + HOUR, soon.withBid(2, bidder, "B").auctionEndTime);
        // A later bid keeps the end even when a fresh day would move it.
        MarketEntry held = new MarketEntry(UUID.randomUUID(), UUID.randomUUID(), "S", false, true, 1, 2, bidder, "B", item("dirt"), 1, now + 2 * DAY);
        assertEquals(now + 2 * DAY, held.withBid(3, UUID.randomUUID(), "C").auctionEndTime);
    }

    @Test
    void timeRemainingShowsTheTwoLargestUnits() {
        // 25 h 1 m 1 s shows days and hours and drops the minutes. One hour and 61 s shows hours
        // and minutes. 30 s rounds down to 0m.
        assertEquals("1d 1h", endingIn(DAY + HOUR + 61_000).getTimeRemainingDisplay());
        assertEquals("1h 1m", endingIn(HOUR + 61_000).getTimeRemainingDisplay());
        assertEquals("0m", endingIn(30_000).getTimeRemainingDisplay());
        assertEquals("Ended", endingIn(-1_000).getTimeRemainingDisplay());
        // The shorter constructor takes no end time, which displays as having none.
        assertEquals("No expiration", new MarketEntry(UUID.randomUUID(), UUID.randomUUID(), false, true, 1, item("dirt"), 1)
                .getTimeRemainingDisplay());
    }

    private static MarketEntry endingIn(long ms) {
        // The end is set relative to the current clock, so a negative offset is already past.
        return new MarketEntry(UUID.randomUUID(), UUID.randomUUID(), "S", false, true, 1, 0, null, null, item("dirt"), 1,
                System.currentTimeMillis() + ms);
    }

    @Test
    void receiversRunTheCallbackOnceAndRefreshOnlyAfterSuccess() {
        game.run("join Rita", "join Rex", "give minecraft:bread 3");
        EconomyAPI.setBalance(uuid("Rex"), 100);
        MarketEntry lot = add("Rita", "diamond", 1, 5.0, true, null, 0, DAY);
        MarketEntry gold = fixed("Rita", "gold_ingot", 1, 1.0);
        AtomicInteger refreshes = new AtomicInteger();
        // This counts the market refreshes the client triggers after replies.
        MarketNetworkingClient.setOnMarketUpdated(refreshes::incrementAndGet);
        List<String> got = new ArrayList<>();
        UUID missing = UUID.randomUUID();
        class_1799 bread = new class_1799(item("bread"), 3);

        MarketNetworkingClient.buyAsync(missing, 1, r -> got.add(r.success + " " + r.message));
        MarketNetworkingClient.placeBidAsync(missing, 5, r -> got.add(r.success + " " + r.message));
        MarketNetworkingClient.cancelListingAsync(missing, r -> got.add(r.success + " " + r.message));
        // The second argument is the price, so 0 fails the price check.
        MarketNetworkingClient.putForSaleAsync(bread, 0, 1, r -> got.add(r.success + " " + r.message));
        // One tick delivers all four replies, and they arrive in send order.
        game.ticks(1);
        assertEquals(List.of("false This listing no longer exists.", "false This listing no longer exists.",
                "false Listing not found.", "false Price must be greater than 0."), got);
        // The cancel failure also reaches Rex as a chat line.
        assertTrue(TestGame.output().contains("[Rex] Listing not found."));
        assertEquals(0, refreshes.get(), "a failed action does not refresh");
        // The used callback is gone: another reply does not run it again.
        ClientPlayNetworking.send(new BuyRequestPayload(missing, 1));
        game.ticks(1);
        assertEquals(4, got.size());

        got.clear();
        MarketNetworkingClient.buyAsync(gold.uuid, 1, r -> got.add("buy " + r.success));
        // Each action is ticked on its own, so its reply and refresh land before the next one
        // starts.
        game.ticks(1);
        MarketNetworkingClient.placeBidAsync(lot.uuid, 5, r -> got.add("bid " + r.success));
        game.ticks(1);
        MarketNetworkingClient.putForSaleAsync(bread, 2, 3, r -> got.add("sell " + r.success));
        game.ticks(1);
        // The listing Rex just put up is found in the client's copy of the market to get its id.
        UUID mine = MarketNetworkingClient.MARKET_ENTRIES.stream().filter(e -> e.sellerUuid.equals(uuid("Rex")))
                .findFirst().orElseThrow().uuid;
        MarketNetworkingClient.cancelListingAsync(mine, r -> got.add("cancel " + r.success));
        game.ticks(1);
        assertEquals(List.of("buy true", "bid true", "sell true", "cancel true"), got);
        assertEquals(4, refreshes.get());
        // The gold was bought out and Rex's listing was cancelled, so only the auction, which
        // still has a bid, is left.
        assertEquals(List.of(lot.uuid), MarketNetworkingClient.MARKET_ENTRIES.stream().map(e -> e.uuid).toList());
    }
}
