// Stand-in for the Minecraft server API (Bukkit), written for NitroCasino's stand-in server: only what the plug-in calls.
package org.bukkit;

import java.util.Locale;

public enum Material {
    AIR, STONE, GRASS_BLOCK, BARRIER, OAK_FENCE, PLAYER_HEAD, LIME_WOOL, BLACK_WOOL, RED_WOOL, SPECTRAL_ARROW,
    BLACK_STAINED_GLASS_PANE, GRAY_STAINED_GLASS_PANE, GREEN_STAINED_GLASS_PANE, YELLOW_STAINED_GLASS_PANE,
    RED_STAINED_GLASS_PANE, GOLD_BLOCK, SADDLE, PORKCHOP, LEATHER, CHEST;

    /** The material of that name, in any case and with or without "minecraft:", or null. */
    public static Material matchMaterial(String name) {
        String key = name.toUpperCase(Locale.ROOT).replace("MINECRAFT:", "").replace(' ', '_');
        for (Material material : values()) {
            if (material.name().equals(key)) return material;
        }
        return null;
    }
}
