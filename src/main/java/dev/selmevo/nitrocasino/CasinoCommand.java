/*
 * Runs the /casino command and its tab completion for a Bukkit plugin, sending each subcommand to
 * the game managers, configs and message helpers reached through the plugin reference. In
 * onCommand, accept and decline are handled first and need no permission, and every later
 * subcommand needs the admin permission or op. The list subcommand builds clickable lines that run
 * the tp subcommand with block coordinates and a world name, so the two share an argument layout.
 * The size subcommand picks a casino from the player's view direction and then either rebuilds a
 * roulette wheel or writes a pushback radius that saveCasinoConfig persists. onTabComplete
 * suggests values for the same argument positions.
 */
package dev.selmevo.nitrocasino;

import dev.selmevo.nitrocasino.libs.kyori.adventure.text.Component;
import dev.selmevo.nitrocasino.libs.kyori.adventure.text.event.ClickEvent;
import dev.selmevo.nitrocasino.libs.kyori.adventure.text.event.HoverEvent;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.util.Vector;
import org.jetbrains.annotations.NotNull;

/**
 * One instance serves as both executor and tab completer, and holds no state of its own beyond the
 * plugin reference.
 */
public class CasinoCommand implements CommandExecutor, TabCompleter {

    /**
     * Source of every manager, config and message helper used below; nothing is cached here, so
     * each call reads the plugin's current objects.
     */
    private final NitroCasino plugin;

    public CasinoCommand(NitroCasino plugin) {
        this.plugin = plugin;
    }

