// Stand-in for the Minecraft server API (Bukkit), written for NitroCasino's stand-in server: only what the plug-in calls.
package org.bukkit.inventory.meta;

import org.bukkit.OfflinePlayer;
import org.bukkit.profile.PlayerProfile;

/** A head's meta: the player it shows. */
public class SkullMeta extends ItemMeta {
    private OfflinePlayer owningPlayer;

    public OfflinePlayer getOwningPlayer() { return owningPlayer; }

    public boolean setOwningPlayer(OfflinePlayer owner) {
        owningPlayer = owner;
        return true;
    }

    /** Only a game client draws the profile's skin, so nothing keeps it. */
    public void setOwnerProfile(PlayerProfile profile) { }

    @Override
    public SkullMeta clone() { return (SkullMeta) super.clone(); }
}
