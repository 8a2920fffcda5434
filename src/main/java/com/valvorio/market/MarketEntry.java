package com.valvorio.market;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.UUID;

import net.minecraft.class_1792;
import net.minecraft.class_2960;
import net.minecraft.class_7923;

/**
 * Immutable listing; every change goes through a with* method that returns a copy.
 */
public class MarketEntry {
    public final UUID uuid;
    public final UUID sellerUuid;
    public final String sellerName;  // Cached for display when offline
    public final boolean buy;
    public final boolean bid;
    /**
     * Mirrored in fromJSON/toJSON by field name; a new field needs both, with a default for older
     * saved data.
     */
    public final double pricePerItem; // Price per item (minimum bid for bid listings)
    public final double currentBid;   // Current highest bid (0 if no bids)
    public final UUID currentBidderUuid; // Current highest bidder (null if no bids)
    public final String currentBidderName; // Current highest bidder name (null if no bids)
    public final class_1792 item;
    public final int quantity;
    /**
     * Zero means no expiration; every time check below treats a value of zero or less as none.
     */
    public final long auctionEndTime; // Timestamp when auction ends (0 for no expiration)
    public final boolean resolving; // True while the entry is being resolved

    // Constants
    public static final long DEFAULT_AUCTION_DURATION_MS = 24 * 60 * 60 * 1000L; // 1 day
    public static final long MAX_LISTING_DURATION_MS = 7 * 24 * 60 * 60 * 1000L; // 7 days

    public MarketEntry(UUID uuid, UUID sellerUuid, boolean buy, boolean bid, double pricePerItem, class_1792 item, int quantity) {
        // Short form: no cached name, no bid, no end time, not resolving.
        this(uuid, sellerUuid, null, buy, bid, pricePerItem, 0, null, null, item, quantity, 0, false);
    }

    public MarketEntry(UUID uuid, UUID sellerUuid, String sellerName, boolean buy, boolean bid, double pricePerItem, double currentBid, UUID currentBidderUuid, String currentBidderName, class_1792 item, int quantity) {
        this(uuid, sellerUuid, sellerName, buy, bid, pricePerItem, currentBid, currentBidderUuid, currentBidderName, item, quantity, 0, false);
    }

    public MarketEntry(UUID uuid, UUID sellerUuid, String sellerName, boolean buy, boolean bid, double pricePerItem, double currentBid, UUID currentBidderUuid, String currentBidderName, class_1792 item, int quantity, long auctionEndTime) {
        this(uuid, sellerUuid, sellerName, buy, bid, pricePerItem, currentBid, currentBidderUuid, currentBidderName, item, quantity, auctionEndTime, false);
    }

    public MarketEntry(UUID uuid, UUID sellerUuid, String sellerName, boolean buy, boolean bid, double pricePerItem, double currentBid, UUID currentBidderUuid, String currentBidderName, class_1792 item, int quantity, long auctionEndTime, boolean resolving) {
        this.uuid = uuid;
        this.sellerUuid = sellerUuid;
        this.sellerName = sellerName;
        this.buy = buy;
        this.bid = bid;
        this.pricePerItem = pricePerItem;
        this.currentBid = currentBid;
        this.currentBidderUuid = currentBidderUuid;
        this.currentBidderName = currentBidderName;
        this.item = item;
        this.quantity = quantity;
        this.auctionEndTime = auctionEndTime;
        this.resolving = resolving;
    }

    /**
     * Creates a new MarketEntry with an updated bid.
     */
    public MarketEntry withBid(double newBid, UUID bidderUuid, String bidderName) {
        // Later bids keep the existing end time; only the first bid can move it.
        long newAuctionEndTime = auctionEndTime;
        // If this is the first bid, start the auction timer
        if (currentBidderUuid == null && newBid > 0) {
            long defaultEnd = System.currentTimeMillis() + DEFAULT_AUCTION_DURATION_MS;

            // If listing already has an expiration time, check if it should end sooner
            if (auctionEndTime > 0 && auctionEndTime < defaultEnd) {
                // Listing expires before auction would end - bid doesn't extend it
                newAuctionEndTime = auctionEndTime;
            } else {
                // Set default auction duration
                newAuctionEndTime = defaultEnd;
            }
        }
        return new MarketEntry(uuid, sellerUuid, sellerName, buy, bid, pricePerItem, newBid, bidderUuid, bidderName, item, quantity, newAuctionEndTime, resolving);
    }

