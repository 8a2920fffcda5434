/*
 * Resolves timed listings on the server. A daemon scheduler thread calls processEndedAuctions
 * every 30 seconds, which asks MarketDataManager for ended auctions with bids and for expired
 * listings without bids, then queues the work on the server thread through server.execute. For
 * each auction, the seller's balance is raised by currentBid through EconomyAPI. The winner then
 * gets the items: into inventory or dropped when found, or as a pending delivery through
 * PendingDeliveryManager when not. Expired listings without bids go back to the seller the same
 * way, with no money moved.
 */
package com.valvorio.market.networking;

import com.valvorio.EconomyAPI;
import com.valvorio.market.MarketEntry;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

/**
 * Handles auction completion and resolution
 */
public class AuctionProcessor {
    /**
     * Used as both the initial delay and the period, so the first check runs 30 seconds after
     * startScheduler, not at once.
     */
    private static final long AUCTION_CHECK_INTERVAL_SECONDS = 30; // Check every 30 seconds
    private static ScheduledExecutorService auctionScheduler;

    private AuctionProcessor() {
        // Utility class
    }

    /**
     * Starts the auction resolution scheduler
     */
    public static void startScheduler() {
        // A second start shuts down the previous executor without waiting, so a run already in
        // progress on the old thread may still finish while the new one is scheduled.
        if (auctionScheduler != null) {
            auctionScheduler.shutdown();
        }

        auctionScheduler = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread t = new Thread(r, "AuctionScheduler");
            // A daemon thread does not keep the JVM alive if shutdown is never called.
            t.setDaemon(true);
            return t;
        });

        // With scheduleAtFixedRate, an exception escaping processEndedAuctions on this thread
        // cancels all later runs. The per-entry try blocks run later on the server thread and do
        // not cover the MarketDataManager calls.
        auctionScheduler.scheduleAtFixedRate(
            AuctionProcessor::processEndedAuctions,
            AUCTION_CHECK_INTERVAL_SECONDS,
            AUCTION_CHECK_INTERVAL_SECONDS,
            TimeUnit.SECONDS
        );

        System.out.println("Auction scheduler started, checking every " + AUCTION_CHECK_INTERVAL_SECONDS + " seconds.");
    }

    /**
     * Shuts down the auction resolution scheduler
     */
    public static void shutdown() {
        if (auctionScheduler != null) {
            auctionScheduler.shutdown();
            try {
                // Waits at most 5 seconds and returns either way. The field keeps the stopped
                // executor, and startScheduler replaces it.
                auctionScheduler.awaitTermination(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * Finds all ended auctions AND expired listings with no bids and processes them
     * - Ended auctions with bids: Transfer payment to seller, deliver items to winner
     * - Expired listings with no bids: Return items to seller
     */
    public static void processEndedAuctions() {
        MinecraftServer server = MarketDataManager.getServerInstance();
        // Returning here, before either MarketDataManager call, means nothing is collected this
        // run.
        if (server == null) {
            return;
        }

        // Get ended auctions that need processing
        List<MarketEntry> endedWithBids = MarketDataManager.markEndedAuctionsForResolution();
        
        // Get expired listings with no bids
        List<MarketEntry> expiredNoBids = MarketDataManager.extractExpiredNoBidListings();

        if (endedWithBids.isEmpty() && expiredNoBids.isEmpty()) {
            return;
        }

        // Process on the main server thread for thread safety
        server.execute(() -> {
            // Process auctions with bids
            for (MarketEntry entry : endedWithBids) {
                // Each entry has its own try, so one failure does not stop the rest.
                // completeAuctionResolution runs only when resolveAuction returned without
                // throwing; a failed entry is only logged.
                try {
                    resolveAuction(entry);
                    MarketDataManager.completeAuctionResolution(entry);
                } catch (Exception e) {
                    System.err.println("Failed to resolve auction " + entry.uuid + ": " + e.getMessage());
                    e.printStackTrace();
                }
            }
            
            // Process expired listings with no bids - return to seller
            for (MarketEntry entry : expiredNoBids) {
                try {
                    // These entries get no follow-up MarketDataManager call, so a failure here is
                    // only logged.
                    returnExpiredListingToSeller(entry);
                } catch (Exception e) {
                    System.err.println("Failed to return expired listing " + entry.uuid + ": " + e.getMessage());
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Resolves a single auction: transfers payment to seller and delivers items to winner
     */
    public static void resolveAuction(MarketEntry entry) {
        // If server is null, the seller is still credited, but no items are delivered or stored
        // and no one is told. The credit always comes before delivery.
        MinecraftServer server = MarketDataManager.getServerInstance();
        
        // Get item name for logging
        String itemName = entry.item.method_63680().getString();

        System.out.println("Resolving auction for " + entry.quantity + "x " + itemName
            + " - Winner: " + entry.currentBidderName + " at " + entry.currentBid);

        // Add the winning bid amount to seller
        double sellerBalance = EconomyAPI.getBalance(entry.sellerUuid);
        // Read then write: a balance of 100.0 with a currentBid of 25.5 becomes 125.5.
        EconomyAPI.setBalance(entry.sellerUuid, sellerBalance + entry.currentBid);

        // Create item stack for delivery
        class_1799 wonItems = new class_1799(entry.item, entry.quantity);

        // Try to deliver items to winner (if online)
        if (server != null) {
            // When the lookup by currentBidderUuid returns null, the stack is stored through
            // storePendingDelivery instead of given.
            class_3222 winner = server.method_3760().method_14602(entry.currentBidderUuid);
            
            if (winner != null) {
                // Winner is online - give items directly
                InventoryUtils.giveItemsOrDrop(winner, wonItems);
                
                // Amounts use %.2f, so 25.5 prints as 25.50; the decimal separator follows the
                // JVM's default locale.
                winner.method_7353(class_2561.method_43470("§aYou won the auction for " + entry.quantity + "x " + itemName
                    + " at " + String.format("%.2f", entry.currentBid) + "!"), false);
                
                System.out.println("Delivered " + entry.quantity + "x " + itemName + " to " + entry.currentBidderName);
            } else {
                // Winner is offline - store for delayed delivery
                storePendingDelivery(entry.currentBidderUuid, wonItems, entry);
                System.out.println("Stored pending delivery of " + entry.quantity + "x " + itemName 
                    + " for offline player " + entry.currentBidderName);
            }

            // Notify seller if online
            class_3222 seller = server.method_3760().method_14602(entry.sellerUuid);
            // A seller not found here gets no message, and none is stored for later; the credit
            // above still stands.
            if (seller != null) {
                seller.method_7353(class_2561.method_43470("§aYour auction for " + entry.quantity + "x " + itemName
                    + " sold to " + entry.currentBidderName + " for "
                    + String.format("%.2f", entry.currentBid) + "!"), false);
            }
        }
    }

    /**
     * Returns an expired listing to the seller (for listings with no bids)
     */
    private static void returnExpiredListingToSeller(MarketEntry entry) {
        // Unlike resolveAuction, a null server here means the items are neither returned nor
        // stored; only the log line before the check is printed.
        MinecraftServer server = MarketDataManager.getServerInstance();
        
        // Get item name for logging
        String itemName = entry.item.method_63680().getString();
        
        // Create item stack for return
        class_1799 returnItems = new class_1799(entry.item, entry.quantity);
        
        System.out.println("Returning expired listing to seller: " + entry.quantity + "x " + itemName
            + " to " + entry.sellerName);
        
        // Try to return items to seller (if online)
        if (server != null) {
            class_3222 seller = server.method_3760().method_14602(entry.sellerUuid);
            
            if (seller != null) {
                // Seller is online - give items directly
                InventoryUtils.giveItemsOrDrop(seller, returnItems);
                
                seller.method_7353(class_2561.method_43470("§6Your listing for " + entry.quantity + "x " + itemName
                    + " expired with no bids. Items returned to your inventory."), false);
                
                System.out.println("Returned " + entry.quantity + "x " + itemName + " to online seller " + entry.sellerName);
            } else {
                // Seller is offline - store for delayed delivery
                String reason = "Expired listing returned (no bids): " + entry.quantity + "x " + itemName;
                // A null sellerName is stored as "Unknown"; the returned stack is passed on
                // unchanged.
                PendingDeliveryManager.addPendingDelivery(entry.sellerUuid, entry.sellerName != null ? entry.sellerName : "Unknown", returnItems, reason);
                System.out.println("Stored pending return of " + entry.quantity + "x " + itemName
                    + " for offline seller " + entry.sellerName);
            }
        }
    }

    /**
     * Stores items for delivery when player comes back online
     * Uses PendingDeliveryManager to store the delivery
     */
    private static void storePendingDelivery(UUID playerId, class_1799 items, MarketEntry entry) {
        // Builds the reason text from quantity, item name and the winning bid at two decimals,
        // then hands the stack to PendingDeliveryManager under currentBidderName.
        String itemName = entry.item.method_63680().getString();
        String reason = "Won auction for " + entry.quantity + "x " + itemName + " at " + String.format("%.2f", entry.currentBid);
        PendingDeliveryManager.addPendingDelivery(playerId, entry.currentBidderName, items, reason);
    }

    /**
     * Gets the check interval in seconds
     */
    public static long getCheckIntervalSeconds() {
        return AUCTION_CHECK_INTERVAL_SECONDS;
    }
}
