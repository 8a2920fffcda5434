// Stand-in for the server's profile cache: every player who joined in this run; not the game's
// code.
package net.minecraft.server;

import com.mojang.authlib.GameProfile;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

public class ProfileCache {
    private final Map<UUID, GameProfile> profiles = new HashMap<>();

    public void add(GameProfile profile) {
        profiles.put(profile.id(), profile);
    }

    public Optional<GameProfile> method_73290(UUID uuid) {
        return Optional.ofNullable(profiles.get(uuid));
    }
}
