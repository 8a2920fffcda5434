/*
 * File-backed EconomyIO that keeps everything in a storagefolder directory under the given base:
 * one JSON file per player holding a balance, a mob reward map seeded from a bundled default, and
 * one market entries file. Both save methods write a .tmp file first, then delete the old file and
 * rename the temp into place, copying it over when the rename fails. Player loads and saves share
 * one lock and market loads and saves share another, so within one instance a load cannot run
 * between a save's delete and rename.
 */
package com.valvorio;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.valvorio.market.MarketEntry;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Type;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_1299;
import net.minecraft.class_2960;
import net.minecraft.class_7923;

public class EconomyIOFiles extends EconomyIO {

    /**
     * Every file this class reads or writes lives in this folder under the constructor's base
     * directory.
     */
    private final File storageFolder;
    private final Gson gson = new Gson();
    /**
     * One lock for all players, so saves for different players also run one at a time.
     */
    private final Object playerDataLock = new Object();
    private final Object marketEntriesLock = new Object();

    public EconomyIOFiles(File baseDirectory) {
        this.storageFolder = new File(baseDirectory, "storagefolder");
        // An existing folder is used as is; only a failed mkdirs for a missing folder aborts
        // construction.
        if (!storageFolder.exists() && !storageFolder.mkdirs()) {
            throw new RuntimeException("Could not create storage folder: " + storageFolder.getAbsolutePath());
        }
    }

    private File getUserFile(UUID userUUID) {
        // Player files are named by the UUID's string form plus .json.
        return new File(storageFolder, userUUID.toString() + ".json");
    }

