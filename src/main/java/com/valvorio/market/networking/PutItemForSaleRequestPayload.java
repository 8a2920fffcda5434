/*
 * Request a client sends to list an item. It carries the item stack, quantity, price, a listing
 * uuid chosen by the client and whether bidding is allowed. MarketNetworkingServer passes all five
 * to processPutForSaleRequest and echoes the uuid in its reply.
 */
package com.valvorio.market.networking;

import java.util.UUID;

import net.minecraft.class_1799;
import net.minecraft.class_2960;
import net.minecraft.class_4844;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

public record PutItemForSaleRequestPayload(
        class_1799 item,
        int quantity,
        double price,
        UUID uuid,
        boolean allowBidding
) implements class_8710 {

    public static final class_8710.class_9154<PutItemForSaleRequestPayload> ID =
            new class_8710.class_9154<>(class_2960.method_60655("valvorio", "put_item_for_sale_request"));

    /**
     * Five codec and accessor pairs in record order. The lambda calls the canonical constructor,
     * so every decoded request carries an explicit allowBidding value.
     */
    public static final class_9139<class_9129, PutItemForSaleRequestPayload> CODEC = class_9139.method_56906(
            class_1799.field_48349, PutItemForSaleRequestPayload::item,
            class_9135.field_49675, PutItemForSaleRequestPayload::quantity,
            class_9135.field_48553, PutItemForSaleRequestPayload::price,
            class_4844.field_48453, PutItemForSaleRequestPayload::uuid,
            class_9135.field_48547, PutItemForSaleRequestPayload::allowBidding,
            (item, quantity, price, uuid, allowBidding) ->
                    new PutItemForSaleRequestPayload(item, quantity, price, uuid, allowBidding)
    );

    /**
     * Four-argument form that sets allowBidding to false.
     */
    public PutItemForSaleRequestPayload(class_1799 item, int quantity, double price, UUID uuid) {
        this(item, quantity, price, uuid, false);
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
