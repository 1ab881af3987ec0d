// Stand-in for the Minecraft server API (Bukkit), written for NitroCasino's stand-in server: only what the plug-in calls.
package org.bukkit;

public enum Sound {
    BLOCK_NOTE_BLOCK_HAT, BLOCK_NOTE_BLOCK_PLING, BLOCK_NOTE_BLOCK_BASS, UI_BUTTON_CLICK, ENTITY_PLAYER_LEVELUP,
    ENTITY_VILLAGER_NO, ENTITY_EXPERIENCE_ORB_PICKUP, BLOCK_ANVIL_LAND, ENTITY_FIREWORK_ROCKET_BLAST, ENTITY_ITEM_PICKUP
}