    @Override
    public void savePlayerData(UUID userUUID, double balance) {
        File userFile = getUserFile(userUUID);
        // The temp file sits beside the target so the rename stays within one directory.
        File tempFile = new File(storageFolder, userUUID.toString() + ".json.tmp");
        JsonObject json = new JsonObject();
        json.addProperty("balance", balance);

        synchronized (playerDataLock) {
            // Write to temp file first
            try (Writer writer = new FileWriter(tempFile)) {
                gson.toJson(json, writer);
            } catch (IOException e) {
                e.printStackTrace();
                // Clean up temp file on failure
                tempFile.delete();
                // The old player file is deleted only after the temp write succeeds, so a failed
                // write leaves the previous balance on disk.
                return; // Exit early if write failed
            }
            
            // Replace the target with the temp file (fallback below if rename fails)
            if (userFile.exists()) {
                // Removing the old file first means renameTo only has to move the temp file onto a
                // free name.
                userFile.delete();
            }
            // When renameTo returns false the temp is copied into the target in 1024-char chunks,
            // and the finally block deletes the temp either way.
            if (!tempFile.renameTo(userFile)) {
                // Fallback: copy temp file to target (for systems where rename fails)
                try (Reader reader = new FileReader(tempFile);
                     Writer writer = new FileWriter(userFile)) {
                    char[] buffer = new char[1024];
                    int charsRead;
                    while ((charsRead = reader.read(buffer)) != -1) {
                        writer.write(buffer, 0, charsRead);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    // Clean up temp file
                    tempFile.delete();
                }
            }
        }
    }

    @Override
    public double loadPlayerData(UUID userUUID) {
        File userFile = getUserFile(userUUID);
        synchronized (playerDataLock) {
            if (!userFile.exists()) {
                // A player with no file starts at 0.0; the same value comes back when the file
                // lacks a balance field or cannot be read.
                return 0.0;
            }

            try (Reader reader = new FileReader(userFile)) {
                JsonObject json = gson.fromJson(reader, JsonObject.class);
                // Gson returns null for an empty file, which falls through to 0.0.
                if (json != null && json.has("balance")) {
                    return json.get("balance").getAsDouble();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            return 0.0;
        }
    }

    @Override
    public Map<class_1299<?>, Double> loadMobRewardConfig() {
        // The reward config sits beside the player files in storageFolder.
        File userFile = new File(storageFolder, "mobKillReward.json");

        // Check if the user file exists; if not, create it from the mod's default resource
        if (!userFile.exists()) {
            try {
                // The default is read from the classpath under /data/<MOD_ID>/storagefolder/; a
                // missing resource or a failed copy yields an empty map, so no mob pays a reward.
                try (InputStream defaultConfig = this.getClass().getResourceAsStream("/data/" + EconomyMod.MOD_ID + "/storagefolder/mobKillReward.json")) {
                    if (defaultConfig == null) {
                        System.err.println("Default mobKillReward.json not found in mod resources!");
                        return new HashMap<>();
                    }

                    // REPLACE_EXISTING only matters if the file appears between the exists check
                    // and the copy.
                    Files.copy(defaultConfig, userFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
                    System.out.println("Created default mob kill reward config at: " + userFile.getAbsolutePath());
                }
            } catch (IOException e) {
                System.err.println("Failed to copy default mob kill reward config: " + e.getMessage());
                e.printStackTrace();
                return new HashMap<>();
            }
        }

        // Load the mob rewards from the created or existing file
        Type type = new TypeToken<Map<String, Double>>() {}.getType();
        try (Reader reader = new FileReader(userFile)) {
            // An empty config file yields null here, which gives no rewards.
            Map<String, Double> deserializedMap = gson.fromJson(reader, type);
            Map<class_1299<?>, Double> mobRewards = new HashMap<>();
            if (deserializedMap == null) {
                return mobRewards;
            }

            for (Map.Entry<String, Double> entry : deserializedMap.entrySet()) {
                // Keys are namespaced ids; a malformed one parses to null and is reported below.
                class_2960 id = class_2960.method_12829(entry.getKey());
                class_1299<?> entityType = class_7923.field_41177.method_63535(id);
                // Unknown ids resolve to the registry default, so compare the ids back
                class_2960 registeredId = class_7923.field_41177.method_10221(entityType);
                if (registeredId.equals(id)) {
                    mobRewards.put(entityType, entry.getValue());
                } else {
                    System.err.println("Invalid entity type ID: " + entry.getKey());
                    System.err.println("Possible values are: ");
                    class_7923.field_41177.method_42021().forEach(System.err::println);
                }
            }
            // Rejected keys are reported and dropped rather than failing the load, so only ids
            // that passed the round-trip check carry rewards.
            return mobRewards;
        } catch (IOException e) {
            e.printStackTrace();
            return new HashMap<>();
        }
    }

    @Override
    public void saveMarketEntries(ArrayList<MarketEntry> entries) {
        File marketFile = new File(storageFolder, "market_entries.json");
        File tempFile = new File(storageFolder, "market_entries.json.tmp");

        synchronized (marketEntriesLock) {
            // Write to temp file first
            try (Writer writer = new FileWriter(tempFile)) {
                // The whole document is built as one string before anything is written.
                String json = MarketEntry.toJSON(entries);
                writer.write(json);
            } catch (IOException e) {
                System.err.println("Failed to save market entries: " + e.getMessage());
                e.printStackTrace();
                tempFile.delete();
                // A failed write leaves the previous market file in place.
                return;
            }

            // Then rename to final file (or copy if rename fails)
            if (marketFile.exists()) {
                marketFile.delete();
            }
            
            if (!tempFile.renameTo(marketFile)) {
                // Fallback: copy temp file to target
                try (Reader reader = new FileReader(tempFile);
                     Writer writer = new FileWriter(marketFile)) {
                    char[] buffer = new char[1024];
                    int charsRead;
                    while ((charsRead = reader.read(buffer)) != -1) {
                        writer.write(buffer, 0, charsRead);
                    }
                } catch (IOException e) {
                    System.err.println("Failed to save market entries (fallback): " + e.getMessage());
                    e.printStackTrace();
                } finally {
                    tempFile.delete();
                }
            }
        }
    }

    @Override
    public ArrayList<MarketEntry> loadMarketEntries() {
        File marketFile = new File(storageFolder, "market_entries.json");

        synchronized (marketEntriesLock) {
            // No file yet means an empty market, not an error.
            if (!marketFile.exists()) {
                // Return empty list if file doesn't exist yet
                return new ArrayList<>();
            }

            try (Reader reader = new FileReader(marketFile)) {
                // Read entire file content
                StringBuilder sb = new StringBuilder();
                // The file is buffered whole because MarketEntry.fromJSON parses from a String.
                char[] buffer = new char[1024];
                int charsRead;
                while ((charsRead = reader.read(buffer)) != -1) {
                    sb.append(buffer, 0, charsRead);
                }
                String jsonString = sb.toString();

                // Parse JSON as array of entries
                return MarketEntry.fromJSON(jsonString);
            } catch (IOException e) {
                System.err.println("Failed to load market entries: " + e.getMessage());
                e.printStackTrace();
                // A read failure also yields an empty list, so callers see the same result as for
                // an empty market.
                return new ArrayList<>();
            }
        }
    }
}
