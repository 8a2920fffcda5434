/*
 * Client-to-server request for the market list, sent by requestMarketEntries. That method always
 * fills its one String field with an empty literal. The codec still writes and reads the field, so
 * the wire format carries one string.
 */
package com.valvorio.market.networking;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

// Market entries request (Client -> Server)
public record ItemListRequestPayload(String emptyString) implements class_8710 {
    public static final class_8710.class_9154<ItemListRequestPayload> ID = new class_8710.class_9154<>(class_2960.method_60655("valvorio", "item_list_request"));
    public static final class_9139<class_9129, ItemListRequestPayload> CODEC = class_9139.method_56434(
            class_9135.field_48554, ItemListRequestPayload::emptyString,
            ItemListRequestPayload::new
    );

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
