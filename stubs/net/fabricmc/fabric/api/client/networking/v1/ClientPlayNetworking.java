// Stand-in for Fabric API's client play networking; not Fabric's code. Payloads go through their
// registered codec to the server, as the client's player.
package net.fabricmc.fabric.api.client.networking.v1;

import java.util.HashMap;
import java.util.Map;

import net.fabricmc.fabric.api.networking.v1.PacketInbox;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3222;
import net.minecraft.class_8710;
import net.minecraft.server.ConsoleGame;

public final class ClientPlayNetworking {
    private static final Map<class_2960, PlayPayloadHandler<?>> RECEIVERS = new HashMap<>();
    /** Payloads on their way to this side. */
    public static final PacketInbox INBOX = new PacketInbox();

    private ClientPlayNetworking() {
    }

    public interface PlayPayloadHandler<T extends class_8710> {
        void receive(T payload, Context context);
    }

    /**
     * Fabric's context also gives the player and a response sender; this stub's context gives only
     * the client.
     */
    public record Context(class_310 client) {
    }

    public static <T extends class_8710> boolean registerGlobalReceiver(class_8710.class_9154<T> id, PlayPayloadHandler<T> handler) {
        return RECEIVERS.putIfAbsent(id.id(), handler) == null;
    }

    public static void send(class_8710 payload) {
        class_310 client = class_310.method_1551();
        if (client.field_1724 == null) {
            throw new IllegalStateException("Cannot send payloads when not in game!");
        }
        class_2960 id = payload.method_56479().id();
        byte[] data = PayloadTypeRegistry.playC2S().encode(payload);
        class_3222 player = client.field_1724.serverPlayer;
        // Unlike Fabric, which writes to the network connection, this stub only queues the
        // delivery in the server inbox until something drains it.
        ServerPlayNetworking.INBOX.add(() -> ServerPlayNetworking.receive(player, id, data));
    }

    @SuppressWarnings("unchecked")
    public static void receive(class_2960 id, byte[] data) {
        PlayPayloadHandler<class_8710> handler = (PlayPayloadHandler<class_8710>) RECEIVERS.get(id);
        if (handler == null) {
            ConsoleGame.out.println("[client] no receiver for payload " + id);
            return;
        }
        handler.receive(PayloadTypeRegistry.playS2C().decode(id, data), new Context(class_310.method_1551()));
    }
}
