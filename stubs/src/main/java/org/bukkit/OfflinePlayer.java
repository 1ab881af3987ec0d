// Stand-in for the Minecraft server API (Bukkit), written for NitroCasino's stand-in server: only what the plug-in calls.
package org.bukkit;

import java.util.UUID;

import org.bukkit.entity.Player;

public interface OfflinePlayer {
    String getName();
    UUID getUniqueId();
    Player getPlayer();
    boolean isOnline();
}
