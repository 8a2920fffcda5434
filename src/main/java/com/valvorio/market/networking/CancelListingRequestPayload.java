/*
 * Client-to-server request to cancel one listing, sent by cancelListingAsync with only the listing
 * UUID. The codec has a single field and rebuilds the record through its constructor under the
 * cancel_listing_request id.
 */
package com.valvorio.market.networking;

import java.util.UUID;

import net.minecraft.class_2960;
import net.minecraft.class_4844;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

// Cancel listing request (Client -> Server)
public record CancelListingRequestPayload(UUID listingUuid) implements class_8710 {
    public static final class_8710.class_9154<CancelListingRequestPayload> ID = new class_8710.class_9154<>(class_2960.method_60655("valvorio", "cancel_listing_request"));
    public static final class_9139<class_9129, CancelListingRequestPayload> CODEC = class_9139.method_56434(
            class_4844.field_48453, CancelListingRequestPayload::listingUuid,
            CancelListingRequestPayload::new
    );

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
