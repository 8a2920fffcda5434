/*
 * Request a client sends to bid on a listing, carrying the listing UUID and a bid amount.
 * MarketNetworkingServer passes both to TransactionProcessor.processBidRequest.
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
 * Payload for placing a bid on a market entry.
 */
public record PlaceBidRequestPayload(
    UUID listingUuid,
    double bidAmount
) implements class_8710 {

    public static final class_8710.class_9154<PlaceBidRequestPayload> ID = 
        new class_8710.class_9154<>(class_2960.method_60655("valvorio", "place_bid_request"));

    /**
     * Pairs each field with a codec and its accessor, listingUuid then bidAmount, and rebuilds the
     * record with its constructor. Sender and receiver must share this field order.
     */
    public static final class_9139<class_9129, PlaceBidRequestPayload> CODEC = class_9139.method_56435(
            class_4844.field_48453, PlaceBidRequestPayload::listingUuid,
            class_9135.field_48553, PlaceBidRequestPayload::bidAmount,
            PlaceBidRequestPayload::new
    );

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
