// Stand-in for the Minecraft server API (Bukkit), written for NitroCasino's stand-in server: only what the plug-in calls.
package org.bukkit.entity;

import org.bukkit.ChatColor;
import org.bukkit.Location;

public class TextDisplay extends Display {
    private String text = "";

    public TextDisplay(Location location) {
        super(EntityType.TEXT_DISPLAY, location);
    }

    public String getText() { return text; }
    public void setText(String text) { this.text = text; }

    @Override
    public String describe() {
        return super.describe() + " " + ChatColor.stripColor(text).replace("\n", " | ");
    }
}
