/*
 * Drives the storage classes directly on an emptied folder, without starting the game. It covers
 * listings saved and loaded again, hand-written files with optional keys missing or unknown items,
 * balance files, pending deliveries and the first config write. Each method gets a fresh folder
 * from the before-each step.
 */
package com.valvorio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valvorio.config.EconomyConfig;
import com.valvorio.market.MarketEntry;
import com.valvorio.market.networking.PendingDeliveryManager;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.class_2960;
import net.minecraft.class_7923;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** What the mod writes to disk and reads back, without the game running. */
class StorageRulesTest {
    /**
     * Parent of the storage folder; EconomyIOFiles takes this folder.
     */
    private File base;
    private EconomyIOFiles io;

    @BeforeEach
    void freshFolder() throws Exception {
        base = TestGame.freshStorage().getParentFile();
        io = new EconomyIOFiles(base);
    }

    @Test
    void listingsRoundTripThroughFilesAndRegistry() throws Exception {
        // Full form: seller name, bidding on, 2.5 per item, current bid 7 by Bidder, three ender
        // pearls, end time 12345 and the final resolving flag set.
        MarketEntry full = new MarketEntry(UUID.randomUUID(), UUID.randomUUID(), "Seller", false, true, 2.5, 7, UUID.randomUUID(), "Bidder",
                class_7923.field_41178.method_63535(class_2960.method_60654("minecraft:ender_pearl")), 3, 12345L, true);
        // Short form with no seller name and no bidder.
        MarketEntry plain = new MarketEntry(UUID.randomUUID(), UUID.randomUUID(), false, false, 1, class_7923.field_41178.method_63535(class_2960.method_60654("minecraft:dirt")), 64);
        io.saveMarketEntries(new ArrayList<>(List.of(full, plain)));

        List<MarketEntry> loaded = io.loadMarketEntries();
        assertEquals(2, loaded.size());
        // The loaded list keeps the saved order, so index 0 is the full entry.
        MarketEntry back = loaded.get(0);
        assertEquals(full.uuid, back.uuid);
        assertEquals("Seller", back.sellerName);
        // A bid saved as 7 reads back as 7.0.
        assertEquals(7.0, back.currentBid);
        assertEquals(full.currentBidderUuid, back.currentBidderUuid);
        assertEquals("Bidder", back.currentBidderName);
        assertEquals(12345L, back.auctionEndTime);
        assertTrue(back.resolving);
        // The display name comes from the item looked up again by its registry id.
        assertEquals("Ender Pearl", back.getItemName());
        assertNull(loaded.get(1).sellerName);
        assertNull(loaded.get(1).currentBidderUuid);
    }

    @Test
    void listingsWithOptionalKeysMissingLoadAndUnknownItemsAreSkipped() throws Exception {
        // The template leaves out currentBid, the bidder keys and auctionEndTime.
        String entry = "{\"uuid\":\"%s\",\"sellerUuid\":\"%s\",\"buy\":false,\"bid\":true,\"pricePerItem\":4,\"quantity\":2,\"itemId\":\"%s\"}";
        // One readable entry, one id absent from the registry and one that is not a valid id; the
        // last two are dropped and loading goes on.
        Files.writeString(new File(base, "storagefolder/market_entries.json").toPath(), "[" + String.join(",",
                String.format(entry, UUID.randomUUID(), UUID.randomUUID(), "minecraft:bread"),
                String.format(entry, UUID.randomUUID(), UUID.randomUUID(), "minecraft:no_such_item"),
                String.format(entry, UUID.randomUUID(), UUID.randomUUID(), "Not An Id!")) + "]");

        List<MarketEntry> loaded = io.loadMarketEntries();
        assertEquals(1, loaded.size());
        MarketEntry bread = loaded.get(0);
        assertEquals("Bread", bread.getItemName());
        // Missing keys load as 0.0, null and 0L, and an end time of 0 is shown as no expiration.
        assertEquals(0.0, bread.currentBid);
        assertNull(bread.currentBidderName);
        assertEquals(0L, bread.auctionEndTime);
        assertEquals("No expiration", bread.getTimeRemainingDisplay());
    }

    @Test
    void missingOrEmptyBalanceFilesReadAsZero() throws Exception {
        UUID player = UUID.randomUUID();
        // A missing file reads as 0.0, and so does an empty one.
        assertEquals(0.0, io.loadPlayerData(player));
        Files.writeString(new File(base, "storagefolder/" + player + ".json").toPath(), "");
        assertEquals(0.0, io.loadPlayerData(player));
        io.savePlayerData(player, 3.25);
        assertEquals(3.25, io.loadPlayerData(player));
    }

    @Test
    void pendingDeliveriesWithUnknownItemsAreSkippedOnLoad() throws Exception {
        File storage = new File(base, "storagefolder");
        String delivery = "{\"recipientUuid\":\"%s\",\"quantity\":1,\"itemId\":\"%s\"}";
        Files.writeString(new File(storage, "pending_deliveries.json").toPath(), "[" + String.format(delivery, UUID.randomUUID(), "minecraft:stone")
                + "," + String.format(delivery, UUID.randomUUID(), "minecraft:no_such_item") + "]");
        // Only the stone delivery loads; the delivery with the unknown item is dropped.
        PendingDeliveryManager.initialize(storage);
        assertEquals(1, PendingDeliveryManager.getTotalPendingCount());
    }

    @Test
    void configStartsFromTheBundledDefault() throws Exception {
        File folder = new File(base, "fresh-config");
        // The folder does not exist yet; initialize creates it and writes the bundled default with
        // both switches on.
        EconomyConfig.initialize(folder);
        assertTrue(EconomyConfig.get().isMarketEnabled());
        assertTrue(EconomyConfig.get().isBiddingEnabled());
        assertTrue(Files.readString(new File(folder, "economy_mod.json").toPath()).contains("\"biddingEnabled\": true"));
    }
}
