package com.valvorio;

import com.valvorio.market.MarketEntry;

import java.util.ArrayList;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_1299;

/**
 * Storage backend used by EconomyManager; implementations decide the format, and EconomyIOFiles
 * writes one JSON file per player.
 */
public abstract class EconomyIO {
    public abstract void savePlayerData(UUID userUUID, double balance);
    /**
     * A player with no stored data is expected to load as 0.0 rather than fail.
     */
    public abstract double loadPlayerData(UUID userUUID);
    public abstract Map<class_1299<?>, Double> loadMobRewardConfig();

    /**
     * Saves market entries to persistent storage.
     * @param entries The list of market entries to save
     */
    public abstract void saveMarketEntries(ArrayList<MarketEntry> entries);

    /**
     * Loads market entries from persistent storage.
     * @return The list of market entries, or an empty list if none exist
     */
    public abstract ArrayList<MarketEntry> loadMarketEntries();
}
