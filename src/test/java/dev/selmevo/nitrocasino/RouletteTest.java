/*
 * Plays Roulette rounds. Slots 0 to 35 are numbers 1 to 36, and slots 48, 49 and 50 are RED, GREEN
 * and BLACK. A player clicks a slot and types an amount in chat. After the countdown the wheel
 * spins and the ball's number is announced. Payouts are checked against that number: 36x for a
 * number, 2x for red (odd) or black (even, not zero), 45x for green (zero). Because the number is
 * random, each test reads it from chat and computes the expected balances from it. Further tests
 * check that chat amounts are validated before money is taken and that a bettor who left is still
 * paid.
 */
package dev.selmevo.nitrocasino;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

class RouletteTest extends ServerTest {

    @Test
    void betsOnANumberAndEachColourArePaidByTheAnnouncedNumber() {
        place("ROULETTE", 20, 20);
        Player bob = join("Bob"), carol = join("Carol"), dave = join("Dave"), eve = join("Eve");

        server.rightClick(bob, 20, 64, 20);
        assertTrue(got(bob, "opens inventory \"» ROULETTE «\" (54 slots)"));
        String menu = String.join("\n", server.inventory(bob));
        for (String item : new String[] {"0 RED_WOOL \"Number 1\"", "35 BLACK_WOOL \"Number 36\"", "48 RED_WOOL \"RED\"",
                "49 LIME_WOOL \"GREEN\"", "50 BLACK_WOOL \"BLACK\""}) {
            assertTrue(menu.contains("\n" + item), item);
        }
        // Slot 6 holds Number 7, since slot i is number i + 1.
        bet(bob, 6, 10);
        assertTrue(got(bob, "Type your bet amount in chat"));
        assertTrue(got(bob, "You bet 10.0$ on Number 7."));

        // a wheel stand opens the same menu
        ArmorStand stand = (ArmorStand) world.getEntities().stream()
                .filter(e -> e instanceof ArmorStand && e.getCustomName() == null).findFirst().orElseThrow();
        // The wheel stand is the armor stand without a custom name, and clicking it opens the same
        // 54-slot menu.
        server.rightClickEntity(carol, stand.getEntityId());
        assertTrue(got(carol, "opens inventory \"» ROULETTE «\" (54 slots)"));
        bet(carol, 48, 20);
        server.rightClick(dave, 20, 64, 20);
        bet(dave, 50, 30);
        server.rightClick(eve, 20, 64, 20);
        bet(eve, 49, 40);
        assertEquals(960, balance(eve));

        server.tick(21);
        String text = hologram(20, 20);
        // After 21 ticks the countdown shows 14s.
        assertTrue(text.contains("Round begins in 14s"), text);
        assertTrue(text.contains("- Bob: 10.00$ on Number 7"), text);
        assertTrue(text.contains("- Eve: 40.00$ on GREEN"), text);

        server.tick(310);
        // 310 more ticks end the countdown and start the spin, during which neither the block nor
        // the stand opens a menu.
        assertTrue(hologram(20, 20).contains("SPINNING"), hologram(20, 20));
        server.rightClick(bob, 20, 64, 20);
        assertTrue(got(bob, "A round is already running at this table!"));
        // Carol's received messages are cleared, so the later check for "opens inventory" only
        // sees this click.
        carol.getReceived().clear();
        server.rightClickEntity(carol, stand.getEntityId());
        assertTrue(got(carol, "A round is already running at this table!"));
        assertFalse(got(carol, "opens inventory"), carol.getReceived().toString());

        // Polls tick by tick, for up to 200 ticks, until the result is announced.
        for (int i = 0; i < 200 && !got(eve, "The ball landed on"); i++) server.tick(1);
        int number = landed(eve);
        server.tick(1);
        assertTrue(hologram(20, 20).contains("Result: " + number), hologram(20, 20));
        paid(bob, 10, 36, number == 7, number);
        // Red pays on odd numbers and black on even numbers other than zero, so 0 makes both
        // colour bets lose.
        paid(carol, 20, 2, number % 2 == 1, number);
        paid(dave, 30, 2, number != 0 && number % 2 == 0, number);
        // Green wins only on 0, at 45x, so Eve's 40 would pay 1800.
        paid(eve, 40, 45, number == 0, number);
    }

