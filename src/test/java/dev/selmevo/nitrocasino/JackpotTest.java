package dev.selmevo.nitrocasino;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

class JackpotTest extends ServerTest {

    /** Right-clicks the jackpot table at 5 64 5, presses its bet button and types the amount. */
    private void bet(Player player, String amount) {
        server.rightClick(player, 5, 64, 5);
        server.click(player, 13);
        server.chat(player, amount);
        server.tick(2);
    }

    private String shown() {
        return ChatColor.stripColor(hologram(5, 5));
    }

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
        assertTrue(shown().contains("Runde endet in 2s"), shown());

        bet(alice, "100");
        bet(bob, "100");
        assertEquals(700, balance(alice));
        assertEquals(900, balance(bob));
        assertTrue(shown().contains("Pot: 400.00$"), shown());
        assertTrue(shown().contains("Alice - 75.0% (300.00$)"), shown());
        assertTrue(shown().contains("Bob - 25.0% (100.00$)"), shown());

        server.tick(40);
        assertEquals(700, balance(alice), "no draw before the countdown ends");
        server.tick(20);
        boolean aliceWon = balance(alice) == 1100;
        Player winner = aliceWon ? alice : bob;
        assertEquals(aliceWon ? 900 : 1300, balance(bob));
        assertEquals(2000, balance(alice) + balance(bob));
        String chance = aliceWon ? "75.0" : "25.0";
        assertTrue(got(bob, winner.getName() + " won the Jackpot of 400.00$ ! (Chance: " + chance + "%)"));
        assertTrue(shown().contains(winner.getName()), shown());
        assertTrue(shown().contains("Chance: " + chance + "%"), shown());
    }

    @Test
    void minBetComesFromJackpotYmlAndTheTableReopensEmptyAfterTheWinnerShow() throws Exception {
        configure("casinos/jackpot.yml", "timer-seconds", 1);
        configure("casinos/jackpot.yml", "min-bet", 250);
        place("JACKPOT", 5, 5);
        Player alice = join("Alice");

        bet(alice, "200");
        assertTrue(got(alice, "The minimum bet is 250.0$."));
        assertEquals(1000, balance(alice));
        server.chat(alice, "300");
        server.tick(1);
        assertEquals(700, balance(alice));

        server.tick(40);
        assertEquals(1000, balance(alice));
        assertTrue(got(alice, "Alice won the Jackpot of 300.00$ ! (Chance: 100.0%)"));
        server.rightClick(alice, 5, 64, 5);
        assertTrue(got(alice, "A round is already running at this table!"));

        server.tick(150);
        assertFalse(shown().contains("Alice"), shown());
        bet(alice, "250");
        assertTrue(shown().contains("Pot: 250.00$"), shown());
        assertTrue(shown().contains("Runde endet in 1s"), shown());
    }
}
