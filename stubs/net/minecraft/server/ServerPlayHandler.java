// Stand-in for a player's server connection handler; not the game's code.
package net.minecraft.server;

import net.minecraft.class_3222;

public record ServerPlayHandler(class_3222 method_32311) {
}
