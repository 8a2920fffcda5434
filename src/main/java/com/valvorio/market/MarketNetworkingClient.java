/*
 * Keeps the client's copy of market listings and a seller-name cache, and turns market actions
 * into request payloads whose replies come back through receivers set up in registerNetworking.
 * Each action method stores its callback in a static slot for that action and then sends. The
 * matching receiver runs on the client thread through execute, shows the server's message, runs
 * the callback once and clears the slot. Any successful action sends a fresh list request, and the
 * list reply replaces MARKET_ENTRIES, fills USERNAME_CACHE and runs onMarketUpdated. A tick
 * listener also requests the list every 6000 ticks.
 */
package com.valvorio.market;

import com.valvorio.market.networking.BuyConfirmationPayload;
import com.valvorio.market.networking.BuyRequestPayload;
import com.valvorio.market.networking.CancelListingRequestPayload;
import com.valvorio.market.networking.CancelListingResponsePayload;
import com.valvorio.market.networking.ItemListRequestPayload;
import com.valvorio.market.networking.ItemListResponsePayload;
import com.valvorio.market.networking.PlaceBidRequestPayload;
import com.valvorio.market.networking.PlaceBidResponsePayload;
import com.valvorio.market.networking.PutItemForSaleRequestPayload;
import com.valvorio.market.networking.PutItemForSaleResponsePayload;
import com.valvorio.market.networking.UsernameRequestPayload;
import com.valvorio.market.networking.UsernameResponsePayload;
import com.valvorio.networking.PayloadRegistrar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_310;

/**
 * Market Networking - Client Side
 */
@Environment(EnvType.CLIENT)
public class MarketNetworkingClient {
    /**
     * Cleared and refilled in place by each list reply, never merged, so a held reference sees the
     * new contents. It is only changed inside tasks queued through execute.
     */
    public static final ArrayList<MarketEntry> MARKET_ENTRIES = new ArrayList<>();

    // Username cache: maps player UUID to username
    public static final Map<UUID, String> USERNAME_CACHE = new HashMap<>();

    /**
     * There is one pending callback per kind of action, not per request. A second putForSaleAsync
     * before the first reply overwrites this slot, so the first callback never runs and the first
     * reply completes the second. No receiver compares an id from the reply with the request, and
     * the three slots below work the same way.
     */
    private static Consumer<PutForSaleResult> putForSaleCallback = null;
    private static Consumer<BuyResult> buyCallback = null;
    private static Consumer<CancelResult> cancelCallback = null;
    private static Consumer<BidResult> bidCallback = null;
    /**
     * Run after every list reply and every username reply; when null, no one is told.
     */
    private static Runnable onMarketUpdated = null;
    /**
     * Counts every client tick since registration, even with no world loaded, and is never reset,
     * so the first automatic refresh after joining may come anywhere within 6000 ticks.
     */
    private static int tickCounter = 0;

