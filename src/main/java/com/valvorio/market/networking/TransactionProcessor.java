package com.valvorio.market.networking;

import com.valvorio.EconomyAPI;
import com.valvorio.config.EconomyConfig;
import com.valvorio.market.MarketEntry;

import java.util.Iterator;
import java.util.UUID;

import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

/**
 * Handles server-side transaction processing for market operations.
 * Supports both direct purchases and auction bidding.
 */
public class TransactionProcessor {

    /**
     * Result of a transaction attempt.
     */
    public static class TransactionResult {
        public final boolean success;
        public final String message;

        /**
         * Plain value holder; every method returns a new instance and never mutates one.
         */
        public TransactionResult(boolean success, String message) {
            this.success = success;
            this.message = message;
        }
    }

    /**
     * Process a buy request from a player.
     */
    public static TransactionResult processBuyRequest(class_3222 buyer, UUID entryUuid, int quantity) {
        // Check if market is enabled
        if (!EconomyConfig.get().isMarketEnabled()) {
            return new TransactionResult(false, "The market is currently disabled.");
        }

        // Lookup, balance checks, transfer and list update run under one lock, so two buyers
        // cannot both pass the stock check on the same listing and the stored index stays valid
        // until set or remove.
        synchronized (MarketDataManager.MARKET_ENTRIES) {
            Object[] found = MarketDataManager.findEntryWithIndex(entryUuid);
            MarketEntry entry = (MarketEntry) found[0];
            // The index is used later to replace or remove the entry directly, which is only
            // correct while the lock prevents other changes to the list.
            int entryIndex = (int) found[1];

            if (entry == null) {
                return new TransactionResult(false, "This listing no longer exists.");
            }

            // Cannot buy your own listing
            if (entry.sellerUuid.equals(buyer.method_5667())) {
                return new TransactionResult(false, "You cannot buy your own listing.");
            }

            // Validate quantity
            if (quantity <= 0) {
                return new TransactionResult(false, "Invalid quantity.");
            }

            // Past this check quantity is between 1 and the listed stock, so the remaining
            // quantity after a sale is never negative.
            if (quantity > entry.quantity) {
                return new TransactionResult(false, "Not enough items available. Only " + entry.quantity + " in stock.");
            }

            // Calculate total cost
            double totalCost = entry.pricePerItem * quantity;

            // Check if buyer has sufficient funds
            double buyerBalance = EconomyAPI.getBalance(buyer.method_5667());
            // Total cost is price times quantity; for example 2.5 each for 4 items needs 10.0. The
            // check runs before any money moves, so failure leaves balances unchanged.
            if (buyerBalance < totalCost) {
                return new TransactionResult(false, "Insufficient funds. You need " + String.format("%.2f", totalCost) + " but only have " + String.format("%.2f", buyerBalance) + ".");
            }

            // Create the item to give to buyer
            class_1799 itemToGive = new class_1799(entry.item, quantity);

            // Check if buyer has inventory space
            if (!InventoryUtils.canFitInInventory(buyer, itemToGive)) {
                // Checked before any balance changes, so a full inventory rejects the purchase
                // without refunds.
                return new TransactionResult(false, "Not enough inventory space.");
            }

            // Process the transaction:
            // 1. Deduct from buyer
            EconomyAPI.setBalance(buyer.method_5667(), buyerBalance - totalCost);

            // 2. Add to seller
            double sellerBalance = EconomyAPI.getBalance(entry.sellerUuid);
            // The seller is credited the full total; this method takes no fee. The seller need not
            // be online because only the stored balance changes.
            EconomyAPI.setBalance(entry.sellerUuid, sellerBalance + totalCost);

            // 3. Give item to buyer; the fit check above passes with one empty slot, so what does
            // not fit is dropped at the buyer
            InventoryUtils.giveItemsOrDrop(buyer, itemToGive);

            // Update or remove the market entry
            if (quantity >= entry.quantity) {
                // A bid held on a listing that is bought out goes back with it
                if (entry.hasActiveBid()) {
                    refundActiveBid(entry, "buy-out", "bought out");
                }
                // Remove entire listing
                MarketDataManager.MARKET_ENTRIES.remove(entryIndex);
            } else {
                // Reduce quantity
                MarketDataManager.MARKET_ENTRIES.set(entryIndex, entry.withQuantity(entry.quantity - quantity));
            }

            // Saved after the list change so the stored listings match the balances just written.
            MarketDataManager.saveMarketEntries();

            // Log the transaction
            String itemName = entry.item.method_63680().getString();
            System.out.println("Player " + buyer.method_5477().getString() + " bought " + quantity + "x " + itemName + " for " + totalCost + " from seller " + entry.sellerUuid);

            return new TransactionResult(true, "Successfully purchased " + quantity + "x " + itemName + " for " + String.format("%.2f", totalCost) + ".");
        }
    }

