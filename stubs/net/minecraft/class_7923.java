// Stand-in for Minecraft's registries, holding a few items and entity types; not the game's code.
package net.minecraft;

public final class class_7923 {
    public static final DefaultedRegistry<class_1792> field_41178 = new DefaultedRegistry<>("air");
    public static final DefaultedRegistry<class_1299<?>> field_41177 = new DefaultedRegistry<>("pig");

    static {
        // Registers only these few items, while Minecraft's item registry holds every item in the
        // game.
        for (String path : new String[] {"air", "stone", "dirt", "oak_log", "iron_ingot", "gold_ingot", "diamond",
                "emerald", "bread"}) {
            field_41178.register(path, new class_1792(displayName(path), 64));
        }
        field_41178.register("ender_pearl", new class_1792("Ender Pearl", 16));

        field_41177.register("pig", new class_1299<>("Pig", 0.9f));
        field_41177.register("zombie", new class_1299<>("Zombie", 1.95f));
        field_41177.register("skeleton", new class_1299<>("Skeleton", 1.99f));
        field_41177.register("creeper", new class_1299<>("Creeper", 1.7f));
        field_41177.register("spider", new class_1299<>("Spider", 0.9f));
        field_41177.register("armor_stand", class_1299.field_6131);
    }

    private class_7923() {
    }

    /** "iron_ingot" becomes "Iron Ingot". */
    private static String displayName(String path) {
        StringBuilder name = new StringBuilder();
        for (String word : path.split("_")) {
            name.append(name.length() > 0 ? " " : "").append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
        }
        return name.toString();
    }
}
