/*
 * Pairs a player UUID with a username to answer a username request. CODEC writes the UUID and then
 * the string, reads them back in that order into a new record, and the separate
 * "username_response" ID keeps it apart from the request.
 */
package com.valvorio.market.networking;

import java.util.UUID;

import net.minecraft.class_2960;
import net.minecraft.class_4844;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

/**
 * Network packet carrying a player's username for a UUID.
 */
public record UsernameResponsePayload(UUID playerUuid, String username) implements class_8710 {
    
    public static final class_8710.class_9154<UsernameResponsePayload> ID = 
        new class_8710.class_9154<>(class_2960.method_60655("valvorio", "username_response"));
    
    public static final class_9139<class_9129, UsernameResponsePayload> CODEC = class_9139.method_56435(
        class_4844.field_48453, UsernameResponsePayload::playerUuid,
        class_9135.field_48554, UsernameResponsePayload::username,
        UsernameResponsePayload::new
    );
    
    /**
     * Always returns the shared static ID, so every instance reports the same packet type.
     */
    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
