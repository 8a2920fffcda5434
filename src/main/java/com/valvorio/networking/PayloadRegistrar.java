/*
 * Registers every custom network payload type (the market's requests and responses, and a config
 * sync message) with Fabric's payload registry, pairing each ID with the codec that encodes and
 * decodes it. Client-to-server types go to the C2S play registry and server-to-client types go to
 * the S2C one. A static flag makes repeat calls do nothing after the first full run.
 */
package com.valvorio.networking;

import com.valvorio.config.ConfigSyncPayload;
import com.valvorio.market.networking.BuyConfirmationPayload;
import com.valvorio.market.networking.BuyRequestPayload;
import com.valvorio.market.networking.CancelListingRequestPayload;
import com.valvorio.market.networking.CancelListingResponsePayload;
import com.valvorio.market.networking.ItemListRequestPayload;
import com.valvorio.market.networking.ItemListResponsePayload;
import com.valvorio.market.networking.PlaceBidRequestPayload;
import com.valvorio.market.networking.PlaceBidResponsePayload;
import com.valvorio.market.networking.PutItemForSaleRequestPayload;
import com.valvorio.market.networking.PutItemForSaleResponsePayload;
import com.valvorio.market.networking.UsernameRequestPayload;
import com.valvorio.market.networking.UsernameResponsePayload;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;

public class PayloadRegistrar {
    /**
     * Public and static, so any caller can read it or reset it; it becomes true only after all
     * thirteen registrations have returned.
     */
    public static boolean registered = false;

    public static void registerPayloads() {
        if (!registered) {
            // This buy confirmation travels server to client, even though it sits above the C2S
            // group.
            PayloadTypeRegistry.playS2C().register(BuyConfirmationPayload.ID, BuyConfirmationPayload.CODEC);
            // C2S (Client to Server)
            PayloadTypeRegistry.playC2S().register(BuyRequestPayload.ID, BuyRequestPayload.CODEC);
            PayloadTypeRegistry.playC2S().register(ItemListRequestPayload.ID, ItemListRequestPayload.CODEC);
            PayloadTypeRegistry.playC2S().register(PutItemForSaleRequestPayload.ID, PutItemForSaleRequestPayload.CODEC);
            PayloadTypeRegistry.playC2S().register(CancelListingRequestPayload.ID, CancelListingRequestPayload.CODEC);
            PayloadTypeRegistry.playC2S().register(PlaceBidRequestPayload.ID, PlaceBidRequestPayload.CODEC);
            PayloadTypeRegistry.playC2S().register(UsernameRequestPayload.ID, UsernameRequestPayload.CODEC);
            // S2C (Server to Client)
            PayloadTypeRegistry.playS2C().register(ItemListResponsePayload.ID, ItemListResponsePayload.CODEC);
            PayloadTypeRegistry.playS2C().register(PutItemForSaleResponsePayload.ID, PutItemForSaleResponsePayload.CODEC);
            PayloadTypeRegistry.playS2C().register(CancelListingResponsePayload.ID, CancelListingResponsePayload.CODEC);
            PayloadTypeRegistry.playS2C().register(PlaceBidResponsePayload.ID, PlaceBidResponsePayload.CODEC);
            PayloadTypeRegistry.playS2C().register(UsernameResponsePayload.ID, UsernameResponsePayload.CODEC);
            // Config sync is sent only from server to client, so it needs no C2S registration.
            PayloadTypeRegistry.playS2C().register(ConfigSyncPayload.ID, ConfigSyncPayload.CODEC);
            // Set last, so if any register call throws, the flag stays false and a later call
            // starts again from the first registration.
            registered = true;
        }
    }
}
