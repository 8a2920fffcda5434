// Stand-in for Minecraft's entity type; not the game's code.
package net.minecraft;

public class class_1299<T extends class_1297> {
    /**
     * The game has many entity types besides this.
     */
    public static final class_1299<class_1531> field_6131 = new class_1299<>("Armor Stand", 1.975f);

    private final String name;
    private final float height;

    public class_1299(String name, float height) {
        this.name = name;
        this.height = height;
    }

    public float method_17686() {
        return height;
    }

    public String getName() {
        return name;
    }
}
