// Stand-in for Minecraft's command suggestion helper; not the game's code.
package net.minecraft;

public interface class_2172 {
    /** True when the candidate starts with what was typed, case aside. */
    static boolean method_27136(String remaining, String candidate) {
        return candidate.toLowerCase().startsWith(remaining.toLowerCase());
    }
}
