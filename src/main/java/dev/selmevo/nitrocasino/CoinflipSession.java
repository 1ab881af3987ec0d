/*
 * Runs one coinflip table at a fixed block, where a hologram and a spinning skull stand show what
 * state the table is in. Two players stake money, either through a private invite or through an
 * open public game. Invites and join requests are kept in pendingInvites and
 * pendingChallengerBets, keyed by the player who must answer. acceptInvite hands off to startFlip,
 * whose animation ends in drawWinner paying the whole pot; reset reopens the table after a
 * cooldown. When a game does not start, stakes are deposited back through declineInvite, the
 * timeout tasks or cleanup.
 */
package dev.selmevo.nitrocasino;

import dev.selmevo.nitrocasino.libs.kyori.adventure.text.Component;
import dev.selmevo.nitrocasino.libs.kyori.adventure.text.event.ClickEvent;
import dev.selmevo.nitrocasino.libs.kyori.adventure.text.event.HoverEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Player;

public class CoinflipSession {

    private final NitroCasino plugin;
    private final Location location;
    /**
     * Stand carrying the skull; updateHologram recentres it on the block and startFlip spins it.
     */
    private final ArmorStand skullStand;
    private final TextDisplayHologram hologram;

    /**
     * Null while the table is free; reset clears creator, opponent, both stakes and the flags
     * together.
     */
    private Player creator = null;
    private Player opponent = null;
    private double betAmount = 0;
    /**
     * Stake of the second player. For a private invite it equals betAmount; for a public join it
     * is whatever the challenger typed, so the two sides can differ.
     */
    private double opponentBet = 0;
    private boolean isPublic = false;
    /**
     * False from startFlip until reset, covering both the animation and the cooldown.
     */
    private boolean isAcceptingBets = true;

    /**
     * Maps the UUID of the player who must answer to the UUID of the one who asked: invited
     * opponent to creator for private games, creator to challenger for public join requests.
     */
    private final Map<UUID, UUID> pendingInvites = new HashMap<>();
    /**
     * Stake of each public challenger, keyed by challenger UUID, held until the request is
     * accepted or declined.
     */
    private final Map<UUID, Double> pendingChallengerBets = new HashMap<>();
    /**
     * Only the public-game timeout is held here; the invite timer started in invitePlayer is not
     * stored.
     */
    private org.bukkit.scheduler.BukkitTask creationTimeoutTask = null;

    public CoinflipSession(NitroCasino plugin, Location location, ArmorStand skullStand) {
        this.plugin = plugin;
        this.location = location;
        this.skullStand = skullStand;

        // The 0.5/2.0/0.5 offset moves from the block corner to the centre of the block, two
        // blocks above it.
        this.hologram = new TextDisplayHologram(
                location.clone().add(0.5, 2.0, 0.5),
                plugin.getCoinflipConfig());

        updateHologram();
    }

    public void updateHologram() {
        List<String> lines = new ArrayList<>();

        // Three states: in progress (flip or cooldown), open public game showing its creator and
        // stake, or the idle default line.
        if (!isAcceptingBets) {
            lines.add(plugin.getCoinflipConfig().getString("hologram.in-progress", "&6&lGAME IN PROGRESS"));
            lines.add(plugin.getCoinflipConfig().getString("hologram.wait", "&7Please wait..."));
        } else {
            lines.add(plugin.getCoinflipConfig().getString("hologram.title", "&6&lCOINFLIP"));
            if (creator != null && isPublic) {
                String waitingLine = plugin.getCoinflipConfig().getString("hologram.waiting-creator",
                        "&eWaiting: &f{player} &a{amount}$");
                // String.valueOf prints the raw double, so a stake of 100 shows as 100.0.
                lines.add(waitingLine
                        .replace("{player}", creator.getName())
                        .replace("{amount}", String.valueOf(betAmount)));
            } else {
                lines.add(plugin.getCoinflipConfig().getString("hologram.line-1", "&71v1 Invite System"));
            }
        }

        hologram.update(lines);

        // Runs on every hologram update, so the stand is snapped back to the block centre each
        // time the state changes.
        skullStand.teleport(location.clone().add(0.5, 0, 0.5));
    }

