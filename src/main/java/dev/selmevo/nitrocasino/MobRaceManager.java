/*
 * Keeps the mob race casino positions and one MobRaceSession per position. Casinos are stored in
 * the database under the type MOBRACE. Loading or placing a casino sets its block, spawns a small
 * invisible armor stand wearing a skull and builds the session around that stand. Removing a
 * casino undoes this and deletes its database row. Sessions are found by exact Location, so
 * callers must pass the location that was registered.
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
import org.bukkit.entity.EntityType;
import org.bukkit.inventory.EquipmentSlot;

public class MobRaceManager {
    private final NitroCasino plugin;
    private final List<Location> casinoLocations = new ArrayList<>();
    private final Map<Location, MobRaceSession> activeSessions = new HashMap<>();

    public MobRaceManager(NitroCasino plugin) {
        this.plugin = plugin;
    }

    public void load() {
        // Starts from an empty list, so a call after cleanupAll lists each casino once.
        casinoLocations.clear();
        List<Location> locs = plugin.getDatabaseManager().loadCasinos("MOBRACE");
        for (Location loc : locs) {
            casinoLocations.add(loc);
            spawnEntities(loc);
        }
    }

    public void spawnCasino(Location loc) {
        casinoLocations.add(loc);
        spawnEntities(loc);
        plugin.getDatabaseManager().saveCasino("MOBRACE", loc);
    }

    /**
     * Removes every casino in the same world within radius blocks, boundary included. Matches are
     * collected first, because removing from casinoLocations while looping over it would throw
     * ConcurrentModificationException.
     */
    public void removeCasino(Location center, double radius) {
        List<Location> toRemove = new ArrayList<>();
        for (Location loc : casinoLocations) {
            // The world check comes first because Location.distance throws
            // IllegalArgumentException for locations in different worlds.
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

        if (plugin.getConfig().getBoolean("spawn-fence", true)) {
            String matName = plugin.getMobRaceConfig().getString("block-material", "OAK_FENCE");
            Material mat = Material.matchMaterial(matName);
            // An unknown material name falls back to BARRIER. With spawn-fence off, the block is
            // cleared to air.
            loc.getBlock().setType(mat != null ? mat : Material.BARRIER);
        } else {
            loc.getBlock().setType(Material.AIR);
        }

        Location entityLoc = loc.clone().add(0.5, -0.5, 0.5);

        // The stand stands at the block middle, 0.1 above the block's base (-0.5 then +0.6).
        ArmorStand skullStand = (ArmorStand) loc.getWorld().spawnEntity(entityLoc.clone().add(0, 0.6, 0), EntityType.ARMOR_STAND);
        skullStand.setVisible(false);
        skullStand.setGravity(false);
        skullStand.setSmall(true);
        skullStand.setBasePlate(false);
        String texture = "eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvNGJkMTEzNzE4OTllODFjMGIxNTY2YWI2NmE3ZjkwMWZmYzE3ZWZjNjRmNTRhNThhMjI4YjI5OWUzMjdiIn19fQ==";
        skullStand.getEquipment().setItem(EquipmentSlot.HEAD, SkullUtil.fromBase64(texture, null));

        // Keyed by the block location, which getSession and cleanup use later.
        activeSessions.put(loc, new MobRaceSession(plugin, loc, skullStand));
    }

    public void cleanup(Location loc) {
        MobRaceSession session = activeSessions.remove(loc);
        if (session != null) session.cleanup();

        // Removes the armor stands and display entities left in this casino's own block column, 4
        // blocks up and down, and none of a neighbour's.
        loc.getWorld().getNearbyEntities(loc.clone().add(0.5, 0, 0.5), 0.5, 4, 0.5).forEach(entity -> {
            if (entity instanceof ArmorStand || entity instanceof Display) {
                entity.remove();
            }
        });

        loc.getBlock().setType(Material.AIR);
    }

    /**
     * Leaves casinoLocations and the database rows in place, so the casinos can be spawned again.
     */
    public void cleanupAll() {
        for (Location loc : casinoLocations) {
            cleanup(loc);
        }
    }

    /**
     * Returns the live list, which onInteract checks and the remove methods change.
     */
    public List<Location> getCasinoLocations() { return casinoLocations; }
    public MobRaceSession getSession(Location loc) { return activeSessions.get(loc); }
}
