/*
 * Server-to-client answer to a cancel request: the listing UUID, a success flag and a message,
 * encoded in that order under the cancel_listing_response id. The client receiver turns success
 * and message into a CancelResult, shows the message and re-fetches the list on success. It never
 * reads listingUuid.
 */
package com.valvorio.market.networking;

import java.util.UUID;

import net.minecraft.class_2960;
import net.minecraft.class_4844;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

// Cancel listing response (Server -> Client)
public record CancelListingResponsePayload(UUID listingUuid, boolean success, String message) implements class_8710 {
    public static final class_8710.class_9154<CancelListingResponsePayload> ID = new class_8710.class_9154<>(class_2960.method_60655("valvorio", "cancel_listing_response"));
    public static final class_9139<class_9129, CancelListingResponsePayload> CODEC = class_9139.method_56436(
            class_4844.field_48453, CancelListingResponsePayload::listingUuid,
            class_9135.field_48547, CancelListingResponsePayload::success,
            class_9135.field_48554, CancelListingResponsePayload::message,
            CancelListingResponsePayload::new
    );

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