    /**
     * Process a put for sale request from a player.
     */
    public static TransactionResult processPutForSaleRequest(class_3222 seller, class_1799 item,
                                                              int quantity, double price, UUID listingUuid,
                                                              boolean allowBidding) {
        // Check if market is enabled
        if (!EconomyConfig.get().isMarketEnabled()) {
            return new TransactionResult(false, "The market is currently disabled.");
        }

        // If bidding is globally disabled, override allowBidding to false
        if (!EconomyConfig.get().isBiddingEnabled()) {
            // The global switch wins over the request, so no auction listing is created while
            // bidding is disabled.
            allowBidding = false;
        }

        // Validate quantity
        if (quantity <= 0) {
            return new TransactionResult(false, "Quantity must be greater than 0.");
        }

        // Written as "not above 0" so that a NaN price, which fails every comparison, is refused
        if (!(price > 0)) {
            return new TransactionResult(false, "Price must be greater than 0.");
        }

        // Check if player has the items
        if (item == null || item.method_7960()) {
            return new TransactionResult(false, "Invalid item.");
        }

        // Count items in inventory
        int availableCount = InventoryUtils.countItemInInventory(seller, item);
        // Checked before removal so a short inventory fails without taking anything.
        if (availableCount < quantity) {
            return new TransactionResult(false, "You don't have enough of this item. You have " + availableCount + " but tried to list " + quantity + ".");
        }

        // Remove items from inventory
        boolean removed = InventoryUtils.removeItemsFromInventory(seller, item, quantity);
        // Items are taken before the listing exists; a failure here returns before any entry is
        // created.
        if (!removed) {
            return new TransactionResult(false, "Failed to remove items from inventory.");
        }

        // Calculate end time if auction (7 days from now)
        long listingEndTime = allowBidding ? System.currentTimeMillis() + MarketEntry.MAX_LISTING_DURATION_MS : 0;

        // Create the market entry with bidding support
        MarketEntry newEntry = new MarketEntry(
            listingUuid,
            seller.method_5667(),
            seller.method_5477().getString(),
            false,
            allowBidding, // with or without bidding
            price, // pricePerItem
            0,
            null, null,
            item.method_7909(), // item
            quantity, // quantity
            listingEndTime // auctionEndTime
        );

        // The items have already left the inventory at this point, so the listing is the only
        // record of them.
        MarketDataManager.addEntry(newEntry);

        // Log the transaction
        String itemName = item.method_7964().getString();
        System.out.println("Player " + seller.method_5477().getString() + " listed " + quantity + "x " + itemName + " for " + price + " each (UUID: " + listingUuid + ")");

        return new TransactionResult(true, "Successfully listed " + quantity + "x " + itemName + " for " + String.format("%.2f", price) + " each.");
    }

