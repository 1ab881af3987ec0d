/*
 * Runs one shared jackpot round at a fixed spot. Each player's stakes are summed in bets, and the
 * first stake starts a once-a-second countdown. When the countdown runs out, one player is drawn
 * with odds proportional to their stake and is paid the whole pot. The state goes from 0 to 1 on
 * the first bet, to 2 when the draw starts, and back to 0 through reset, which empties bets. Every
 * change calls updateHologram, which rebuilds all hologram lines from the current fields.
 */
package dev.selmevo.nitrocasino;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

public class JackpotSession {
    private final NitroCasino plugin;
    private final Location center;
    private ArmorStand skullStand;
    private final TextDisplayHologram hologram;
    /**
     * LinkedHashMap keeps players in the order of their first bet. A later put on an existing key
     * keeps its place, and this order fixes both the participant list and the cumulative walk in
     * drawWinner.
     */
    private final Map<UUID, Double> bets = new LinkedHashMap<>();
    private int state = 0; // 0=Wait, 1=Starting, 2=Finished
    /**
     * Stays -1 until the first startCountdown; it then holds the seconds left that the starting
     * line shows.
     */
    private int countdown = -1;
    private BukkitRunnable task;
    private String lastWinnerName = "";
    private double lastWinnerChance = 0.0;

    public JackpotSession(NitroCasino plugin, Location center) {
        this.plugin = plugin;
        this.center = center;
        // Places the hologram over the middle of the block (x and z plus 0.5), 2 blocks above the
        // center.
        this.hologram = new TextDisplayHologram(center.clone().add(0.5, 2, 0.5), plugin.getJackpotConfig());
        updateHologram();
    }

    public void setSkullStand(ArmorStand skullStand) {
        this.skullStand = skullStand;
    }

    public void updateHologram() {
        // runTask defers the rebuild to a later tick on the main thread, so the lambda reads
        // state, bets and countdown as they are when it runs, not when it was scheduled.
        Bukkit.getScheduler().runTask(plugin, () -> {
            List<String> lines = new ArrayList<>();
            lines.add(plugin.getJackpotConfig().getString("hologram.title", "&6&lJACKPOT"));
            double totalPot = getTotalPot();

            if (state == 0) {
                lines.add(plugin.getJackpotConfig().getString("hologram.waiting", "&7Warte auf Spieler..."));
            } else if (state == 1) {
                lines.add(ColorUtil.render(plugin.getJackpotConfig().getString("hologram.starting", "&eRunde endet in &6{seconds}s").replace("{seconds}", String.valueOf(countdown))));
            } else if (state == 2) {
                lines.add(ColorUtil.render(plugin.getJackpotConfig().getString("hologram.winner", "&a&lGEWINNER: &f{player}").replace("{player}", lastWinnerName)));
                lines.add(ColorUtil.render(plugin.getJackpotConfig().getString("hologram.winner-chance", "&7Chance: &e{chance}%").replace("{chance}", String.format("%.1f", lastWinnerChance))));
            }

            if (totalPot > 0) {
                // Locale.US always gives a dot decimal, for example 1234.5 becomes "1234.50". The
                // chance values are formatted with the default locale.
                lines.add(ColorUtil.render(plugin.getJackpotConfig().getString("hologram.pot", "&7Pot: &e{pot}$").replace("{pot}", String.format(Locale.US, "%.2f", totalPot))));
            }

            // The participant list is hidden while a winner is shown. Each chance is a share of
            // the pot: stakes of 30 and 70 show 30.0% and 70.0%.
            if (!bets.isEmpty() && state != 2) {
                lines.add("");
                lines.add(plugin.getJackpotConfig().getString("hologram.players-header", "TEILNEHMER"));
                for (Map.Entry<UUID, Double> entry : bets.entrySet()) {
                    UUID pUuid = entry.getKey();
                    String name = Bukkit.getOfflinePlayer(pUuid).getName();
                    if (name == null) name = "Unknown";
                    double chance = (entry.getValue() / totalPot) * 100.0;
                    String lineTemplate = plugin.getJackpotConfig().getString("hologram.player-line", "&8» &f{player} &7- &e{chance}% &8(&6{amount}$&8)");
                    lines.add(lineTemplate.replace("{player}", name)
                            .replace("{chance}", String.format("%.1f", chance))
                            .replace("{amount}", String.format(Locale.US, "%.2f", entry.getValue())));
                }
            }
            hologram.update(lines);
        });
    }

    private double getTotalPot() {
        double total = 0;
        for (double d : bets.values()) total += d;
        return total;
    }

    /**
     * Bets are accepted while waiting or counting down, and refused from the draw until reset sets
     * state back to 0.
     */
    public boolean isAcceptingBets() { return state != 2; }

    public void addBet(UUID player, double amount) {
        // Repeated bets by the same player add up, so 10 and then 5 leaves 15.
        bets.put(player, bets.getOrDefault(player, 0.0) + amount);
        // Only the first bet of a round starts the timer. Bets placed during the countdown do not
        // extend it.
        if (state == 0) startCountdown();
        updateHologram();
    }

