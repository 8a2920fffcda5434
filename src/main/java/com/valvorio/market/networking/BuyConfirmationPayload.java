/*
 * Server-to-client reply to a buy request, carrying the listing id as a String, a success flag and
 * a message. The codec writes and reads the three fields in that order under the buy_confirmation
 * id. The client receiver reads only success and message.
 */
package com.valvorio.market.networking;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

// Purchase confirmation (Server -> Client)
public record BuyConfirmationPayload(String entryUuid, boolean success, String message) implements class_8710 {
    public static final class_8710.class_9154<BuyConfirmationPayload> ID = new class_8710.class_9154<>(class_2960.method_60655("valvorio", "buy_confirmation"));
    public static final class_9139<class_9129, BuyConfirmationPayload> CODEC = class_9139.method_56436(
            class_9135.field_48554, BuyConfirmationPayload::entryUuid,
            class_9135.field_48547, BuyConfirmationPayload::success,
            class_9135.field_48554, BuyConfirmationPayload::message,
            BuyConfirmationPayload::new
    );

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
