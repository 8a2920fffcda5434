// Stand-in for Minecraft's damage source; not the game's code.
package net.minecraft;

public class DamageSource {
    private final class_1297 attacker;

    public DamageSource(class_1297 attacker) {
        this.attacker = attacker;
    }

    public class_1297 method_5529() {
        return attacker;
    }
}
