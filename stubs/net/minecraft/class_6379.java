// Stand-in for Minecraft's selectable GUI element; not the game's code.
package net.minecraft;

public interface class_6379 {
}