    /**
     * Every path returns true, so Bukkit never falls back to printing the usage text from the
     * plugin descriptor; all feedback, including usage errors, is sent explicitly.
     */
    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, @NotNull String[] args) {
        // A bare /casino with no arguments only shows the configured usage message.
        if (args.length == 0) {
            plugin.sendMessage(sender, "usage");
            return true;
        }

        // The subcommand is lowercased so matching is case-insensitive, while casino type
        // arguments further down are uppercased instead.
        String sub = args[0].toLowerCase();

        // 1. Handle Invite Sub-commands (no admin permission needed)
        if (sub.equals("accept") || sub.equals("decline")) {
            // The invite action is passed to the session at every coinflip location, not to one
            // chosen session, and acceptInvite or declineInvite decides what happens; locations
            // with no session are skipped and console senders get no reply.
            if (sender instanceof Player player) {
                for (Location cloc : plugin.getCoinflipManager().getCasinoLocations()) {
                    CoinflipSession csession = plugin.getCoinflipManager().getSession(cloc);
                    if (csession != null) {
                        if (sub.equals("accept")) {
                            csession.acceptInvite(player);
                        } else {
                            csession.declineInvite(player);
                        }
                    }
                }
            }
            return true;
        }

        // 2. Permission Check for Admin Actions
        if (!sender.hasPermission("nitrocasino.admin") && !sender.isOp()) {
            plugin.sendMessage(sender, "no-permission");
            return true;
        }

        switch (sub) {
            case "sethere":
                if (sender instanceof Player player) {
                    // Without a type argument only the usage line is sent and nothing is spawned.
                    if (args.length < 2) {
                        sender.sendMessage(ColorUtil.render(plugin.getMessagesConfig().getString("prefix", "") + "&cUsage: /casino sethere <ROULETTE|CRASH|JACKPOT|COINFLIP|MOBRACE>"));
                        return true;
                    }
                    String type = args[1].toUpperCase();
                    // Ray-traces at most 6 blocks along the player's view; a null result or air
                    // means there is nothing to place on.
                    Block targetBlock = player.getTargetBlockExact(6);
                    if (targetBlock != null && targetBlock.getType() != Material.AIR) {
                        // The casino is placed one block above the targeted block, so it stands on
                        // the surface the player is looking at.
                        Location loc = targetBlock.getLocation().add(0, 1, 0);
                        
                        // The uppercased type picks the manager, so "roulette" and "ROULETTE" both
                        // work; an unknown type returns before the push and the success message.
                        switch (type) {
                            case "ROULETTE": plugin.getCasinoManager().spawnCasino(loc); break;
                            case "CRASH": plugin.getCrashManager().spawnCasino(loc); break;
                            case "JACKPOT": plugin.getJackpotManager().spawnCasino(loc); break;
                            case "COINFLIP": plugin.getCoinflipManager().spawnCasino(loc); break;
                            case "MOBRACE": plugin.getMobRaceManager().spawnCasino(loc); break;
                            default:
                                sender.sendMessage(ColorUtil.render(plugin.getMessagesConfig().getString("prefix", "") + "&cInvalid type. Options: ROULETTE, CRASH, JACKPOT, COINFLIP, MOBRACE"));
                                return true;
                        }

                        // Push player away if they are too close to the new casino
                        if (player.getLocation().distance(loc) < 2.0) {
                            Vector push = player.getLocation().toVector().subtract(loc.toVector()).normalize().multiply(1.5).setY(0.5);
                            player.setVelocity(push);
                        }

                        plugin.sendMessage(player, "casino-spawned");
                    } else {
                        sender.sendMessage(ColorUtil.render(plugin.getMessagesConfig().getString("prefix", "") + "&cPlease look at a block to place the casino."));
                    }
                } else {
                    sender.sendMessage(plugin.getMessagesConfig().getString("only-players", "Only players can use this command."));
                }
                break;
            case "remove":
                if (sender instanceof Player player) {
                    // Default search radius is 5.0; an argument that does not parse, such as
                    // "abc", leaves it at 5.0 without any error.
                    double radius = 5.0;
                    if (args.length > 1) {
                        try {
                            radius = Double.parseDouble(args[1]);
                        } catch (NumberFormatException e) {}
                    }
                    // The same centre and radius are passed to each manager in turn, so one
                    // command removes casinos of every type in range; only the coinflip and
                    // mobrace managers are null-checked here.
                    plugin.getCasinoManager().removeCasino(player.getLocation(), radius);
                    plugin.getCrashManager().removeCasino(player.getLocation(), radius);
                    plugin.getJackpotManager().removeCasino(player.getLocation(), radius);
                    if (plugin.getCoinflipManager() != null) plugin.getCoinflipManager().removeCasino(player.getLocation(), radius);
                    if (plugin.getMobRaceManager() != null) plugin.getMobRaceManager().removeCasino(player.getLocation(), radius);
                    // The radius is reported as a double string, so "/casino remove 10" replies
                    // with "10.0".
                    plugin.sendMessage(player, "casino-removed", "{radius}", String.valueOf(radius));
                } else {
                    sender.sendMessage(plugin.getMessagesConfig().getString("only-players", "Only players can use this command."));
                }
                break;
            case "list":
                if (sender instanceof Player player) {
                    player.sendMessage(ColorUtil.render("<gradient:#EF473A:#CB2D3E><bold>ALL CASINOS</bold></gradient>"));
                    // LinkedHashMap keeps insertion order, so casinos are listed grouped by type
                    // in the order Roulette, Crash, Jackpot, Coinflip, MobRace.
                    Map<String, List<Location>> all = new LinkedHashMap<>();
                    all.put("Roulette", plugin.getCasinoManager().getCasinoLocations());
                    all.put("Crash", plugin.getCrashManager().getCasinoLocations());
                    all.put("Jackpot", plugin.getJackpotManager().getCasinoLocations());
                    all.put("Coinflip", plugin.getCoinflipManager().getCasinoLocations());
                    all.put("MobRace", plugin.getMobRaceManager().getCasinoLocations());
                    boolean found = false;
                    for (Map.Entry<String, List<Location>> entry : all.entrySet()) {
                        for (Location cloc : entry.getValue()) {
                            found = true;
                            // Block coordinates plus world name, space-separated, in the exact
                            // order the tp subcommand reads them from args[1] to args[4].
                            String locStr = cloc.getBlockX() + " " + cloc.getBlockY() + " " + cloc.getBlockZ() + " " + cloc.getWorld().getName();
                            // Clicking makes the player run "/casino tp …", which goes through the
                            // admin permission check again like any typed command.
                            Component line = ColorUtil.component("&8» &f" + entry.getKey() + " &8| ")
                                .append(ColorUtil.component("&e&l[TP]").clickEvent(ClickEvent.runCommand("/casino tp " + locStr))
                                .hoverEvent(HoverEvent.showText(ColorUtil.component("&7Click to teleport"))));
                            ColorUtil.sendMessage(player, line);
                        }
                    }
                    // found becomes true only when at least one location exists in any list, so an
                    // empty server gets a single notice.
                    if (!found) player.sendMessage(ColorUtil.render("&cNo casinos found."));
                } else {
                    sender.sendMessage(plugin.getMessagesConfig().getString("only-players", "Only players can use this command."));
                }
                break;
            case "tp":
                if (sender instanceof Player player) {
                    // With fewer than four values after tp the command silently does nothing.
                    if (args.length >= 5) {
                        try {
                            double x = Double.parseDouble(args[1]);
                            double y = Double.parseDouble(args[2]);
                            double z = Double.parseDouble(args[3]);
                            // An unknown world name also ends silently, without the failure
                            // message.
                            World world = Bukkit.getWorld(args[4]);
                            if (world != null) {
                                // Center X/Z by +0.5
                                double targetX = x + 0.5;
                                double targetZ = z + 0.5;
                                // Target floor + 1.2 offset when teleporting via command
                                y = y + 1.2;
                                // The player's current yaw and pitch are kept so the teleport does
                                // not change where they are facing.
                                player.teleport(new Location(world, targetX, y, targetZ, player.getLocation().getYaw(), player.getLocation().getPitch()));
                                player.sendMessage(ColorUtil.render("&aTeleported to casino!"));
                            }
                        } catch (Exception e) {
                            player.sendMessage(ColorUtil.render("&cTeleport failed."));
                        }
                    }
                }
                break;
            case "reload":
                // Plugin configs are reloaded before the sound manager reloads its own data.
                plugin.reloadConfigs();
                plugin.getSoundManager().reload();
                plugin.sendMessage(sender, "plugin-reloaded");
                break;
            case "sounds":
                // With a key and a value both given, they are passed to setSound unchanged and
                // echoed back in the confirmation.
                if (args.length >= 3) {
                    String soundKey = args[1];
                    String soundValue = args[2];
                    plugin.getSoundManager().setSound(soundKey, soundValue);
                    plugin.sendMessage(sender, "sound-set", "{key}", soundKey, "{value}", soundValue);
                } else {
                    // Otherwise every top-level key of the sound config is listed with its value;
                    // a console sender with fewer than three arguments gets no output.
                    if (sender instanceof Player player) {
                        player.sendMessage(ColorUtil.render("<gradient:#4CA1AF:#2C3E50><bold>NITRO CASINO SOUNDS</bold></gradient>"));
                        Set<String> keys = plugin.getSoundManager().getConfig().getKeys(false);
                        for (String key : keys) {
                            String value = plugin.getSoundManager().getConfig().getString(key);
                            player.sendMessage(ColorUtil.render("&7- &f" + key + ": &e" + value));
                        }
                        // Plays the configured click sound as audible feedback once the listing is
                        // done.
                        plugin.getSoundManager().play(player, "gui-click");
                    }
                }
                break;
            case "info":
                // Counts come from the size of each manager's location list; coinflip and mobrace
                // fall back to 0 when their manager is null.
                int count = plugin.getCasinoManager().getCasinoLocations().size();
                int crashCount = plugin.getCrashManager().getCasinoLocations().size();
                int jackpotCount = plugin.getJackpotManager().getCasinoLocations().size();
                int coinflipCount = plugin.getCoinflipManager() != null ? plugin.getCoinflipManager().getCasinoLocations().size() : 0;
                int mobRaceCount = plugin.getMobRaceManager() != null ? plugin.getMobRaceManager().getCasinoLocations().size() : 0;
                // The prefix here is read from the main plugin config, while the other replies in
                // this class read it from the messages config.
                sender.sendMessage(ColorUtil.render(plugin.getConfig().getString("prefix", "") + "&7Version: &e" + plugin.getDescription().getVersion() + " &8| &7Roulette: &e" + count + " &8| &7Crash: &e" + crashCount + " &8| &7Jackpot: &e" + jackpotCount + " &8| &7CF: &e" + coinflipCount + " &8| &7MR: &e" + mobRaceCount));
                break;
            case "size":
                if (sender instanceof Player player) {
                    // Missing arguments bring up the usage line and two hint lines with the
                    // suggested sizes, and nothing is changed.
                    if (args.length < 3) {
                        sender.sendMessage(ColorUtil.render(plugin.getMessagesConfig().getString("prefix", "") + "&cUsage: /casino size <ROULETTE|CRASH|JACKPOT|COINFLIP|MOBRACE> <size>"));
                        sender.sendMessage(ColorUtil.render("&7  &8» &fROULETTE sizes: &e2.0 2.5 3.0 3.5 4.0 4.5 5.0 5.5 6.0 6.5 7.0"));
                        sender.sendMessage(ColorUtil.render("&7  &8» &fOther casino sizes: &esmall &8(1.0) &7or &elarge &8(3.0)"));
                        return true;
                    }
                    String sizeType = args[1].toUpperCase();
                    String sizeArg = args[2].toLowerCase();
                    double sizeValue;
                    // The keywords small and large stand for 1.0 and 3.0; anything else must parse
                    // as a number. "small" for ROULETTE therefore fails the range check below.
                    if (sizeArg.equals("small")) {
                        sizeValue = 1.0;
                    } else if (sizeArg.equals("large")) {
                        sizeValue = 3.0;
                    } else {
                        try {
                            sizeValue = Double.parseDouble(sizeArg);
                        } catch (NumberFormatException e) {
                            sender.sendMessage(ColorUtil.render(plugin.getMessagesConfig().getString("prefix", "") + "&cInvalid size value. Use a number, 'small' or 'large'."));
                            return true;
                        }
                    }
                    // Roulette wheel radius must lie in 1.5 to 10.0 and every other type's
                    // pushback radius in 0.5 to 8.0; the value is checked before any casino is
                    // searched for.
                    if (sizeType.equals("ROULETTE")) {
                        if (sizeValue < 1.5 || sizeValue > 10.0) {
                            sender.sendMessage(ColorUtil.render(plugin.getMessagesConfig().getString("prefix", "") + "&cRoulette radius must be between &e1.5 &cand &e10.0&c."));
                            return true;
                        }
                    } else {
                        if (sizeValue < 0.5 || sizeValue > 8.0) {
                            sender.sendMessage(ColorUtil.render(plugin.getMessagesConfig().getString("prefix", "") + "&cPushback radius must be between &e0.5 &cand &e8.0&c."));
                            return true;
                        }
                    }

                    // Detect which casino the admin is looking at: compare player's eye direction to all casino locations
                    Location eyeLoc = player.getEyeLocation();
                    Vector eyeDir = eyeLoc.getDirection();
                    Location foundLoc = null;
                    String foundType = null;

                    // Types are scanned in a fixed order, and only a strictly lower score replaces
                    // the best, so on equal scores the casino found first is kept.
                    List<Map.Entry<String, List<Location>>> allTypes = new ArrayList<>();
                    allTypes.add(Map.entry("ROULETTE", plugin.getCasinoManager().getCasinoLocations()));
                    allTypes.add(Map.entry("CRASH", plugin.getCrashManager().getCasinoLocations()));
                    allTypes.add(Map.entry("JACKPOT", plugin.getJackpotManager().getCasinoLocations()));
                    allTypes.add(Map.entry("COINFLIP", plugin.getCoinflipManager().getCasinoLocations()));
                    allTypes.add(Map.entry("MOBRACE", plugin.getMobRaceManager().getCasinoLocations()));

                    double bestScore = Double.MAX_VALUE;
                    for (Map.Entry<String, List<Location>> entry : allTypes) {
                        for (Location cloc : entry.getValue()) {
                            // Casinos with no world or in another world are skipped, which also
                            // keeps distance from being measured across worlds.
                            if (cloc.getWorld() == null || !cloc.getWorld().equals(eyeLoc.getWorld())) continue;
                            double dist = cloc.distance(eyeLoc);
                            // Anything more than 12 blocks from the player's eyes is never chosen.
                            if (dist > 12.0) continue;
                            
                            // Get the dot product for line-of-sight calculation
                            Vector toCloc = cloc.clone().add(0.5, 0.5, 0.5).toVector().subtract(eyeLoc.toVector()).normalize();
                            double dot = toCloc.dot(eyeDir);
                            
                            // Weight distance by how far the casino is from the view direction:
                            // lower dot means further outside the view cone
                            double score = dist * (2.0 - dot); 

                            // A dot above 0.3 limits candidates to roughly 72 degrees either side
                            // of the view direction.
                            if (dot > 0.3 && score < bestScore) {
                                bestScore = score;
                                foundLoc = cloc;
                                foundType = entry.getKey();
                            }
                        }
                    }

                    // No casino was both in range and inside the cone, so nothing is changed.
                    if (foundLoc == null) {
                        sender.sendMessage(ColorUtil.render(plugin.getMessagesConfig().getString("prefix", "") + "&cNo casino found in your line of sight. Look at the casino you want to resize."));
                        return true;
                    }

                    // The typed type must match the casino being looked at, so a radius cannot be
                    // applied to the wrong kind of casino.
                    if (!foundType.equalsIgnoreCase(sizeType)) {
                        sender.sendMessage(ColorUtil.render(plugin.getMessagesConfig().getString("prefix", "") + "&cYou are looking at a &e" + foundType + "&c casino, but you specified &e" + sizeType + "&c. Please look at the correct casino."));
                        return true;
                    }

                    // Apply the change
                    switch (sizeType) {
                        case "ROULETTE":
                            // The session is looked up by the exact stored location; if none is
                            // active, the wheel is left as it is and an error is shown.
                            CasinoSession rSession = plugin.getCasinoManager().getSession(foundLoc);
                            if (rSession != null) {
                                rSession.rebuildWheel(sizeValue);
                                sender.sendMessage(ColorUtil.render(plugin.getMessagesConfig().getString("prefix", "") + "&aRoulette wheel radius set to &e" + sizeValue + "&a."));
                            } else {
                                sender.sendMessage(ColorUtil.render(plugin.getMessagesConfig().getString("prefix", "") + "&cCould not find an active Roulette session at this location."));
                            }
                            break;
                        case "CRASH":
                            // The value is set in memory first and then written to disk by
                            // saveCasinoConfig under the matching lowercase name.
                            plugin.getCrashConfig().set("pushback-radius", sizeValue);
                            saveCasinoConfig("crash");
                            sender.sendMessage(ColorUtil.render(plugin.getMessagesConfig().getString("prefix", "") + "&aCrash pushback radius set to &e" + sizeValue + "&a."));
                            break;
                        case "JACKPOT":
                            plugin.getJackpotConfig().set("pushback-radius", sizeValue);
                            saveCasinoConfig("jackpot");
                            sender.sendMessage(ColorUtil.render(plugin.getMessagesConfig().getString("prefix", "") + "&aJackpot pushback radius set to &e" + sizeValue + "&a."));
                            break;
                        case "COINFLIP":
                            plugin.getCoinflipConfig().set("pushback-radius", sizeValue);
                            saveCasinoConfig("coinflip");
                            sender.sendMessage(ColorUtil.render(plugin.getMessagesConfig().getString("prefix", "") + "&aCoinflip pushback radius set to &e" + sizeValue + "&a."));
                            break;
                        case "MOBRACE":
                            plugin.getMobRaceConfig().set("pushback-radius", sizeValue);
                            saveCasinoConfig("mobrace");
                            sender.sendMessage(ColorUtil.render(plugin.getMessagesConfig().getString("prefix", "") + "&aMobRace pushback radius set to &e" + sizeValue + "&a."));
                            break;
                        default:
                            sender.sendMessage(ColorUtil.render(plugin.getMessagesConfig().getString("prefix", "") + "&cUnknown casino type. Options: ROULETTE, CRASH, JACKPOT, COINFLIP, MOBRACE"));
                            break;
                    }
                } else {
                    sender.sendMessage(plugin.getMessagesConfig().getString("only-players", "Only players can use this command."));
                }
                break;
            default:
                plugin.sendMessage(sender, "unknown-subcommand");
                break;
        }
        return true;
    }

    /**
     * Saves the config of a specific casino type to disk.
     * Used when admins change global casino settings at runtime.
     */
    private void saveCasinoConfig(String name) {
        // Target file is casinos/<name>.yml inside the plugin data folder, and the name also picks
        // which in-memory config is written.
        File file = new File(plugin.getDataFolder(), "casinos/" + name + ".yml");
        FileConfiguration cfg = switch (name) {
            case "crash"    -> plugin.getCrashConfig();
            case "jackpot"  -> plugin.getJackpotConfig();
            case "coinflip" -> plugin.getCoinflipConfig();
            case "mobrace"  -> plugin.getMobRaceConfig();
            default         -> null;
        };
        // Names other than the four listed, including roulette, have no config here, so nothing is
        // saved.
        if (cfg == null) return;
        try {
            // A failed write is only logged as a warning; the value already set in memory stays in
            // effect until configs are reloaded.
            cfg.save(file);
        } catch (IOException e) {
            plugin.getLogger().warning("Could not save " + name + ".yml: " + e.getMessage());
        }
    }

    @Override
    public List<String> onTabComplete(@NotNull CommandSender sender, @NotNull Command command, @NotNull String alias, @NotNull String[] args) {
        List<String> completions = new ArrayList<>();
        if (args.length == 1) {
            // First-argument suggestions are prefix-matched against the lowercased input; accept
            // and decline are not offered even though onCommand handles them.
            List<String> subs = Arrays.asList("sethere", "remove", "reload", "info", "sounds", "list", "tp", "size");
            for (String sub : subs) {
                if (sub.startsWith(args[0].toLowerCase())) completions.add(sub);
            }
        } else if (args.length == 2 && args[0].equalsIgnoreCase("sethere")) {
            List<String> types = Arrays.asList("ROULETTE", "CRASH", "JACKPOT", "COINFLIP", "MOBRACE");
            for (String t : types) {
                // Casino types are compared with the input uppercased, so "ro" suggests ROULETTE.
                if (t.startsWith(args[1].toUpperCase())) completions.add(t);
            }
        } else if (args.length == 2 && args[0].equalsIgnoreCase("size")) {
            List<String> types = Arrays.asList("ROULETTE", "CRASH", "JACKPOT", "COINFLIP", "MOBRACE");
            for (String t : types) {
                if (t.startsWith(args[1].toUpperCase())) completions.add(t);
            }
        } else if (args.length == 3 && args[0].equalsIgnoreCase("size")) {
            String sizeType = args[1].toUpperCase();
            List<String> values;
            // The size suggestions depend on the type typed second: roulette gets the radius
            // steps, and every other type gets the keywords plus small pushback values.
            if (sizeType.equals("ROULETTE")) {
                values = Arrays.asList("2.0", "2.5", "3.0", "3.5", "4.0", "4.5", "5.0", "5.5", "6.0", "6.5", "7.0");
            } else {
                values = Arrays.asList("small", "large", "1.0", "1.5", "2.0", "2.5", "3.0");
            }
            for (String v : values) {
                if (v.startsWith(args[2].toLowerCase())) completions.add(v);
            }
        } else if (args.length == 2 && args[0].equalsIgnoreCase("remove")) {
            // Remove gets three fixed radii whatever has been typed so far.
            completions.addAll(Arrays.asList("5", "10", "20"));
        } else if (args.length == 2 && args[0].equalsIgnoreCase("sounds")) {
            for (String key : plugin.getSoundManager().getConfig().getKeys(false)) {
                // Sound keys come from the top-level keys of the sound config and are matched
                // against the lowercased input.
                if (key.startsWith(args[1].toLowerCase())) completions.add(key);
            }
        } else if (args.length == 3 && args[0].equalsIgnoreCase("sounds")) {
            // The third argument offers the name of every Sound constant that starts with the
            // uppercased input, the same names a player would type as a sound value.
            for (Sound sound : Sound.values()) {
                if (sound.name().startsWith(args[2].toUpperCase())) completions.add(sound.name());
            }
        }
        return completions;
    }
}
