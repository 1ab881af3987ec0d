/*
 * Keeps the list of placed Jackpot tables and one JackpotSession per table, keyed by the table's
 * block Location. Tables are read from the database manager under the "JACKPOT" type in load(), or
 * added with spawnCasino(); both paths go through spawnEntities, which places the block, a small
 * invisible armor stand wearing the table icon, and the session. Removal clears the list entry,
 * tears the table down through cleanup and deletes it from the database, while cleanupAll only
 * tears the tables down. Settings for the block and icon come from the jackpot config; whether a
 * block is placed at all comes from the main config.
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
import org.bukkit.inventory.ItemStack;

public class JackpotManager {

    private final NitroCasino plugin;
    /**
     * The same list object is returned by getCasinoLocations, so callers see and can change the
     * live set of tables.
     */
    private final List<Location> casinoLocations = new ArrayList<>();
    /**
     * Lookups match only a Location equal in world, coordinates, yaw and pitch to the one stored
     * at spawn time.
     */
    private final Map<Location, JackpotSession> activeSessions = new HashMap<>();

    public JackpotManager(NitroCasino plugin) {
        this.plugin = plugin;
    }

    public void load() {
        // Cleared first so that calling load again does not add each stored table a second time.
        casinoLocations.clear();
        List<Location> locs = plugin.getDatabaseManager().loadCasinos("JACKPOT");
        for (Location loc : locs) {
            casinoLocations.add(loc);
            spawnEntities(loc);
        }
    }

    public void spawnCasino(Location loc) {
        casinoLocations.add(loc);
        spawnEntities(loc);
        // Persisting comes after spawning, so a table is saved only once its entities exist.
        plugin.getDatabaseManager().saveCasino("JACKPOT", loc);
    }

    public void removeCasino(Location center, double radius) {
        List<Location> toRemove = new ArrayList<>();
        for (Location loc : casinoLocations) {
            // The world test guards Location.distance, which throws across worlds. A table lying
            // exactly on the radius counts as inside.
            if (loc.getWorld().equals(center.getWorld()) && loc.distance(center) <= radius) {
                toRemove.add(loc);
            }
        }
        
        // Deleting in a separate loop avoids changing the list during the search, which would
        // throw ConcurrentModificationException.
        for (Location loc : toRemove) {
            casinoLocations.remove(loc);
            cleanup(loc);
            plugin.getDatabaseManager().removeCasino(loc);
        }
    }

    /**
     * cleanup and the database removal run even when the location was not in the list.
     */
    public void removeCasino(Location loc) {
        casinoLocations.remove(loc);
        cleanup(loc);
        plugin.getDatabaseManager().removeCasino(loc);
    }

    private void spawnEntities(Location loc) {
        if (plugin.getConfig().getBoolean("spawn-fence", true)) {
            String matName = plugin.getJackpotConfig().getString("block-material", "OAK_FENCE");
            Material mat = Material.matchMaterial(matName);
            // An unknown material name here falls back to BARRIER.
            loc.getBlock().setType(mat != null ? mat : Material.BARRIER);
        } else {
            loc.getBlock().setType(Material.AIR);
        }

        // Horizontal block centre, half a block down; with the 0.6 lift the stand ends 0.1 above
        // the block's base.
        Location entityLoc = loc.clone().add(0.5, -0.5, 0.5);
        ArmorStand skullStand = (ArmorStand) loc.getWorld().spawnEntity(entityLoc.clone().add(0, 0.6, 0), EntityType.ARMOR_STAND);
        skullStand.setVisible(false);
        skullStand.setGravity(false);
        skullStand.setSmall(true);
        skullStand.setBasePlate(false);

        String matName = plugin.getJackpotConfig().getString("icon.material", "PLAYER_HEAD");
        String texture = plugin.getJackpotConfig().getString("icon.skull", "eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvNjdmOGQ4YzM5Zjk5MjFhNjRkN2I3NTVkZTMyMmU0NDFmZGVkNGI3NzVhNzY1N2UwYjMxOTZiNmZkYTg2MzY0NiJ9fX0=");
        
        Material mat = Material.matchMaterial(matName);
        // An unknown icon name falls back to a player head.
        if (mat == null) mat = Material.PLAYER_HEAD;
        
        ItemStack item;
        // A player head with a texture string is built through SkullUtil; anything else, or an
        // empty texture, becomes a plain one-item stack.
        if (mat == Material.PLAYER_HEAD && !texture.isEmpty()) {
            item = SkullUtil.fromBase64(texture, null);
        } else {
            item = new ItemStack(mat);
        }
        
        skullStand.getEquipment().setItem(EquipmentSlot.HEAD, item);

        // The session receives the stand so that ending the session also removes the icon.
        JackpotSession session = new JackpotSession(plugin, loc);
        session.setSkullStand(skullStand);
        activeSessions.put(loc, session);
    }

    /**
     * Removes the ArmorStands and Displays left in the block's own column, 4 blocks up and down,
     * and none of a neighbour's.
     */
    public void cleanup(Location loc) {
        // The session is dropped from the map and ended before the area sweep, so getSession
        // returns null afterwards.
        JackpotSession session = activeSessions.remove(loc);
        if (session != null) session.cleanup();

        // Remove Armor Stand Heads and TextDisplay Holograms
        loc.getWorld().getNearbyEntities(loc.clone().add(0.5, 0, 0.5), 0.5, 4, 0.5).forEach(entity -> {
            if (entity instanceof ArmorStand || entity instanceof Display) {
                entity.remove();
            }
        });
        
        // The block is set to air even when spawn-fence had left it empty.
        loc.getBlock().setType(Material.AIR);
    }

    public void cleanupAll() {
        // The location list and the database are left unchanged, so load can rebuild these tables
        // later.
        for (Location loc : casinoLocations) {
            cleanup(loc);
        }
    }

    public List<Location> getCasinoLocations() {
        return casinoLocations;
    }

    public JackpotSession getSession(Location loc) {
        return activeSessions.get(loc);
    }
}
