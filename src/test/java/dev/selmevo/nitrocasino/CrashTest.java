/*
 * Drives the Crash table on a simulated server. A player right-clicks the table block, clicks slot
 * 13 and types an amount in chat. After a countdown the multiplier climbs on the hologram, and a
 * sneak within range cashes the player out. Each test sets instant-crash-chance and equal min- and
 * max-multiplier in crash.yml before placing the table, which fixes the crash point. Every player
 * starts at a balance of 1000, and the bet helper relies on that.
 */
package dev.selmevo.nitrocasino;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

class CrashTest extends ServerTest {

    @Test
    void sneakingWithin15BlocksCashesOutAtTheRisingMultiplier() throws IOException {
        // An instant-crash chance of 0 with min and max both at 3.0 fixes the crash at exactly
        // 3.00x, which the crash message checked further down must show.
        configure("casinos/crash.yml", "instant-crash-chance", 0);
        configure("casinos/crash.yml", "min-multiplier", 3.0);
        configure("casinos/crash.yml", "max-multiplier", 3.0);
        place("CRASH", 20, 20);
        Player bob = join("Bob"), carol = join("Carol");

        server.rightClick(bob, 20, 64, 20);
        assertTrue(got(bob, "opens inventory \"» CRASH BET «\" (27 slots)"));
        bet(bob, 200);
        assertTrue(got(bob, "Type your bet amount in chat"));
        assertTrue(got(bob, "You bet 200.0$ on CRASH."));
        server.rightClick(carol, 20, 64, 20);
        bet(carol, 300);
        Player dan = join("Dan");
        // Dan opens the menu and clicks the bet slot but types nothing yet, so his amount only
        // arrives after betting has closed.
        server.rightClick(dan, 20, 64, 20);
        server.click(dan, 13);
        server.tick(1);
        assertTrue(hologram(20, 20).contains("Round begins in 10s"), hologram(20, 20));
        assertTrue(hologram(20, 20).contains("/ Bob (200.00$)"), hologram(20, 20));
        assertTrue(hologram(20, 20).contains("/ Carol (300.00$)"), hologram(20, 20));

        // Bob ends 13.5 blocks from the table centre at z 20.5, and Carol ends 16 blocks away,
        // outside the 15-block range in the test name.
        server.move(bob, 20.5, 64, 6.5);
        server.move(carol, 20.5, 64, 36.5);
        // At 20 ticks a second this covers the 10s countdown plus a margin, then some time of
        // rising multiplier before the first reading.
        server.tick(11 * 20 + 40);
        double before = multiplier();
        server.tick(40);
        double shown = multiplier();
        // Two readings taken 40 ticks apart prove that the multiplier climbs and is already above
        // 1.
        assertTrue(shown > before && before > 1, before + " then " + shown);
        server.chat(dan, "100");
        server.tick(1);
        assertTrue(got(dan, "Bets are closed for this round! Your money was refunded."));
        assertEquals(1000, balance(dan));

        // Carol is out of range, so her sneak neither cashes out nor returns any of her 300 stake.
        server.sneak(carol);
        assertFalse(got(carol, "cashed out"));
        assertEquals(700, balance(carol));

        server.sneak(bob);
        // The multiplier and win are read from Bob's own message, because the exact value depends
        // on the tick the sneak lands on.
        Matcher message = Pattern.compile("You cashed out at ([\\d.]+)x and won ([\\d.]+)\\$!")
                .matcher(String.join("\n", bob.getReceived()));
        assertTrue(message.find(), String.join("\n", bob.getReceived()));
        double at = Double.parseDouble(message.group(1)), won = Double.parseDouble(message.group(2));
        // The cash-out must use the current multiplier: at least the last hologram value and less
        // than 0.05 above it.
        assertTrue(at >= shown && at < shown + 0.05, at + " after " + shown);
        // The win is stake times multiplier, for example 200 at 3.0x gives 600; the tolerance of
        // 1.0 absorbs the rounding in the printed values.
        assertEquals(200 * at, won, 1.0);
        assertEquals(800 + won, balance(bob), 0.01);
        assertTrue(got(admin, "Bob cashed out at " + message.group(1) + "x in Crash! (+" + message.group(2) + "$)"));
        // A second sneak after cashing out must pay nothing more.
        server.sneak(bob);
        assertEquals(800 + won, balance(bob), 0.01);

        // Polls tick by tick for up to 600 ticks and stops as soon as Carol hears of the crash.
        for (int i = 0; i < 600 && !got(carol, "Crashed at"); i++) server.tick(1);
        assertTrue(got(carol, "Crashed at 3.00x! You lost your bet."));
        // Bob already cashed out, so he is not told that the round crashed.
        assertFalse(got(bob, "Crashed at"));
        assertEquals(700, balance(carol));
        // One extra tick lets the hologram refresh before its text is checked.
        server.tick(1);
        assertTrue(hologram(20, 20).contains("CRASHED AT 3.00x!"), hologram(20, 20));
        assertTrue(hologram(20, 20).contains("/ Bob (200.00$ @ " + message.group(1) + "x)"), hologram(20, 20));
    }

