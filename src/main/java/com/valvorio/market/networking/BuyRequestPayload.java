/*
 * Client-to-server buy request carrying the listing's UUID and the quantity wanted, sent by
 * buyAsync. The codec writes the UUID then the int under the buy_request id, so both sides must
 * agree on this order.
 */
package com.valvorio.market.networking;

import java.util.UUID;

import net.minecraft.class_2960;
import net.minecraft.class_4844;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

// Buy request (Client -> Server)
public record BuyRequestPayload(UUID entryUuid, int quantity) implements class_8710 {
    public static final class_8710.class_9154<BuyRequestPayload> ID = new class_8710.class_9154<>(class_2960.method_60655("valvorio", "buy_request"));
    public static final class_9139<class_9129, BuyRequestPayload> CODEC = class_9139.method_56435(
            class_4844.field_48453, BuyRequestPayload::entryUuid,
            class_9135.field_49675, BuyRequestPayload::quantity,
            BuyRequestPayload::new
    );

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
