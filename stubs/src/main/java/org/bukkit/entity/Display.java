// Stand-in for the Minecraft server API (Bukkit), written for NitroCasino's stand-in server: only what the plug-in calls.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.util.Transformation;

public abstract class Display extends Entity {
    public enum Billboard { FIXED, VERTICAL, HORIZONTAL, CENTER }

    protected Display(EntityType type, Location location) {
        super(type, location);
    }

    public void setBillboard(Billboard billboard) { }
    public void setTransformation(Transformation transformation) { }
}
