/*
 * Client entry point that mirrors the server's market settings and provides the /openmarket client
 * command. A sync payload from the server updates ClientConfigState through the client's executor,
 * and disconnecting resets it. When the market is disabled, /openmarket refuses; otherwise it
 * closes the current screen and opens a MarketScreen a few ticks later from an end-of-tick
 * listener.
 */
package com.valvorio;

import com.valvorio.config.ClientConfigState;
import com.valvorio.config.ConfigSyncPayload;
import com.valvorio.market.MarketNetworkingClient;
import com.valvorio.market.screens.MarketScreen;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandManager;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_2561;
import net.minecraft.class_310;

@Environment(EnvType.CLIENT)
public class EconomyModClient implements ClientModInitializer {

    @Override
    public void onInitializeClient() {
        // Register config sync handler
        registerConfigSyncHandler();

        // Clear config when leaving server
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> {
            // The next server's flags start from this reset state until its own payload arrives.
            ClientConfigState.reset();
        });

        // Register market networking
        MarketNetworkingClient.registerNetworking();

        // Register client-side commands
        ClientCommandRegistrationCallback.EVENT.register((dispatcher, access) -> {
            dispatcher.register(ClientCommandManager.literal("openmarket")
                    .executes(context -> {
                        // Check if market is enabled
                        if (!ClientConfigState.isMarketEnabled()) {
                            class_310 client = class_310.method_1551();
                            // field_1724 is null-checked before the message is sent, and 0 is
                            // returned either way.
                            if (client.field_1724 != null) {
                                client.field_1724.method_7353(
                                    class_2561.method_43470("The market is currently disabled on this server."),
                                    false
                                );
                            }
                            return 0;
                        }
                        
                        class_310 client = class_310.method_1551();

                        // Close current screen immediately
                        client.method_1507(null);

                        // Open market screen after a delay to avoid screen conflicts
                        final int delayTicks = 5;
                        // One-element arrays let the tick lambda count and set a flag across
                        // calls, since captured locals must be effectively final.
                        final int[] tickCounter = {0};
                        final boolean[] executed = {false};

                        // The listener counts end-of-tick events and opens the screen once; after
                        // that, the executed flag keeps it idle.
                        ClientTickEvents.END_CLIENT_TICK.register(clientInstance -> {
                            if (!executed[0]) {
                                tickCounter[0]++;
                                // With delayTicks at 5, ticks 1 to 4 only count and tick 5 opens
                                // the screen.
                                if (tickCounter[0] >= delayTicks) {
                                    executed[0] = true;
                                    clientInstance.method_1507(new MarketScreen(null));
                                }
                            }
                        });

                        // Returns 1 once the open is scheduled, before the screen appears.
                        return 1;
                    })
            );
        });

    }

    private void registerConfigSyncHandler() {
        ClientPlayNetworking.registerGlobalReceiver(
            ConfigSyncPayload.ID,
            (payload, context) -> {
                // The update is queued through the client's executor rather than applied directly
                // in the receiver.
                context.client().execute(() -> {
                    ClientConfigState.updateFromServer(payload.marketEnabled(), payload.biddingEnabled());
                });
            }
        );
    }
}
