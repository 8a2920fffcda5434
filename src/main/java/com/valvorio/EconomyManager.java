/*
 * Keeps an in-memory cache of player balances in front of an EconomyIO, loading a balance on first
 * read and saving on every set, and holds the mob reward table read once at construction.
 */
package com.valvorio;

import java.util.Collections;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_1299;

public class EconomyManager {

    private final EconomyIO economyIO;
    private final Map<UUID, Double> balances = new ConcurrentHashMap<>();
    private final Map<class_1299<?>, Double> mobRewards = new ConcurrentHashMap<>();

    public EconomyManager(EconomyIO economyIO) {
        this.economyIO = economyIO;
        this.mobRewards.putAll(economyIO.loadMobRewardConfig());
    }

    public double getBalance(UUID userUUID) {
        // Storage is consulted only on a cache miss; a player with no saved data gets whatever
        // loadPlayerData returns, which is 0.0 for the file store.
        return balances.computeIfAbsent(userUUID, economyIO::loadPlayerData);
    }

    public void setBalance(UUID userUUID, double balance) {
        balances.put(userUUID, balance);
        economyIO.savePlayerData(userUUID, balance);
    }

    public Map<class_1299<?>, Double> getMobRewards() {
        return Collections.unmodifiableMap(mobRewards);
    }

    public double getMobReward(class_1299<?> entityType) {
        return mobRewards.getOrDefault(entityType, 0.0);
    }

    public boolean hasMobReward(class_1299<?> entityType) {
        return mobRewards.containsKey(entityType);
    }
}