    /**
     * Opens a public game. Any earlier creation timer is cancelled first so only one refund timer
     * is pending per session; an open game it replaces is refunded and its join request declined.
     */
    public void createPublicGame(Player player, double amount) {
        if (creationTimeoutTask != null)
            creationTimeoutTask.cancel();
        if (isPublic && creator != null && opponent == null) {
            NitroCasino.getEconomy().depositPlayer(creator, betAmount);
            declineInvite(creator);
        }
        this.creator = player;
        this.betAmount = amount;
        this.isPublic = true;
        updateHologram();

        // Auto-Cancel & Refund after 30s if nobody joins
        creationTimeoutTask = new org.bukkit.scheduler.BukkitRunnable() {
            @Override
            public void run() {
                if (isPublic && creator != null && opponent == null) {
                    // Refund
                    NitroCasino.getEconomy().depositPlayer(creator, betAmount);
                    plugin.sendMessage(creator, "coinflip-cancelled-timeout");
                    declineInvite(creator);
                    reset();
                }
            }
        }.runTaskLater(plugin, 600L); // 30 Seconds
    }

    /**
     * Private game: no money moves here. The opponent's entry points back to the creator, and
     * accept, decline or the timer below ends it.
     */
    public void invitePlayer(Player creator, Player opponent, double amount) {
        this.creator = creator;
        this.opponent = opponent;
        this.betAmount = amount;
        this.isPublic = false;

        pendingInvites.put(opponent.getUniqueId(), creator.getUniqueId());
        plugin.sendMessage(creator, "coinflip-invite-sent", "{player}", opponent.getName());

        // Hübsche Einladungsnachricht im Chat
        String inviteMsg = plugin.getMessagesConfig()
                .getString("coinflip-invite-received", "&e{player} wants to play Coinflip with you!")
                .replace("{player}", creator.getName());

        // Buttons-Text laden (Aus Config oder Default)
        String acceptBtn = plugin.getMenusConfig().getString("coinflip.buttons.accept", "&8[&a&lACCEPT&8]");
        String declineBtn = plugin.getMenusConfig().getString("coinflip.buttons.decline", "&8[&c&lDECLINE&8]");
        String acceptHover = plugin.getMenusConfig().getString("coinflip.buttons.accept-hover", "&7Click to accept");
        String declineHover = plugin.getMenusConfig().getString("coinflip.buttons.decline-hover", "&7Click to decline");

        // Prefix, message and two clickable buttons that run the accept and decline commands, sent
        // as one component.
        Component component = Component
                .text(ColorUtil.render(plugin.getConfig().getString("prefix", "")))
                .append(ColorUtil.component(inviteMsg))
                .append(Component.text(" "))
                .append(ColorUtil.component(acceptBtn)
                        .clickEvent(ClickEvent.runCommand("/casino accept"))
                        .hoverEvent(HoverEvent
                                .showText(ColorUtil.component(acceptHover))))
                .append(Component.text(" "))
                .append(ColorUtil.component(declineBtn)
                        .clickEvent(ClickEvent.runCommand("/casino decline"))
                        .hoverEvent(HoverEvent
                                .showText(ColorUtil.component(declineHover))));

        ColorUtil.sendMessage(opponent, component);

        // Timeout in ticks is 20 times invite-timeout-seconds, so 600 for the default 30.
        // acceptInvite and declineInvite remove the entry first, so this only acts on an
        // unanswered invite: it refunds the amount captured when the invite was sent, then clears
        // the table.
        new org.bukkit.scheduler.BukkitRunnable() {
            @Override
            public void run() {
                if (pendingInvites.containsKey(opponent.getUniqueId())) {
                    pendingInvites.remove(opponent.getUniqueId());
                    plugin.sendMessage(creator, "coinflip-invite-cancelled", "{player}", opponent.getName());
                    NitroCasino.getEconomy().depositPlayer(creator, amount);
                    reset();
                }
            }
        }.runTaskLater(plugin, 20L * plugin.getCoinflipConfig().getInt("invite-timeout-seconds", 30));
    }

    /**
     * Public games only. The challenger is placed in the shared pending-bet map together with this
     * table's location, so their next chat line is taken as the join stake for this table.
     */
    public void startJoinRequest(Player challenger) {
        if (!isPublic || creator == null)
            return;
        // In pendingBets registrieren, damit der nächste Chat-Input als Wette
        // gewertet wird

        plugin.sendMessage(challenger, "coinflip-enter-join-bet");
        CasinoGUI.getPendingBets().put(challenger.getUniqueId(), "COINFLIP_JOIN_BET");
        CoinflipGUI.getPendingLocations().put(challenger.getUniqueId(), this.location);
    }

