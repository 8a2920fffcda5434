package com.valvorio.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

/**
 * Singleton holding server economy toggles, persisted as pretty-printed JSON through Gson field
 * reflection.
 */
public class EconomyConfig {

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static EconomyConfig INSTANCE;
    private static Path configPath;

    // Config values with defaults
    private boolean marketEnabled = true;
    /**
     * Gson fills these fields by name, so a key missing from the JSON file keeps the default set
     * here.
     */
    private boolean biddingEnabled = true;

    // Getters
    public boolean isMarketEnabled() { return marketEnabled; }
    public boolean isBiddingEnabled() { return biddingEnabled; }

    // Setters (with auto-save)
    public void setMarketEnabled(boolean enabled) {
        this.marketEnabled = enabled;
        // Every setter writes the whole file at once; a failed write is only logged, and the
        // in-memory value still changes.
        save();
    }

    public void setBiddingEnabled(boolean enabled) {
        this.biddingEnabled = enabled;
        save();
    }

    /**
     * Throws until initialize() has run; callers must not reach the config before the config
     * directory is known.
     */
    public static EconomyConfig get() {
        if (INSTANCE == null) {
            throw new IllegalStateException("EconomyConfig not initialized! Call initialize() first.");
        }
        return INSTANCE;
    }

    /**
     * Initialize the config system.
     */
    public static void initialize(File configDir) {
        // configPath must be set before load(), which reads it; reversing these two lines would
        // make load() fail.
        configPath = configDir.toPath().resolve("economy_mod.json");
        INSTANCE = load();
    }

    /**
     * Load config from file, or create with defaults if not exists.
     * On first run, copies the default config from the mod's resources.
     */
    private static EconomyConfig load() {
        // On first run, copy default config from mod resources
        if (!Files.exists(configPath)) {
            try (InputStream defaultConfig = EconomyConfig.class.getResourceAsStream(
                    "/data/com.valvorio.economy/storagefolder/economy_config.json")) {
                // With no bundled default, the programmatic defaults are written out, so later
                // runs find a file and skip this branch.
                if (defaultConfig == null) {
                    System.err.println("Economy mod: Default economy_config.json not found in mod resources! Creating with defaults.");
                    EconomyConfig config = new EconomyConfig();
                    config.save();
                    return config;
                }
                Files.createDirectories(configPath.getParent());
                // REPLACE_EXISTING covers a file created between the exists check and the copy.
                Files.copy(defaultConfig, configPath, StandardCopyOption.REPLACE_EXISTING);
                System.out.println("Economy mod: Created default config from bundled resources at " + configPath);
            } catch (IOException e) {
                System.err.println("Economy mod: Failed to copy default config: " + e.getMessage());
                e.printStackTrace();
                // Fall back to programmatic defaults
                return new EconomyConfig();
            }
        }

        // Load existing config file
        try (Reader reader = Files.newBufferedReader(configPath)) {
            // Gson returns null for an empty file; that case falls through to defaults without
            // rewriting the file.
            EconomyConfig config = GSON.fromJson(reader, EconomyConfig.class);
            if (config != null) {
                System.out.println("Economy mod: Config loaded from " + configPath);
                return config;
            }
        } catch (IOException | JsonParseException e) {
            // Malformed JSON, such as a hand edit with a typo, falls back to the defaults too.
            System.err.println("Economy mod: Failed to load config, using defaults: " + e.getMessage());
        }
        // Return defaults if load failed (but don't overwrite the file)
        return new EconomyConfig();
    }

    /**
     * Save config to file.
     */
    public void save() {
        try {
            // Recreates the directory on each save in case it was removed after startup.
            Files.createDirectories(configPath.getParent());
            try (Writer writer = Files.newBufferedWriter(configPath)) {
                GSON.toJson(this, writer);
            }
        } catch (IOException e) {
            System.err.println("Economy mod: Failed to save config: " + e.getMessage());
        }
    }

    /**
     * Reload config from file.
     */
    public static void reload() {
        // Replaces the instance, so references already taken from get() keep the old values.
        INSTANCE = load();
    }
}
