/*
 * Guards the blocks and stands of every game table (roulette, crash, jackpot, coinflip and mob
 * race) and routes stand clicks to each game's menu. Breaks are cancelled, and explosions drop
 * table blocks from their block lists, using exact block-coordinate matches against each manager's
 * location list. Movement near a table pushes non-exempt players away, with a per-game radius read
 * from config on each move. A right-clicked armor stand clears the player's pending input in every
 * game, then opens the menu of the first table in range, checking roulette, crash, jackpot,
 * coinflip and mob race in that order.
 */
package dev.selmevo.nitrocasino;

import java.util.List;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.block.Block;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockExplodeEvent;
import org.bukkit.event.entity.EntityExplodeEvent;
import org.bukkit.event.player.PlayerArmorStandManipulateEvent;
import org.bukkit.event.player.PlayerInteractAtEntityEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.util.Vector;

public class CasinoProtectionListener implements Listener {

    private final NitroCasino plugin;

    public CasinoProtectionListener(NitroCasino plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onBreak(BlockBreakEvent event) {
        Block block = event.getBlock();
        if (isCasinoBlock(block)) {
            event.setCancelled(true);
            // The message key is shared with permission refusals; no table block can be broken
            // here, whatever the player's permissions.
            plugin.sendMessage(event.getPlayer(), "no-permission");
        }
    }

    @EventHandler
    public void onBlockExplode(BlockExplodeEvent event) {
        // Removing entries from blockList keeps the table block from being destroyed while the
        // rest of the explosion goes ahead.
        event.blockList().removeIf(this::isCasinoBlock);
    }

    @EventHandler
    public void onEntityExplode(EntityExplodeEvent event) {
        event.blockList().removeIf(this::isCasinoBlock);
    }

    private boolean isCasinoBlock(Block block) {
        if (block == null) return false;
        // getBlock().getLocation() reduces to the block corner, and isLocInList compares only
        // world and block coordinates, so stored locations with fractions or a yaw still match.
        Location loc = block.getLocation().getBlock().getLocation();
        return isLocInList(loc, plugin.getCasinoManager().getCasinoLocations()) ||
                isLocInList(loc, plugin.getCrashManager().getCasinoLocations()) ||
                isLocInList(loc, plugin.getJackpotManager().getCasinoLocations()) ||
                isLocInList(loc, plugin.getCoinflipManager().getCasinoLocations()) ||
                isLocInList(loc, plugin.getMobRaceManager().getCasinoLocations());
    }

    private boolean isLocInList(Location target, List<Location> list) {
        for (Location loc : list) {
            if (loc.getWorld().equals(target.getWorld()) &&
                    loc.getBlockX() == target.getBlockX() &&
                    loc.getBlockY() == target.getBlockY() &&
                    loc.getBlockZ() == target.getBlockZ()) {
                return true;
            }
        }
        return false;
    }

    private String locationToString(Location loc) {
        // Gives world,x,y,z in block coordinates, or an empty string when the location or its
        // world is missing.
        if (loc == null || loc.getWorld() == null) return "";
        return loc.getWorld().getName() + "," + loc.getBlockX() + "," + loc.getBlockY() + "," + loc.getBlockZ();
    }

    @EventHandler
    public void onMove(PlayerMoveEvent event) {
        Player player = event.getPlayer();
        // Only casino.admin exempts a player here; the nitrocasino permissions checked for the
        // menus do not.
        if (player.hasPermission("casino.admin")) return;

        // Roulette defaults to 4.0 blocks and the other games to 1.5; the configs are read again
        // on every move event.
        double rouletteRadius = plugin.getRouletteConfig().getDouble("pushback-radius", 4.0);
        double crashRadius = plugin.getCrashConfig().getDouble("pushback-radius", 1.5);
        double jackpotRadius = plugin.getJackpotConfig().getDouble("pushback-radius", 1.5);
        double coinflipRadius = plugin.getCoinflipConfig().getDouble("pushback-radius", 1.5);
        double mobRaceRadius = plugin.getMobRaceConfig().getDouble("pushback-radius", 1.5);

        // Each table in range sets the velocity in turn, so with overlapping tables the last call
        // in this order wins, and a too-close message is sent once per table.
        checkPush(player, plugin.getCasinoManager().getCasinoLocations(), rouletteRadius);
        checkPush(player, plugin.getCrashManager().getCasinoLocations(), crashRadius);
        checkPush(player, plugin.getCoinflipManager().getCasinoLocations(), coinflipRadius);
        checkPush(player, plugin.getMobRaceManager().getCasinoLocations(), mobRaceRadius);
        checkPush(player, plugin.getJackpotManager().getCasinoLocations(), jackpotRadius);
    }

    private void checkPush(Player player, List<Location> locations, double radius) {
        for (Location loc : locations) {
            // The test is strict: with radius 1.5, a player exactly 1.5 blocks away is not pushed.
            // Distance is three-dimensional, from the stored table location to the player's
            // position.
            if (loc.getWorld().equals(player.getWorld()) && loc.distance(player.getLocation()) < radius) {
                pushPlayer(player, loc);
            }
        }
    }

    private void pushPlayer(Player player, Location loc) {
        // The push points away from the table: a player at x=3 and a table at x=0 at the same
        // height give (3,0,0), normalised to (1,0,0), scaled to (0.5,0,0), then Y set to 0.2 for
        // (0.5,0.2,0). Setting Y after scaling gives a fixed lift whatever the height difference.
        Vector push = player.getLocation().toVector().subtract(loc.toVector()).normalize().multiply(0.5).setY(0.2);
        player.setVelocity(push);
        plugin.sendMessage(player, "too-close");
    }

    /**
     * Handles right-clicking an armor stand near a casino to open the matching game menu.
     */
    @EventHandler
    public void onSkullClick(PlayerInteractAtEntityEvent event) {
        if (!(event.getRightClicked() instanceof ArmorStand as)) return;
        Location clickLoc = event.getRightClicked().getLocation();
        Player player = event.getPlayer();

        // Clear any pending input states for this player when they click an armor stand
        clearPendingStates(player.getUniqueId());

        // 1. Roulette
        for (Location loc : plugin.getCasinoManager().getCasinoLocations()) {
            if (loc.getWorld() == null || !loc.getWorld().equals(clickLoc.getWorld())) continue;
            // Roulette stands are accepted up to 5.5 blocks from the table and the other games
            // only up to 2, so a stand within 5.5 of a roulette table and 2 of another table opens
            // roulette, which is checked first.
            if (clickLoc.distance(loc) > 5.5) continue;

            // The click is cancelled as soon as a table is in range, so it does nothing else to
            // the stand even when the player is refused below.
            event.setCancelled(true);

            if (player.hasPermission("nitrocasino.roulette") || player.hasPermission("nitrocasino.admin") || player.isOp()) {
                CasinoSession session = plugin.getCasinoManager().getSession(loc);

                // If the round is active, block access for new bets
                if (session != null && !session.isAcceptingBets()) {
                    plugin.sendMessage(player, "round-active");
                } else {
                    // A missing session is treated like one that is open for bets.
                    CasinoGUI.getPendingLocations().put(player.getUniqueId(), loc);
                    new CasinoGUI(plugin).openGUI(player);
                }
            } else {
                plugin.sendMessage(player, "no-permission");
            }
            return;
        }
        // 2. Crash
        for (Location loc : plugin.getCrashManager().getCasinoLocations()) {
            if (loc.getWorld() != null && loc.getWorld().equals(clickLoc.getWorld()) && clickLoc.distance(loc) <= 2) {
                event.setCancelled(true);
                if (player.hasPermission("nitrocasino.crash") || player.hasPermission("nitrocasino.admin") || player.isOp()) {
                    CrashSession session = plugin.getCrashManager().getSession(loc);
                    // As with roulette, a missing session opens the menu.
                    if (session == null || session.isAcceptingBets()) {
                        CrashGUI.getPendingLocations().put(player.getUniqueId(), loc);
                        new CrashGUI(plugin).openGUI(player);
                    } else plugin.sendMessage(player, "round-active");
                } else plugin.sendMessage(player, "no-permission");
                return;
            }
        }
        // 3. Jackpot
        for (Location loc : plugin.getJackpotManager().getCasinoLocations()) {
            if (loc.getWorld() != null && loc.getWorld().equals(clickLoc.getWorld()) && clickLoc.distance(loc) <= 2) {
                event.setCancelled(true);
                if (player.hasPermission("nitrocasino.jackpot") || player.hasPermission("nitrocasino.admin") || player.isOp()) {
                    JackpotSession session = plugin.getJackpotManager().getSession(loc);
                    if (session == null || session.isAcceptingBets()) {
                        JackpotGUI.getPendingLocations().put(player.getUniqueId(), loc);
                        // Jackpot and coinflip use the plugin's shared GUI instances, while
                        // roulette and crash build a new GUI object per click; the pending maps
                        // are reached through static getters either way.
                        plugin.getJackpotGUI().openGUI(player);
                    } else plugin.sendMessage(player, "round-active");
                } else plugin.sendMessage(player, "no-permission");
                return;
            }
        }
        // 4. Coinflip & MobRace
        for (Location loc : plugin.getCoinflipManager().getCasinoLocations()) {
            if (loc.getWorld() != null && loc.getWorld().equals(clickLoc.getWorld()) && clickLoc.distance(loc) <= 2) {
                event.setCancelled(true);
                if (player.hasPermission("nitrocasino.coinflip") || player.hasPermission("nitrocasino.admin") || player.isOp()) {
                    // Coinflip checks no session state, so the main menu opens during any round.
                    CoinflipGUI.getPendingLocations().put(player.getUniqueId(), loc);
                    plugin.getCoinflipGUI().openMainGUI(player);
                } else plugin.sendMessage(player, "no-permission");
                return;
            }
        }
        for (Location loc : plugin.getMobRaceManager().getCasinoLocations()) {
            if (loc.getWorld() != null && loc.getWorld().equals(clickLoc.getWorld()) && clickLoc.distance(loc) <= 2) {
                event.setCancelled(true);
                if (player.hasPermission("nitrocasino.mobrace") || player.hasPermission("nitrocasino.admin") || player.isOp()) {
                    MobRaceSession session = plugin.getMobRaceManager().getSession(loc);
                    // The pending location is stored before either view opens, in both cases.
                    MobRaceGUI.getPendingLocations().put(player.getUniqueId(), loc);
                    // While a race is running, or for a player who already has an animal, the race
                    // view opens instead of the join menu, as on the table block.
                    if (session != null && (!session.isAcceptingBets() || session.getPlayerAnimals().containsKey(player.getUniqueId()))) plugin.getMobRaceGUI().openRaceGUI(player, session);
                    else plugin.getMobRaceGUI().openJoinGUI(player);
                } else plugin.sendMessage(player, "no-permission");
                return;
            }
        }
    }

    @EventHandler
    public void onArmorStandManipulate(PlayerArmorStandManipulateEvent event) {
        Location loc = event.getRightClicked().getLocation();
        // Taking or swapping items on any armor stand within 2 blocks of any table is blocked, for
        // every player.
        if (isNearCasino(loc)) event.setCancelled(true);
    }

    private boolean isNearCasino(Location loc) {
        // Every game uses an inclusive 2-block radius here.
        for (Location c : plugin.getCasinoManager().getCasinoLocations()) if (c.getWorld() != null && c.getWorld().equals(loc.getWorld()) && c.distance(loc) <= 2) return true;
        for (Location c : plugin.getCrashManager().getCasinoLocations()) if (c.getWorld() != null && c.getWorld().equals(loc.getWorld()) && c.distance(loc) <= 2) return true;
        for (Location c : plugin.getCoinflipManager().getCasinoLocations()) if (c.getWorld() != null && c.getWorld().equals(loc.getWorld()) && c.distance(loc) <= 2) return true;
        for (Location c : plugin.getMobRaceManager().getCasinoLocations()) if (c.getWorld() != null && c.getWorld().equals(loc.getWorld()) && c.distance(loc) <= 2) return true;
        for (Location c : plugin.getJackpotManager().getCasinoLocations()) if (c.getWorld() != null && c.getWorld().equals(loc.getWorld()) && c.distance(loc) <= 2) return true;
        return false;
    }

    /**
     * Removes this player's entries from every game's pending location map, the roulette bet map
     * and the mob race bets map; removing an absent key changes nothing.
     */
    private void clearPendingStates(UUID uuid) {
        CasinoGUI.getPendingBets().remove(uuid);
        CasinoGUI.getPendingLocations().remove(uuid);
        CrashGUI.getPendingLocations().remove(uuid);
        JackpotGUI.getPendingLocations().remove(uuid);
        CoinflipGUI.getPendingLocations().remove(uuid);
        MobRaceGUI.getPendingLocations().remove(uuid);
        BetChatListener.getMobRaceBets().remove(uuid);
    }
}
