// Stand-in for the Minecraft server API (Bukkit), written for NitroCasino's stand-in server: only what the plug-in calls.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.inventory.ItemStack;

public class ItemDisplay extends Display {
    private ItemStack item;

    public ItemDisplay(Location location) {
        super(EntityType.ITEM_DISPLAY, location);
    }

    public void setItemStack(ItemStack item) { this.item = item; }
}
