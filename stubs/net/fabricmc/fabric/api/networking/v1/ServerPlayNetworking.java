// Stand-in for Fabric API's server play networking; not Fabric's code. Payloads go through their
// registered codec to the client of this process, when it plays as the receiving player.
package net.fabricmc.fabric.api.networking.v1;

import java.util.HashMap;
import java.util.Map;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3222;
import net.minecraft.class_8710;
import net.minecraft.server.ConsoleGame;
import net.minecraft.server.MinecraftServer;

public final class ServerPlayNetworking {
    private static final Map<class_2960, PlayPayloadHandler<?>> RECEIVERS = new HashMap<>();
    /** Payloads on their way to this side. */
    public static final PacketInbox INBOX = new PacketInbox();

    private ServerPlayNetworking() {
    }

    public interface PlayPayloadHandler<T extends class_8710> {
        void receive(T payload, Context context);
    }

    /**
     * Fabric's context also gives a response sender; this stub's gives only the server and the
     * player.
     */
    public record Context(MinecraftServer server, class_3222 player) {
    }

    public static <T extends class_8710> boolean registerGlobalReceiver(class_8710.class_9154<T> id, PlayPayloadHandler<T> handler) {
        return RECEIVERS.putIfAbsent(id.id(), handler) == null;
    }

    public static void send(class_3222 player, class_8710 payload) {
        class_2960 id = payload.method_56479().id();
        byte[] data = PayloadTypeRegistry.playS2C().encode(payload);
        class_310 client = class_310.method_1551();
        // Unlike Fabric, which sends on that player's connection, this stub silently drops a
        // payload for any player this process's client does not play.
        if (client.field_1724 != null && client.field_1724.serverPlayer == player) {
            ClientPlayNetworking.INBOX.add(() -> ClientPlayNetworking.receive(id, data));
        }
    }

    @SuppressWarnings("unchecked")
    public static void receive(class_3222 player, class_2960 id, byte[] data) {
        PlayPayloadHandler<class_8710> handler = (PlayPayloadHandler<class_8710>) RECEIVERS.get(id);
        if (handler == null) {
            ConsoleGame.out.println("[server] no receiver for payload " + id);
            return;
        }
        handler.receive(PayloadTypeRegistry.playC2S().decode(id, data), new Context(player.server(), player));
    }
}
