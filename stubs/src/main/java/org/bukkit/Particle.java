// Stand-in for the Minecraft server API (Bukkit), written for NitroCasino's stand-in server: only what the plug-in calls.
package org.bukkit;

public enum Particle {
    END_ROD, WITCH, FIREWORK, HAPPY_VILLAGER, EXPLOSION
}
