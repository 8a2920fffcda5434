// Stand-in for Minecraft's player inventory (36 main slots, then armor and offhand); not the game's
// code.
package net.minecraft;

import java.util.Arrays;

public class PlayerInventory {
    private final class_1799[] slots = new class_1799[41];

    public PlayerInventory() {
        Arrays.fill(slots, class_1799.field_8037);
    }

    public class_1799 method_5438(int slot) {
        return slots[slot];
    }

    public void method_5447(int slot, class_1799 stack) {
        slots[slot] = stack;
    }

    /**
     * Fills matching stacks, then empty main slots; the given stack shrinks by what went in. True
     * when all of it went in.
     */
    public boolean method_7394(class_1799 stack) {
        for (int pass = 0; pass < 2 && !stack.method_7960(); pass++) {
            for (int i = 0; i < 36 && !stack.method_7960(); i++) {
                class_1799 slot = slots[i];
                if (pass == 0 && !slot.method_7960() && class_1799.method_31577(slot, stack)) {
                    int moved = Math.min(stack.method_7947(), slot.method_7914() - slot.method_7947());
                    slot.method_7939(slot.method_7947() + Math.max(moved, 0));
                    stack.method_7934(Math.max(moved, 0));
                } else if (pass == 1 && slot.method_7960()) {
                    int moved = Math.min(stack.method_7947(), stack.method_7914());
                    slots[i] = new class_1799(stack.method_7909(), moved);
                    stack.method_7934(moved);
                }
            }
        }
        return stack.method_7960();
    }
}
