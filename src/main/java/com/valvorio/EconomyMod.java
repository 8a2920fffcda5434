/*
 * Server-side entry point that wires the economy together at mod load: config, file storage, the
 * EconomyManager behind EconomyAPI, pending deliveries, market networking, commands and the mob
 * kill listener. Lifecycle hooks give the started server to MarketNetworkingServer and shut it
 * down on stop. Each joining player is sent the market flags and given any pending deliveries.
 */
package com.valvorio;

import com.valvorio.config.ConfigSyncPayload;
import com.valvorio.config.EconomyConfig;
import com.valvorio.market.networking.MarketNetworkingServer;
import com.valvorio.market.networking.PendingDeliveryManager;

import java.io.File;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;

public class EconomyMod implements ModInitializer {
    public static final String MOD_ID = "com.valvorio.economy";

    @Override
    public void onInitialize() {

		// Initialize config
		File configDir = new File("config/" + MOD_ID + "/storagefolder");
		// Config and economy storage both resolve to config/<MOD_ID>/storagefolder, relative to
		// the working directory.
		EconomyConfig.initialize(configDir);
		
        // Initialize the economy system
        File baseDir = new File("config/"+MOD_ID);
        File storageFolder = new File(baseDir, "storagefolder");
        if (!storageFolder.exists()) {
            storageFolder.mkdirs();
        }

        // EconomyIOFiles is given the base directory and appends storagefolder itself, so it uses
        // the same folder passed to PendingDeliveryManager.
        EconomyIOFiles economyIO = new EconomyIOFiles(baseDir);
        EconomyManager economyManager = new EconomyManager(economyIO);
        // A second onInitialize in the same process would throw here, because EconomyAPI accepts
        // only one manager.
        EconomyAPI.initialize(economyManager);

        // Register pending delivery manager
        PendingDeliveryManager.initialize(storageFolder);

        // Register market networking (includes marketplace economy integration)
        MarketNetworkingServer.initialize(economyIO);
        MarketNetworkingServer.registerNetworking();

        // Register commands
        EconomyCommand.register();

        // Register the mob kill listener
        MobKillListener.register(economyManager);

        // Register server lifecycle events
        ServerLifecycleEvents.SERVER_STARTED.register(server -> {
            MarketNetworkingServer.setServerInstance(server);
            System.out.println("Economy mod: Server instance set for auction resolution.");
        });

        ServerLifecycleEvents.SERVER_STOPPING.register(server -> {
            MarketNetworkingServer.shutdown();
            System.out.println("Economy mod: Auction scheduler shutdown.");
        });

        // Register player join event to deliver pending items and money
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> {
            // server.execute runs the sync and deliveries as a task on the server instead of
            // inside the connection callback.
            server.execute(() -> {
                // Sync config to client
                EconomyConfig config = EconomyConfig.get();
                // Every joining player gets the current market and bidding flags, even when
                // nothing is pending.
                ServerPlayNetworking.send(handler.method_32311(),
                    new ConfigSyncPayload(config.isMarketEnabled(), config.isBiddingEnabled()));

                // Notification comes before processing, and both happen only when the player has
                // something pending.
                if (PendingDeliveryManager.hasPendingDeliveries(handler.method_32311().method_5667())) {
                    // Notify player about pending items
                    PendingDeliveryManager.notifyPendingDeliveries(handler.method_32311());

                    // Process pending deliveries (items and money)
                    int delivered = PendingDeliveryManager.processPendingDeliveries(handler.method_32311());
                    System.out.println("Delivered " + delivered + " pending item(s) to " + handler.method_32311().method_5477().getString());
                }
            });
        });


        System.out.println("Economy mod initialized and commands registered!");
    }
}
