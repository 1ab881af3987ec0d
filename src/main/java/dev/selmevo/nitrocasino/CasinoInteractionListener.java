package dev.selmevo.nitrocasino;

import org.bukkit.Location;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerInteractAtEntityEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;

/**
 * Opens the roulette menu when a player right-clicks a wheel stand belonging to any roulette
 * session.
 */
public class CasinoInteractionListener implements Listener {

    private final NitroCasino plugin;

    public CasinoInteractionListener(NitroCasino plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onAtEntityInteract(PlayerInteractAtEntityEvent event) {
        handleInteract(event.getPlayer(), event.getRightClicked());
    }

    @EventHandler
    public void onEntityInteract(PlayerInteractEntityEvent event) {
        handleInteract(event.getPlayer(), event.getRightClicked());
    }

    /**
     * Stands are matched by membership in each session's wheel stands. A player without roulette
     * permission, or a click while bets are closed, opens nothing here; the protection listener
     * tells the player why.
     */
    private void handleInteract(Player player, Entity entity) {
        if (!(entity instanceof ArmorStand as)) return;

        for (Location loc : plugin.getCasinoManager().getCasinoLocations()) {
            CasinoSession session = plugin.getCasinoManager().getSession(loc);
            if (session != null && session.getWheelStands().contains(as)) {
                if (!session.isAcceptingBets() || !(player.hasPermission("nitrocasino.roulette") || player.hasPermission("nitrocasino.admin") || player.isOp())) return;
                CasinoGUI.getPendingLocations().put(player.getUniqueId(), loc);
                // Also support opening bet GUI directly on the roulette stands
                new CasinoGUI(plugin).openGUI(player);
                return;
            }
        }
    }
}
