/*
 * Server-to-client market list sent as one JSON string under the item_list_response id. The client
 * parses it with MarketEntry.fromJSON, replaces MARKET_ENTRIES with the result and copies seller
 * names into USERNAME_CACHE.
 */
package com.valvorio.market.networking;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

// Market entries response (Server -> Client)
public record ItemListResponsePayload(String json) implements class_8710 {
    public static final class_8710.class_9154<ItemListResponsePayload> ID = new class_8710.class_9154<>(class_2960.method_60655("valvorio", "item_list_response"));
    public static final class_9139<class_9129, ItemListResponsePayload> CODEC = class_9139.method_56434(
            class_9135.field_48554, ItemListResponsePayload::json,
            ItemListResponsePayload::new
    );

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
