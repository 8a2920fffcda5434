/*
 * Holds the live market listings in one static list, guarded by synchronizing on that list, and
 * mirrors it to disk through the EconomyIO handed to initialize. Each method that adds, removes or
 * replaces an entry does so under the lock, then calls saveMarketEntries, which takes the lock
 * again to write the whole list. Load and save do nothing while no EconomyIO is set. Entries are
 * replaced rather than edited in place, using withResolving and withSellerName copies set back at
 * the same index. An auction with a bid ends in two steps: markEndedAuctionsForResolution flags
 * it, and completeAuctionResolution later removes it by UUID.
 */
package com.valvorio.market.networking;

import com.mojang.authlib.GameProfile;
import com.valvorio.EconomyIO;
import com.valvorio.market.MarketEntry;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

/**
 * Manages market data including entries, auctions, and persistence.
 * Provides thread-safe access to market entries.
 * Stores the server instance.
 */
public class MarketDataManager {
    
    /**
     * Public and shared, so outside code that reads or changes it should synchronize on this same
     * list as the methods here do.
     */
    public static final ArrayList<MarketEntry> MARKET_ENTRIES = new ArrayList<>();
    
    private static EconomyIO economyIO;
    private static MinecraftServer serverInstance;
    
    private MarketDataManager() {}
    
    /**
     * The io is stored before loading because loadMarketEntries skips everything while economyIO
     * is null.
     */
    public static void initialize(EconomyIO io) {
        economyIO = io;
        loadMarketEntries();
    }
    
    public static void setServerInstance(MinecraftServer server) {
        serverInstance = server;
    }
    
    public static MinecraftServer getServerInstance() {
        return serverInstance;
    }
    
    /**
     * Clears before adding, so reloading never duplicates entries.
     */
    public static void loadMarketEntries() {
        if (economyIO != null) {
            synchronized (MARKET_ENTRIES) {
                MARKET_ENTRIES.clear();
                MARKET_ENTRIES.addAll(economyIO.loadMarketEntries());
            }
            System.out.println("Loaded " + MARKET_ENTRIES.size() + " market entries from disk.");
        }
    }
    
    public static void saveMarketEntries() {
        if (economyIO != null) {
            synchronized (MARKET_ENTRIES) {
                economyIO.saveMarketEntries(MARKET_ENTRIES);
            }
        }
    }
    
    public static MarketEntry findEntry(UUID entryUuid) {
        synchronized (MARKET_ENTRIES) {
            for (MarketEntry e : MARKET_ENTRIES) {
                if (e.uuid.equals(entryUuid)) {
                    return e;
                }
            }
        }
        return null;
    }
    
    /**
     * Returns a two-element array holding the entry and its Integer index, or null and -1 when no
     * UUID matches. The lock is released on return, so the index stays valid only until the list
     * next changes. updateEntry takes an index of this kind.
     */
    public static Object[] findEntryWithIndex(UUID entryUuid) {
        synchronized (MARKET_ENTRIES) {
            for (int i = 0; i < MARKET_ENTRIES.size(); i++) {
                MarketEntry e = MARKET_ENTRIES.get(i);
                if (e.uuid.equals(entryUuid)) {
                    return new Object[]{e, i};
                }
            }
        }
        return new Object[]{null, -1};
    }
    
    public static void addEntry(MarketEntry entry) {
        synchronized (MARKET_ENTRIES) {
            MARKET_ENTRIES.add(entry);
        }
        saveMarketEntries();
    }
    
    public static boolean removeEntry(MarketEntry entry) {
        boolean removed;
        synchronized (MARKET_ENTRIES) {
            removed = MARKET_ENTRIES.remove(entry);
        }
        if (removed) {
            saveMarketEntries();
        }
        return removed;
    }

    /**
     * An index outside 0 to size-1 leaves the list untouched, but the list is still saved.
     */
    public static void updateEntry(int index, MarketEntry newEntry) {
        synchronized (MARKET_ENTRIES) {
            if (index >= 0 && index < MARKET_ENTRIES.size()) {
                MARKET_ENTRIES.set(index, newEntry);
            }
        }
        saveMarketEntries();
    }
    
