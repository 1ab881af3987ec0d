/*
 * Exercises the Jackpot table. Players add to one pot by clicking slot 13 and typing an amount,
 * and each player's share of the pot is their chance to win. When the timer ends, the whole pot
 * goes to one of them. The second test checks that min-bet comes from jackpot.yml alone. It also
 * checks that bets and menus are refused while the winner is shown, and that the table reopens
 * empty afterwards.
 */
package dev.selmevo.nitrocasino;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

class JackpotTest extends ServerTest {

    @Test
    void betsAddUpPerPlayerAndTheDrawPaysTheWholePotToOneOfThem() throws Exception {
        configure("casinos/jackpot.yml", "timer-seconds", 2);
        place("JACKPOT", 5, 5);
        Player alice = join("Alice");
        Player bob = join("Bob");

        server.rightClick(alice, 5, 64, 5);
        assertTrue(got(alice, "opens inventory \"» JACKPOT «\" (27 slots)"));
        server.click(alice, 13);
        assertTrue(got(alice, "Type your bet amount in chat"));
        server.chat(alice, "200");
        server.tick(2);
        assertEquals(800, balance(alice));
        // The first bet starts the countdown at the configured timer-seconds of 2.
        assertTrue(hologram(5, 5).contains("Runde endet in 2s"), hologram(5, 5));

        // Alice's second 100 adds to her 200 instead of replacing it, so 300 of a 400 pot is 75.0%
        // and Bob's 100 is 25.0%.
        bet(alice, 5, 5, 13, "100");
        bet(bob, 5, 5, 13, "100");
        assertEquals(700, balance(alice));
        assertEquals(900, balance(bob));
        assertTrue(hologram(5, 5).contains("Pot: 400.00$"), hologram(5, 5));
        assertTrue(hologram(5, 5).contains("Alice - 75.0% (300.00$)"), hologram(5, 5));
        assertTrue(hologram(5, 5).contains("Bob - 25.0% (100.00$)"), hologram(5, 5));

        // 40 ticks is the 2s timer at 20 ticks a second, and the draw has still not happened; it
        // comes within the next 20 ticks.
        server.tick(40);
        assertEquals(700, balance(alice), "no draw before the countdown ends");
        server.tick(20);
        // The winner is random, so it is inferred from balances: Alice at 700 plus 400 makes 1100,
        // while a Bob win would give 900 plus 400, which is 1300.
        boolean aliceWon = balance(alice) == 1100;
        Player winner = aliceWon ? alice : bob;
        assertEquals(aliceWon ? 900 : 1300, balance(bob));
        // Money is conserved: the two balances always sum to the 2000 they started with.
        assertEquals(2000, balance(alice) + balance(bob));
        String chance = aliceWon ? "75.0" : "25.0";
        // The win is broadcast, so Bob hears it whoever won.
        assertTrue(got(bob, winner.getName() + " won the Jackpot of 400.00$ ! (Chance: " + chance + "%)"));
        assertTrue(hologram(5, 5).contains(winner.getName()), hologram(5, 5));
        assertTrue(hologram(5, 5).contains("Chance: " + chance + "%"), hologram(5, 5));
    }

    @Test
    void minBetComesFromJackpotYmlAndTheTableReopensEmptyAfterTheWinnerShow() throws Exception {
        configure("casinos/jackpot.yml", "timer-seconds", 1);
        configure("casinos/jackpot.yml", "min-bet", 250);
        place("JACKPOT", 5, 5);
        place("ROULETTE", 25, 5);
        Player alice = join("Alice");

        // a roulette menu opened before does not lend its minimum
        server.rightClick(alice, 25, 64, 5);
        // The 200 is refused under jackpot.yml's minimum of 250, even though the roulette menu was
        // opened first, so Alice keeps 1000.
        bet(alice, 5, 5, 13, "200");
        assertTrue(got(alice, "The minimum bet is 250.0$."));
        assertEquals(1000, balance(alice));
        // The chat prompt stays open after the refusal, so typing 300 places the bet without
        // reopening the menu.
        server.chat(alice, "300");
        server.tick(1);
        assertEquals(700, balance(alice));
        // Alice opens the menu again and clicks the bet button, so an amount she types after the
        // draw meets a closed round.
        server.rightClick(alice, 5, 64, 5);
        server.click(alice, 13);

        // 40 ticks covers the 1s timer and the draw; as the sole bettor Alice wins her own 300
        // back at 100%.
        server.tick(40);
        assertEquals(1000, balance(alice));
        assertTrue(got(alice, "Alice won the Jackpot of 300.00$ ! (Chance: 100.0%)"));
        server.chat(alice, "300");
        server.tick(1);
        assertTrue(got(alice, "Bets are closed for this round! Your money was refunded."));
        assertEquals(1000, balance(alice));
        server.rightClick(alice, 5, 64, 5);
        assertTrue(got(alice, "A round is already running at this table!"));

        // After 150 more ticks the winner show has ended and the table lists nobody.
        server.tick(150);
        assertFalse(hologram(5, 5).contains("Alice"), hologram(5, 5));
        bet(alice, 5, 5, 13, "250");
        assertTrue(hologram(5, 5).contains("Pot: 250.00$"), hologram(5, 5));
        // The new round starts its countdown again from the configured 1s.
        assertTrue(hologram(5, 5).contains("Runde endet in 1s"), hologram(5, 5));
    }
}
