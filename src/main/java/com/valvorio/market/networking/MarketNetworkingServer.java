/*
 * Connects the market to the server. initialize loads listings and starts the AuctionProcessor
 * scheduler, shutdown stops that scheduler, and registerNetworking installs one receiver per kind
 * of client request. Each receiver queues its work as a server task, calls TransactionProcessor or
 * MarketDataManager, and replies only to the sending player. The reply echoes the listing or
 * player UUID from the request. Buy, sale, cancel and bid replies also carry the success flag and
 * message from a TransactionResult.
 */
package com.valvorio.market.networking;

import com.valvorio.EconomyIO;
import com.valvorio.networking.PayloadRegistrar;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.server.MinecraftServer;

/**
 * Main server coordinator for market networking.
 * Delegates responsibilities to specialized classes:
 * - MarketDataManager: Market entry state and persistence
 * - AuctionProcessor: Periodic auction resolution
 * - TransactionProcessor: Buy/sell transaction logic
 */
public class MarketNetworkingServer {
    
    private MarketNetworkingServer() {
    }

    public static void initialize(EconomyIO io) {
        MarketDataManager.initialize(io);
        AuctionProcessor.startScheduler();
    }
    
    public static void setServerInstance(MinecraftServer server) {
        MarketDataManager.setServerInstance(server);
    }
    
    public static void shutdown() {
        // Only the auction scheduler is stopped; the listings are not saved here.
        AuctionProcessor.shutdown();
    }
    
    public static void registerNetworking() {
        // Must come first, because Fabric refuses a global receiver for a payload id whose type
        // has not been registered.
        PayloadRegistrar.registerPayloads();
        
        registerBuyHandler();
        registerItemListHandler();
        registerPutForSaleHandler();
        registerCancelHandler();
        registerBidHandler();
        registerUsernameHandler();
    }
    
    /**
     * Each register method has the same shape. The reply is sent from inside the queued task, so
     * it goes out only after the result is known.
     */
    private static void registerBuyHandler() {
        ServerPlayNetworking.registerGlobalReceiver(
            BuyRequestPayload.ID,
            (payload, context) -> {
                // execute queues the work as a task on the server instead of running it inline in
                // the receiver.
                context.server().execute(() -> {
                    TransactionProcessor.TransactionResult result = 
                        TransactionProcessor.processBuyRequest(
                            context.player(), 
                            payload.entryUuid(), 
                            payload.quantity()
                        );
                    
                    // The buy reply sends the entry UUID as a string, while the other replies pass
                    // the UUID itself.
                    ServerPlayNetworking.send(
                        context.player(), 
                        new BuyConfirmationPayload(
                            payload.entryUuid().toString(), 
                            result.success, 
                            result.message
                        )
                    );
                });
            }
        );
    }
    
    private static void registerItemListHandler() {
        ServerPlayNetworking.registerGlobalReceiver(
            ItemListRequestPayload.ID,
            (payload, context) -> {
                context.server().execute(() -> {
                    // Names are filled in first, so the JSON sent back includes seller names for
                    // entries that had none.
                    MarketDataManager.populateSellerNames(context.server());
                    
                    // Nothing is filtered per player; every requester receives the full listing
                    // JSON.
                    String json = MarketDataManager.toJson();
                    
                    ServerPlayNetworking.send(
                        context.player(), 
                        new ItemListResponsePayload(json)
                    );
                });
            }
        );
    }
    
    private static void registerPutForSaleHandler() {
        ServerPlayNetworking.registerGlobalReceiver(
            PutItemForSaleRequestPayload.ID,
            (payload, context) -> {
                context.server().execute(() -> {
                    // No checks are made here; the payload values go straight to
                    // processPutForSaleRequest.
                    TransactionProcessor.TransactionResult result = 
                        TransactionProcessor.processPutForSaleRequest(
                            context.player(),
                            payload.item(),
                            payload.quantity(),
                            payload.price(),
                            payload.uuid(),
                            payload.allowBidding()
                        );
                    
                    ServerPlayNetworking.send(
                        context.player(),
                        new PutItemForSaleResponsePayload(
                            payload.uuid(),
                            result.success,
                            result.message
                        )
                    );
                });
            }
        );
    }
    
    private static void registerCancelHandler() {
        ServerPlayNetworking.registerGlobalReceiver(
            CancelListingRequestPayload.ID,
            (payload, context) -> {
                context.server().execute(() -> {
                    TransactionProcessor.TransactionResult result = 
                        TransactionProcessor.processCancelRequest(
                            context.player(),
                            payload.listingUuid()
                        );
                    
                    ServerPlayNetworking.send(
                        context.player(),
                        new CancelListingResponsePayload(
                            payload.listingUuid(),
                            result.success,
                            result.message
                        )
                    );
                });
            }
        );
    }
    
    private static void registerBidHandler() {
        ServerPlayNetworking.registerGlobalReceiver(
            PlaceBidRequestPayload.ID,
            (payload, context) -> {
                context.server().execute(() -> {
                    TransactionProcessor.TransactionResult result = 
                        TransactionProcessor.processBidRequest(
                            context.player(),
                            payload.listingUuid(),
                            payload.bidAmount()
                        );
                    
                    ServerPlayNetworking.send(
                        context.player(),
                        new PlaceBidResponsePayload(
                            payload.listingUuid(),
                            result.success,
                            result.message
                        )
                    );
                });
            }
        );
    }
    
    private static void registerUsernameHandler() {
        ServerPlayNetworking.registerGlobalReceiver(
            UsernameRequestPayload.ID,
            (payload, context) -> {
                context.server().execute(() -> {
                    String username = MarketDataManager.lookupUsername(context.server(), payload.playerUuid());
                    
                    // A null lookup result becomes the literal Unknown, so the client never
                    // receives a null name.
                    ServerPlayNetworking.send(
                        context.player(),
                        new UsernameResponsePayload(
                            payload.playerUuid(),
                            username != null ? username : "Unknown"
                        )
                    );
                });
            }
        );
    }
}
