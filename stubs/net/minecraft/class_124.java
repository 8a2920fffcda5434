// Stand-in for Minecraft's text formatting; not the game's code.
package net.minecraft;

public enum class_124 {
    field_1060("green");

    final String colour;

    class_124(String colour) {
        this.colour = colour;
    }
}
