/*
 * Checks the inventory helpers against one test player with 36 slots. They count room across
 * partly filled stacks and empty slots, remove items from the lowest slots first, and drop what
 * does not fit when giving. Each test sets slots directly and reads the counts back.
 */
package com.valvorio.market.networking;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import net.minecraft.class_1799;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_7923;
import net.minecraft.server.ConsoleGame;
import net.minecraft.server.MinecraftServer;

import org.junit.jupiter.api.Test;

class InventoryUtilsTest {
    /**
     * JUnit builds a new test instance for each test method by default, so each test gets a fresh
     * player.
     */
    private final class_3222 player = new class_3222(new MinecraftServer(), "Holder");

    private static class_1799 stack(String path, int count) {
        return new class_1799(class_7923.field_41178.method_63535(class_2960.method_60655("minecraft", path)), count);
    }

    private void fill(String path, int count) {
        for (int i = 0; i < 36; i++) {
            player.method_31548().method_5447(i, stack(path, count));
        }
    }

    @Test
    void fitCountsRoomInMatchingStacksAndEmptySlots() {
        fill("stone", 64);
        // With all 36 slots full of stone, not even one dirt fits.
        assertFalse(InventoryUtils.canFitInInventory(player, stack("dirt", 1)));
        player.method_31548().method_5447(3, stack("dirt", 50));
        player.method_31548().method_5447(7, stack("dirt", 60));
        // The room is 64 − 50 + 64 − 60 = 18, so 18 fits and 19 does not.
        assertTrue(InventoryUtils.canFitInInventory(player, stack("dirt", 18)));
        assertFalse(InventoryUtils.canFitInInventory(player, stack("dirt", 19)));
        player.method_31548().method_5447(35, class_1799.field_8037);
        // With slot 35 empty, 200 fits even though the room is 18 + 64 = 82, so the helper counts
        // an empty slot as taking any amount.
        assertTrue(InventoryUtils.canFitInInventory(player, stack("dirt", 200)));
        // 50 + 60 = 110; the one dirt in the probe stack only names the item.
        assertEquals(110, InventoryUtils.countItemInInventory(player, stack("dirt", 1)));
    }

    @Test
    void removalTakesFromLowestSlotsAndReportsShortfall() {
        player.method_31548().method_5447(2, stack("bread", 30));
        player.method_31548().method_5447(5, stack("bread", 16));
        // Taking 40 from 30 + 16 empties slot 2 and leaves 6 in slot 5.
        assertTrue(InventoryUtils.removeItemsFromInventory(player, stack("bread", 1), 40));
        assertTrue(player.method_31548().method_5438(2).method_7960());
        assertEquals(6, player.method_31548().method_5438(5).method_7947());

        // Asking for 10 with only 6 left reports false, yet the 6 are still taken.
        assertFalse(InventoryUtils.removeItemsFromInventory(player, stack("bread", 1), 10));
        assertTrue(player.method_31548().method_5438(5).method_7960());
    }

    @Test
    void giveDropsWhatDoesNotFit() {
        fill("stone", 64);
        player.method_31548().method_5447(0, stack("emerald", 60));
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Captures what the game prints so the drop line can be read.
        ConsoleGame.out = new PrintStream(printed, true);
        class_1799 given = stack("emerald", 10);
        InventoryUtils.giveItemsOrDrop(player, given);
        assertEquals(64, player.method_31548().method_5438(0).method_7947());
        // 4 emeralds top slot 0 up to 64, and the other 6 are dropped.
        assertEquals("[world] Holder drops Emerald x6\n", printed.toString());
        // The stack passed in keeps its count of 10.
        assertEquals(10, given.method_7947());
    }
}
