// Stand-in for the Minecraft server API (Bukkit), written for NitroCasino's stand-in server: only what the plug-in calls.
package org.bukkit;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.block.Block;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.ItemDisplay;
import org.bukkit.entity.Player;
import org.bukkit.entity.TextDisplay;

/** A flat world: solid ground up to y 63, air above, and the blocks set since. */
public class World {
    private record Position(int x, int y, int z) { }

    private final String name;
    private final Map<Position, Material> blocks = new HashMap<>();
    private final List<Entity> entities = new ArrayList<>();

    public World(String name) {
        this.name = name;
    }

    public String getName() { return name; }
    public Block getBlockAt(int x, int y, int z) { return new Block(this, x, y, z); }

    public Material getType(int x, int y, int z) {
        Material set = blocks.get(new Position(x, y, z));
        if (set != null) return set;
        return y > 63 ? Material.AIR : y == 63 ? Material.GRASS_BLOCK : Material.STONE;
    }

    public void setType(int x, int y, int z, Material type) {
        blocks.put(new Position(x, y, z), type);
    }

    public Entity spawnEntity(Location location, EntityType type) {
        Entity entity = switch (type) {
            case ARMOR_STAND -> new ArmorStand(location);
            case ITEM_DISPLAY -> new ItemDisplay(location);
            case TEXT_DISPLAY -> new TextDisplay(location);
            default -> throw new IllegalArgumentException("Cannot spawn " + type);
        };
        entities.add(entity);
        return entity;
    }

    public void addEntity(Entity entity) { entities.add(entity); }
    public void removeEntity(Entity entity) { entities.remove(entity); }
    public List<Entity> getEntities() { return new ArrayList<>(entities); }

    /** Every entity within the given distance of the location on each axis. */
    public Collection<Entity> getNearbyEntities(Location location, double dx, double dy, double dz) {
        List<Entity> found = new ArrayList<>();
        for (Entity entity : entities) {
            Location at = entity.getLocation();
            if (Math.abs(at.getX() - location.getX()) <= dx && Math.abs(at.getY() - location.getY()) <= dy
                    && Math.abs(at.getZ() - location.getZ()) <= dz) {
                found.add(entity);
            }
        }
        return found;
    }

    public List<Player> getPlayers() {
        List<Player> found = new ArrayList<>();
        for (Entity entity : entities) {
            if (entity instanceof Player player) found.add(player);
        }
        return found;
    }

    /** Plays the sound to every player within 16 blocks. */
    public void playSound(Location location, Sound sound, float volume, float pitch) {
        for (Player player : getPlayers()) {
            if (player.getLocation().distance(location) <= 16) player.playSound(location, sound, volume, pitch);
        }
    }

    /** Particles are only drawn by a game client, which the stand-in has not. */
    public void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY, double offsetZ, double extra) {
    }
}
