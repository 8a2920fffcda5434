/*
 * Static facade that routes balance reads and writes to one EconomyManager installed by
 * initialize, and exposes the shared market entry list read-only. Every public accessor calls
 * ensureInitialized first, so any use before initialize throws IllegalStateException.
 */
package com.valvorio;

import com.valvorio.market.MarketEntry;
import com.valvorio.market.networking.MarketDataManager;

import java.util.Collections;
import java.util.List;
import java.util.UUID;

public final class EconomyAPI {

    private static EconomyManager economyManager;

    private EconomyAPI() {
        // Prevent instantiation
    }

    public static void initialize(EconomyManager manager) {
        // A second call throws before the assignment, so the first manager stays installed;
        // passing null is accepted and leaves the facade uninitialized.
        if (economyManager != null) {
            throw new IllegalStateException("EconomyAPI is already initialized!");
        }
        economyManager = manager;
    }

    public static double getBalance(UUID userUUID) {
        ensureInitialized();
        return economyManager.getBalance(userUUID);
    }

    public static void setBalance(UUID userUUID, double balance) {
        ensureInitialized();
        economyManager.setBalance(userUUID, balance);
    }

    private static void ensureInitialized() {
        if (economyManager == null) {
            throw new IllegalStateException("EconomyAPI has not been initialized yet!");
        }
    }

    /**
     * Gets the current market entries from the static MARKET_ENTRIES list.
     *
     * @return A read-only list of market entries.
     */
    public static List<MarketEntry> getMarketEntries() {
        ensureInitialized();
        synchronized (MarketDataManager.MARKET_ENTRIES) {
            // The result is a read-only view of MARKET_ENTRIES, not a copy, so it reflects later
            // changes to that list.
            return Collections.unmodifiableList(MarketDataManager.MARKET_ENTRIES);
        }
    }
}
