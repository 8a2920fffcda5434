// Stand-in for authlib's game profile; not authlib's code.
package com.mojang.authlib;

import java.util.UUID;

public record GameProfile(UUID id, String name) {
}
