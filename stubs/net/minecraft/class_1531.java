// Stand-in for Minecraft's armor stand entity; not the game's code.
package net.minecraft;

public class class_1531 extends class_1297 {
    public class_1531(class_1299<? extends class_1531> type, class_3218 world) {
        super(type, world);
    }
}
