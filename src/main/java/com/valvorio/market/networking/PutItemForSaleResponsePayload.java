/*
 * Carries the server's answer to a put-for-sale request: the listing UUID, whether it succeeded,
 * and a message to show. ID names the packet under the "valvorio" namespace, and CODEC writes the
 * three components and reads them back into a new record.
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
 * Network packet for the server's response to putting an item for sale.
 * Contains success status and a message.
 */
public record PutItemForSaleResponsePayload(UUID uuid, boolean success, String message) implements class_8710 {
    
    public static final class_8710.class_9154<PutItemForSaleResponsePayload> ID = 
        new class_8710.class_9154<>(class_2960.method_60655("valvorio", "put_item_for_sale_response"));
    
    /**
     * Pairs are encoded in the order listed (UUID, flag, text), so that order is the wire layout;
     * changing it breaks decoding on the other side.
     */
    public static final class_9139<class_9129, PutItemForSaleResponsePayload> CODEC = class_9139.method_56436(
        class_4844.field_48453, PutItemForSaleResponsePayload::uuid,
        class_9135.field_48547, PutItemForSaleResponsePayload::success,
        class_9135.field_48554, PutItemForSaleResponsePayload::message,
        PutItemForSaleResponsePayload::new
    );
    
    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
