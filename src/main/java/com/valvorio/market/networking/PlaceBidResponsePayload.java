/*
 * Reply sent to the bidding player, echoing the listing UUID along with the success flag and
 * message from processBidRequest.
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
 * Response after placing a bid.
 */
public record PlaceBidResponsePayload(
    UUID listingUuid,
    boolean success,
    String message
) implements class_8710 {

    /**
     * The id path differs from the request's, which keeps the two payload types apart.
     */
    public static final class_8710.class_9154<PlaceBidResponsePayload> ID = 
        new class_8710.class_9154<>(class_2960.method_60655("valvorio", "place_bid_response"));

    /**
     * Three codec and accessor pairs in declaration order: the UUID, the success flag, then the
     * message.
     */
    public static final class_9139<class_9129, PlaceBidResponsePayload> CODEC = class_9139.method_56436(
            class_4844.field_48453, PlaceBidResponsePayload::listingUuid,
            class_9135.field_48547, PlaceBidResponsePayload::success,
            class_9135.field_48554, PlaceBidResponsePayload::message,
            PlaceBidResponsePayload::new
    );

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
