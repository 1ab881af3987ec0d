/*
 * Lets a player cash out of crash rounds by starting to sneak. Each crash table within 15 blocks,
 * in the same world, gets a cashOut call for that player.
 */
package dev.selmevo.nitrocasino;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerToggleSneakEvent;

public class CrashCashoutListener implements Listener {

    private final NitroCasino plugin;

    public CrashCashoutListener(NitroCasino plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onSneak(PlayerToggleSneakEvent event) {
        if (!event.isSneaking())
            return; // Nur auf Drücken reagieren
        Player player = event.getPlayer();

        // ──── CRASH: Shift = Cashout (alle Crash-Spiele in 15 Blöcken) ────
        double searchRadius = 15.0;
        for (Location loc : plugin.getCrashManager().getCasinoLocations()) {
            // The world test comes first because Location.distance throws for locations in
            // different worlds. Every table in range is cashed out, not just the nearest.
            if (loc.getWorld().equals(player.getWorld()) && loc.distance(player.getLocation()) <= searchRadius) {
                CrashSession session = plugin.getCrashManager().getSession(loc);
                if (session != null) {
                    session.cashOut(player.getUniqueId());
                }
            }
        }
    }
}
