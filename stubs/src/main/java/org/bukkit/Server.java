// Stand-in for the Minecraft server API (Bukkit), written for NitroCasino's stand-in server: only what the plug-in calls.
package org.bukkit;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Logger;

import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.scheduler.BukkitScheduler;

/** The server's state: one world, the players, plug-ins, services, commands and the scheduler. */
public class Server {
    protected final World world = new World("world");
    protected final Map<UUID, Player> players = new LinkedHashMap<>();
    /** Names of every player that has joined, so an offline player keeps a name. */
    protected final Map<UUID, String> knownNames = new HashMap<>();
    protected final Map<String, PluginCommand> commands = new HashMap<>();
    /** Permission name to its plugin.yml default: true, false, op or not op. */
    protected final Map<String, String> permissionDefaults = new HashMap<>();
    private final PluginManager pluginManager = new PluginManager();
    private final ServicesManager servicesManager = new ServicesManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();

    public PluginManager getPluginManager() { return pluginManager; }
    public ServicesManager getServicesManager() { return servicesManager; }
    public BukkitScheduler getScheduler() { return scheduler; }

    public World getWorld(String name) { return world.getName().equals(name) ? world : null; }

    public Player getPlayer(String name) {
        for (Player player : players.values()) {
            if (player.getName().equalsIgnoreCase(name)) return player;
        }
        return null;
    }

    public Player getPlayer(UUID id) { return players.get(id); }

    public OfflinePlayer getOfflinePlayer(UUID id) {
        Player online = players.get(id);
        if (online != null) return online;
        String name = knownNames.get(id);
        return new OfflinePlayer() {
            public String getName() { return name; }
            public UUID getUniqueId() { return id; }
            public Player getPlayer() { return players.get(id); }
            public boolean isOnline() { return false; }
        };
    }

    public Collection<? extends Player> getOnlinePlayers() { return new ArrayList<>(players.values()); }

    public PluginCommand getPluginCommand(String name) { return commands.get(name.toLowerCase()); }

    /** An op has every permission; anyone else has what plugin.yml gives by default. */
    public boolean hasPermission(Player player, String permission) {
        if (player.isOp()) return true;
        String def = permissionDefaults.get(permission);
        return "true".equalsIgnoreCase(def) || "not op".equalsIgnoreCase(def);
    }

    public int broadcastMessage(String message) {
        List<Player> online = new ArrayList<>(players.values());
        for (Player player : online) player.sendMessage(message);
        Logger.getLogger("").info(ChatColor.stripColor(message));
        return online.size();
    }
}
