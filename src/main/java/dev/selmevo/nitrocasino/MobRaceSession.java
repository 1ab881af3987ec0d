/*
 * Runs one mob race table at a fixed block, where players each stake money on a different animal,
 * up to four of them, and the winner's backer takes the whole pot. addBet records a bet and moves
 * the table through its phases. The first bet arms a 30 second timeout that refunds everyone and
 * resets if nobody else joins. The second bet cancels that timeout and starts a per-second
 * countdown, after which startRace advances animals on a repeating timer until one reaches tile 10
 * and endRace pays out and resets. The bet maps, animal progress and the two phase flags are
 * shared by these scheduled tasks, the hologram text and any open GUIs, which updateHologram and
 * updateGUIs refresh after each change.
 */
package dev.selmevo.nitrocasino;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scheduler.BukkitTask;

public class MobRaceSession {

    private final NitroCasino plugin;
    private final Location location;
    private final ArmorStand skullStand;
    private final TextDisplayHologram hologram;
    /**
     * Stake per player, keyed by UUID. Its size is the player count, which addBet caps at four and
     * the hologram shows as {current}/4.
     */
    private final Map<UUID, Double> bets = new HashMap<>();
    /**
     * Kept in step with animalPlayers: addBet writes both and every reset clears both, so each
     * animal has at most one backer.
     */
    private final Map<UUID, String> playerAnimals = new HashMap<>(); // player -> animal type
    private final Map<String, UUID> animalPlayers = new HashMap<>(); // animal type -> player
    /**
     * Together with isCountingDown this encodes the phase. Accepting and not counting is the open
     * lobby, accepting and counting is the countdown, and not accepting is the race itself.
     */
    private boolean isAcceptingBets = true;
    private boolean isCountingDown = false;
    /**
     * Reloaded from start-countdown-seconds, default 10, each time a countdown starts.
     */
    private int countdownSeconds = 10;
    /**
     * The 30 s timeout armed by the first bet. It is cancelled and set back to null once the
     * countdown takes over.
     */
    private BukkitTask cancellationTask = null;
    /** The countdown, then the race: cleanup stops whichever runs. */
    private BukkitTask raceTask = null;

    /**
     * Insertion order follows the config's animal keys, and the race loop walks the map in that
     * order. On a run where two animals could both reach tile 10, the earlier one wins.
     */
    private final Map<String, Integer> animalProgress = new LinkedHashMap<>(); // animal type -> current tile

    public MobRaceSession(NitroCasino plugin, Location location, ArmorStand skullStand) {
        this.plugin = plugin;
        this.location = location;
        this.skullStand = skullStand;
        // The 0.5 offsets center the hologram on the block, and it sits two blocks up.
        this.hologram = new TextDisplayHologram(location.clone().add(0.5, 2.0, 0.5), plugin.getMobRaceConfig());

        // Populate available animals from config
        ConfigurationSection animalsSection = plugin.getMobRaceConfig().getConfigurationSection("animals");
        if (animalsSection != null) {
            // getKeys(false) gives only the direct children, so each animal id under animals
            // becomes one racer starting at tile 0.
            for (String key : animalsSection.getKeys(false)) {
                animalProgress.put(key, 0);
            }
        } else {
            // Fallback defaults
            animalProgress.put("HORSE", 0);
            animalProgress.put("PIG", 0);
            animalProgress.put("COW", 0);
            animalProgress.put("DONKEY", 0);
        }
        updateHologram();
    }

    public void updateHologram() {
        List<String> lines = new ArrayList<>();

        // The phase decides the text: countdown, race, or the open lobby. In the lobby, the second
        // line switches from the invite to the player count once anyone has bet.
        if (isCountingDown) {
            String startingLine = plugin.getMobRaceConfig().getString("hologram.starting-in", "&a&lSTARTING IN &e{seconds}s");
            lines.add(startingLine.replace("{seconds}", String.valueOf(countdownSeconds)));

            String playersLine = plugin.getMobRaceConfig().getString("hologram.players", "&7Players: &f{current}/4");
            lines.add(playersLine.replace("{current}", String.valueOf(bets.size())));
        } else if (!isAcceptingBets) {
            lines.add(plugin.getMobRaceConfig().getString("hologram.race-in-progress", "&6&lRACE IN PROGRESS"));
            lines.add(plugin.getMobRaceConfig().getString("hologram.watching", "&7Watching the track..."));
        } else {
            lines.add(plugin.getMobRaceConfig().getString("hologram.title", "&a&lMOB RACE"));
            if (bets.isEmpty()) {
                lines.add(plugin.getMobRaceConfig().getString("hologram.line-1", "&7Pick your racer!"));
            } else {
                String playersLine = plugin.getMobRaceConfig().getString("hologram.players", "&7Players: &f{current}/4");
                lines.add(playersLine.replace("{current}", String.valueOf(bets.size())));
            }
        }

        hologram.update(lines);

        // Ensure skull remains centered on the block
        skullStand.teleport(location.clone().add(0.5, 0.0, 0.5));

        // Update open GUIs for players currently in a race
        updateGUIs();
    }

