// Stand-in for Minecraft's item; not the game's code.
package net.minecraft;

public class class_1792 {
    private final String name;
    private final int maxCount;

    public class_1792(String name, int maxCount) {
        this.name = name;
        this.maxCount = maxCount;
    }

    public class_2561 method_63680() {
        return class_2561.method_43470(name);
    }

    public int getMaxCount() {
        return maxCount;
    }
}
