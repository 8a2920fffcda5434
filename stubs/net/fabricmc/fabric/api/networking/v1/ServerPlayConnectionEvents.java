// Stand-in for Fabric API's server connection events; not Fabric's code.
package net.fabricmc.fabric.api.networking.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.ServerPlayHandler;

public final class ServerPlayConnectionEvents {
    public static final Event<Join> JOIN = new Event<>(listeners -> (handler, sender, server) -> listeners.forEach(l -> l.onPlayReady(handler, sender, server)));

    private ServerPlayConnectionEvents() {
    }

    public interface Join {
        /**
         * Sender is Object here; Fabric API passes a packet sender.
         */
        void onPlayReady(ServerPlayHandler handler, Object sender, MinecraftServer server);
    }
}
