// Stand-in for the Minecraft server API (Bukkit), written for NitroCasino's stand-in server: only what the plug-in calls.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.inventory.EntityEquipment;

public class ArmorStand extends Entity {
    private final EntityEquipment equipment = new EntityEquipment();

    public ArmorStand(Location location) {
        super(EntityType.ARMOR_STAND, location);
    }

    public EntityEquipment getEquipment() { return equipment; }
    public void setVisible(boolean visible) { }
    public void setGravity(boolean gravity) { }
    public void setMarker(boolean marker) { }
    public void setSmall(boolean small) { }
    public void setBasePlate(boolean basePlate) { }
}