    /**
     * Creates a new MarketEntry with updated quantity.
     */
    public MarketEntry withQuantity(int newQuantity) {
        return new MarketEntry(uuid, sellerUuid, sellerName, buy, bid, pricePerItem, currentBid, currentBidderUuid, currentBidderName, item, newQuantity, auctionEndTime, resolving);
    }

    /**
     * Creates a new MarketEntry with updated seller name.
     */
    public MarketEntry withSellerName(String newSellerName) {
        return new MarketEntry(uuid, sellerUuid, newSellerName, buy, bid, pricePerItem, currentBid, currentBidderUuid, currentBidderName, item, quantity, auctionEndTime, resolving);
    }

    /**
     * Creates a new MarketEntry with updated resolving state.
     */
    public MarketEntry withResolving(boolean isResolving) {
        return new MarketEntry(uuid, sellerUuid, sellerName, buy, bid, pricePerItem, currentBid, currentBidderUuid, currentBidderName, item, quantity, auctionEndTime, isResolving);
    }

    static public ArrayList<MarketEntry> fromJSON(String jsonString) {
        ArrayList<MarketEntry> entries = new ArrayList<>();

        // Handle null or empty string
        if (jsonString == null || jsonString.isEmpty() || jsonString.equals("[]")) {
            return entries;
        }

        try {
            JsonArray jsonArray = JsonParser.parseString(jsonString).getAsJsonArray();

            for (int i = 0; i < jsonArray.size(); i++) {
                JsonObject obj = jsonArray.get(i).getAsJsonObject();

                // Required keys throw if missing; the catch then stops the whole parse and returns
                // only the entries read so far.
                UUID uuid = UUID.fromString(obj.get("uuid").getAsString());
                UUID sellerUuid = UUID.fromString(obj.get("sellerUuid").getAsString());
                String sellerName = (obj.has("sellerName") && !obj.get("sellerName").isJsonNull())
                    ? obj.get("sellerName").getAsString() : null;
                boolean buy = obj.get("buy").getAsBoolean();
                boolean bid = obj.get("bid").getAsBoolean();
                double pricePerItem = obj.get("pricePerItem").getAsDouble();
                // Optional keys default (0, null, false) so older files without bidding or expiry
                // data still load.
                double currentBid = obj.has("currentBid") ? obj.get("currentBid").getAsDouble() : 0;
                UUID currentBidderUuid = (obj.has("currentBidderUuid") && !obj.get("currentBidderUuid").isJsonNull())
                    ? UUID.fromString(obj.get("currentBidderUuid").getAsString()) : null;
                String currentBidderName = (obj.has("currentBidderName") && !obj.get("currentBidderName").isJsonNull())
                    ? obj.get("currentBidderName").getAsString() : null;
                int quantity = obj.get("quantity").getAsInt();
                long auctionEndTime = obj.has("auctionEndTime") ? obj.get("auctionEndTime").getAsLong() : 0;
                boolean resolving = obj.has("resolving") && obj.get("resolving").getAsBoolean();

                // Parse item from registry
                String itemId = obj.get("itemId").getAsString();
                class_2960 identifier = class_2960.method_12829(itemId);
                // A bad or unregistered item skips just that entry, unlike a missing field, which
                // aborts the rest.
                if (identifier == null) {
                    System.err.println("Invalid item identifier: " + itemId);
                    continue; // Skip this entry and continue with others
                }

                // An unknown id resolves to the registry default, so the id is compared back;
                // entries whose item no longer exists are dropped.
                class_1792 item = class_7923.field_41178.method_63535(identifier);
                if (item == null || !class_7923.field_41178.method_10221(item).equals(identifier)) {
                    System.err.println("Item not found in registry: " + itemId);
                    continue;
                }

                entries.add(new MarketEntry(uuid, sellerUuid, sellerName, buy, bid, pricePerItem, currentBid, currentBidderUuid, currentBidderName, item, quantity, auctionEndTime, resolving));
            }
        }
        catch (Exception e) {
            System.err.println("Failed to parse market entries JSON: " + e.getMessage());
            e.printStackTrace();
        }
        return entries;
    }

