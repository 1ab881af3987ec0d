/*
 * Runs one roulette table at a fixed block: a ring of 37 coloured heads with number labels, a
 * glowing ball display and a text hologram, plus one bet per player. addBet starts or restarts a
 * once-per-second countdown; when it reaches zero, startSpin runs a per-tick animation whose final
 * wheel and ball angles go to resolveRound, which pays winners, clears the bets and shows the
 * result for 60 ticks. The fields countdown, spinning and currentResult are shared by all of these
 * and decide both the hologram text and whether bets are taken. updateHologram always renders on
 * the next main-thread tick, so it shows the state at that moment.
 */
package dev.selmevo.nitrocasino;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Display;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.ItemDisplay;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

public class CasinoSession {
    private final NitroCasino plugin;
    private final Location center;
    private TextDisplayHologram hologram;
    private final List<ArmorStand> wheelStands = new ArrayList<>();
    /**
     * Maps each head stand to the stand carrying its number label, so the spin animation can move
     * every label together with its head.
     */
    private final Map<ArmorStand, ArmorStand> numberHolograms = new HashMap<>();
    /**
     * Null only between removal and respawn inside rebuildWheel; the spin animation checks for
     * null before moving it.
     */
    private ItemDisplay ballDisplay;
    private ArmorStand pointerStand;

    /**
     * Linked map, so the hologram lists players in the order they first bet. The amounts here are
     * what destroy refunds and what resolveRound multiplies for payouts.
     */
    private final Map<UUID, Double> bets = new LinkedHashMap<>();
    /**
     * Has the same keys as bets. Values are the raw type text and may still hold colour codes.
     */
    private final Map<UUID, String> betTypes = new HashMap<>();

    /**
     * Seconds left before the spin. -1 means no round has started. Both -1 and 0 make addBet start
     * a new timer.
     */
    private int countdown = -1;
    private boolean spinning = false;

    /**
     * Non-null only from resolution until the 60-tick reset task runs. While set, it blocks bets
     * and takes over the hologram.
     */
    private String currentResult = null;
    /**
     * Starts at 0, so the post-round delay never holds back the very first round.
     */
    private long lastResolutionTime = 0;
    /**
     * Holds only the countdown timer. The spin animation runs as its own runnable.
     */
    private BukkitRunnable task;

    /**
     * The ball and hologram are set up before the ring of heads is spawned.
     */
    public CasinoSession(NitroCasino plugin, Location center) {
        this.plugin = plugin;
        this.center = center;
        setupHologram();
        spawnStaticWheel();
    }

    private void setupHologram() {
        // The ball's resting place before any spin is this fixed angle on the ring of radius
        // hologram.radius.
        double angle = 1.528342372016656;
        double radius = plugin.getRouletteConfig().getDouble("hologram.radius", 4.5);
        double x = radius * Math.cos(angle);
        double z = radius * Math.sin(angle);

        // Initial ball position on the wheel ring
        Location ballLoc = center.clone().add(0.5 + x, 1.9, 0.5 + z);
        this.ballDisplay = (ItemDisplay) ballLoc.getWorld().spawnEntity(ballLoc, EntityType.ITEM_DISPLAY);
        this.ballDisplay.setItemStack(new ItemStack(Material.SPECTRAL_ARROW));
        this.ballDisplay.setGlowing(true);
        // VERTICAL billboard turns the arrow about the up axis toward each viewer, so it stays
        // upright while facing them.
        this.ballDisplay.setBillboard(Display.Billboard.VERTICAL);

        float scale = 0.6f;
        // The arrow item is turned 180 degrees about X and then -45 degrees about Z. It is applied
        // as the left rotation with a uniform 0.6 scale.
        org.joml.Quaternionf leftRot = new org.joml.Quaternionf().rotateX((float) Math.toRadians(180)).rotateZ((float) Math.toRadians(-45));
        org.bukkit.util.Transformation trans = new org.bukkit.util.Transformation(
                new org.joml.Vector3f(0, 0, 0),
                leftRot,
                new org.joml.Vector3f(scale, scale, scale),
                new org.joml.Quaternionf()
        );
        ballDisplay.setTransformation(trans);

        // The text sits 2.2 blocks above the centre of the block, and the call below fills it in
        // straight away.
        this.hologram = new TextDisplayHologram(center.clone().add(0.5, 2.2, 0.5), plugin.getRouletteConfig());
        updateHologram();
    }

