/*
 * Inventory helpers that all scan indices 0 to 35 of player.method_31548() in order: a fit test, a
 * count of matching items, a removal that may be partial, and a give that drops what does not fit.
 * Matching is decided by class_1799.method_31577 throughout.
 */
package com.valvorio.market.networking;

import net.minecraft.class_1799;
import net.minecraft.class_3222;

/**
 * Utility class for inventory operations
 */
public final class InventoryUtils {
    /**
     * Only these indices are scanned; slots beyond 35 are never read or changed.
     */
    private static final int MAIN_INVENTORY_SIZE = 36; // hotbar (9) + inventory (27)

    private InventoryUtils() {
        // Utility class
    }

    /**
     * Checks if a player has room in their inventory for the given item stack
     */
    public static boolean canFitInInventory(class_3222 player, class_1799 stack) {
        // Works on a copy, so shrinking it never touches the caller's stack. Any empty slot
        // returns true at once, whatever the count. For example, 20 items with a matching slot
        // holding 50 of 64 leave 6 in the copy, and a later empty slot gives true.
        class_1799 testStack = stack.method_7972();

        for (int i = 0; i < MAIN_INVENTORY_SIZE; i++) {
            class_1799 slotStack = player.method_31548().method_5438(i);
            if (slotStack.method_7960()) {
                return true;
            }
            if (class_1799.method_31577(slotStack, testStack)) {
                int spaceInSlot = slotStack.method_7914() - slotStack.method_7947();
                if (spaceInSlot >= testStack.method_7947()) {
                    return true;
                }
                testStack.method_7939(testStack.method_7947() - spaceInSlot);
            }
        }
        // Reached only when no empty slot was found and no matching slot had enough room, so this
        // is true only if the copy was empty to begin with.
        return testStack.method_7960();
    }

    /**
     * Counts how many items a player has in their inventory
     */
    public static int countItemInInventory(class_3222 player, class_1799 itemToCount) {
        int count = 0;
        for (int i = 0; i < MAIN_INVENTORY_SIZE; i++) {
            class_1799 stack = player.method_31548().method_5438(i);
            if (!stack.method_7960() && class_1799.method_31577(stack, itemToCount)) {
                count += stack.method_7947();
            }
        }
        return count;
    }

    /**
     * Removes items from a player's inventory
     * @return true if all items were successfully removed
     */
    public static boolean removeItemsFromInventory(class_3222 player, class_1799 itemToRemove, int quantity) {
        // Takes from the lowest slots first and stops once enough is taken; for example, removing
        // 40 from slots holding 30 and 16 leaves the second slot with 6. If too few are found,
        // what was found is still removed and false is returned. A quantity of 0 returns true at
        // once.
        int remaining = quantity;
        for (int i = 0; i < MAIN_INVENTORY_SIZE && remaining > 0; i++) {
            class_1799 stack = player.method_31548().method_5438(i);
            if (!stack.method_7960() && class_1799.method_31577(stack, itemToRemove)) {
                int removeFromSlot = Math.min(stack.method_7947(), remaining);
                stack.method_7934(removeFromSlot);
                remaining -= removeFromSlot;
                if (stack.method_7960()) {
                    player.method_31548().method_5447(i, class_1799.field_8037);
                }
            }
        }
        return remaining == 0;
    }

    /**
     * Gives items to a player or drops them if inventory is full
     */
    public static void giveItemsOrDrop(class_3222 player, class_1799 items) {
        // Inserting shrinks the copy, so only what is left over gets dropped
        class_1799 leftover = items.method_7972();
        // What is left is dropped whatever the insertion reports, since a partial insert leaves
        // a remainder too; the caller's items stack is never changed.
        player.method_31548().method_7394(leftover);
        if (!leftover.method_7960()) {
            player.method_7328(leftover, false);
        }
    }
}
