package com.valvorio.market;

import com.valvorio.TestGame;
import com.valvorio.config.EconomyConfig;
import com.valvorio.market.networking.MarketDataManager;

import java.util.List;
import java.util.UUID;

import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_7923;
import net.minecraft.server.ConsoleGame;

/** The one game of a test JVM and the few steps the market tests share. */
final class MarketFixture {
    static final long HOUR = 3_600_000L;
    static final long DAY = 24 * HOUR;
    static ConsoleGame game;

    private MarketFixture() {
    }

    static void start() throws Exception {
        TestGame.freshStorage();
        game = TestGame.start();
    }

    /** An empty market and both switches on, so each test sees only its own listings. */
    static void reset() {
        synchronized (MarketDataManager.MARKET_ENTRIES) {
            MarketDataManager.MARKET_ENTRIES.clear();
        }
        EconomyConfig.get().setMarketEnabled(true);
        EconomyConfig.get().setBiddingEnabled(true);
        TestGame.output();
    }

    static class_3222 player(String name) {
        return game.server().method_3760().method_14566(name);
    }

    static UUID uuid(String name) {
        return player(name).method_5667();
    }

    static class_1792 item(String id) {
        return class_7923.field_41178.method_63535(class_2960.method_60655("minecraft", id));
    }

    static int count(String name, String id) {
        int n = 0;
        for (int i = 0; i < 36; i++) {
            class_1799 stack = player(name).method_31548().method_5438(i);
            n += stack.method_7909() == item(id) ? stack.method_7947() : 0;
        }
        return n;
    }

    /** The client's command, then the 5 ticks the screen waits for. */
    static void open() {
        game.run("/openmarket");
        game.ticks(5);
    }

    static List<String> screen() {
        return game.screenLines();
    }

    /** The "item: ..." line of each list row, in order. */
    static List<String> rows() {
        return screen().stream().filter(l -> l.startsWith("item: ")).toList();
    }

    /** A listing put straight into the server's market; seller and bidder must have joined. */
    static MarketEntry add(String seller, String id, int qty, double price, boolean bid,
                           String bidder, double amount, long endInMs) {
        MarketEntry entry = new MarketEntry(UUID.randomUUID(), uuid(seller), seller, false, bid, price, amount,
                bidder == null ? null : uuid(bidder), bidder, item(id), qty,
                endInMs == 0 ? 0 : System.currentTimeMillis() + endInMs);
        MarketDataManager.addEntry(entry);
        return entry;
    }

    static MarketEntry fixed(String seller, String id, int qty, double price) {
        return add(seller, id, qty, price, false, null, 0, 0);
    }

    static MarketEntry serverEntry(MarketEntry entry) {
        return MarketDataManager.findEntry(entry.uuid);
    }
}
