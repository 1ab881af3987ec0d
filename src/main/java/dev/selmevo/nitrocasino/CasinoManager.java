/*
 * Keeps the list of roulette tables and one CasinoSession per table, and ties both to the database
 * and the world. load and spawnCasino add a table, set its block to a barrier and create its
 * session; the remove methods and cleanup undo that and end the session. The list and the session
 * map are both keyed by Location, so a lookup must use a Location equal to the stored one, yaw and
 * pitch included.
 */
package dev.selmevo.nitrocasino;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Display;

public class CasinoManager {

    public static final String TEXTURE_RED = "eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvNjk1M2IxMmEwOTQ2YjYyOWI0YzA4ODlkNDFmZDI2ZWQyNmZiNzI5ZDRkNTE0YjU5NzI3MTI0YzM3YmI3MGQ4ZCJ9fX0=";
    public static final String TEXTURE_BLACK = "eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvMjg5MTUzNDNmMzVlZTE1OTY5NjRlZmU5ZmViMTcwYWNhMTZmYWRiZTlhNDQwYzgzNzc0MWI5YzVjOGIxMzc5MSJ9fX0=";

    private final NitroCasino plugin;
    private final List<Location> casinoLocations = new ArrayList<>();
    private final Map<Location, CasinoSession> activeSessions = new HashMap<>();

    public CasinoManager(NitroCasino plugin) {
        this.plugin = plugin;
    }

    /**
     * Starts from an empty list, so a second call after cleanupAll lists each stored table once.
     */
    public void load() {
        casinoLocations.clear();
        List<Location> locs = plugin.getDatabaseManager().loadCasinos("ROULETTE");
        for (Location loc : locs) {
            casinoLocations.add(loc);
            spawnEntities(loc);
        }
    }

    public void spawnCasino(Location loc) {
        casinoLocations.add(loc);
        spawnEntities(loc);
        plugin.getDatabaseManager().saveCasino("ROULETTE", loc);
    }

    public void removeCasino(Location center, double radius) {
        // Matches are collected first and removed in a second loop, since removing from
        // casinoLocations while iterating over it would throw ConcurrentModificationException.
        List<Location> toRemove = new ArrayList<>();
        for (Location loc : casinoLocations) {
            // The radius is inclusive: with radius 3, a table exactly 3 blocks away is removed.
            if (loc.getWorld().equals(center.getWorld()) && loc.distance(center) <= radius) {
                toRemove.add(loc);
            }
        }
        for (Location loc : toRemove) {
            casinoLocations.remove(loc);
            cleanup(loc);
            plugin.getDatabaseManager().removeCasino(loc);
        }
    }

    public void removeCasino(Location loc) {
        casinoLocations.remove(loc);
        cleanup(loc);
        plugin.getDatabaseManager().removeCasino(loc);
    }

    private void spawnEntities(Location loc) {
        loc.getBlock().setType(Material.BARRIER);
        CasinoSession session = new CasinoSession(plugin, loc);
        // A session already stored under an equal location is replaced here without destroy being
        // called on it.
        activeSessions.put(loc, session);
    }

    public void cleanup(Location loc) {
        // This removes the armor stands and display entities left in the table's own block column,
        // 2 blocks up and down, and none of a neighbour's.
        loc.getWorld().getNearbyEntities(loc.clone().add(0.5, 0, 0.5), 0.5, 2, 0.5).forEach(entity -> {
            if (entity instanceof ArmorStand || entity instanceof Display) {
                entity.remove();
            }
        });
        loc.getBlock().setType(Material.AIR);

        CasinoSession session = activeSessions.remove(loc);
        if (session != null) {
            session.destroy();
        }
    }

    public void cleanupAll() {
        // cleanup leaves casinoLocations untouched, so the list still names every table
        // afterwards; load clears it before refilling.
        for (Location loc : casinoLocations) cleanup(loc);
    }

    /**
     * Returns the live list, which other classes iterate on every move, stand click and explosion.
     */
    public List<Location> getCasinoLocations() { return casinoLocations; }
    public CasinoSession getSession(Location loc) { return activeSessions.get(loc); }
}