    /**
     * Marks ended auctions for resolution without removing them.
     * Uses a "resolving" flag and synchronizes to prevent race conditions.
     * Also includes entries that are already marked for resolution.
     * 
     * @return List of auction entries that need to be resolved (includes previously marked ones)
     */
    public static List<MarketEntry> markEndedAuctionsForResolution() {
        List<MarketEntry> endedAuctions = new ArrayList<>();
        
        synchronized (MARKET_ENTRIES) {
            for (int i = 0; i < MARKET_ENTRIES.size(); i++) {
                MarketEntry entry = MARKET_ENTRIES.get(i);
                
                boolean isNewlyEnded = entry.isAuctionEnded() && entry.hasActiveBid() && !entry.resolving;
                
                boolean previouslyMarked = entry.resolving;
                
                // For example, entry A has ended with a bid and resolving is false, so it is
                // swapped for a resolving copy at the same index and that copy is returned. Entry
                // B is already resolving, so it is returned as is on every call until it is
                // removed. Entry C has ended with no bid, matches neither test and is left for
                // extractExpiredNoBidListings.
                if (isNewlyEnded || previouslyMarked) {
                    if (!entry.resolving) {
                        MarketEntry resolvingEntry = entry.withResolving(true);
                        MARKET_ENTRIES.set(i, resolvingEntry);
                        endedAuctions.add(resolvingEntry);
                    } else {
                        endedAuctions.add(entry);
                    }
                }
            }
        }
        
        // Saves whenever the list is nonempty, even when every entry in it was flagged by an
        // earlier call.
        if (!endedAuctions.isEmpty()) {
            saveMarketEntries();
        }
        
        return endedAuctions;
    }
    
    /**
     * Completes the resolution of an auction by removing it from the market.
     * 
     * @param entry The auction entry that has been resolved
     */
    public static void completeAuctionResolution(MarketEntry entry) {
        synchronized (MARKET_ENTRIES) {
            // Matches by UUID rather than by object, so the entry is removed whichever copy with
            // that UUID is stored at the moment.
            MARKET_ENTRIES.removeIf(e -> e.uuid.equals(entry.uuid));
        }
        saveMarketEntries();
    }
    
    /**
     * Removes ended auctions that have no bids.
     * These listings return to the seller.
     * 
     * @return List of removed entries
     */
    public static List<MarketEntry> extractExpiredNoBidListings() {
        List<MarketEntry> expiredNoBid = new ArrayList<>();
        
        synchronized (MARKET_ENTRIES) {
            MARKET_ENTRIES.removeIf(entry -> {
                // Only ended bidding listings with no active bid and no resolution in progress
                // qualify. They are collected inside the predicate, so the returned list holds
                // exactly the entries removed.
                if (entry.allowsBidding() && entry.isAuctionEnded() && 
                    !entry.hasActiveBid() && !entry.resolving) {
                    expiredNoBid.add(entry);
                    return true;
                }
                return false;
            });
        }
        
        if (!expiredNoBid.isEmpty()) {
            saveMarketEntries();
            System.out.println("Found " + expiredNoBid.size() + " expired listings without bids to return to sellers.");
        }
        
        return expiredNoBid;
    }
    
    /**
     * Fills in null or empty seller names by lookup and stores renamed copies. The change stays in
     * memory only, because this method does not save.
     */
    public static void populateSellerNames(MinecraftServer server) {
        synchronized (MARKET_ENTRIES) {
            for (int i = 0; i < MARKET_ENTRIES.size(); i++) {
                MarketEntry entry = MARKET_ENTRIES.get(i);
                if (entry.sellerName == null || entry.sellerName.isEmpty()) {
                    String sellerName = lookupUsername(server, entry.sellerUuid);
                    if (sellerName != null) {
                        MARKET_ENTRIES.set(i, entry.withSellerName(sellerName));
                    }
                }
            }
        }
    }

    /**
     * Asks method_3760().method_14602 for a class_3222 first and takes its method_5477 text. If
     * that is null, it falls back to the Optional GameProfile lookup, and it returns null when
     * neither finds the UUID.
     */
    public static String lookupUsername(MinecraftServer server, UUID playerUuid) {
        class_3222 onlinePlayer = server.method_3760().method_14602(playerUuid);
        if (onlinePlayer != null) {
            return onlinePlayer.method_5477().getString();
        }
        
        Optional<GameProfile> profile = server.method_73550().comp_4624().method_73290(playerUuid);
        if (profile.isPresent()) {
            return profile.get().name();
        }
        
        return null;
    }
    
    /**
     * Serializes under the lock, so the JSON reflects a single consistent state of the list.
     */
    public static String toJson() {
        synchronized (MARKET_ENTRIES) {
            return MarketEntry.toJSON(MARKET_ENTRIES);
        }
    }
}