    public void addBet(Player player, double amount, String animal) {
        // A rejected bet is never stored; its stake, already taken, is given back with a message.
        if (bets.size() >= 4) {
            // The seat limit is checked first, so with four bets a fifth player is refunded even
            // if their animal is free.
            NitroCasino.getEconomy().depositPlayer(player, amount);
            plugin.sendMessage(player, "mobrace-full");
            return;
        }

        if (animalPlayers.containsKey(animal)) {
            NitroCasino.getEconomy().depositPlayer(player, amount);
            plugin.sendMessage(player, "mobrace-animal-taken");
            return;
        }

        bets.put(player.getUniqueId(), amount);
        playerAnimals.put(player.getUniqueId(), animal);
        animalPlayers.put(animal, player.getUniqueId());

        // The display name comes from animals.<id>.name, falling back to the raw id.
        String animalName = plugin.getMobRaceConfig().getString("animals." + animal + ".name", animal);
        plugin.sendMessage(player, "mobrace-joined", "{animal}", animalName);

        updateHologram();

        // Start 30s timer if it's the first player
        if (bets.size() == 1) {
            // The first bet starts a 30 s timer (20 ticks × 30 = 600). If fewer than two bets
            // exist when it fires, every bettor is refunded, online ones are told, and the table
            // resets.
            cancellationTask = new BukkitRunnable() {
                @Override
                public void run() {
                    if (bets.size() < 2) {
                        for (Map.Entry<UUID, Double> entry : bets.entrySet()) {
                            Player p = Bukkit.getPlayer(entry.getKey());
                            NitroCasino.getEconomy().depositPlayer(Bukkit.getOfflinePlayer(entry.getKey()), entry.getValue());
                            if (p != null) {
                                plugin.sendMessage(p, "mobrace-cancelled-timeout");
                            }
                        }
                        bets.clear();
                        playerAnimals.clear();
                        animalPlayers.clear();
                        // Each put replaces the value of an existing key, which leaves the map's
                        // structure and order unchanged, so it does not disturb the forEach
                        // walking it.
                        animalProgress.forEach((k, v) -> animalProgress.put(k, 0));
                        isAcceptingBets = true;
                        isCountingDown = false;
                        updateHologram();
                    }
                }
            }.runTaskLater(plugin, 20 * 30);
        }

        // Start the countdown if 2nd player joins
        if (bets.size() >= 2 && !isCountingDown) {
            if (cancellationTask != null) {
                cancellationTask.cancel();
                cancellationTask = null;
            }
            startCountdown();
        }
    }

    private void startCountdown() {
        if (isCountingDown) return;
        isCountingDown = true;
        // Read fresh on each start, so a config reload changes the next countdown.
        countdownSeconds = plugin.getMobRaceConfig().getInt("start-countdown-seconds", 10);

        raceTask = new BukkitRunnable() {
            @Override
            public void run() {
                // Worked case with 10 seconds: the first run at tick 0 shows 10, later runs show 9
                // down to 1 one second apart, and the eleventh run, 10 s in, starts the race.
                if (countdownSeconds <= 0) {
                    startRace();
                    // This cancel stops only the countdown timer itself. By now raceTask already
                    // points at the race task that startRace just scheduled.
                    cancel();
                    return;
                }
                updateHologram();
                countdownSeconds--;
            }
        }.runTaskTimer(plugin, 0, 20);
    }

    private void startRace() {
        // Both flags drop here, so the hologram shows the race text and updateGUIs switches any
        // selection screens to the race view.
        isCountingDown = false;
        isAcceptingBets = false;
        updateHologram();

        raceTask = new BukkitRunnable() {
            @Override
            public void run() {
                String winner = null;
                // Move animals randomly
                for (String animal : animalProgress.keySet()) {
                    // 30% chance to move each tick
                    if (Math.random() < 0.3) {
                        // Each move adds one tile. With 10 tiles and a 0.3 chance per run, a
                        // single animal needs 10 / 0.3 ≈ 33 runs on average to finish.
                        int p = animalProgress.get(animal) + 1;
                        animalProgress.put(animal, p);
                        if (p >= 10) {
                            winner = animal;
                            // Stopping at the first finisher leaves later animals unmoved this
                            // run, so two animals never finish together.
                            break;
                        }
                    }
                }

                // Update GUIs for players in race
                updateGUIs();

                if (winner != null) {
                    endRace(winner);
                    cancel();
                }
            }

        }.runTaskTimer(plugin, 0, plugin.getMobRaceConfig().getInt("tick-speed", 10));
    }