    @Test
    void theChatAmountIsCheckedBeforeTheBetIsTaken() throws IOException {
        configure("casinos/roulette.yml", "min-bet", 50);
        place("ROULETTE", 20, 20);
        Player bob = join("Bob"), carol = join("Carol");

        server.rightClick(bob, 20, 64, 20);
        server.click(bob, 48);
        server.chat(bob, "lots");
        // Each bad reply is refused without taking money, and the prompt stays open for the next
        // try.
        assertTrue(got(bob, "Invalid amount! Please enter a number."));
        assertTrue(got(bob, "sound ENTITY_VILLAGER_NO"));
        server.chat(bob, "0");
        assertTrue(got(bob, "Please enter an amount greater than 0."));
        server.chat(bob, "20");
        assertTrue(got(bob, "The minimum bet is 50.0$."));
        server.tick(1);
        assertEquals(1000, balance(bob));
        server.chat(bob, "100");
        server.tick(1);
        assertTrue(got(bob, "You bet 100.0$ on RED."));
        assertEquals(900, balance(bob));
        // The amount typed into the prompt is not broadcast as a chat line; after cancelling,
        // Carol's "100" is ordinary chat that the admin sees.
        assertFalse(got(admin, "<Bob>"));
        // a second bet replaces the first, whose stake comes back
        server.rightClick(bob, 20, 64, 20);
        // The helper expects 1000 - 50 = 950, which holds only if Bob's earlier stake of 100 came
        // back.
        bet(bob, 6, 50);

        server.rightClick(carol, 20, 64, 20);
        server.click(carol, 6);
        // 5000 is more than Carol's 1000, so nothing is taken.
        server.chat(carol, "5000");
        assertTrue(got(carol, "You don't have enough money!"));
        server.rightClick(carol, 20, 64, 20);
        server.click(carol, 6);
        server.chat(carol, "cancel");
        assertTrue(got(carol, "Bet cancelled."));
        server.chat(carol, "100");
        assertTrue(got(admin, "<Carol> 100"));
        server.tick(2);
        assertEquals(1000, balance(carol));
        assertTrue(hologram(20, 20).contains("Bob: 50.00$ on Number 7"), hologram(20, 20));
        assertFalse(hologram(20, 20).contains("Carol"), hologram(20, 20));
    }

    @Test
    void aBettorWhoLeftIsPaidAndTheTableGoesOnToTheNextRound() throws IOException {
        // post-round-delay 0 lets the table move straight on to the next round.
        configure("casinos/roulette.yml", "post-round-delay", 0);
        place("ROULETTE", 20, 20);
        Player bob = join("Bob"), carol = join("Carol");
        server.rightClick(bob, 20, 64, 20);
        bet(bob, 49, 10);
        server.rightClick(carol, 20, 64, 20);
        bet(carol, 50, 20);
        server.quit(bob);
        for (int i = 0; i < 800 && !got(carol, "The ball landed on"); i++) server.tick(1);
        int number = landed(carol);
        // Bob quit but is still settled: he has 990, and a green win adds 10 × 45 = 450, making
        // 1440.
        assertEquals(number == 0 ? 1440 : 990, balance(bob));
        paid(carol, 20, 2, number != 0 && number % 2 == 0, number);

        // The 61 ticks let the table reopen before Carol bets again.
        server.tick(61);
        double before = balance(carol);
        carol.getReceived().clear();
        server.rightClick(carol, 20, 64, 20);
        server.click(carol, 50);
        server.chat(carol, "20");
        for (int i = 0; i < 800 && !got(carol, "The ball landed on"); i++) server.tick(1);
        number = landed(carol);
        // Carol's second 20 on BLACK returns 40 on a non-zero even number, measured from her
        // balance before this round.
        assertEquals(before - 20 + (number != 0 && number % 2 == 0 ? 40 : 0), balance(carol));
    }

    /**
     * Clicks the slot, types the amount and waits one tick. The check assumes the player had 1000
     * before this bet.
     */
    private void bet(Player player, int slot, int amount) {
        server.click(player, slot);
        server.chat(player, String.valueOf(amount));
        server.tick(1);
        assertEquals(1000 - amount, balance(player), player.getName());
    }

    /**
     * Returns the number from the first result line the player received, and throws if no result
     * reached them.
     */
    private static int landed(Player player) {
        Pattern pattern = Pattern.compile("The ball landed on (\\d+)\\.");
        for (String line : player.getReceived()) {
            Matcher matcher = pattern.matcher(line);
            if (matcher.find()) return Integer.parseInt(matcher.group(1));
        }
        throw new AssertionError(player.getName() + " was told no result");
    }

    /** The player's message and balance match the announced number; a win is broadcast. */
    private void paid(Player player, double stake, double multiplier, boolean wins, int number) {
        String name = player.getName();
        assertEquals(number, landed(player), name);
        assertEquals(wins, got(player, "You won"), name);
        assertEquals(!wins, got(player, "You lost!"), name);
        // Locale.US forces a decimal point, so a stake of 20 at 2x formats as "40.00$".
        String payout = String.format(Locale.US, "%.2f$", stake * multiplier);
        assertEquals(1000 - stake + (wins ? stake * multiplier : 0), balance(player), 0.001, name);
        if (wins) {
            assertTrue(got(player, "You won " + payout), name);
            assertTrue(got(admin, name + " won " + payout), name);
        }
    }
}
