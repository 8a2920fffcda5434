// Stand-in for the server's services; not the game's code.
package net.minecraft.server;

public record ServerServices(ProfileCache comp_4624) {
}
