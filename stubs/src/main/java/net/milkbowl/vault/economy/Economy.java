// Stand-in for Vault, written for NitroCasino's stand-in server: only what the plug-in calls.
package net.milkbowl.vault.economy;

import org.bukkit.OfflinePlayer;

/** The economy service that Vault hands to plug-ins. */
public interface Economy {
    double getBalance(OfflinePlayer player);
    boolean has(OfflinePlayer player, double amount);
    EconomyResponse withdrawPlayer(OfflinePlayer player, double amount);
    EconomyResponse depositPlayer(OfflinePlayer player, double amount);
}
