/*
 * Reads chat from players who owe the casino an answer and turns it into game actions. A coinflip
 * invitee's "accept" or "decline" goes to the session holding the invite. Otherwise, when
 * CasinoGUI's pending-bets map names a bet type for the player, the line is hidden from chat and
 * read as an opponent name, "cancel", or an amount. Amounts are checked on the chat thread against
 * balance and the game's minimum. A main-thread task then withdraws the stake and hands it to the
 * crash, jackpot, coinflip, mob race or roulette session found through that GUI's pending
 * location, and refunds it through betsClosed when no session takes it.
 */
package dev.selmevo.nitrocasino;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;

public class BetChatListener implements Listener {
    private final NitroCasino plugin;
    /**
     * Static, so every listener instance shares one map, and other classes reach it through
     * getMobRaceBets; this class only removes a player's entry on cancel.
     */
    private static final Map<UUID, Double> mobRaceBets = new HashMap<>();

    public BetChatListener(NitroCasino plugin) {
        this.plugin = plugin;
    }

    /**
     * HIGHEST lets this handler see the message after lower-priority listeners, and
     * ignoreCancelled skips lines they already cancelled. The event can run off the main thread,
     * so game and session calls below are handed to the scheduler.
     */
    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onChat(AsyncPlayerChatEvent event) {
        Player player = event.getPlayer();
        UUID uuid = player.getUniqueId();
        // Trimmed so " 50 " reads as 50 and " accept " as accept.
        String message = event.getMessage().trim();

        if (message.equalsIgnoreCase("accept") || message.equalsIgnoreCase("decline")) {
            // The loop does not stop at a match, so a player invited at two tables answers both
            // with the same word.
            for (Location loc : plugin.getCoinflipManager().getCasinoLocations()) {
                CoinflipSession coinflipSession = plugin.getCoinflipManager().getSession(loc);
                // Only the session that holds an invite for this player takes the word; other chat goes on.
                if (coinflipSession != null && coinflipSession.hasPendingInvite(uuid)) {
                    event.setCancelled(true);
                    // Runs the answer on the main thread; the lambda sees the same trimmed
                    // message.
                    Bukkit.getScheduler().runTask(plugin, () -> {
                        if (message.equalsIgnoreCase("accept")) {
                            coinflipSession.acceptInvite(player);
                        } else {
                            coinflipSession.declineInvite(player);
                        }
                    });
                }
            }
            // Only the loop above cancels here, so an accept or decline that matched no invite
            // falls through to the pending-bet check.
            if (event.isCancelled()) return;
        }

        // Players with no pending bet type keep their chat untouched.
        if (!CasinoGUI.getPendingBets().containsKey(uuid)) return;

        event.setCancelled(true);
        // The pending type is taken out first; paths that allow another try put it back, and the
        // rest leave the player with no pending bet.
        String betType = CasinoGUI.getPendingBets().remove(uuid);

        // Cancel clears the player's pending location in all five game GUIs and the mob race bet
        // entry, whatever betType was.
        if (message.equalsIgnoreCase("cancel")) {
            plugin.sendMessage(player, "bet-cancelled");
            CasinoGUI.getPendingLocations().remove(uuid);
            CrashGUI.getPendingLocations().remove(uuid);
            JackpotGUI.getPendingLocations().remove(uuid);
            CoinflipGUI.getPendingLocations().remove(uuid);
            MobRaceGUI.getPendingLocations().remove(uuid);
            mobRaceBets.remove(uuid);
            return;
        }
        try {
            // These two types expect text, not a number; MOBRACE_ANIMAL is consumed here with no
            // further action.
            if (betType.equals("COINFLIP_OPPONENT") || betType.equals("MOBRACE_ANIMAL")) {
                if (betType.equals("COINFLIP_OPPONENT")) {
                    Location loc = CoinflipGUI.getPendingLocations().remove(uuid);
                    CoinflipSession session = plugin.getCoinflipManager().getSession(loc);
                    if (session == null) return;

                    // Any of these three words sends no invite and leaves the game open.
                    if (message.equalsIgnoreCase("none") || message.equalsIgnoreCase("public") || message.equalsIgnoreCase("-")) {
                        plugin.sendMessage(player, "coinflip-public-created");
                        return;
                    }

                    // The opponent is looked up by name among online players; the invite reuses
                    // the stake the session already holds, not a new amount.
                    Player opponent = Bukkit.getPlayer(message);
                    if (opponent != null && opponent.isOnline()) {
                        session.invitePlayer(player, opponent, session.getBetAmount());
                    } else {
                        plugin.sendMessage(player, "coinflip-opponent-not-found");
                    }
                }

                return;
            }

            // Non-numeric text throws NumberFormatException, handled in the catch below; "1e3"
            // parses as 1000, and "NaN" or "Infinity" parse but fail the check that follows.
            double amount = Double.parseDouble(message);
            if (!Double.isFinite(amount) || amount <= 0) {
                plugin.sendMessage(player, "positive-amount");
                // Put back so the player's next line is read as this bet again.
                CasinoGUI.getPendingBets().put(uuid, betType);
                return;
            }
            // The balance is checked here on the chat thread, while the withdrawal happens later
            // in the main-thread task; on failure the pending type is not restored.
            if (!NitroCasino.getEconomy().has(player, amount)) {
                plugin.sendMessage(player, "not-enough-money");
                return;
            }

            // The minimum of the game the bet type belongs to; roulette's types are the rest.
            double minBet;
            if (betType.equals("CRASH_BET")) {
                minBet = plugin.getCrashConfig().getDouble("min-bet", 100.0);
            } else if (betType.equals("JACKPOT_BET")) {
                minBet = plugin.getJackpotConfig().getDouble("min-bet", 100.0);
            } else if (betType.startsWith("COINFLIP_")) {
                minBet = plugin.getCoinflipConfig().getDouble("min-bet", 100.0);
            } else if (betType.startsWith("MOBRACE_BET:")) {
                minBet = plugin.getMobRaceConfig().getDouble("min-bet", 100.0);
            } else {
                minBet = plugin.getRouletteConfig().getDouble("min-bet", 1.0);
            }

            // Example: a CRASH_BET of 50 with no min-bet configured is below the default 100, so
            // the player is told the minimum and the type is restored for another try.
            if (amount < minBet) {
                plugin.sendMessage(player, "min-bet", "{min}", String.valueOf(minBet));
                CasinoGUI.getPendingBets().put(uuid, betType);
                return;
            }

            // The stake is withdrawn before routing; every path in the task either hands it to a
            // session or refunds it through betsClosed.
            Bukkit.getScheduler().runTask(plugin, () -> {
                NitroCasino.getEconomy().withdrawPlayer(player, amount);
                if (betType.equals("CRASH_BET")) {
                    // The location is removed when the task runs, so each pending location is used
                    // once.
                    Location cLoc = CrashGUI.getPendingLocations().remove(uuid);
                    if (cLoc != null) {
                        CrashSession crashSession = plugin.getCrashManager().getSession(cLoc);
                        if (crashSession != null) {
                            if (betsClosed(player, amount, crashSession.isAcceptingBets())) return;
                            crashSession.addBet(uuid, amount);
                            plugin.sendMessage(player, "bet-placed", "{amount}", String.valueOf(amount), "{betType}", "CRASH");
                            return;
                        }
                    }
                } else if (betType.equals("JACKPOT_BET")) {
                    Location jLoc = JackpotGUI.getPendingLocations().remove(uuid);
                    if (jLoc != null) {
                        JackpotSession jackpotSession = plugin.getJackpotManager().getSession(jLoc);
                        if (jackpotSession != null) {
                            if (betsClosed(player, amount, jackpotSession.isAcceptingBets())) return;
                            jackpotSession.addBet(uuid, amount);
                            return;
                        }
                    }
                } else if (betType.equals("COINFLIP_BET")) {
                    Location cfLoc = CoinflipGUI.getPendingLocations().remove(uuid);
                    if (cfLoc != null) {
                        CoinflipSession coinflipSession = plugin.getCoinflipManager().getSession(cfLoc);
                        if (coinflipSession != null) {
                            coinflipSession.createPublicGame(player, amount);
                            plugin.sendMessage(player, "coinflip-public-created");
                            return;
                        }
                    }
                } else if (betType.equals("COINFLIP_JOIN_BET")) {
                    Location cfLoc = CoinflipGUI.getPendingLocations().remove(uuid);
                    if (cfLoc != null) {
                        CoinflipSession coinflipSession = plugin.getCoinflipManager().getSession(cfLoc);
                        // Joining needs a game that already has a creator; without one the stake
                        // is refunded below.
                        if (coinflipSession != null && coinflipSession.getCreator() != null) {
                            coinflipSession.completeJoinRequest(player, amount);
                            return;
                        }
                    }
                } else if (betType.startsWith("MOBRACE_BET:")) {
                    // Kept: MobRaceSession.updateGUIs finds the race view's viewers there.
                    Location mrLoc = MobRaceGUI.getPendingLocations().get(uuid);
                    if (mrLoc != null) {
                        // The animal is the part after the first colon, up to any second one:
                        // "MOBRACE_BET:X" gives "X".
                        String animal = betType.split(":")[1];
                        MobRaceSession mobRaceSession = plugin.getMobRaceManager().getSession(mrLoc);
                        if (mobRaceSession != null) {
                            if (betsClosed(player, amount, mobRaceSession.isAcceptingBets())) return;
                            mobRaceSession.addBet(player, amount, animal);
                            // After the bet is added the player is sent to the race view of this
                            // session.
                            plugin.getMobRaceGUI().openRaceGUI(player, mobRaceSession);
                            return;
                        }
                    }
                } else {
                    // Every remaining type, COINFLIP_CHALLENGE included, reaches this branch and
                    // is stored in the roulette session under its own name.
                    Location rLoc = CasinoGUI.getPendingLocations().remove(uuid);
                    if (rLoc != null) {
                        CasinoSession casinoSession = plugin.getCasinoManager().getSession(rLoc);
                        if (casinoSession != null) {
                            if (betsClosed(player, amount, casinoSession.isAcceptingBets())) return;
                            casinoSession.addBet(uuid, amount, betType);
                            plugin.sendMessage(player, "bet-placed", "{amount}", String.valueOf(amount), "{betType}", betType);
                            return;
                        }
                    }
                }
                // No table, session or open game took the bet: the stake goes back.
                betsClosed(player, amount, false);
            });

            // Runs on the chat thread right after scheduling, before the task; the challenge's
            // coinflip location is dropped here because no branch of the task removes it.
            if (betType.equals("COINFLIP_CHALLENGE")) {
                CoinflipGUI.getPendingLocations().remove(uuid);
            }

        } catch (NumberFormatException e) {
            // A non-number restores the pending type, so the player can simply type again.
            plugin.getSoundManager().play(player, "invalid-action");
            plugin.sendMessage(player, "invalid-amount");
            CasinoGUI.getPendingBets().put(uuid, betType);
        }
    }

    /** Gives a taken stake back with "bets-closed" when the session no longer accepts bets. */
    private boolean betsClosed(Player player, double amount, boolean acceptingBets) {
        // Returns true only after refunding, so callers return at once; false means the withdrawn
        // stake stays with the caller.
        if (acceptingBets) return false;
        NitroCasino.getEconomy().depositPlayer(player, amount);
        plugin.sendMessage(player, "bets-closed");
        return true;
    }

    /**
     * Returns the live static map itself, so changes made by callers are seen here and in the
     * cancel path.
     */
    public static Map<UUID, Double> getMobRaceBets() {
        return mobRaceBets;
    }
}
