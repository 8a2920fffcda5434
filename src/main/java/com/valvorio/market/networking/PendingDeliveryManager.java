/*
 * Keeps a mailbox of item deliveries owed to players. They sit in one static list, guarded by
 * synchronizing on it, and are stored as pending_deliveries.json in the folder passed to
 * initialize. addPendingDelivery appends a record and rewrites the file. processPendingDeliveries
 * takes all of one player's records out of the list, then gives each stack or drops it, sends one
 * chat line per record and rewrites the file once. initialize must run first: until storageFile is
 * set, loading is skipped and every save only logs an error.
 */
package com.valvorio.market.networking;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_7923;

/**
 * Manages pending item deliveries for players.
 * Items are stored here, persisted to disk, and handed over
 * to the player when their pending deliveries are processed.
 */
public class PendingDeliveryManager {
    
    /**
     * One owed delivery. Only the class_1792 and the count are kept from the original class_1799,
     * so toItemStack builds a fresh stack from those two values alone.
     */
    public static class PendingDelivery {
        public final UUID recipientUuid;
        public final String recipientName;
        public final class_1792 item;
        public final int quantity;
        public final String reason;
        /**
         * Milliseconds since the epoch. The first constructor stamps the current time, while the
         * second keeps a saved value so that reloading does not reset it.
         */
        public final long timestamp;
        
        public PendingDelivery(UUID recipientUuid, String recipientName, class_1792 item, int quantity, String reason) {
            this.recipientUuid = recipientUuid;
            this.recipientName = recipientName;
            this.item = item;
            this.quantity = quantity;
            this.reason = reason;
            this.timestamp = System.currentTimeMillis();
        }
        
        public PendingDelivery(UUID recipientUuid, String recipientName, class_1792 item, int quantity, String reason, long timestamp) {
            this.recipientUuid = recipientUuid;
            this.recipientName = recipientName;
            this.item = item;
            this.quantity = quantity;
            this.reason = reason;
            this.timestamp = timestamp;
        }
        
        public class_1799 toItemStack() {
            return new class_1799(item, quantity);
        }
    }
    
    private static final ArrayList<PendingDelivery> PENDING_DELIVERIES = new ArrayList<>();
    private static File storageFile;
    private static final Gson gson = new GsonBuilder().setPrettyPrinting().create();
    
    private PendingDeliveryManager() {}
    
    public static void initialize(File storageFolder) {
        // Set before loading, because loadPendingDeliveries returns early while storageFile is
        // null.
        storageFile = new File(storageFolder, "pending_deliveries.json");
        loadPendingDeliveries();
        System.out.println("PendingDeliveryManager initialized with " + PENDING_DELIVERIES.size() + " pending deliveries.");
    }
    
    /**
     * The save runs after the lock is released and takes it again to write the whole list. Once
     * this returns, the delivery is on disk unless the write failed.
     */
    public static void addPendingDelivery(UUID recipientUuid, String recipientName, class_1799 items, String reason) {
        synchronized (PENDING_DELIVERIES) {
            PendingDelivery delivery = new PendingDelivery(
                recipientUuid, 
                recipientName, 
                items.method_7909(), // Get the item
                items.method_7947(), // Get the count
                reason
            );
            PENDING_DELIVERIES.add(delivery);
        }
        savePendingDeliveries();
        System.out.println("Added pending delivery for " + recipientName + ": " + items.method_7947() + "x " + items.method_7964().getString() + " - " + reason);
    }
    
    public static boolean hasPendingDeliveries(UUID playerUuid) {
        synchronized (PENDING_DELIVERIES) {
            for (PendingDelivery delivery : PENDING_DELIVERIES) {
                if (delivery.recipientUuid.equals(playerUuid)) {
                    return true;
                }
            }
        }
        return false;
    }
    
    /**
     * Counts records, not items: two deliveries of 5 and 10 items for one player give 2.
     */
    public static int getPendingDeliveryCount(UUID playerUuid) {
        int count = 0;
        synchronized (PENDING_DELIVERIES) {
            for (PendingDelivery delivery : PENDING_DELIVERIES) {
                if (delivery.recipientUuid.equals(playerUuid)) {
                    count++;
                }
            }
        }
        return count;
    }
    
    /**
     * Drains under the lock first, so a second call for the same player cannot hand out the same
     * records; the items are then given outside the lock. Example: with record A for P, B for Q
     * and C for P, a call for P gives A then C, leaves only B and returns 2.
     */
    public static int processPendingDeliveries(class_3222 player) {
        List<PendingDelivery> toDeliver = new ArrayList<>();
        
        synchronized (PENDING_DELIVERIES) {
            Iterator<PendingDelivery> iterator = PENDING_DELIVERIES.iterator();
            while (iterator.hasNext()) {
                PendingDelivery delivery = iterator.next();
                if (delivery.recipientUuid.equals(player.method_5667())) {
                    toDeliver.add(delivery);
                    iterator.remove();
                }
            }
        }
        
        // No save is needed when nothing was taken, because the list is unchanged.
        if (toDeliver.isEmpty()) {
            return 0;
        }
        
        for (PendingDelivery delivery : toDeliver) {
            class_1799 items = delivery.toItemStack();
            InventoryUtils.giveItemsOrDrop(player, items);
            
            String itemName = delivery.item.method_63680().getString();
            player.method_7353(
                class_2561.method_43470("§a[Mailbox] Delivered: " + delivery.quantity + "x " + itemName + " (" + delivery.reason + ")"),
                false
            );
            
            System.out.println("Delivered pending items to " + player.method_5477().getString() + 
                ": " + delivery.quantity + "x " + itemName);
        }
        
        // A single save covers every record delivered in this call.
        savePendingDeliveries();
        return toDeliver.size();
    }
    
