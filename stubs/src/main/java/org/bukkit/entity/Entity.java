// Stand-in for the Minecraft server API (Bukkit), written for NitroCasino's stand-in server: only what the plug-in calls.
package org.bukkit.entity;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.World;

/** Something in the world with a number, a location and an optional name. */
public abstract class Entity {
    private static int lastId = 0;

    private final int id = ++lastId;
    private final EntityType type;
    protected Location location;
    private boolean valid = true;
    private String customName;

    protected Entity(EntityType type, Location location) {
        this.type = type;
        this.location = location.clone();
    }

    public int getEntityId() { return id; }
    public EntityType getType() { return type; }
    public Location getLocation() { return location.clone(); }
    public World getWorld() { return location.getWorld(); }
    public boolean isValid() { return valid; }
    public String getCustomName() { return customName; }
    public void setCustomName(String name) { customName = name; }
    public void setCustomNameVisible(boolean visible) { }
    public void setGlowing(boolean glowing) { }

    public boolean teleport(Location to) {
        location = to.clone();
        return true;
    }

    public void setRotation(float yaw, float pitch) {
        location.setYaw(yaw);
        location.setPitch(pitch);
    }

    public void remove() {
        valid = false;
        location.getWorld().removeEntity(this);
    }

    /** The line the stand-in's entities listing prints: id, type, location and name or text. */
    public String describe() {
        return id + " " + type + " " + location + (customName != null ? " " + ChatColor.stripColor(customName) : "");
    }
}
