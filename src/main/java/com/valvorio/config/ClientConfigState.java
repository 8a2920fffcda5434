package com.valvorio.config;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Client-side storage for server-synced config values.
 */
@Environment(EnvType.CLIENT)
public class ClientConfigState {
    /**
     * Defaults to enabled so client features stay visible until a sync arrives; reset() restores
     * the same values.
     */
    private static boolean marketEnabled = true;
    private static boolean biddingEnabled = true;
    private static boolean synced = false;

    /**
     * Called when server syncs its config state to this client.
     */
    public static void updateFromServer(boolean marketEnabled, boolean biddingEnabled) {
        // Both flags are written before synced is set, so a caller that sees isSynced() true also
        // sees the server's values.
        ClientConfigState.marketEnabled = marketEnabled;
        ClientConfigState.biddingEnabled = biddingEnabled;
        ClientConfigState.synced = true;
        System.out.println("Economy mod: Config synced from server - market=" + marketEnabled + ", bidding=" + biddingEnabled);
    }

    /**
     * Reset synced state back to defaults.
     */
    public static void reset() {
        // Returns to the pre-sync defaults; isSynced() stays false until the next updateFromServer
        // call.
        marketEnabled = true;
        biddingEnabled = true;
        synced = false;
    }

    /**
     * Check if market is enabled (as configured on the server).
     */
    public static boolean isMarketEnabled() {
        return marketEnabled;
    }

    /**
     * Check if bidding is enabled (as configured on the server).
     */
    public static boolean isBiddingEnabled() {
        return biddingEnabled;
    }

    /**
     * Check if config has been synced from server.
     */
    public static boolean isSynced() {
        return synced;
    }
}