    // Called when a challenger enters a bet for a public game
    public void completeJoinRequest(Player challenger, double amount) {
        if (creator == null)
            return;
        // A request still pending for this game is answered as a decline, so it gets its stake back.
        declineInvite(creator);

        // Kept until acceptInvite uses it as opponentBet or declineInvite pays it back.
        pendingChallengerBets.put(challenger.getUniqueId(), amount);

        plugin.sendMessage(challenger, "coinflip-request-sent", "{player}", creator.getName());

        String msg = plugin.getMessagesConfig()
                .getString("coinflip-request-received", "&e{player} wants to join your Coinflip game with {amount}!")
                .replace("{player}", challenger.getName())
                .replace("{amount}", String.valueOf(amount));

        // Buttons-Text laden
        String acceptBtn = plugin.getMenusConfig().getString("coinflip.buttons.accept", "&8[&a&lACCEPT&8]");
        String declineBtn = plugin.getMenusConfig().getString("coinflip.buttons.decline", "&8[&c&lDECLINE&8]");
        String acceptHover = plugin.getMenusConfig().getString("coinflip.buttons.accept-hover", "&7Click to accept");
        String declineHover = plugin.getMenusConfig().getString("coinflip.buttons.decline-hover", "&7Click to decline");

        Component component = Component
                .text(ColorUtil.render(plugin.getConfig().getString("prefix", "")))
                .append(ColorUtil.component(msg))
                .append(Component.text(" "))
                .append(ColorUtil.component(acceptBtn)
                        .clickEvent(ClickEvent.runCommand("/casino accept"))
                        .hoverEvent(HoverEvent
                                .showText(ColorUtil.component(acceptHover))))
                .append(Component.text(" "))
                .append(ColorUtil.component(declineBtn)
                        .clickEvent(ClickEvent.runCommand("/casino decline"))
                        .hoverEvent(HoverEvent
                                .showText(ColorUtil.component(declineHover))));

        // Creator -> Challenger
        pendingInvites.put(creator.getUniqueId(), challenger.getUniqueId());

        // The entry is keyed by the creator; a later request declines this one first.
        ColorUtil.sendMessage(creator, component);
    }

    /**
     * The answering player may be an invited opponent or the creator of a public game. An invited
     * opponent plays against the creator; for a public game the stored requester becomes the
     * opponent.
     */
    public void acceptInvite(Player opponent) {
        // A private accept needs the caller's own entry. For a public game this check is skipped,
        // and the null test below ends the call when no request is stored.
        if (!isPublic && !pendingInvites.containsKey(opponent.getUniqueId()))
            return;

        UUID requesterUuid = pendingInvites.get(opponent.getUniqueId());
        if (requesterUuid == null)
            return;

        // Cancel creation timeout immediately when invite is accepted
        if (creationTimeoutTask != null) {
            creationTimeoutTask.cancel();
            creationTimeoutTask = null;
        }

        pendingInvites.remove(opponent.getUniqueId());

        // The invited player, or for a public game the requester stored in the map
        this.opponent = isPublic ? Bukkit.getPlayer(requesterUuid) : opponent;
        // Removing the stake here means a later decline finds nothing to refund. Example: the
        // creator stakes 100 and the challenger typed 150, so opponentBet is 150 and the pot 250.
        // A private invite has no entry and falls back to betAmount.
        Double challengerBet = pendingChallengerBets.remove(requesterUuid);
        this.opponentBet = challengerBet != null ? challengerBet : betAmount;

        // Only possible for a public game, since Bukkit.getPlayer returns null once the requester
        // has left; a private opponent is the calling player itself.
        if (this.opponent == null) {
            // Spieler offline? Both stakes go back before the table resets.
            NitroCasino.getEconomy().depositPlayer(Bukkit.getOfflinePlayer(requesterUuid), opponentBet);
            NitroCasino.getEconomy().depositPlayer(creator, betAmount);
            reset();
            return;
        }

        plugin.sendMessage(creator, "coinflip-accepted", "{player}", this.opponent.getName());
        plugin.sendMessage(this.opponent, "coinflip-accepted-target", "{player}", creator.getName());

        startFlip();
    }

    public void declineInvite(Player opponent) {
        // remove both reads and clears the entry, so a second decline or the invite timer finds
        // nothing left to refund.
        UUID requesterUuid = pendingInvites.remove(opponent.getUniqueId());
        if (requesterUuid != null) {
            // Geld zurückgeben!
            OfflinePlayer requester = Bukkit.getOfflinePlayer(requesterUuid);
            Double challengerBet = pendingChallengerBets.remove(requesterUuid);
            // A public challenger gets their own stake back. For a private invite the requester is
            // the creator, who gets betAmount.
            NitroCasino.getEconomy().depositPlayer(requester, challengerBet != null ? challengerBet : betAmount);

            Player p = requester.getPlayer();
            if (p != null) {
                plugin.sendMessage(p, "coinflip-invite-declined", "{player}", opponent.getName());
            }
        }
    }

