// Stand-in for Fabric API's payload type registry: the codec of each payload id, per direction;
// not Fabric's code.
package net.fabricmc.fabric.api.networking.v1;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public final class PayloadTypeRegistry {
    private static final PayloadTypeRegistry C2S = new PayloadTypeRegistry("client-to-server");
    private static final PayloadTypeRegistry S2C = new PayloadTypeRegistry("server-to-client");

    private final String direction;
    private final Map<class_2960, class_9139<class_9129, class_8710>> codecs = new HashMap<>();

    private PayloadTypeRegistry(String direction) {
        this.direction = direction;
    }

    public static PayloadTypeRegistry playC2S() {
        return C2S;
    }

    public static PayloadTypeRegistry playS2C() {
        return S2C;
    }

    /**
     * Fabric's register returns the payload's type and codec; this stub's returns nothing.
     */
    @SuppressWarnings("unchecked")
    public <T extends class_8710> void register(class_8710.class_9154<T> id, class_9139<? super class_9129, T> codec) {
        if (codecs.putIfAbsent(id.id(), (class_9139<class_9129, class_8710>) (class_9139<?, ?>) codec) != null) {
            throw new IllegalArgumentException("Payload " + id.id() + " is already registered " + direction);
        }
    }

    /** The payload's bytes; fails for a payload not registered in this direction. */
    public byte[] encode(class_8710 payload) {
        class_9129 buf = new class_9129();
        codec(payload.method_56479().id()).encode(buf, payload);
        return buf.toByteArray();
    }

    public class_8710 decode(class_2960 id, byte[] data) {
        return codec(id).decode(new class_9129(data));
    }

    private class_9139<class_9129, class_8710> codec(class_2960 id) {
        class_9139<class_9129, class_8710> codec = codecs.get(id);
        if (codec == null) {
            throw new IllegalArgumentException("Payload " + id + " is not registered " + direction);
        }
        return codec;
    }
}
