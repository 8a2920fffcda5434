// Stand-in for Minecraft's text renderer; not the game's code. The console draws no glyphs.
package net.minecraft;

public class class_327 {
}
