// Stand-in for Fabric API's client connection events; not Fabric's code.
package net.fabricmc.fabric.api.client.networking.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_310;

public final class ClientPlayConnectionEvents {
    public static final Event<Disconnect> DISCONNECT = new Event<>(listeners -> (handler, client) -> listeners.forEach(l -> l.onPlayDisconnect(handler, client)));

    private ClientPlayConnectionEvents() {
    }

    public interface Disconnect {
        /**
         * Object here; Fabric API passes a play network handler.
         */
        void onPlayDisconnect(Object handler, class_310 client);
    }
}
