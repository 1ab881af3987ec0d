// Stand-in for the Minecraft server API (Bukkit), written for NitroCasino's stand-in server: only what the plug-in calls.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.inventory.ItemStack;

/** A display of an item; only a game client draws the item, so nothing keeps it. */
public class ItemDisplay extends Display {
    public ItemDisplay(Location location) {
        super(EntityType.ITEM_DISPLAY, location);
    }

    public void setItemStack(ItemStack item) { }
}
