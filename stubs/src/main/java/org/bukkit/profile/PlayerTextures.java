// Stand-in for the Minecraft server API (Bukkit), written for NitroCasino's stand-in server: only what the plug-in calls.
package org.bukkit.profile;

import java.net.URL;

/** A profile's skin; only a game client draws it, so nothing keeps it. */
public class PlayerTextures {
    public void setSkin(URL skin) { }
}
