/*
 * Asks for the username behind a player UUID, with that UUID as the only data in the packet,
 * identified by the "valvorio:username_request" ID.
 */
package com.valvorio.market.networking;

import java.util.UUID;

import net.minecraft.class_2960;
import net.minecraft.class_4844;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/**
 * Network packet for requesting a player's username from their UUID.
 */
public record UsernameRequestPayload(UUID playerUuid) implements class_8710 {
    
    public static final class_8710.class_9154<UsernameRequestPayload> ID = 
        new class_8710.class_9154<>(class_2960.method_60655("valvorio", "username_request"));
    
    /**
     * Built from a single getter/constructor pair because the record has exactly one component.
     */
    public static final class_9139<class_9129, UsernameRequestPayload> CODEC = class_9139.method_56434(
        class_4844.field_48453, UsernameRequestPayload::playerUuid,
        UsernameRequestPayload::new
    );
    
    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
