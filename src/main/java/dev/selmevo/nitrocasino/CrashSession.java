/*
 * Runs the rounds of one Crash table. Players join with addBet, which starts a countdown that
 * ticks once a second; then a task run every tick raises a shared multiplier until it reaches a
 * randomly drawn crash point. A player who calls cashOut before that point is paid stake times the
 * current multiplier; everyone else loses at crash(), and after the post-round delay the session
 * goes back to waiting and forgets all bets. state moves 0, 1, 2, 3 and back to 0, and the single
 * task field holds whichever scheduler task drives the current phase. Every change calls
 * updateHologram, which redraws the floating text on the next server tick from the fields as they
 * are at that moment.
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
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

public class CrashSession {
    private final NitroCasino plugin;
    private final Location center;
    /**
     * Set by the manager after construction; cleanup removes it.
     */
    private ArmorStand skullStand;
    private final TextDisplayHologram hologram;

    // Crash state
    private final Map<UUID, Double> bets = new LinkedHashMap<>(); // player -> bet amount
    /**
     * 0.0 marks a player still in the round. A positive value is the multiplier they were paid at.
     */
    private final Map<UUID, Double> cashOutMultipliers = new HashMap<>(); // player -> multiplier cashed out at
    private int state = 0; // 0: WAITING_FOR_PLAYERS, 1: STARTING, 2: RUNNING, 3: CRASHED
    /**
     * Stays -1 until the first countdown starts.
     */
    private int countdown = -1;
    private double currentMultiplier = 1.00;
    private double crashPoint = 0.00;
    /**
     * Wall-clock millis of the last crash. The initial 0 lets the first bets through at once.
     */
    private long lastResolutionTime = 0;
    /**
     * Holds either the countdown timer or the multiplier timer; cleanup cancels it.
     */
    private BukkitRunnable task;

    public CrashSession(NitroCasino plugin, Location center) {
        this.plugin = plugin;
        this.center = center;
        // The hologram sits at the block's horizontal centre, two blocks above its base.
        this.hologram = new TextDisplayHologram(center.clone().add(0.5, 2.0, 0.5), plugin.getCrashConfig());
        updateHologram();
    }

    public void setSkullStand(ArmorStand skullStand) {
        this.skullStand = skullStand;
    }

    public void updateHologram() {
        // runTask defers the redraw to a later main-thread tick, so the text shows the fields as
        // they are when it runs, not when it was requested.
        Bukkit.getScheduler().runTask(plugin, () -> {
            List<String> lines = new ArrayList<>();
            lines.add(plugin.getCrashConfig().getString("hologram.title", "&6&lCRASH"));
            
            if (state == 0) {
                lines.add(plugin.getCrashConfig().getString("hologram.waiting", "&cWaiting for players..."));
            } else if (state == 1) {
                lines.add(plugin.getCrashConfig().getString("hologram.starting", "&eRound begins in &6{seconds}s").replace("{seconds}", String.valueOf(countdown)));
            } else if (state == 2) {
                lines.add(plugin.getCrashConfig().getString("hologram.multiplier", "&7Multiplikator &ex{multiplier}").replace("{multiplier}", String.format("%.2f", currentMultiplier)));
                lines.add(plugin.getCrashConfig().getString("hologram.cashout-instruction", "&7auszahlen geht indem man sneakt halt"));
            } else if (state == 3) {
                lines.add(plugin.getCrashConfig().getString("hologram.crashed", "&c&lCRASHED AT {multiplier}x!").replace("{multiplier}", String.format("%.2f", crashPoint)));
            }

            if (!bets.isEmpty()) {
                lines.add("");
                lines.add(plugin.getCrashConfig().getString("hologram.players-header", "TEILNEHMER"));
                for (Map.Entry<UUID, Double> entry : bets.entrySet()) {
                    UUID pUuid = entry.getKey();
                    // getOfflinePlayer can give a null name for a player the server has no record
                    // of, and such a row shows "Unknown".
                    String name = Bukkit.getOfflinePlayer(pUuid).getName();
                    if (name == null) name = "Unknown";
                    
                    double outMult = cashOutMultipliers.getOrDefault(pUuid, 0.0);
                    String lineTemplate;
                    
                    // Example: after a crash, a row still at 0.0 gets the crashed template; a row
                    // cashed out at 1.8 gets the cashed-out template showing 1.80; any other row
                    // uses the playing template.
                    if (state == 3 && outMult == 0.0) {
                        // Crashed and did not cash out
                        lineTemplate = plugin.getCrashConfig().getString("hologram.player-line-crashed", "&7/ &m{player}&r &8(&c{amount}$&8)");
                    } else if (outMult > 0) {
                        // Cashed out successfully
                        lineTemplate = plugin.getCrashConfig().getString("hologram.player-line-cashed-out", "&7/ {player} &8(&a{amount}$ @ {multiplier}x&8)");
                    } else {
                        // Currently playing
                        lineTemplate = plugin.getCrashConfig().getString("hologram.player-line", "&7/ {player} &8(&6{amount}$&8)");
                    }
                    
                    lines.add(lineTemplate
                        .replace("{player}", name)
                        .replace("{amount}", String.format(Locale.US, "%.2f", entry.getValue()))
                        .replace("{multiplier}", String.format(Locale.US, "%.2f", outMult > 0 ? outMult : currentMultiplier)));
                }
            }

            hologram.update(lines);
        });
    }

    /**
     * Check if the game accepts new bets.
     */
    public boolean isAcceptingBets() {
        if (state == 2 || state == 3) return false;
        // post-round-delay is in seconds: the default 4 becomes 4000 ms, and more than that must
        // have passed since the last crash.
        long delay = plugin.getCrashConfig().getInt("post-round-delay", 4) * 1000L;
        return (System.currentTimeMillis() - lastResolutionTime) > delay;
    }

    /**
     * A repeat bet overwrites the earlier amount, gives the replaced stake back and resets the
     * cash-out marker. The first bet starts the countdown; later bets during the countdown restart
     * it at full length.
     */
    public void addBet(UUID player, double amount) {
        // put returns the earlier stake, or null for a first bet.
        Double replaced = bets.put(player, amount);
        if (replaced != null) NitroCasino.getEconomy().depositPlayer(Bukkit.getOfflinePlayer(player), replaced);
        cashOutMultipliers.put(player, 0.0);
        // In states 2 and 3 neither branch runs; the bet is only recorded.
        if (state == 0) {
            startCountdown();
        } else if (state == 1) {
            // Resets to the full length, for example back to 10 even if only 2 seconds were left.
            countdown = plugin.getCrashConfig().getInt("cooldown-seconds", 10);
        }
        updateHologram();
    }

    private void startCountdown() {
        state = 1;
        countdown = plugin.getCrashConfig().getInt("cooldown-seconds", 10);

        // Cancelling an old timer keeps two countdown tasks from decrementing together.
        if (task != null) task.cancel();
        task = new BukkitRunnable() {
            @Override
            public void run() {
                // Trace with 10: the first run, one second after start, makes it 9; the tenth run
                // makes it 0; the eleventh run starts the crash. The tick sound plays after the
                // decrements that reach 3, 2, 1 and 0.
                if (countdown > 0) {
                    countdown--;
                    updateHologram();
                    if (countdown <= 3) plugin.getSoundManager().play(center, "countdown-tick");
                } else {
                    cancel();
                    startCrash();
                }
            }
        };
        // First run after 20 ticks, then every 20 ticks, which is one second at the normal 20
        // ticks per second.
        task.runTaskTimer(plugin, 20L, 20L);
    }

    private void startCrash() {
        state = 2;
        currentMultiplier = 1.00;

        double min = plugin.getCrashConfig().getDouble("min-multiplier", 1.0);
        double max = plugin.getCrashConfig().getDouble("max-multiplier", 10000.0);
        double instantCrashChance = plugin.getCrashConfig().getDouble("instant-crash-chance", 2.0);
        
        // The chance is a percentage: 2.0 makes about 2 rounds in 100 crash at 1.00.
        if ((Math.random() * 100) < instantCrashChance) {
            // INSTANT CRASH at 1.00x
            crashPoint = 1.00;
        } else {
            // Randomized crash point
            double r = Math.random();
            // Math.random gives r in [0, 1), so the crash point is at least 1. For example r = 0.5
            // gives 2.00, r = 0.9 gives 10.00 and r = 0.99 gives 100.00; before clamping, the
            // chance of reaching at least x is 1/x.
            crashPoint = (1.0 / (1.0 - r));
            
            // The draw is clamped to the configured range, so with the default 10000 cap only r
            // above 0.9999 hits the cap.
            if (crashPoint < min) crashPoint = min;
            if (crashPoint > max) crashPoint = max;
        }

        updateHologram();
        plugin.getSoundManager().play(center, "spin-start");

        // No earlier task is cancelled here because the countdown task cancelled itself before
        // calling startCrash.
        task = new BukkitRunnable() {
            int ticks = 0;
            @Override
            public void run() {
                // Each tick adds 0.01 × (0.1m + 0.5). At 1.00 the step is 0.006 and at 10.00 it is
                // 0.015, so climbing from 1.00 to 2.00 takes about 150 ticks, roughly 7.5 seconds.
                ticks++;
                // The check runs before the growth, so a crash point of 1.00 ends the round on the
                // first tick. Otherwise the multiplier can pass the crash point by one step, and
                // crash() sets it back.
                if (currentMultiplier >= crashPoint) {
                    cancel();
                    crash();
                    return;
                }
                
                // Multiplier grows faster the higher it gets
                currentMultiplier += 0.01 * (currentMultiplier * 0.10 + 0.5);
                
                // Update hologram text periodically
                if (ticks % 5 == 0) {
                    // Every 5 ticks means four redraws a second.
                    updateHologram();
                }
            }
        };
        // Runs every tick, starting one tick after the call.
        task.runTaskTimer(plugin, 1L, 1L);
    }

    public void cashOut(UUID uuid) {
        // Can only cash out while running, and not once the multiplier has reached the crash point
        if (state != 2 || currentMultiplier >= crashPoint) return;
        
        // A positive marker means a payout was already made, so a second cash-out in the same
        // round does nothing.
        if (!bets.containsKey(uuid) || cashOutMultipliers.getOrDefault(uuid, 0.0) > 0) {
            return; // Either not playing, or already cashed out
        }

        double amount = bets.get(uuid);
        // The payout includes the stake: 100 at 2.50 deposits 250.00.
        double payout = amount * currentMultiplier;

        // The marker is set before the deposit, so a repeated call in the same tick returns early.
        cashOutMultipliers.put(uuid, currentMultiplier);
        NitroCasino.getEconomy().depositPlayer(Bukkit.getOfflinePlayer(uuid), payout);

        // The deposit above happens whether or not the player is online; the message, sound and
        // broadcast need an online player.
        Player player = Bukkit.getPlayer(uuid);
        if (player != null) {
            plugin.sendMessage(player, "crash-cashout",
                "{multiplier}", String.format(Locale.US, "%.2f", currentMultiplier),
                "{amount}", String.format(Locale.US, "%.2f", payout));
            plugin.getSoundManager().play(player, "round-win");
            
            // Announce Win!
            plugin.getServer().broadcastMessage(ColorUtil.render(plugin.getConfig().getString("prefix", "") + 
                plugin.getMessagesConfig().getString("crash-broadcast", "&e{player} &7cashed out at &e{multiplier}x &7in &6Crash&7! &8(&a+{amount}$&8)")
                    .replace("{player}", player.getName())
                    .replace("{multiplier}", String.format(Locale.US, "%.2f", currentMultiplier))
                    .replace("{amount}", String.format(Locale.US, "%.2f", payout))));
        }
        
        updateHologram();
    }

    private void crash() {
        state = 3;
        // isAcceptingBets measures the post-round delay from this time.
        lastResolutionTime = System.currentTimeMillis();
        // The display shows the exact crash point rather than the last step that passed it.
        currentMultiplier = crashPoint;
        
        for (Map.Entry<UUID, Double> entry : bets.entrySet()) {
            UUID uuid = entry.getKey();
            // The exact comparison works because the marker is stored as the literal 0.0.
            if (cashOutMultipliers.getOrDefault(uuid, 0.0) == 0.0) {
                // Lost the bet
                Player player = Bukkit.getPlayer(uuid);
                if (player != null) {
                    plugin.sendMessage(player, "crash-loss", "{multiplier}", String.format("%.2f", crashPoint));
                    plugin.getSoundManager().play(player, "round-loss");
                }
            }
        }
        
        plugin.getSoundManager().play(center, "round-loss");
        updateHologram();

        // Delay before next round can be started
        long delayTicks = plugin.getCrashConfig().getInt("post-round-delay", 4) * 20L;
        // BetChatListener asks isAcceptingBets, which refuses bets while state is 3, so this clear
        // drops only the finished round's bets.
        Bukkit.getScheduler().runTaskLater(plugin, () -> {
            // Only state, bets and markers are reset; countdown and the multiplier are set again
            // when the next round starts.
            state = 0; // WAITING_FOR_PLAYERS
            bets.clear();
            cashOutMultipliers.clear();
            updateHologram();

        }, delayTicks);
    }

    public void cleanup() {
        // The timer is cancelled first, so no later tick can crash the round or pay a cash-out
        // after the refunds below.
        if (task != null) task.cancel();
        // A round that has not crashed gives back every stake not cashed out.
        if (state < 3) bets.forEach((uuid, amount) -> { if (cashOutMultipliers.getOrDefault(uuid, 0.0) == 0.0) NitroCasino.getEconomy().depositPlayer(Bukkit.getOfflinePlayer(uuid), amount); });
        if (hologram != null) hologram.remove();
        if (skullStand != null) skullStand.remove();
    }
}
