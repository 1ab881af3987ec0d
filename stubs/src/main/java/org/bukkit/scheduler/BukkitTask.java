// Stand-in for the Minecraft server API (Bukkit), written for NitroCasino's stand-in server: only what the plug-in calls.
package org.bukkit.scheduler;

public interface BukkitTask {
    void cancel();
}