    private void startCountdown() {
        state = 1;
        countdown = plugin.getJackpotConfig().getInt("timer-seconds", 60);
        // Cancels any earlier timer so that only one countdown ever drives this session.
        if (task != null) task.cancel();

        task = new BukkitRunnable() {
            @Override
            public void run() {
                // Trace with timer-seconds 60: runs 1 to 60 count down to 0, and run 61 draws. The
                // tick sound plays at 3, 2, 1 and 0, and the shake plays from 5 down to 0.
                if (countdown > 0) {
                    countdown--;
                    updateHologram();
                    if (countdown <= 3) plugin.getSoundManager().play(center, "countdown-tick");
                    if (countdown <= 5 && plugin.getJackpotConfig().getBoolean("animations.shake", true)) {
                        shakeIcon(countdown);
                    }
                } else {
                    cancel();
                    drawWinner();
                }
            }
        };
        // The first run comes after 20 ticks, then one every 20 ticks, which is once a second at
        // the normal tick rate.
        task.runTaskTimer(plugin, 20L, 20L);
    }

    private void shakeIcon(int secondsLeft) {
        if (skullStand == null) return;

        // Runs every tick and makes 11 random offsets (shakes 0 to 10). On the twelfth run it puts
        // the stand back at the block middle and stops.
        new BukkitRunnable() {
            int shakes = 0;
            @Override
            public void run() {
                if (shakes > 10) {
                    skullStand.teleport(center.clone().add(0.5, 0, 0.5));
                    cancel();
                    return;
                }
                // The shake grows as time runs out: 5 seconds left gives 0.10 and 0 gives 0.35.
                // Each offset stays within half the intensity either way.
                double intensity = 0.05 + (0.05 * (6 - secondsLeft));
                double dx = (Math.random() - 0.5) * intensity;
                double dz = (Math.random() - 0.5) * intensity;
                skullStand.teleport(center.clone().add(0.5 + dx, 0, 0.5 + dz));
                shakes++;
            }
        }.runTaskTimer(plugin, 0L, 1L);
    }

    private void drawWinner() {
        state = 2;
        double totalPot = getTotalPot();
        if (totalPot <= 0) {
            reset();
            return;
        }

        // Weighted draw. random falls in [0, totalPot), and the first entry whose running total
        // reaches it wins. For A=30 and B=70 with random 45: A gives 30, which is below 45, then B
        // gives 100, so B wins with a 70% chance.
        double random = Math.random() * totalPot;
        double cumulative = 0;
        UUID winnerUuid = null;

        for (Map.Entry<UUID, Double> entry : bets.entrySet()) {
            cumulative += entry.getValue();
            if (random <= cumulative) {
                winnerUuid = entry.getKey();
                break;
            }
        }

        // If no entry is matched, the round resets without paying anyone.
        if (winnerUuid == null) {
            reset();
            return;
        }

        double winnerBet = bets.get(winnerUuid);
        double chance = (winnerBet / totalPot) * 100.0;
        String winnerName = Bukkit.getOfflinePlayer(winnerUuid).getName();
        if (winnerName == null) winnerName = "Unknown";

        lastWinnerName = winnerName;
        lastWinnerChance = chance;

        // Credits the whole pot through the offline player, so the winner is paid even when not
        // online.
        NitroCasino.getEconomy().depositPlayer(Bukkit.getOfflinePlayer(winnerUuid), totalPot);
        plugin.getServer().broadcastMessage(ColorUtil.render(plugin.getConfig().getString("prefix", "") +
                plugin.getMessagesConfig().getString("jackpot-winner", "&e{player} &7won the &6Jackpot &7of &a{amount}$ &7! &8(&eChance: {chance}%&8)")
                        .replace("{player}", winnerName)
                        .replace("{amount}", String.format(Locale.US, "%.2f", totalPot))
                        .replace("{chance}", String.format("%.1f", chance))
        ));

        plugin.getSoundManager().play(center, "round-win");
        Player winnerPlayer = Bukkit.getPlayer(winnerUuid);
        if (winnerPlayer != null) {
            plugin.getSoundManager().play(winnerPlayer, "round-win");
        }

        // state is already 2, so the hologram now shows the winner and chance lines instead of the
        // participants.
        updateHologram();

        if (plugin.getJackpotConfig().getBoolean("particles.enabled", true)) {
            Location loc = center.clone().add(0.5, 1, 0.5);
            if (plugin.getJackpotConfig().getBoolean("particles.win-particles", true)) {
                loc.getWorld().spawnParticle(Particle.FIREWORK, loc, 50, 0.5, 0.5, 0.5, 0.1);
            }
            if (plugin.getJackpotConfig().getBoolean("particles.smoke-explosion", true)) {
                loc.getWorld().spawnParticle(Particle.EXPLOSION, loc, 10, 0.5, 0.5, 0.5, 0.05);
            }
        }

        // 140 ticks, about 7 seconds, later reset clears the bets and reopens the session for a
        // new round.
        Bukkit.getScheduler().runTaskLater(plugin, this::reset, 140L);
    }

    /**
     * Leaves countdown and task untouched. The next first bet sets both again through
     * startCountdown.
     */
    private void reset() {
        state = 0;
        bets.clear();
        lastWinnerName = "";
        lastWinnerChance = 0.0;
        updateHologram();
    }

    /**
     * Stops the countdown timer before refunding, so no draw can run after the stakes are
     * returned.
     */
    public void cleanup() {
        if (task != null) task.cancel();
        // A round not yet drawn gives every stake back.
        if (state < 2) bets.forEach((uuid, amount) -> NitroCasino.getEconomy().depositPlayer(Bukkit.getOfflinePlayer(uuid), amount));
        if (hologram != null) hologram.remove();
        if (skullStand != null) skullStand.remove();
    }
}