    public void updateHologram() {
        // Deferred with runTask, so it can be called from any thread. The lambda reads the fields
        // when it runs, not when it was queued.
        Bukkit.getScheduler().runTask(plugin, () -> {
            List<String> lines = new ArrayList<>();

            lines.add(plugin.getRouletteConfig().getString("hologram.title", "<dark_gray>» <gradient:#CB2D3E:#EF473A><bold>ROULETTE</bold></gradient> «</dark_gray>"));

            // Priority order is result, then spinning, then countdown, then waiting. A result
            // shown after a spin hides the spinning text.
            if (currentResult != null) {
                lines.add("");
                lines.add(currentResult);
            } else if (spinning) {
                lines.add("");
                lines.add(plugin.getRouletteConfig().getString("hologram.spinning", "<yellow><bold>» <gradient:#FFD700:#FFFF00>SPINNING...</gradient> «</bold></yellow>"));
            } else if (countdown > 0) {
                lines.add(ColorUtil.render(plugin.getRouletteConfig().getString("hologram.starting", "&eRound begins in <gold>{seconds}s</gold>").replace("{seconds}", String.valueOf(countdown))));
                lines.add("");
                lines.add(ColorUtil.render(plugin.getRouletteConfig().getString("hologram.players-header", "&7Joined Players:")));
                for (Map.Entry<UUID, Double> entry : bets.entrySet()) {
                    String name = Bukkit.getOfflinePlayer(entry.getKey()).getName();
                    String type = betTypes.get(entry.getKey());
                    // Strips § and & colour and format codes. For example "&cRed" becomes "Red",
                    // so the player line shows only plain text.
                    String cleanType = type.replaceAll("(?i)§[0-9a-fk-orx]", "").replaceAll("(?i)&[0-9a-fk-orx]", "");
                    lines.add(ColorUtil.render(plugin.getRouletteConfig().getString("hologram.player-line", "&e- {player}: <green>{amount}$</green> on {betType}")
                            .replace("{player}", name != null ? name : "Unknown")
                            .replace("{amount}", String.format(Locale.US, "%.2f", entry.getValue()))
                            .replace("{betType}", cleanType)));
                }
            } else {
                lines.add(ColorUtil.render(plugin.getRouletteConfig().getString("hologram.waiting", "&cWaiting for players...")));
            }
            hologram.update(lines);
        });
    }

    /**
     * addBet itself checks only spinning and currentResult, so this is the only place the
     * post-round delay is enforced. With the default of 5, bets reopen more than 5000 ms after
     * lastResolutionTime.
     */
    public boolean isAcceptingBets() {
        if (spinning || currentResult != null) return false;
        long delay = plugin.getRouletteConfig().getInt("post-round-delay", 5) * 1000L;
        return System.currentTimeMillis() - lastResolutionTime > delay;
    }

