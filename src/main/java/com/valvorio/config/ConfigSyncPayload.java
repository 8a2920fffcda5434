package com.valvorio.config;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

/**
 * Packet sent from server to client to synchronize config state.
 */
public record ConfigSyncPayload(boolean marketEnabled, boolean biddingEnabled) implements class_8710 {
    /**
     * The "valvorio:config_sync" identifier must match on client and server for the payload
     * to be routed.
     */
    public static final class_8710.class_9154<ConfigSyncPayload> ID =
            new class_8710.class_9154<>(class_2960.method_60655("valvorio", "config_sync"));

    /**
     * Both fields use the same boolean codec, and the wire order is marketEnabled then
     * biddingEnabled; changing the order breaks decoding on the other side.
     */
    public static final class_9139<class_9129, ConfigSyncPayload> CODEC = class_9139.method_56435(
            class_9135.field_48547, ConfigSyncPayload::marketEnabled,
            class_9135.field_48547, ConfigSyncPayload::biddingEnabled,
            ConfigSyncPayload::new
    );

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
