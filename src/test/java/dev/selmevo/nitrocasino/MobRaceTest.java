/*
 * Covers the Mob Race table. Four animals sit in menu slots 10, 12, 14 and 16, and each can be
 * claimed by one player who types an amount in chat. Once a second player joins, a countdown
 * starts, and the race then runs in a 54-slot lane view until an animal wins and its owner takes
 * the pot. The second test fills a race to four, rejects a taken animal and a fifth player, and
 * refunds a lone player whose race cannot start. Since the winner is random, expected balances are
 * derived from whichever player received the win message.
 */
package dev.selmevo.nitrocasino;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

class MobRaceTest extends ServerTest {

    @Test
    void twoPlayersRaceAndTheOwnerOfTheWinningAnimalTakesThePot() throws Exception {
        configure("casinos/mobrace.yml", "start-countdown-seconds", 3);
        place("MOBRACE", 10, 10);
        Player bob = join("Bob");
        Player carl = join("Carl");
        assertTrue(hologram(10, 10).contains("Pick your racer!"));

        server.rightClick(bob, 10, 64, 10);
        assertTrue(got(bob, "opens inventory \"» MOB RACE «\" (27 slots)"));
        List<String> menu = server.inventory(bob);
        // Menu slots 10, 12, 14 and 16 hold HORSE, PIG, COW and DONKEY in that order.
        for (String animal : List.of("10 PLAYER_HEAD \"HORSE\"", "12 PLAYER_HEAD \"PIG\"", "14 PLAYER_HEAD \"COW\"", "16 PLAYER_HEAD \"DONKEY\"")) {
            assertTrue(menu.stream().anyMatch(line -> line.startsWith(animal)), animal);
        }
        server.click(bob, 10);
        server.chat(bob, "200");
        server.tick(2);
        assertTrue(got(bob, "You joined the Mob Race with HORSE!"));
        // Placing a bet switches Bob's menu from the 27-slot picker to the 54-slot race view.
        assertTrue(got(bob, "opens inventory \"» MOB RACE «\" (54 slots)"));
        assertEquals(800, balance(bob));
        assertTrue(hologram(10, 10).contains("Players: 1/4"));

        bet(carl, 10, 10, 12, "300");
        assertEquals(700, balance(carl));
        // The second player starts the countdown, set to 3s in mobrace.yml.
        assertTrue(hologram(10, 10).contains("STARTING IN 3s"));
        assertTrue(hologram(10, 10).contains("Players: 2/4"));

        // The skull stand shows Carl, who has an animal, the race view, as the table does.
        server.rightClickEntity(carl, world.getEntities().stream().filter(e -> e instanceof ArmorStand).findFirst().orElseThrow().getEntityId());
        assertEquals("inventory \"» MOB RACE «\" (54 slots)", server.inventory(carl).get(0));

        // Dan picks COW before the race but types his amount once it runs.
        Player dan = join("Dan");
        server.rightClick(dan, 10, 64, 10);
        // Dan clicks slot 14, which is COW.
        server.click(dan, 14);

        // Bob's race view, opened when his bet was placed, follows the race by itself.
        server.tick(60);
        assertTrue(hologram(10, 10).contains("RACE IN PROGRESS"));
        server.chat(dan, "100");
        server.tick(1);
        assertTrue(got(dan, "Bets are closed for this round! Your money was refunded."));
        assertEquals(1000, balance(dan));
        List<String> lanes = server.inventory(bob);
        assertEquals("inventory \"» MOB RACE «\" (54 slots)", lanes.get(0));
        // Lanes start at slots 9, 18, 27 and 36, one row apart, each labelled with its animal and
        // owner, or with "Waiting..." when unclaimed.
        assertTrue(lanes.containsAll(List.of("9 SADDLE \"HORSE » Bob\"", "18 PORKCHOP \"PIG » Carl\"",
                "27 LEATHER \"COW » Waiting...\"", "36 CHEST \"DONKEY » Waiting...\"")), lanes.toString());
        // The 90 ticks give the racers time to move away from their starting column.
        server.tick(90);
        // Each lane starts with a red pane in its first track column; one that moved shows it no more.
        lanes = server.inventory(bob);
        assertFalse(lanes.containsAll(List.of("10 RED_STAINED_GLASS_PANE \" \"", "19 RED_STAINED_GLASS_PANE \" \"",
                "28 RED_STAINED_GLASS_PANE \" \"", "37 RED_STAINED_GLASS_PANE \" \"")), lanes.toString());

        // Polls in 10-tick steps, up to 2000 ticks, until the race has finished.
        for (int i = 0; i < 200 && hologram(10, 10).contains("RACE IN PROGRESS"); i++) server.tick(10);
        assertTrue(hologram(10, 10).contains("Pick your racer!"));
        // The pot of 500 is Bob's 200 plus Carl's 300. If neither player received the win message,
        // winner stays null and both must have been told they lost.
        Player winner = got(bob, "Your animal won the race! +500.00$") ? bob : got(carl, "Your animal won the race! +500.00$") ? carl : null;
        for (Player player : List.of(bob, carl)) {
            if (player != winner) assertTrue(got(player, "Your animal lost the race."), player.getName());
        }
        if (winner != null) {
            assertEquals(2000, balance(bob) + balance(carl));
            // Bob paid 200 and Carl paid 300, so a win of 500 leaves Bob at 1300 or Carl at 1200.
            assertEquals(winner == bob ? 1300 : 1200, balance(winner));
            assertTrue(got(bob, winner.getName() + " won the Mob Race with " + (winner == bob ? "HORSE" : "PIG") + "! (+500.00$)"));
        }
    }

