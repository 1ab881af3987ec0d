// Stand-in for the Minecraft server API (Bukkit), written for NitroCasino's stand-in server: only what the plug-in calls.
package org.bukkit.inventory.meta;

import org.bukkit.OfflinePlayer;
import org.bukkit.profile.PlayerProfile;

/** A head's meta: the player it shows, or the profile whose skin it wears. */
public class SkullMeta extends ItemMeta {
    private OfflinePlayer owningPlayer;
    private PlayerProfile ownerProfile;

    public OfflinePlayer getOwningPlayer() { return owningPlayer; }

    public boolean setOwningPlayer(OfflinePlayer owner) {
        owningPlayer = owner;
        return true;
    }

    public PlayerProfile getOwnerProfile() { return ownerProfile; }
    public void setOwnerProfile(PlayerProfile profile) { ownerProfile = profile; }

    @Override
    public SkullMeta clone() { return (SkullMeta) super.clone(); }
}