    /**
     * Serializes a list of MarketEntry objects to a JSON string.
     */
    static public String toJSON(ArrayList<MarketEntry> entries) {
        JsonArray jsonArray = new JsonArray();

        for (MarketEntry entry : entries) {
            JsonObject obj = new JsonObject();
            obj.addProperty("uuid", entry.uuid.toString());
            obj.addProperty("sellerUuid", entry.sellerUuid.toString());
            // Null names are written as JSON null, which fromJSON reads back as null through its
            // isJsonNull checks.
            obj.addProperty("sellerName", entry.sellerName);
            obj.addProperty("buy", entry.buy);
            obj.addProperty("bid", entry.bid);
            obj.addProperty("pricePerItem", entry.pricePerItem);
            obj.addProperty("currentBid", entry.currentBid);
            obj.addProperty("currentBidderUuid", entry.currentBidderUuid != null ? entry.currentBidderUuid.toString() : null);
            obj.addProperty("currentBidderName", entry.currentBidderName);
            obj.addProperty("quantity", entry.quantity);
            obj.addProperty("auctionEndTime", entry.auctionEndTime);
            obj.addProperty("resolving", entry.resolving);

            // Store item identifier
            class_2960 itemId = class_7923.field_41178.method_10221(entry.item);
            obj.addProperty("itemId", itemId.toString());

            jsonArray.add(obj);
        }

        Gson gson = new GsonBuilder().setPrettyPrinting().create();
        return gson.toJson(jsonArray);
    }

    // Convenience getter for item name
    public String getItemName() {
        return item.method_63680().getString();
    }

    // Get total price for buying all quantity
    public double getTotalPrice() {
        // The product is a double. Price 2.5 times quantity 4 gives 10.0.
        return pricePerItem * quantity;
    }

    // Get seller display name (cached name or UUID substring)
    public String getSellerDisplayName() {
        if (sellerName != null && !sellerName.isEmpty()) {
            return sellerName;
        }
        // The first 8 characters of the UUID string are the first hex group, for example
        // "1a2b3c4d...".
        return sellerUuid.toString().substring(0, 8) + "...";
    }

    // Check if this entry allows bidding
    public boolean allowsBidding() {
        return bid;
    }

    // Check if there's an active bid
    public boolean hasActiveBid() {
        // Both checks are needed: a bid amount of 0 or a missing bidder counts as no bid.
        return currentBid > 0 && currentBidderUuid != null;
    }

    // Check if auction has ended
    public boolean isAuctionEnded() {
        return auctionEndTime > 0 && System.currentTimeMillis() >= auctionEndTime;
    }

    // Check if listing has an expiration time
    public boolean hasListingExpiration() {
        return auctionEndTime > 0;
    }

    // Get remaining time in milliseconds
    public long getTimeRemainingMs() {
        // Zero means no expiry, and a past end also returns 0; getTimeRemainingDisplay tells them
        // apart.
        if (auctionEndTime == 0) return 0;
        long remaining = auctionEndTime - System.currentTimeMillis();
        return Math.max(0, remaining);
    }

    // Get formatted remaining time string
    public String getTimeRemainingDisplay() {
        long remaining = getTimeRemainingMs();
        if (remaining == 0) {
            return auctionEndTime > 0 ? "Ended" : "No expiration";
        }

        // Shows only the two largest units. 90,061,000 ms is "1d 1h"; 3,660,000 ms is "1h 1m".
        long days = remaining / (24 * 60 * 60 * 1000);
        long hours = (remaining % (24 * 60 * 60 * 1000)) / (60 * 60 * 1000);
        long minutes = (remaining % (60 * 60 * 1000)) / (60 * 1000);

        if (days > 0) {
            return days + "d " + hours + "h";
        } else if (hours > 0) {
            return hours + "h " + minutes + "m";
        } else {
            // Under one minute remaining shows "0m", not "Ended".
            return minutes + "m";
        }
    }

    @Override
    public String toString() {
        return "MarketEntry{" +
                "uuid=" + uuid +
                ", sellerUuid=" + sellerUuid +
                ", sellerName=" + sellerName +
                ", item=" + getItemName() +
                ", quantity=" + quantity +
                ", pricePerItem=" + pricePerItem +
                ", currentBid=" + currentBid +
                '}';
    }
}
