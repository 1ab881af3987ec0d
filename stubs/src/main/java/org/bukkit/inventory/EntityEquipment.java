// Stand-in for the Minecraft server API (Bukkit), written for NitroCasino's stand-in server: only what the plug-in calls.
package org.bukkit.inventory;

/** What an entity wears; only a game client draws it, so nothing keeps it. */
public class EntityEquipment {
    public void setItem(EquipmentSlot slot, ItemStack item) { }
    public void setHelmet(ItemStack item) { }
}
