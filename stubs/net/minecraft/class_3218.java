// Stand-in for Minecraft's server world; not the game's code.
package net.minecraft;

public class class_3218 extends World {
}
