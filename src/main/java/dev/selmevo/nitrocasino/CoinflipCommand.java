/*
 * Handles the /coinflip command and its tab completion for players near a coinflip machine.
 * onCommand checks the config switch, then that the sender is a player with permission. It then
 * finds the machine within 50 blocks through findNearestSession before acting on the subcommand.
 * create and request parse the stake, check it against min-bet and withdraw it from the economy
 * before handing it to a CoinflipSession; accept and decline go straight to the nearby session.
 */
package dev.selmevo.nitrocasino;

import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

public class CoinflipCommand implements CommandExecutor, TabCompleter {
    private final NitroCasino plugin;

    public CoinflipCommand(NitroCasino plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, @NotNull String[] args) {
        // With the switch off or missing, returning false makes Bukkit show the command's usage
        // text instead of any coinflip output.
        if (!plugin.getCoinflipConfig().getBoolean("commands.enabled", false)) return false;
        // Console and command blocks are turned away here, since every branch below needs a
        // player's location and balance.
        if (!(sender instanceof Player player)) {
            sender.sendMessage("Only players can use this command.");
            return true;
        }

        if (!player.hasPermission("nitrocasino.coinflip")) {
            plugin.sendMessage(player, "no-permission");
            return true;
        }

        // With no subcommand only the help lines are sent, before any machine lookup, so help
        // works anywhere.
        if (args.length == 0) {
            player.sendMessage(ColorUtil.render("&6&lCOINFLIP COMMANDS:"));
            player.sendMessage(ColorUtil.render("&e/coinflip create <amount> &7- Create a public game"));
            player.sendMessage(ColorUtil.render("&e/coinflip request <player> <amount> &7- Invite a player"));
            player.sendMessage(ColorUtil.render("&e/coinflip accept &7- Accept an invite"));
            player.sendMessage(ColorUtil.render("&e/coinflip decline &7- Decline an invite"));
            return true;
        }

        String sub = args[0].toLowerCase();
        // The lookup runs before the switch, so every subcommand, request included, fails unless a
        // machine lies within 50 blocks in the same world.
        CoinflipSession session = findNearestSession(player);
        
        if (session == null) {
            player.sendMessage(ColorUtil.render("&cNo Coinflip machines found nearby."));
            return true;
        }

        switch (sub) {
            case "create" -> {
                if (args.length < 2) {
                    player.sendMessage(ColorUtil.render("&cUsage: /coinflip create <amount>"));
                    return true;
                }
                try {
                    // Any text Double.parseDouble accepts passes, so "1e3" becomes 1000.0. With
                    // the default min-bet of 100.0, "99.5" is refused and "100" is allowed.
                    double amount = Double.parseDouble(args[1]);
                    if (amount < plugin.getCoinflipConfig().getDouble("min-bet", 100.0)) {
                        player.sendMessage(ColorUtil.render("&cMinimum bet is " + plugin.getCoinflipConfig().getDouble("min-bet", 100.0)));
                        return true;
                    }
                    // The balance check comes before the withdrawal, so money is taken only when
                    // the player can cover it. It leaves the account before createPublicGame is
                    // called.
                    if (NitroCasino.getEconomy().has(player, amount)) {
                        NitroCasino.getEconomy().withdrawPlayer(player, amount);
                        session.createPublicGame(player, amount);
                        player.sendMessage(ColorUtil.render("&ePublic game created for &a" + amount + "$"));
                    } else {
                        plugin.sendMessage(player, "not-enough-money");
                    }
                } catch (NumberFormatException e) {
                    player.sendMessage(ColorUtil.render("&cInvalid amount."));
                }
            }
            case "request" -> {
                if (args.length < 3) {
                    player.sendMessage(ColorUtil.render("&cUsage: /coinflip request <player> <amount>"));
                    return true;
                }
                // A name that resolves to no online player ends the request with a message, before
                // the amount is parsed.
                Player target = Bukkit.getPlayer(args[1]);
                if (target == null || !target.isOnline()) {
                    player.sendMessage(ColorUtil.render("&cPlayer not found."));
                    return true;
                }
                if (player.equals(target)) {
                    plugin.sendMessage(player, "coinflip-self-challenge");
                    return true;
                }
                try {
                    double amount = Double.parseDouble(args[2]);
                    if (amount < plugin.getCoinflipConfig().getDouble("min-bet", 100.0)) {
                        player.sendMessage(ColorUtil.render("&cMinimum bet is " + plugin.getCoinflipConfig().getDouble("min-bet", 100.0)));
                        return true;
                    }
                    
                    // Поиск сессии, созданной целевым игроком
                    CoinflipSession targetSession = null;
                    // Searches every machine, not just the nearby one, and takes the first session
                    // whose creator is the target, in the manager's list order.
                    for (org.bukkit.Location cloc : plugin.getCoinflipManager().getCasinoLocations()) {
                        CoinflipSession temp = plugin.getCoinflipManager().getSession(cloc);
                        if (temp != null && temp.getCreator() != null && temp.getCreator().equals(target)) {
                            targetSession = temp;
                            break;
                        }
                    }
                    
                    if (targetSession != null) {
                        // The stake is taken before the request, as the menu's join bet is, since
                        // a decline refunds it and an accept pays it out.
                        if (NitroCasino.getEconomy().has(player, amount)) {
                            NitroCasino.getEconomy().withdrawPlayer(player, amount);
                            targetSession.completeJoinRequest(player, amount);
                        } else {
                            plugin.sendMessage(player, "not-enough-money");
                        }
                    } else {
                        player.sendMessage(ColorUtil.render("&cThat player does not have an active Coinflip game."));
                    }
                } catch (NumberFormatException e) {
                    player.sendMessage(ColorUtil.render("&cInvalid amount."));
                }
            }
            // accept and decline act on the nearby machine's session only, without the search
            // across machines that request does.
            case "accept" -> session.acceptInvite(player);
            case "decline" -> session.declineInvite(player);
            default -> player.sendMessage(ColorUtil.render("&cUnknown subcommand."));
        }

        return true;
    }

    /**
     * Returns the session of the closest machine strictly under 50 blocks away in the player's
     * world, or null if none is that close. For example, machines at 12 and 30 blocks give the
     * 12-block one. A machine with no session entry still wins on distance and yields null.
     */
    private CoinflipSession findNearestSession(Player player) {
        org.bukkit.Location loc = player.getLocation();
        double minDist = 50.0;
        CoinflipSession nearest = null;
        for (org.bukkit.Location cloc : plugin.getCoinflipManager().getCasinoLocations()) {
            // Расстояние между разными мирами не вычисляется
            if (cloc.getWorld() == null || !cloc.getWorld().equals(loc.getWorld())) continue;
            double dist = loc.distance(cloc);
            if (dist < minDist) {
                minDist = dist;
                nearest = plugin.getCoinflipManager().getSession(cloc);
            }
        }
        return nearest;
    }

    @Override
    public List<String> onTabComplete(@NotNull CommandSender sender, @NotNull Command command, @NotNull String alias, @NotNull String[] args) {
        // The first argument is offered the four subcommands, not narrowed by what has been typed.
        if (args.length == 1) return List.of("create", "request", "accept", "decline");
        // Only request takes a player name second, drawn from all online players; every other
        // position gets an empty list.
        if (args.length == 2 && args[0].equalsIgnoreCase("request")) {
            List<String> players = new java.util.ArrayList<>();
            for (Player p : Bukkit.getOnlinePlayers()) players.add(p.getName());
            return players;
        }
        return List.of();
    }
}
