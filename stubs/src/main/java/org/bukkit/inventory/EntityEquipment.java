// Stand-in for the Minecraft server API (Bukkit), written for NitroCasino's stand-in server: only what the plug-in calls.
package org.bukkit.inventory;

import java.util.EnumMap;
import java.util.Map;

public class EntityEquipment {
    private final Map<EquipmentSlot, ItemStack> items = new EnumMap<>(EquipmentSlot.class);

    public void setItem(EquipmentSlot slot, ItemStack item) { items.put(slot, item); }
    public ItemStack getItem(EquipmentSlot slot) { return items.get(slot); }
    public void setHelmet(ItemStack item) { setItem(EquipmentSlot.HEAD, item); }
}