    private void updateGUIs() {
        // Find players in this race
        for (Map.Entry<UUID, Location> entry : MobRaceGUI.getPendingLocations().entrySet()) {
            // A player belongs to this table when the location stored for them by the GUI equals
            // this session's location.
            if (entry.getValue().equals(location)) {
                Player p = Bukkit.getPlayer(entry.getKey());
                if (p != null && p.getOpenInventory().getTopInventory().getHolder() instanceof MobRaceGUI.MobRaceHolder) {
                    // A 54-slot screen is refreshed in place. A 27-slot one is replaced by the
                    // race screen once bets have closed.
                    if (p.getOpenInventory().getTopInventory().getSize() == 54) {
                        plugin.getMobRaceGUI().refreshRaceGUI(p, this);
                    } else if (p.getOpenInventory().getTopInventory().getSize() == 27 && !isAcceptingBets) {
                        // Just opened selection, race started? Switch to race view.
                        plugin.getMobRaceGUI().openRaceGUI(p, this);
                    }
                }
            }
        }
    }

    private void endRace(String winningAnimal) {
        // This is null when nobody picked the winning animal. In that case no one is paid and
        // every bettor gets the loss message below.
        UUID winnerUUID = animalPlayers.get(winningAnimal);
        // The pot is every stake, the winner's included: bets of 100 and 50 pay the winner 150.00.
        double totalPot = bets.values().stream().mapToDouble(d -> d).sum();

        if (winnerUUID != null) {
            // A winner who has left is paid all the same, but sent nothing.
            NitroCasino.getEconomy().depositPlayer(Bukkit.getOfflinePlayer(winnerUUID), totalPot);
            Player winner = Bukkit.getPlayer(winnerUUID);
            if (winner != null) {
                plugin.getSoundManager().play(winner, "win");
                // Locale.US fixes the decimal point, so 150 formats as 150.00 whatever the server
                // locale.
                plugin.sendMessage(winner, "mobrace-win-participant", "{amount}", String.format(Locale.US, "%.2f", totalPot));

                // Broadcast
                String animalName = plugin.getMobRaceConfig().getString("animals." + winningAnimal + ".name", winningAnimal);
                // The broadcast builds its own text from the config prefix and the raw messages
                // file, with a built-in fallback, and goes to every online player.
                plugin.getServer().broadcastMessage(ColorUtil.render(plugin.getConfig().getString("prefix", "") +
                        plugin.getMessagesConfig().getString("mobrace-broadcast", "&e{player} &7won the &6Mob Race &7with &e{animal}&7! &8(&a+{amount}$&8)")
                                .replace("{player}", winner.getName())
                                .replace("{animal}", animalName)
                                .replace("{amount}", String.format(Locale.US, "%.2f", totalPot))));
            }
        }

        // Notify losers
        for (UUID uuid : bets.keySet()) {
            if (!uuid.equals(winnerUUID)) {
                Player p = Bukkit.getPlayer(uuid);
                if (p != null) {
                    plugin.sendMessage(p, "mobrace-loss-participant");
                }
            }
        }

        reset();
    }

    /**
     * Uses the same clearing steps as the timeout path. It leaves the table open for a new round
     * with every animal back at tile 0.
     */
    private void reset() {
        bets.clear();
        playerAnimals.clear();
        animalPlayers.clear();
        animalProgress.forEach((k, v) -> animalProgress.put(k, 0));
        isAcceptingBets = true;
        isCountingDown = false;
        updateHologram();
    }

    public boolean isAcceptingBets() {
        return isAcceptingBets;
    }

    /**
     * These getters return the live maps, not copies, so GUI code sees progress as it changes, and
     * any write through them alters the session.
     */
    public Map<String, Integer> getAnimalProgress() {
        return animalProgress;
    }

    public Map<UUID, String> getPlayerAnimals() {
        return playerAnimals;
    }

    public Map<String, UUID> getAnimalPlayers() {
        return animalPlayers;
    }

    public int getPlayerCount() {
        return bets.size();
    }

    /**
     * Cancels the timeout, countdown and race tasks, gives every stake still in play back, then
     * removes the hologram and the skull stand.
     */
    public void cleanup() {
        // Tasks are cancelled before the refunds, so no timer can later pay the pot on top of
        // them.
        if (cancellationTask != null) cancellationTask.cancel();
        if (raceTask != null) raceTask.cancel();
        bets.forEach((uuid, amount) -> NitroCasino.getEconomy().depositPlayer(Bukkit.getOfflinePlayer(uuid), amount));
        if (hologram != null) hologram.remove();
        if (skullStand != null) skullStand.remove();
    }
}