    public void spawnStaticWheel() {
        // Guards against a second ring. rebuildWheel and destroy empty the list so that a respawn
        // can pass this check.
        if (!wheelStands.isEmpty()) return;
        double radius = plugin.getRouletteConfig().getDouble("hologram.radius", 4.5);

        for (int i = 0; i < 37; i++) {
            // Pocket i sits at angle 2πi/37, so the list index is also the pocket number from 0 to
            // 36. The spin animation and resolveRound rely on the same formula.
            double angle = 2 * Math.PI * i / 37.0;
            double x = radius * Math.cos(angle);
            double z = radius * Math.sin(angle);
            // The 0.5 offsets centre the ring on the block instead of its corner.
            Location headLoc = center.clone().add(0.5 + x, 0.1, 0.5 + z);
            ArmorStand as = (ArmorStand) headLoc.getWorld().spawnEntity(headLoc, EntityType.ARMOR_STAND);
            as.setVisible(false);
            as.setGravity(false);
            as.setMarker(true);
            as.setSmall(true);
            ItemStack item;
            // 0 is green, even numbers are black and odd numbers are red. resolveRound uses the
            // same rule for colour payouts.
            if (i == 0) item = new ItemStack(Material.LIME_WOOL);
            else if (i % 2 == 0) item = new ItemStack(Material.BLACK_WOOL);
            else item = new ItemStack(Material.RED_WOOL);
            as.getEquipment().setHelmet(item);
            wheelStands.add(as);

            // Number hologram above head
            Location numLoc = headLoc.clone().add(0, 0.9, 0);
            // The label stand floats 0.9 above its head, and the spin animation keeps that offset.
            ArmorStand numAs = (ArmorStand) numLoc.getWorld().spawnEntity(numLoc, EntityType.ARMOR_STAND);
            numAs.setVisible(false);
            numAs.setGravity(false);
            numAs.setMarker(true);
            numAs.setCustomNameVisible(true);
            numAs.setCustomName(ColorUtil.render("&f" + i));
            numberHolograms.put(as, numAs);
        }
    }

    public void destroy() {
        // Cancelling stops only the countdown timer.
        if (task != null) task.cancel();
        // Stakes go back unless a spin is running, which still resolves the round.
        if (!spinning) bets.forEach((uuid, amount) -> NitroCasino.getEconomy().depositPlayer(Bukkit.getOfflinePlayer(uuid), amount));
        if (hologram != null) hologram.remove();
        if (ballDisplay != null) ballDisplay.remove();
        if (pointerStand != null) pointerStand.remove();
        for (ArmorStand as : wheelStands) {
            as.remove();
        }
        for (ArmorStand numAs : numberHolograms.values()) {
            numAs.remove();
        }
        // Clearing lets spawnStaticWheel build a fresh ring later.
        wheelStands.clear();
        numberHolograms.clear();
    }

    public void cleanup() {
        destroy();
    }

    public void addBet(UUID player, double amount, String type) {
        // Returns silently during a spin or while the result is shown. The caller gets no sign
        // that the bet was ignored.
        if (spinning || currentResult != null) return;
        // A player holds one bet. Betting again replaces both the amount and the type, and the
        // replaced stake is given back.
        Double replaced = bets.put(player, amount);
        // The previous stake is deposited back before the new type is stored, so each player has
        // exactly one active stake.
        if (replaced != null) NitroCasino.getEconomy().depositPlayer(Bukkit.getOfflinePlayer(player), replaced);
        betTypes.put(player, type);

        // With no timer running (-1 or 0), a new timer starts. Otherwise each new bet resets the
        // count to the full cooldown, which stretches the round.
        if (countdown <= 0) {
            startCountdown();
        } else {
            countdown = plugin.getRouletteConfig().getInt("cooldown-seconds", 15);
        }
        updateHologram();
    }

    /**
     * Any old timer is cancelled first, so only one countdown runs at a time.
     */
    private void startCountdown() {
        countdown = plugin.getRouletteConfig().getInt("cooldown-seconds", 15);
        if (task != null) task.cancel();
        task = new BukkitRunnable() {
            @Override
            public void run() {
                if (countdown > 0) {
                    countdown--;
                    updateHologram();
                    // The tick sound plays on each of the last five seconds, including the step
                    // down to 0.
                    if (countdown <= 5)
                        plugin.getSoundManager().play(center, "countdown-tick");
                } else {
                    // The run after the count reaches 0 starts the spin. With a cooldown of 15
                    // that is about 16 seconds after the bet.
                    cancel();
                    startSpin();
                }
            }
        };
        // First run after 20 ticks, then every 20 ticks, which is about one second per step.
        task.runTaskTimer(plugin, 20, 20);
    }