    @Test
    void playersStillInWhenItCrashesLoseTheirBet() throws IOException {
        // A chance of 100 makes the round crash at 1.00x as soon as it starts.
        configure("casinos/crash.yml", "instant-crash-chance", 100);
        place("CRASH", 20, 20);
        Player bob = join("Bob");
        // Bob stands 4.5 blocks from the table, within sneak range, so only the crash explains why
        // the later sneak pays nothing.
        server.move(bob, 20.5, 64, 15.5);
        server.rightClick(bob, 20, 64, 20);
        bet(bob, 150);
        // a second bet replaces the first, whose stake comes back
        server.rightClick(bob, 20, 64, 20);
        server.click(bob, 13);
        server.chat(bob, "100");
        server.tick(11 * 20 + 5);
        assertTrue(got(bob, "Crashed at 1.00x! You lost your bet."));
        assertTrue(hologram(20, 20).contains("CRASHED AT 1.00x!"), hologram(20, 20));
        server.sneak(bob);
        // 1000 minus the 100 that replaced the refunded 150 leaves 900, and the sneak after the
        // crash changes nothing.
        assertEquals(900, balance(bob));
        server.rightClick(bob, 20, 64, 20);
        assertTrue(got(bob, "A round is already running at this table!"));
    }

    @Test
    void aCashOutOnceTheMultiplierHasPassedTheCrashPointIsLost() throws IOException {
        configure("casinos/crash.yml", "instant-crash-chance", 0);
        configure("casinos/crash.yml", "min-multiplier", 1.01);
        configure("casinos/crash.yml", "max-multiplier", 1.01);
        place("CRASH", 20, 20);
        Player bob = join("Bob");
        server.move(bob, 20.5, 64, 15.5);
        server.rightClick(bob, 20, 64, 20);
        bet(bob, 200);
        // The first tick shown takes the multiplier to 1.006, the next to 1.012, past 1.01.
        for (int i = 0; i < 300 && !hologram(20, 20).contains("Multiplikator"); i++) server.tick(1);
        // This tick takes the multiplier past 1.01, so the sneak after it comes too late to cash
        // out.
        server.tick(1);
        server.sneak(bob);
        server.tick(1);
        assertTrue(got(bob, "Crashed at 1.01x! You lost your bet."), bob.getReceived().toString());
        assertEquals(800, balance(bob));
    }

    /**
     * Clicks the bet button in slot 13, types the amount, and waits one tick for the bet to be
     * taken. The balance check assumes the player still had 1000 before this bet.
     */
    private void bet(Player player, int amount) {
        server.click(player, 13);
        server.chat(player, String.valueOf(amount));
        server.tick(1);
        assertEquals(1000 - amount, balance(player), player.getName());
    }

    /**
     * Reads the "Multiplikator x" value from the table hologram, accepting a comma or a dot as
     * decimal separator; a comma becomes a dot before parsing.
     */
    private double multiplier() {
        Matcher matcher = Pattern.compile("Multiplikator x(\\d+[.,]\\d+)").matcher(hologram(20, 20));
        assertTrue(matcher.find(), hologram(20, 20));
        return Double.parseDouble(matcher.group(1).replace(',', '.'));
    }
}