    @Test
    void oneAnimalAPlayerFourAtMostALonePlayerRefundedAndAFullRaceAlwaysPays() {
        place("MOBRACE", 10, 10);
        place("MOBRACE", 30, 10);
        place("MOBRACE", 50, 10);
        Player lone = join("Lone"), gone = join("Gone");
        // Lone takes DONKEY (slot 16) as the only player at the table at x 30.
        bet(lone, 30, 10, 16, "150");
        assertEquals(850, balance(lone));
        bet(gone, 50, 10, 10, "150");
        // Gone quits after betting at x 50, and his refund must still reach his balance.
        server.quit(gone);

        Player[] players = {join("Bob"), join("Carl"), join("Dan"), join("Eve"), join("Fay")};
        bet(players[0], 10, 10, 10, "100");
        // HORSE already belongs to Bob, so Carl is refused and keeps 1000.
        bet(players[1], 10, 10, 10, "100");
        assertTrue(got(players[1], "This animal is already taken!"));
        assertEquals(1000, balance(players[1]));
        bet(players[1], 10, 10, 12, "100");
        bet(players[2], 10, 10, 14, "100");
        bet(players[3], 10, 10, 16, "100");
        assertTrue(hologram(10, 10).contains("Players: 4/4"));
        // Fay is the fifth player at a full table and is turned away with her money untouched.
        bet(players[4], 10, 10, 12, "100");
        assertTrue(got(players[4], "This race is full! (4/4 players)"));
        assertEquals(1000, balance(players[4]));
        // Sums the four racers' balances after their 100 stakes, so the payout can be checked as a
        // difference.
        double before = 0;
        for (int i = 0; i < 4; i++) before += balance(players[i]);

        // The lone-player refund has not come after 560 ticks but has come after 600.
        server.tick(560);
        assertFalse(got(lone, "Not enough players joined the Mob Race."));
        server.tick(40);
        assertTrue(got(lone, "Not enough players joined the Mob Race. Your bet was refunded."));
        assertEquals(1000, balance(lone));
        assertEquals(1000, balance(gone));
        assertTrue(hologram(30, 10).contains("Pick your racer!"));

        // With every animal taken, one of the four always wins the pot of 400.
        for (int i = 0; i < 200 && !hologram(10, 10).contains("Pick your racer!"); i++) server.tick(10);
        double after = 0;
        int winners = 0;
        for (int i = 0; i < 4; i++) {
            after += balance(players[i]);
            if (got(players[i], "Your animal won the race! +400.00$")) winners++;
            else assertTrue(got(players[i], "Your animal lost the race."), players[i].getName());
        }
        assertEquals(1, winners);
        // Each racer paid 100 and the winner receives 400, so the four balances rise by exactly
        // 400.
        assertEquals(before + 400, after);
    }
}