    private void startSpin() {
        // Guards against a second spin animation while one is running.
        if (spinning) return;
        spinning = true;
        updateHologram();

        plugin.getSoundManager().play(center, "spin-start");

        // Seconds become ticks: 8 gives 160, so the wheel stops at tick 96.
        int durationTicks = plugin.getRouletteConfig().getInt("spin-duration-seconds", 8) * 20;

        // Simulation parameters
        int tWheelStop = (int) (durationTicks * 0.6);
        // Random peak speeds make each spin land differently. The ball can reach a higher top
        // speed than the wheel.
        double maxWheelSpeed = 1.0 + Math.random() * 0.4;
        double maxBallSpeed = 1.6 + Math.random() * 0.5;
        // Chosen so the wheel falls from its peak to 0.005 over ticks 20 to tWheelStop. For
        // example, a peak of 1.2 over 76 ticks gives (0.005/1.2)^(1/76), about 0.93 per tick. The
        // formula holds only when tWheelStop is above 20.
        double wheelDecay = Math.pow(0.005 / maxWheelSpeed, 1.0 / (tWheelStop - 20.0));

        new BukkitRunnable() {
            double wheelSpeed = 0;
            double ballSpeed = 0;
            double wheelAngleOffset = 0;
            // The relative angle starts at π/2, which is why lastRelAngleSound starts at π/2 as
            // well.
            double ballAngleOffset = Math.PI / 2.0;
            double lastRelAngleSound = Math.PI / 2.0;
            // Used only until tWheelStop, when it is recomputed from the ball's speed at that
            // tick.
            double ballDecay = 0.995;

            final double radius = plugin.getRouletteConfig().getDouble("hologram.radius", 4.5);
            int ticks = 0;

            @Override
            public void run() {
                ticks++;

                // Phase 1: Acceleration
                if (ticks < 20) {
                    // Linear ramp-up: at tick 10 both speeds are half their peak.
                    double progress = ticks / 20.0;
                    wheelSpeed = progress * maxWheelSpeed;
                    ballSpeed = progress * maxBallSpeed;
                }
                // Phase 2: Deceleration
                else if (ticks < tWheelStop) {
                    wheelSpeed *= wheelDecay;
                    // Snaps tiny speeds to a full stop so the decay does not go on forever.
                    if (wheelSpeed < 0.005) wheelSpeed = 0;
                    ballSpeed *= 0.995;
                }
                // Phase 3: Ball Drift
                else {
                    wheelSpeed = 0;
                    if (ticks == tWheelStop) {
                        int ballSlowingTicks = durationTicks - tWheelStop;
                        // Computed once, so the ball slows from its current speed to 0.005 over
                        // the remaining ticks: 160 - 96 = 64 in the default case.
                        ballDecay = Math.pow(0.005 / ballSpeed, 1.0 / ballSlowingTicks);
                    }
                    ballSpeed *= ballDecay;
                    if (ballSpeed < 0.005) ballSpeed = 0;
                }

                // The wheel angle grows while the ball angle shrinks, so they turn in opposite
                // directions at 0.1 radians per unit of speed.
                wheelAngleOffset += wheelSpeed * 0.1;
                ballAngleOffset -= ballSpeed * 0.1;

                // Update Wheel Heads
                for (int i = 0; i < wheelStands.size(); i++) {
                    ArmorStand as = wheelStands.get(i);
                    // The spawn angle plus the running offset, so stand i still marks pocket i.
                    double angle = (2 * Math.PI * i / 37.0) + wheelAngleOffset;
                    double x = radius * Math.cos(angle);
                    double z = radius * Math.sin(angle);
                    Location headLoc = center.clone().add(0.5 + x, 0.1, 0.5 + z);
                    as.teleport(headLoc);

                    // Update corresponding number holograms
                    ArmorStand numAs = numberHolograms.get(as);
                    if (numAs != null) {
                        numAs.teleport(headLoc.clone().add(0, 0.9, 0));
                    }
                }

                // Update Ball
                if (ballDisplay != null) {
                    double bx = radius * Math.cos(ballAngleOffset);
                    double bz = radius * Math.sin(ballAngleOffset);
                    Location ballLoc = center.clone().add(0.5 + bx, 1.9, 0.5 + bz);

                    // Yaw follows the ball's angle on the ring
                    float yaw = (float) Math.toDegrees(ballAngleOffset) - 90.0f;
                    ballLoc.setYaw(yaw);

                    ballDisplay.teleport(ballLoc);
                }

                // Premium Visual Effects (Spiral Particles)
                if (plugin.getRouletteConfig().getBoolean("animations.particles", true)) {
                    // Spiral Particle
                    double spiralAngle = ticks * 0.4;
                    // The spiral radius grows from 0 to 4.75 blocks and drops back to 0 every 20
                    // ticks.
                    double spiralRadius = (ticks % 20) * 0.25;
                    Location partLoc = center.clone().add(0.5 + spiralRadius * Math.cos(spiralAngle), 0.5 + Math.sin(ticks * 0.1) * 0.5, 0.5 + spiralRadius * Math.sin(spiralAngle));
                    center.getWorld().spawnParticle(Particle.END_ROD, partLoc, 1, 0, 0, 0, 0.05);

                    // Floating witch particles near the floor
                    if (ticks % 2 == 0) {
                        double ringAngle = ticks * 0.2;
                        // Every other tick, one particle traces a circle of radius 5 just above
                        // the floor.
                        Location ringLoc = center.clone().add(0.5 + 5.0 * Math.cos(ringAngle), 0.2, 0.5 + 5.0 * Math.sin(ringAngle));
                        center.getWorld().spawnParticle(Particle.WITCH, ringLoc, 1, 0, 0, 0, 0.02);
                    }
                }

                // Player Push-back Logic
                double pushRadius = plugin.getRouletteConfig().getDouble("push-radius", 5.0);
                // Every tick, any player in this world within push-radius of the centre gets a
                // horizontal push of 0.5 away from it and 0.2 upward.
                for (Player p : center.getWorld().getPlayers()) {
                    if (p.getLocation().distance(center) < pushRadius) {
                        Vector direction = p.getLocation().toVector().subtract(center.toVector()).normalize().multiply(0.5);
                        p.setVelocity(direction.setY(0.2));
                    }
                }

                // Tick sound (Ball vs Wheel relative position)
                double relAngle = ballAngleOffset - wheelAngleOffset;
                double sector = 2 * Math.PI / 37.0;

                if (Math.abs(relAngle - lastRelAngleSound) >= sector) {
                    plugin.getSoundManager().play(center, "spin-tick");
                    lastRelAngleSound = relAngle;
                }

                // The spin ends at the full duration, or earlier once the wheel has stopped and
                // the ball has slowed to 0.005. Clearing spinning first lets resolveRound set
                // currentResult on the same tick, so no bet can slip in between.
                if (ticks >= durationTicks || (ticks > tWheelStop && ballSpeed <= 0.005)) {
                    cancel();
                    spinning = false;
                    resolveRound(wheelAngleOffset, ballAngleOffset);
                }
            }
        }.runTaskTimer(plugin, 1L, 1L);
    }