    /**
     * Process a cancel listing request from a player.
     */
    public static TransactionResult processCancelRequest(class_3222 requestingPlayer, UUID listingUuid) {
        // Check if market is enabled
        if (!EconomyConfig.get().isMarketEnabled()) {
            return new TransactionResult(false, "The market is currently disabled.");
        }

        // The search, refund and removal share one lock so a listing cannot be cancelled and
        // bought or bid on at the same time.
        synchronized (MarketDataManager.MARKET_ENTRIES) {
            // Find the listing
            Iterator<MarketEntry> iterator = MarketDataManager.MARKET_ENTRIES.iterator();
            while (iterator.hasNext()) {
                MarketEntry entry = iterator.next();

                if (entry.uuid.equals(listingUuid)) {
                    // Check if the requesting player owns this listing
                    if (!entry.sellerUuid.equals(requestingPlayer.method_5667())) {
                        // A non-owner gets a refusal as soon as the matching entry is found; the
                        // search does not continue past it.
                        return new TransactionResult(false, "You are not authorized to cancel this listing.");
                    }

                    // If there's an active bid, refund the bidder
                    if (entry.hasActiveBid()) {
                        refundActiveBid(entry, "cancellation", "cancelled");
                    }

                    // Return items to inventory
                    class_1799 returnStack = new class_1799(entry.item, entry.quantity);
                    // Whatever does not fit is dropped at the player so no items vanish.
                    InventoryUtils.giveItemsOrDrop(requestingPlayer, returnStack);

                    // Remove the listing
                    iterator.remove();
                    MarketDataManager.saveMarketEntries();

                    // Log the cancellation
                    String itemName = entry.item.method_63680().getString();
                    System.out.println("Player " + requestingPlayer.method_5477().getString() + " cancelled listing for " + entry.quantity + "x " + itemName);

                    // entry still holds the pre-removal values, so its bid state reflects what was
                    // refunded.
                    String additionalMsg = entry.hasActiveBid() ? " Active bid refunded to bidder." : "";
                    return new TransactionResult(true, "Listing cancelled. " + entry.quantity + "x " + itemName + " returned to your inventory." + additionalMsg);
                }
            }

            return new TransactionResult(false, "Listing not found.");
        }
    }

    /**
     * Process a bid request from a player.
     */
    public static TransactionResult processBidRequest(class_3222 bidder, UUID listingUuid, double bidAmount) {
        // Check if market is enabled
        if (!EconomyConfig.get().isMarketEnabled()) {
            return new TransactionResult(false, "The market is currently disabled.");
        }

        // Check if bidding is globally enabled
        if (!EconomyConfig.get().isBiddingEnabled()) {
            return new TransactionResult(false, "Bidding is currently disabled on this server.");
        }

        // Checks, escrow and refund run under the lock so two bidders cannot both beat the same
        // current bid.
        synchronized (MarketDataManager.MARKET_ENTRIES) {
            Object[] found = MarketDataManager.findEntryWithIndex(listingUuid);
            MarketEntry entry = (MarketEntry) found[0];
            int entryIndex = (int) found[1];

            if (entry == null) {
                return new TransactionResult(false, "This listing no longer exists.");
            }

            // Check if auction has ended
            if (entry.isAuctionEnded()) {
                return new TransactionResult(false, "This auction has already ended.");
            }

            // Check if listing allows bidding
            if (!entry.allowsBidding()) {
                return new TransactionResult(false, "This listing does not accept bids.");
            }

            // Cannot bid on your own listing
            if (entry.sellerUuid.equals(bidder.method_5667())) {
                return new TransactionResult(false, "You cannot bid on your own listing.");
            }

            // Validate bid amount; "not above 0" also refuses NaN, which passes every later check
            if (!(bidAmount > 0)) {
                return new TransactionResult(false, "Bid amount must be greater than 0.");
            }

            // With no bid yet currentBid is expected to be 0, so only the minimum price check
            // below limits the first bid.
            if (bidAmount <= entry.currentBid) {
                return new TransactionResult(false, "Bid must be higher than current bid of " + String.format("%.2f", entry.currentBid) + ".");
            }

            // pricePerItem acts as the starting price for the whole lot, not per item; for a lot
            // of 5 at 10.0, a bid of 10.0 is accepted.
            if (bidAmount < entry.pricePerItem) {
                return new TransactionResult(false, "Bid must be at least the minimum price of " + String.format("%.2f", entry.pricePerItem) + ".");
            }

            // Check if bidder has sufficient funds
            double bidderBalance = EconomyAPI.getBalance(bidder.method_5667());
            // Funds are checked against the full bid because the whole amount is held in escrow,
            // not just the raise over the current bid.
            if (bidderBalance < bidAmount) {
                return new TransactionResult(false, "Insufficient funds. You need " + String.format("%.2f", bidAmount) + " but only have " + String.format("%.2f", bidderBalance) + ".");
            }

            // Store previous bidder info for refund and notification
            UUID previousBidderUuid = entry.currentBidderUuid;
            // Captured before the entry is replaced, since the refund and outbid message need the
            // old bidder and amount.
            double previousBidAmount = entry.currentBid;
            String previousBidderName = entry.currentBidderName;

            // Escrow: Deduct funds from new bidder
            EconomyAPI.setBalance(bidder.method_5667(), bidderBalance - bidAmount);

            // Refund the previous bidder (if any)
            if (previousBidderUuid != null && previousBidAmount > 0) {
                double previousBidderBalance = EconomyAPI.getBalance(previousBidderUuid);
                // The previous bid was already deducted when placed, so returning it keeps each
                // player's money held at most once.
                EconomyAPI.setBalance(previousBidderUuid, previousBidderBalance + previousBidAmount);
                System.out.println("Returned " + previousBidAmount + " to outbid player " + (previousBidderName != null ? previousBidderName : previousBidderUuid));

                // Try to notify the outbid player
                notifyPlayerOutbid(previousBidderUuid, entry, bidder.method_5477().getString(), bidAmount);
            }

            // Update the listing with the new bid
            MarketEntry updatedEntry = entry.withBid(bidAmount, bidder.method_5667(), bidder.method_5477().getString());
            // The old entry is replaced through its index; the lock keeps that index pointing at
            // the same listing.
            MarketDataManager.MARKET_ENTRIES.set(entryIndex, updatedEntry);

            MarketDataManager.saveMarketEntries();

            // Log the bid
            String itemName = entry.item.method_63680().getString();
            System.out.println("Player " + bidder.method_5477().getString() + " bid " + bidAmount + " on " + entry.quantity + "x " + itemName + " (escrowed)");

            // Format time remaining
            String timeRemaining = updatedEntry.auctionEndTime > 0 ?
                " Auction ends in: " + updatedEntry.getTimeRemainingDisplay() + "." : "";

            return new TransactionResult(true, "Bid of " + String.format("%.2f", bidAmount) + " placed on " + entry.quantity + "x " + itemName + ". Funds held in escrow." + timeRemaining);
        }
    }