    public static void registerNetworking() {
        // Register all payloads with Fabric networking
        PayloadRegistrar.registerPayloads();

        // Handle purchase confirmation
        ClientPlayNetworking.registerGlobalReceiver(BuyConfirmationPayload.ID, (payload, context) -> {
            // If field_1724 is null when this task runs, nothing happens, not even the callback,
            // so buyCallback stays set until the next reply or the next buyAsync.
            context.client().execute(() -> {
                if (context.client().field_1724 != null) {
                    // The server's text is shown with the §a prefix on success and §c on failure;
                    // all four action receivers share this pattern.
                    if (payload.success()) {
                        context.client().field_1724.method_7353(
                                class_2561.method_43470("§a" + payload.message()), false);
                    } else {
                        context.client().field_1724.method_7353(
                                class_2561.method_43470("§c" + payload.message()), false);
                    }
                    // Complete the async operation
                    if (buyCallback != null) {
                        // The callback runs before the slot is cleared, so a buyAsync started from
                        // inside it has its new callback wiped by the next line. The other action
                        // receivers use the same order.
                        buyCallback.accept(new BuyResult(payload.success(), payload.message()));
                        buyCallback = null;
                    }
                    // Refresh market if successful
                    if (payload.success()) {
                        // The list reply arrives later, so MARKET_ENTRIES still holds the old data
                        // when the callback above runs. Failed actions do not re-fetch.
                        requestMarketEntries();
                    }
                }
            });
        });

        // Handle market entries response
        ClientPlayNetworking.registerGlobalReceiver(ItemListResponsePayload.ID, (payload, context) -> {
            context.client().execute(() -> {
                if (context.client().field_1724 != null) {
                    String jsonString = payload.json();
                    ArrayList<MarketEntry> items = MarketEntry.fromJSON(jsonString);
                    // The new list is fully parsed before clearing, and clear then addAll keeps
                    // the same list object for any holder.
                    MARKET_ENTRIES.clear();
                    MARKET_ENTRIES.addAll(items);
                    // Populate username cache from received entries
                    for (MarketEntry entry : items) {
                        // A null or empty sellerName leaves the cache alone; a non-empty one
                        // overwrites any earlier name for that sellerUuid, including one fetched
                        // by requestUsername.
                        if (entry.sellerName != null && !entry.sellerName.isEmpty()) {
                            USERNAME_CACHE.put(entry.sellerUuid, entry.sellerName);
                        }
                    }
                    // Notify GUI to refresh display
                    if (onMarketUpdated != null) {
                        onMarketUpdated.run();
                    }
                }
            });
        });

        // Handle item listing result
        ClientPlayNetworking.registerGlobalReceiver(PutItemForSaleResponsePayload.ID, (payload, context) -> {
            context.client().execute(() -> {
                if (context.client().field_1724 != null) {
                    if (payload.success()) {
                        context.client().field_1724.method_7353(
                                class_2561.method_43470("§a" + payload.message()), false);
                    } else {
                        context.client().field_1724.method_7353(
                                class_2561.method_43470("§c" + payload.message()), false);
                    }
                    // Complete the async operation
                    if (putForSaleCallback != null) {
                        putForSaleCallback.accept(new PutForSaleResult(payload.success(), payload.message()));
                        putForSaleCallback = null;
                    }
                    // Refresh market if successful
                    if (payload.success()) {
                        requestMarketEntries();
                    }
                }
            });
        });

        // Handle listing cancellation result
        ClientPlayNetworking.registerGlobalReceiver(CancelListingResponsePayload.ID, (payload, context) -> {
            // The listingUuid in this reply is not read, so it completes whichever cancelCallback
            // is current.
            context.client().execute(() -> {
                if (context.client().field_1724 != null) {
                    if (payload.success()) {
                        context.client().field_1724.method_7353(
                                class_2561.method_43470("§a" + payload.message()), false);
                    } else {
                        context.client().field_1724.method_7353(
                                class_2561.method_43470("§c" + payload.message()), false);
                    }
                    // Complete the async operation
                    if (cancelCallback != null) {
                        cancelCallback.accept(new CancelResult(payload.success(), payload.message()));
                        cancelCallback = null;
                    }
                    // Refresh market if successful
                    if (payload.success()) {
                        requestMarketEntries();
                    }
                }
            });
        });

        // Handle bid response
        ClientPlayNetworking.registerGlobalReceiver(PlaceBidResponsePayload.ID, (payload, context) -> {
            context.client().execute(() -> {
                if (context.client().field_1724 != null) {
                    if (payload.success()) {
                        context.client().field_1724.method_7353(
                                class_2561.method_43470("§a" + payload.message()), false);
                    } else {
                        context.client().field_1724.method_7353(
                                class_2561.method_43470("§c" + payload.message()), false);
                    }
                    // Complete the async operation
                    if (bidCallback != null) {
                        bidCallback.accept(new BidResult(payload.success(), payload.message()));
                        bidCallback = null;
                    }
                    // Refresh market if successful
                    if (payload.success()) {
                        requestMarketEntries();
                    }
                }
            });
        });

        // Handle username response
        ClientPlayNetworking.registerGlobalReceiver(UsernameResponsePayload.ID, (payload, context) -> {
            // Unlike the action receivers, this one has no field_1724 check, so the name is cached
            // whenever the task runs.
            context.client().execute(() -> {
                USERNAME_CACHE.put(payload.playerUuid(), payload.username());
                // Notify GUI to refresh display
                if (onMarketUpdated != null) {
                    // Reuses the market listener so a screen can redraw names. It fires once per
                    // reply, so five pending lookups cause five runs.
                    onMarketUpdated.run();
                }
            });
        });

        // Tick counter for auto-refresh
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            tickCounter++;
            // Auto-refresh every 5 minutes (6000 ticks = 5 minutes at 20 ticks per second)
            if (tickCounter % 6000 == 0 && client.field_1687 != null) {
                requestMarketEntries();
            }
        });
    }

    // Method to trigger market entries request
    public static void requestMarketEntries() {
        // While field_1687 is null the call is dropped, not queued.
        if (class_310.method_1551().field_1687 != null) {
            ClientPlayNetworking.send(new ItemListRequestPayload(""));
        }
    }

    // Method to set callback for market updates
    public static void setOnMarketUpdated(Runnable callback) {
        onMarketUpdated = callback;
    }

    // Method to get username from cache
    public static String getCachedUsername(UUID uuid) {
        return USERNAME_CACHE.get(uuid);
    }

    // Method to request username from server
    public static void requestUsername(UUID uuid) {
        // Skips UUIDs already in the cache and calls made while field_1687 is null. Requests in
        // flight are not tracked, so repeated calls for an uncached UUID each send a request until
        // the reply is stored.
        if (class_310.method_1551().field_1687 != null && !USERNAME_CACHE.containsKey(uuid)) {
            ClientPlayNetworking.send(new UsernameRequestPayload(uuid));
        }
    }

    // Method to put item for sale with callback (fixed price)
    public static void putForSaleAsync(class_1799 selectedItem, double price, int quantity, Consumer<PutForSaleResult> callback) {
        putForSaleAsync(selectedItem, price, quantity, false, callback);
    }

    // Method to put item for sale with callback (with bidding option)
    public static void putForSaleAsync(class_1799 selectedItem, double price, int quantity, boolean allowBidding, Consumer<PutForSaleResult> callback) {
        // A fresh random UUID is made for every listing request and sent with it.
        UUID uuid = UUID.randomUUID();
        putForSaleCallback = callback;
        // The constructor takes quantity before price, the reverse of this method's parameters, so
        // this order must match PutItemForSaleRequestPayload. Price and quantity are not checked
        // here.
        ClientPlayNetworking.send(new PutItemForSaleRequestPayload(selectedItem, quantity, price, uuid, allowBidding));
    }

    // Method to buy with callback
    public static void buyAsync(UUID entryUuid, int quantity, Consumer<BuyResult> callback) {
        // Replaces any pending buy callback before sending, so the reply completes this one; the
        // server's reply alone decides success.
        buyCallback = callback;
        ClientPlayNetworking.send(new BuyRequestPayload(entryUuid, quantity));
    }

    // Method to cancel listing with callback
    public static void cancelListingAsync(UUID listingUuid, Consumer<CancelResult> callback) {
        cancelCallback = callback;
        ClientPlayNetworking.send(new CancelListingRequestPayload(listingUuid));
    }

    // Method to place bid with callback
    public static void placeBidAsync(UUID listingUuid, double bidAmount, Consumer<BidResult> callback) {
        bidCallback = callback;
        ClientPlayNetworking.send(new PlaceBidRequestPayload(listingUuid, bidAmount));
    }

    // Result classes for async operations
    @Environment(EnvType.CLIENT)
    public static class PutForSaleResult {
        /**
         * Immutable result built only by a receiver from the reply's success flag and message; the
         * message is the shown text without its prefix.
         */
        public final boolean success;
        public final String message;

        public PutForSaleResult(boolean success, String message) {
            this.success = success;
            this.message = message;
        }
    }

    /**
     * Same shape as PutForSaleResult; built by the BuyConfirmationPayload receiver.
     */
    @Environment(EnvType.CLIENT)
    public static class BuyResult {
        public final boolean success;
        public final String message;

        public BuyResult(boolean success, String message) {
            this.success = success;
            this.message = message;
        }
    }

    /**
     * Same shape; built by the CancelListingResponsePayload receiver.
     */
    @Environment(EnvType.CLIENT)
    public static class CancelResult {
        public final boolean success;
        public final String message;

        public CancelResult(boolean success, String message) {
            this.success = success;
            this.message = message;
        }
    }

    /**
     * Same shape; built by the PlaceBidResponsePayload receiver.
     */
    @Environment(EnvType.CLIENT)
    public static class BidResult {
        public final boolean success;
        public final String message;

        public BidResult(boolean success, String message) {
            this.success = success;
            this.message = message;
        }
    }
}