    public void startFlip() {
        // Clearing isPublic keeps the creation timeout and cleanup from refunding a game that is
        // now running.
        isAcceptingBets = false;
        isPublic = false;
        updateHologram();

        // Skull Animation
        new org.bukkit.scheduler.BukkitRunnable() {
            int ticks = 0;
            // With the default of 60 ticks and a 20-degree turn per tick, the spin lasts 3 seconds
            // and covers 1200 degrees, three and a third full turns.
            final int maxTicks = plugin.getCoinflipConfig().getInt("animation-duration-ticks", 60);

            @Override
            public void run() {
                if (ticks >= maxTicks) {
                    drawWinner();
                    cancel();
                    return;
                }

                // Rotate the armor stand carrying the skull
                skullStand.setRotation(skullStand.getLocation().getYaw() + 20, 0);

                ticks++;
            }
        }.runTaskTimer(plugin, 0L, 1L);
    }

    private void drawWinner() {
        if (creator == null || opponent == null)
            return;

        // Even odds: Math.random is below 0.5 half of the time.
        Player winner = Math.random() < 0.5 ? creator : opponent;
        Player loser = (winner == creator) ? opponent : creator;

        // The winner gets both stakes; no share is taken here.
        double totalPot = betAmount + opponentBet;

        // The pot is paid before the broadcast. The broadcast formats it with two decimals and a
        // dot, so 250 shows as 250.00 whatever the server locale.
        NitroCasino.getEconomy().depositPlayer(winner, totalPot);

        // Broadcast
        plugin.getServer().broadcastMessage(
                ColorUtil.render(plugin.getConfig().getString("prefix", "") + plugin.getMessagesConfig()
                        .getString("coinflip-broadcast",
                                "&e{winner} &7won against &e{loser} &7in &6Coinflip&7! &8(&a+{amount}$&8)")
                        .replace("{winner}", winner.getName())
                        .replace("{loser}", loser.getName())
                        .replace("{amount}", String.format(java.util.Locale.US, "%.2f", totalPot))));

        // Effekte
        plugin.getSoundManager().play(winner, "win");
        if (plugin.getCoinflipConfig().getBoolean("particles.enabled", true)) {
            // The particles burst one block above the block centre.
            Location loc = location.clone().add(0.5, 1, 0.5);
            loc.getWorld().spawnParticle(org.bukkit.Particle.FIREWORK, loc, 50, 0.5, 0.5, 0.5, 0.1);
            loc.getWorld().spawnParticle(org.bukkit.Particle.HAPPY_VILLAGER, loc, 30, 0.5, 0.5, 0.5, 0.1);
        }

        // Cooldown & Reset
        isAcceptingBets = false;
        // Written straight to the hologram rather than through updateHologram, so the cooldown
        // text stays until reset runs 100 ticks (5 s) later.
        List<String> lines = new ArrayList<>();
        lines.add(plugin.getMessagesConfig().getString("coinflip-cooldown", "&c&lCOOLDOWN"));
        lines.add(plugin.getMessagesConfig().getString("coinflip-cooldown-wait", "&7Bitte warte kurz..."));
        hologram.update(lines);

        new org.bukkit.scheduler.BukkitRunnable() {
            @Override
            public void run() {
                reset();
            }
        }.runTaskLater(plugin, 100L); // 5s wait
    }

    /**
     * Clears players, bets and flags and reopens the table. pendingInvites, pendingChallengerBets
     * and scheduled tasks are left as they are: the creation timeout declines its pending join
     * request before it calls this.
     */
    private void reset() {
        this.creator = null;
        this.opponent = null;
        this.betAmount = 0;
        this.opponentBet = 0;
        this.isPublic = false;
        this.isAcceptingBets = true;
        updateHologram();
    }

    public boolean isAcceptingBets() {
        return isAcceptingBets;
    }

    // Getters
    public Player getCreator() {
        return creator;
    }

    public Player getOpponent() {
        return opponent;
    }

    public double getBetAmount() {
        return betAmount;
    }

    public boolean isPublic() {
        return isPublic;
    }

    /**
     * True for the player who must answer: an invited opponent, or the creator of a public game
     * with a request waiting.
     */
    public boolean hasPendingInvite(UUID player) {
        return pendingInvites.containsKey(player);
    }

    /**
     * Only the creation timer is cancelled here; the invite timer and animation task are not
     * tracked. An open game nobody has joined gives its stake back and declines its join request.
     */
    public void cleanup() {
        if (creationTimeoutTask != null) {
            creationTimeoutTask.cancel();
        }
        if (isPublic && creator != null && opponent == null) {
            NitroCasino.getEconomy().depositPlayer(creator, betAmount);
            declineInvite(creator);
        }
        // Removes the hologram and the skull stand from the world, ending the table's display.
        if (hologram != null) {
            hologram.remove();
        }
        if (skullStand != null)
            skullStand.remove();
    }
}
