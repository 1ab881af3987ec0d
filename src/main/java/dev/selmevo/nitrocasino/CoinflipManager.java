/*
 * Keeps the coinflip machines as a list of block locations plus a map from each location to its
 * live CoinflipSession. Locations come from the database in load or from spawnCasino. Each one
 * goes through spawnEntities, which places the block and the head-wearing armor stand and
 * registers the session. Removal goes through cleanup and deletes the database row. Other classes
 * read machines through getCasinoLocations and getSession, which returns null for a location with
 * no session.
 */
package dev.selmevo.nitrocasino;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Location;
import org.bukkit.Material;

public class CoinflipManager {
    private final NitroCasino plugin;
    private final List<Location> casinoLocations = new ArrayList<>();
    private final Map<Location, CoinflipSession> activeSessions = new HashMap<>();

    public CoinflipManager(NitroCasino plugin) {
        this.plugin = plugin;
    }

    /**
     * Starts from an empty list, so a second call after cleanupAll lists and spawns each stored
     * machine once.
     */
    public void load() {
        casinoLocations.clear();
        List<Location> locs = plugin.getDatabaseManager().loadCasinos("COINFLIP");
        for (Location loc : locs) {
            casinoLocations.add(loc);
            spawnEntities(loc);
        }
    }

    public void spawnCasino(Location loc) {
        // Places the machine, then writes it to the database so load restores it later.
        casinoLocations.add(loc);
        spawnEntities(loc);
        plugin.getDatabaseManager().saveCasino("COINFLIP", loc);
    }

    public void removeCasino(Location center, double radius) {
        List<Location> toRemove = new ArrayList<>();
        for (Location loc : casinoLocations) {
            // Matches are gathered first and removed afterwards, because removing from
            // casinoLocations inside this loop would break its iteration. For example, with radius
            // 3 a machine 2.5 blocks from center is removed.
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
        // spawn-fence is read from the main config and the block material from the coinflip
        // config; a name matchMaterial cannot resolve becomes BARRIER.
        if (plugin.getConfig().getBoolean("spawn-fence", true)) {
            String matName = plugin.getCoinflipConfig().getString("block-material", "OAK_FENCE");
            Material mat = Material.matchMaterial(matName);
            loc.getBlock().setType(mat != null ? mat : Material.BARRIER);
        } else {
            loc.getBlock().setType(Material.AIR);
        }
        
        // The stand is centred on the block horizontally. spawnEntity with ARMOR_STAND returns an
        // ArmorStand, so the cast holds.
        org.bukkit.entity.ArmorStand skullStand = (org.bukkit.entity.ArmorStand) loc.getWorld().spawnEntity(loc.clone().add(0.5, 0, 0.5), org.bukkit.entity.EntityType.ARMOR_STAND);
        skullStand.setVisible(false);
        skullStand.setGravity(false);
        skullStand.setSmall(true);
        skullStand.setBasePlate(false);
        
        String matName = plugin.getCoinflipConfig().getString("icon.material", "PLAYER_HEAD");
        String texture = plugin.getCoinflipConfig().getString("icon.skull", "eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvYjMxMWU4NDIyNDk3NDUxMTMzMzM4NzhmZDVhOGQ4ZWIyMjgwYmNiYWI3Njg5ZTQ3M2YxNjY5NjIzYTExYzk5NyJ9fX0=");
        Material mat = Material.matchMaterial(matName);
        if (mat == null) mat = Material.PLAYER_HEAD;
        
        org.bukkit.inventory.ItemStack item;
        // A textured head is built only for PLAYER_HEAD with a non-empty texture; otherwise a
        // plain item of the material is worn.
        if (mat == Material.PLAYER_HEAD && !texture.isEmpty()) {
            item = SkullUtil.fromBase64(texture, null);
        } else {
            item = new org.bukkit.inventory.ItemStack(mat);
        }
        skullStand.getEquipment().setItem(org.bukkit.inventory.EquipmentSlot.HEAD, item);
        
        // The session is created with this stand. A later spawn at an equal location replaces the
        // map entry.
        activeSessions.put(loc, new CoinflipSession(plugin, loc, skullStand));
    }

    public void cleanup(Location loc) {
        CoinflipSession session = activeSessions.remove(loc);
        if (session != null) session.cleanup();
        
        // Removes the armor stands and Display entities left in the machine's own block column, 4
        // blocks up and down, and none of a neighbour's.
        loc.getWorld().getNearbyEntities(loc.clone().add(0.5, 0, 0.5), 0.5, 4, 0.5).forEach(entity -> {
            if (entity instanceof org.bukkit.entity.ArmorStand || entity instanceof org.bukkit.entity.Display) entity.remove();
        });
        loc.getBlock().setType(Material.AIR);
    }

    public void cleanupAll() {
        // cleanup never changes casinoLocations, so this loop can walk the list directly.
        for (Location loc : casinoLocations) cleanup(loc);
    }

    public List<Location> getCasinoLocations() { return casinoLocations; }
    public CoinflipSession getSession(Location loc) { return activeSessions.get(loc); }
}
