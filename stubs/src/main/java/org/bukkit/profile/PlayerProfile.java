// Stand-in for the Minecraft server API (Bukkit), written for NitroCasino's stand-in server: only what the plug-in calls.
package org.bukkit.profile;

import java.util.UUID;

/** A game profile and the textures (skin) it wears. */
public class PlayerProfile {
    private PlayerTextures textures = new PlayerTextures();

    public PlayerProfile(UUID id) {
    }

    public PlayerTextures getTextures() { return textures; }
    public void setTextures(PlayerTextures textures) { this.textures = textures; }
}
