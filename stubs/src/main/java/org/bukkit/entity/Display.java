// Stand-in for the Minecraft server API (Bukkit), written for NitroCasino's stand-in server: only what the plug-in calls.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.util.Transformation;

public abstract class Display extends Entity {
    public enum Billboard { FIXED, VERTICAL, HORIZONTAL, CENTER }

    private Billboard billboard = Billboard.FIXED;

    protected Display(EntityType type, Location location) {
        super(type, location);
    }

    public Billboard getBillboard() { return billboard; }
    public void setBillboard(Billboard billboard) { this.billboard = billboard; }
    public void setTransformation(Transformation transformation) { }
}
