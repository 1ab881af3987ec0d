// Stand-in for the Minecraft server API (Bukkit), written for NitroCasino's stand-in server: only what the plug-in calls.
package org.bukkit.event.player;

import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Player;

public class PlayerArmorStandManipulateEvent extends PlayerEvent {
    private final ArmorStand stand;

    public PlayerArmorStandManipulateEvent(Player player, ArmorStand stand) {
        super(player);
        this.stand = stand;
    }

    public ArmorStand getRightClicked() { return stand; }
}