    /**
     * Only counts and sends a message; it delivers nothing. Call it before
     * processPendingDeliveries, since afterwards the count for that player is 0.
     */
    public static void notifyPendingDeliveries(class_3222 player) {
        int count = getPendingDeliveryCount(player.method_5667());
        if (count > 0) {
            player.method_7353(
                class_2561.method_43470("§6[Mailbox] You have " + count + " pending delivery(ies)! They will be delivered to your inventory now."),
                false
            );
        }
    }
    
    /**
     * A missing file, empty text or exactly [] leaves the current list as it is. Otherwise the
     * list is cleared and rebuilt record by record.
     */
    private static void loadPendingDeliveries() {
        if (storageFile == null || !storageFile.exists()) {
            return;
        }
        
        try (Reader reader = new FileReader(storageFile)) {
            StringBuilder sb = new StringBuilder();
            char[] buffer = new char[1024];
            int charsRead;
            while ((charsRead = reader.read(buffer)) != -1) {
                sb.append(buffer, 0, charsRead);
            }
            String json = sb.toString();
            
            if (json.isEmpty() || json.equals("[]")) {
                return;
            }
            
            synchronized (PENDING_DELIVERIES) {
                PENDING_DELIVERIES.clear();
                
                JsonArray jsonArray = JsonParser.parseString(json).getAsJsonArray();
                for (int i = 0; i < jsonArray.size(); i++) {
                    JsonObject obj = jsonArray.get(i).getAsJsonObject();
                    
                    // recipientUuid, quantity and itemId are required. recipientName and reason
                    // become Unknown when absent or null, and a missing timestamp becomes the load
                    // time.
                    UUID recipientUuid = UUID.fromString(obj.get("recipientUuid").getAsString());
                    String recipientName = obj.has("recipientName") && !obj.get("recipientName").isJsonNull() ?
                        obj.get("recipientName").getAsString() : "Unknown";
                    int quantity = obj.get("quantity").getAsInt();
                    String reason = obj.has("reason") && !obj.get("reason").isJsonNull() ?
                        obj.get("reason").getAsString() : "Unknown";
                    long timestamp = obj.has("timestamp") ? obj.get("timestamp").getAsLong() : System.currentTimeMillis();
                    
                    String itemId = obj.get("itemId").getAsString();
                    // An unparsable id skips just this record instead of ending the whole load.
                    class_2960 identifier = class_2960.method_12829(itemId);
                    if (identifier == null) {
                        System.err.println("Invalid item identifier in pending delivery: " + itemId);
                        continue;
                    }
                    
                    class_1792 item = class_7923.field_41178.method_63535(identifier);
                    // Unknown ids resolve to the registry default, so the id is compared back.
                    if (item == null || !class_7923.field_41178.method_10221(item).equals(identifier)) {
                        System.err.println("Item not found in registry for pending delivery: " + itemId);
                        continue;
                    }
                    
                    PENDING_DELIVERIES.add(new PendingDelivery(recipientUuid, recipientName, item, quantity, reason, timestamp));
                }
            }
            
            System.out.println("Loaded " + PENDING_DELIVERIES.size() + " pending deliveries from disk.");
        } catch (IOException | RuntimeException e) {
            // A malformed file or record stops the load there, keeping what was read before it
            System.err.println("Failed to load pending deliveries: " + e.getMessage());
            e.printStackTrace();
        }
    }
    
    private static void savePendingDeliveries() {
        if (storageFile == null) {
            System.err.println("Cannot save pending deliveries - storage file not initialized");
            return;
        }
        
        JsonArray jsonArray = new JsonArray();
        
        synchronized (PENDING_DELIVERIES) {
            for (PendingDelivery delivery : PENDING_DELIVERIES) {
                JsonObject obj = new JsonObject();
                obj.addProperty("recipientUuid", delivery.recipientUuid.toString());
                obj.addProperty("recipientName", delivery.recipientName);
                obj.addProperty("quantity", delivery.quantity);
                obj.addProperty("reason", delivery.reason);
                obj.addProperty("timestamp", delivery.timestamp);
                
                // Items are stored by registry id, so loading can look them up again through the
                // same registry and check the id matches.
                class_2960 itemId = class_7923.field_41178.method_10221(delivery.item);
                obj.addProperty("itemId", itemId.toString());
                
                jsonArray.add(obj);
            }
        
            // Overwrites the whole file with the current list on every save; written under the
            // lock so an older snapshot cannot overwrite a newer one.
            try (Writer writer = new FileWriter(storageFile)) {
                writer.write(gson.toJson(jsonArray));
            } catch (IOException e) {
                System.err.println("Failed to save pending deliveries: " + e.getMessage());
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Counts records for all recipients together.
     */
    public static int getTotalPendingCount() {
        synchronized (PENDING_DELIVERIES) {
            return PENDING_DELIVERIES.size();
        }
    }
}