    /**
     * Refund a listing's escrowed bid to its bidder and notify them if they're online.
     */
    private static void refundActiveBid(MarketEntry entry, String reason, String outcome) {
        double bidderBalance = EconomyAPI.getBalance(entry.currentBidderUuid);
        // The escrowed bid goes back to the bidder before the listing is removed, so the held
        // money is not lost with the entry.
        EconomyAPI.setBalance(entry.currentBidderUuid, bidderBalance + entry.currentBid);
        System.out.println("Refunded " + entry.currentBid + " to " + entry.currentBidderName + " due to listing " + reason);

        // Try to notify the bidder if they're online
        MinecraftServer server = MarketDataManager.getServerInstance();
        if (server != null) {
            class_3222 bidder = server.method_3760().method_14602(entry.currentBidderUuid);
            if (bidder != null) {
                bidder.method_7353(class_2561.method_43470(
                    "§6The auction you were bidding on (" + entry.quantity + "x " +
                    entry.item.method_63680().getString() + ") was " + outcome + ". Your bid of " +
                    String.format("%.2f", entry.currentBid) + " has been refunded."
                ), false);
            }
        }
    }

    /**
     * Try to notify an outbid player if they're online.
     */
    private static void notifyPlayerOutbid(UUID playerId, MarketEntry entry, String newBidderName, double newBidAmount) {
        // Without a server reference no message is sent; the refund has already happened.
        MinecraftServer server = MarketDataManager.getServerInstance();
        if (server == null) return;

        class_3222 player = server.method_3760().method_14602(playerId);
        if (player != null) {
            String itemName = entry.item.method_63680().getString();
            // entry is the pre-bid snapshot, so currentBid is the outbid player's refunded amount,
            // not the new bid.
            player.method_7353(class_2561.method_43470(
                "§6You have been outbid on " + entry.quantity + "x " + itemName + "! " +
                "New bid: " + String.format("%.2f", newBidAmount) + " by " + newBidderName + ". " +
                "Your " + String.format("%.2f", entry.currentBid) + " has been returned."
            ), false);
        }
    }

    private TransactionProcessor() {
        // Prevent utility class instantiation
    }
}
