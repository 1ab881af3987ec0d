// Stand-in for the Minecraft server API (Bukkit), written for NitroCasino's stand-in server: only what the plug-in calls.
package org.bukkit.entity;

public enum EntityType {
    ARMOR_STAND, ITEM_DISPLAY, TEXT_DISPLAY, PLAYER
}