    private void resolveRound(double finalWheelOffset, double finalBallOffset) {
        // Starts the post-round delay that isAcceptingBets measures.
        lastResolutionTime = System.currentTimeMillis();

        // Find the wheel index closest to the ball's final position relative to the wheel
        double diff = (finalBallOffset - finalWheelOffset) % (2 * Math.PI);
        if (diff < 0) diff += 2 * Math.PI;

        // Rounds to the nearest pocket: 5.783 × 37 / 2π ≈ 34.06 gives 34. A rounding up to 37
        // wraps to 0.
        int winnerIndex = (int) Math.round(diff * 37 / (2 * Math.PI)) % 37;

        // SNAP BALL TO PERFECT POSITION
        if (ballDisplay != null) {
            double radius = plugin.getRouletteConfig().getDouble("hologram.radius", 4.5);
            // Moves the ball exactly onto the winning head so it shows the pocket that was paid.
            double finalBlockAngle = (2 * Math.PI * winnerIndex / 37.0) + finalWheelOffset;
            double bx = radius * Math.cos(finalBlockAngle);
            double bz = radius * Math.sin(finalBlockAngle);
            Location ballLoc = center.clone().add(0.5 + bx, 1.9, 0.5 + bz);
            float yaw = (float) Math.toDegrees(finalBlockAngle) - 90.0f;
            ballLoc.setYaw(yaw);
            ballDisplay.teleport(ballLoc);
        }

        // Uses the same colour rule as the wool heads: &a for 0, &8 for even, &c for odd.
        String color = (winnerIndex == 0) ? "&a" : (winnerIndex % 2 == 0 ? "&8" : "&c");
        double numMult = plugin.getRouletteConfig().getDouble("payouts.number", 36.0);
        double greenMult = plugin.getRouletteConfig().getDouble("payouts.green", 45.0);
        double cRedMult = plugin.getRouletteConfig().getDouble("payouts.color-red", 2.0);
        double cBlackMult = plugin.getRouletteConfig().getDouble("payouts.color-black", 2.0);
        double cGreenMult = plugin.getRouletteConfig().getDouble("payouts.color-green", 45.0);

        for (Map.Entry<UUID, Double> entry : bets.entrySet()) {
            UUID uuid = entry.getKey();
            double amount = entry.getValue();
            String type = betTypes.get(uuid);
            Player player = Bukkit.getPlayer(uuid);
            boolean win = false;
            double payout = 0;

            // Strip color codes, then keep only numeric digits
            String cleanType = type.replaceAll("(?i)§[0-9a-fk-orx]", "").replaceAll("(?i)&[0-9a-fk-orx]", "");
            // Any digit anywhere makes this a number bet, and that check comes before the colour
            // words. For example, "Number 17" becomes "17" and wins only on pocket 17.
            String digitsOnly = cleanType.replaceAll("[^0-9]", "");

            if (!digitsOnly.isEmpty() && Integer.parseInt(digitsOnly) == winnerIndex) {
                win = true;
                payout = amount * numMult;
            } else if (cleanType.toLowerCase().contains("red") && winnerIndex != 0 && winnerIndex % 2 != 0) {
                win = true;
                payout = amount * cRedMult;
            } else if (cleanType.toLowerCase().contains("black") && winnerIndex != 0 && winnerIndex % 2 == 0) {
                win = true;
                payout = amount * cBlackMult;
            } else if (cleanType.toLowerCase().contains("green") && winnerIndex == 0) {
                win = true;
                // A green type that also contains "bet" uses payouts.color-green. Any other green
                // type uses payouts.green.
                if (cleanType.toLowerCase().contains("bet"))
                    payout = amount * cGreenMult;
                else
                    payout = amount * greenMult;
            }

            // The payout is deposited before the online check, so offline winners are still paid.
            if (win) NitroCasino.getEconomy().depositPlayer(Bukkit.getOfflinePlayer(uuid), payout);
            // A player who has left is paid all the same, but sent nothing.
            if (player == null) continue;
            if (win) {
                plugin.sendMessage(player, "roulette-win", "{number}", String.valueOf(winnerIndex), "{color}", color, "{amount}", String.format(Locale.US, "%.2f", payout));
                plugin.getSoundManager().play(player, "round-win");

                // Broadcast to all players
                plugin.getServer().broadcastMessage(ColorUtil.render(plugin.getConfig().getString("prefix", "") +
                        plugin.getMessagesConfig().getString("roulette-broadcast", "&e{player} &7won &a{amount}$ &7on &e{color} &7in &6Roulette&7!")
                                .replace("{player}", player.getName())
                                .replace("{amount}", String.format(Locale.US, "%.2f", payout))
                                .replace("{color}", color + cleanType)));
            } else {
                plugin.sendMessage(player, "roulette-loss", "{number}", String.valueOf(winnerIndex), "{color}", color);
                plugin.getSoundManager().play(player, "round-loss");
            }
        }

        String resultPrefix = plugin.getMessagesConfig().getString("round-announcement", "&6Roulette result: &e{number} {color}")
                .replace("{number}", String.valueOf(winnerIndex))
                .replace("{color}", color);

        // This text stays on the hologram until the reset task below clears it.
        currentResult = plugin.getRouletteConfig().getString("hologram.result", "<dark_gray>» <gradient:#FDC830:#F37335><bold>Result: {color}{number}</bold></gradient> «</dark_gray>")
                .replace("{number}", String.valueOf(winnerIndex))
                .replace("{color}", color);
        // Both maps are emptied together, so destroy and the next round see no settled bets.
        bets.clear();
        betTypes.clear();
        updateHologram();

        // Winner Highlight Particles (On the winning BLOCK)
        if (winnerIndex >= 0 && winnerIndex < wheelStands.size()) {
            ArmorStand winningStand = wheelStands.get(winnerIndex);
            if (winningStand != null && winningStand.isValid()) {
                Location startLoc = winningStand.getLocation().clone().add(0, 0.5, 0);
                // Runs 31 times (ticks 0 to 30), rising 0.15 each time, which makes a column about
                // 4.5 blocks high.
                new BukkitRunnable() {
                    int ticks = 0;
                    double height = 0;

                    @Override
                    public void run() {
                        if (ticks > 30) {
                            cancel();
                            return;
                        }
                        Location particleLoc = startLoc.clone().add(0, height, 0);
                        particleLoc.getWorld().spawnParticle(Particle.FIREWORK, particleLoc, 4, 0.05, 0.05, 0.05, 0.01);
                        particleLoc.getWorld().spawnParticle(Particle.HAPPY_VILLAGER, particleLoc, 3, 0.05, 0.05, 0.05, 0.01);
                        height += 0.15;
                        ticks++;
                    }
                }.runTaskTimer(plugin, 0L, 1L);
            }
        }

        // After 60 ticks (3 seconds) the result is cleared. Bets reopen once the post-round delay
        // has also passed.
        Bukkit.getScheduler().runTaskLater(plugin, () -> {
            currentResult = null;
            updateHologram();
        }, 60L);
    }

    /**
     * Returns the live list, so changes by the caller affect the animation and resolution.
     */
    public List<ArmorStand> getWheelStands() {
        return wheelStands;
    }

    public Location getCenter() {
        return center;
    }

    /**
     * Bets and timers are untouched. Only the entities are replaced and the radius is stored.
     */
    public void rebuildWheel(double newRadius) {
        // Remove old stands
        for (ArmorStand as : wheelStands) {
            as.remove();
        }
        for (ArmorStand numAs : numberHolograms.values()) {
            numAs.remove();
        }
        wheelStands.clear();
        numberHolograms.clear();

        // Remove old ball and hologram
        if (ballDisplay != null) {
            ballDisplay.remove();
            ballDisplay = null;
        }
        if (hologram != null) {
            hologram.remove();
        }

        // Update config
        plugin.getRouletteConfig().set("hologram.radius", newRadius);
        try {
            File rouletteFile = new File(plugin.getDataFolder(), "casinos/roulette.yml");
            plugin.getRouletteConfig().save(rouletteFile);
        } catch (java.io.IOException e) {
            plugin.getLogger().warning("Could not save roulette.yml: " + e.getMessage());
        }

        // Re-initialize
        setupHologram();
        spawnStaticWheel();
        updateHologram();
    }
}
