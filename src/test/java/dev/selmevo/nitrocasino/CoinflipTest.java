/*
 * Drives coinflip tables end to end through the test server: placing machines, right-clicking
 * them, clicking menu slots, typing amounts in chat and advancing ticks. Each test then checks
 * messages, balances and hologram text. The assertions show each joined player starting at 1000,
 * so stakes, refunds and payouts can be traced by the balances and by their sum staying constant.
 * The tests cover the menu flow with accept and timeout refund, typed accept and decline, replaced
 * games and requests, and the /coinflip command with its errors.
 */
package dev.selmevo.nitrocasino;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

import standin.ConsoleSender;

class CoinflipTest extends ServerTest {

    /** The challenger opens the waiting list at that machine, clicks the first head and types an amount. */
    private void requestJoin(Player challenger, int x, int z, String amount) {
        // Slot 15 of the machine menu opens the waiting-players list, and slot 10 there is the
        // first waiting game's head, as the first test shows.
        server.rightClick(challenger, x, 64, z);
        server.click(challenger, 15);
        server.click(challenger, 10);
        server.chat(challenger, amount);
        // One tick lets the typed amount be handled before the caller checks balances or messages.
        server.tick(1);
    }

    /** Lets the coin spin; returns the winner the broadcast names, checking the pot it announces. */
    private Player flip(Player creator, Player challenger, String pot) {
        // 65 ticks cover the spin. The winner is random, so it is read from the creator's
        // messages.
        server.tick(65);
        Player winner = got(creator, creator.getName() + " won against") ? creator : challenger;
        Player loser = winner == creator ? challenger : creator;
        // The challenger must see the same broadcast, with the winner named first and the pot
        // shown with two decimals: stakes of 200 and 300 give +500.00$.
        assertTrue(got(challenger, winner.getName() + " won against " + loser.getName() + " in Coinflip! (+" + pot + "$)"),
                challenger.getReceived().toString());
        return winner;
    }

    @Test
    void aMenuGameIsJoinedByRequestPaysBothStakesOnAcceptAndIsRefundedWhenNobodyJoins() {
        place("COINFLIP", 5, 5);
        Player alice = join("Alice");
        Player bob = join("Bob");

        // Slot 11 of the coinflip menu starts a new game and asks for the stake in chat.
        server.rightClick(alice, 5, 64, 5);
        assertTrue(got(alice, "opens inventory \"» COINFLIP «\" (27 slots)"));
        server.click(alice, 11);
        assertTrue(got(alice, "Type your bet amount in chat"));
        server.chat(alice, "200");
        server.tick(1);
        // The creator's stake leaves at once: 1000 − 200 = 800.
        assertEquals(800, balance(alice));
        assertTrue(got(alice, "Your Coinflip game is open!"));
        assertTrue(hologram(5, 5).contains("Waiting: Alice 200.0$"), hologram(5, 5));

        server.rightClick(bob, 5, 64, 5);
        server.click(bob, 15);
        assertTrue(got(bob, "opens inventory \"» WAITING PLAYERS «\" (54 slots)"));
        assertTrue(server.inventory(bob).contains("10 PLAYER_HEAD \"↪ Alice\" Bet: 200.0$ | Click to join"),
                server.inventory(bob).toString());
        server.click(bob, 10);
        assertTrue(got(bob, "Type the amount you want to bet in chat to join"));
        server.chat(bob, "300");
        server.tick(1);
        // A join request also takes its stake up front: 1000 − 300 = 700, held until the creator
        // answers.
        assertEquals(700, balance(bob));
        assertTrue(got(bob, "Join request sent to Alice"));
        assertTrue(got(alice, "Bob wants to join your Coinflip game with 300.0! [ACCEPT] (/casino accept) [DECLINE] (/casino decline)"),
                alice.getReceived().toString());

        server.command(alice, "/casino accept");
        assertTrue(got(bob, "You joined the Coinflip against Alice!"));
        assertTrue(hologram(5, 5).contains("GAME IN PROGRESS"), hologram(5, 5));
        Player winner = flip(alice, bob, "500.00");
        // The pot is 200 + 300 = 500. If Alice wins she has 800 + 500 = 1300; if Bob wins he has
        // 700 + 500 = 1200. Either way the two balances sum back to 2000.
        assertEquals(winner == alice ? 1300 : 1200, balance(winner));
        assertEquals(2000, balance(alice) + balance(bob));

        // 100 ticks let the machine settle after the flip before the next game.
        server.tick(100);
        double before = balance(alice);
        bet(alice, 5, 5, 11, "150");
        assertEquals(before - 150, balance(alice));
        // Still open after 590 ticks and refunded within the next 15, so the open-game timeout
        // falls between 590 and 605 ticks.
        server.tick(590);
        assertEquals(before - 150, balance(alice));
        server.tick(15);
        assertEquals(before, balance(alice));
        assertTrue(got(alice, "Nobody joined your Coinflip in time. Your bet was refunded."));
        // With no game left, the hologram returns to its idle text.
        assertTrue(hologram(5, 5).contains("1v1 Invite System"), hologram(5, 5));
    }

    @Test
    void typedAcceptAndDeclineReachAGameAtTheSecondMachine() {
        place("COINFLIP", 5, 5);
        place("COINFLIP", 15, 5);
        Player alice = join("Alice");
        Player bob = join("Bob");

        // with no invite, accept is ordinary chat
        server.chat(alice, "accept");
        assertTrue(got(bob, "<Alice> accept"));
        bob.getReceived().clear();
        bet(alice, 15, 5, 11, "200");
        requestJoin(bob, 15, 5, "300");
        assertEquals(800, balance(alice));
        assertEquals(700, balance(bob));
        // With Bob's request pending, the typed word counts as the answer and is not broadcast.
        server.chat(alice, "accept");
        server.tick(1);
        assertFalse(got(bob, "<Alice> accept"));
        assertTrue(got(alice, "Bob accepted your Coinflip!"), alice.getReceived().toString());
        Player winner = flip(alice, bob, "500.00");
        assertEquals(winner == alice ? 1300 : 1200, balance(winner));
        assertEquals(2000, balance(alice) + balance(bob));

        server.tick(100);
        double aliceBefore = balance(alice);
        double bobBefore = balance(bob);
        bet(alice, 15, 5, 11, "200");
        requestJoin(bob, 15, 5, "300");
        assertEquals(bobBefore - 300, balance(bob));
        // Decline refunds Bob at once. Alice's game stays open until the timeout returns her 200,
        // checked after 600 more ticks.
        server.chat(alice, "decline");
        server.tick(1);
        assertTrue(got(bob, "Alice declined your Coinflip request. Your bet was refunded."));
        assertEquals(bobBefore, balance(bob));
        server.tick(600);
        assertEquals(aliceBefore, balance(alice));

        // a challenger who has left by the accept gets the stake back, and so does the creator
        bet(alice, 15, 5, 11, "200");
        requestJoin(bob, 15, 5, "300");
        server.quit(bob);
        server.chat(alice, "accept");
        server.tick(1);
        // Both balances equal their values before this round, so no flip took place with the
        // absent challenger.
        assertEquals(aliceBefore, balance(alice));
        assertEquals(bobBefore, balance(bob));
    }

    @Test
    void aReplacedGameAndAReplacedOrUnansweredRequestGetTheirStakesBackAndTheMachineGoesOn() {
        place("COINFLIP", 5, 5);
        Player alice = join("Alice"), carol = join("Carol"), dave = join("Dave"), eve = join("Eve");

        // Carol's 100 game replaces Alice's 200 game on the same machine, and Alice's stake
        // returns: she is back at 1000.
        bet(alice, 5, 5, 11, "200");
        bet(carol, 5, 5, 11, "100");
        assertEquals(1000, balance(alice));
        // Dave's request goes to Carol's open game. Eve's later request replaces it, so Dave gets
        // a decline and his 150 back, while Eve's 120 stays held, leaving her at 880.
        requestJoin(dave, 5, 5, "150");
        requestJoin(eve, 5, 5, "120");
        assertTrue(got(dave, "Carol declined your Coinflip request. Your bet was refunded."));
        assertEquals(1000, balance(dave));
        assertEquals(880, balance(eve));

        // After 600 ticks Eve's unanswered request is declined and refunded. Accepting afterwards
        // starts nothing, and all four players end at 1000.
        server.tick(600);
        assertTrue(got(eve, "Carol declined your Coinflip request. Your bet was refunded."));
        server.chat(carol, "accept");
        server.tick(1);
        for (Player player : List.of(alice, carol, dave, eve)) assertEquals(1000, balance(player), player.getName());
        // The machine still takes games: a new 200 stake is refunded after the 605 ticks that
        // cover the timeout.
        bet(alice, 5, 5, 11, "200");
        server.tick(605);
        assertEquals(1000, balance(alice));
    }

    @Test
    void coinflipCommandCreatesRequestsAndAnswers() {
        place("COINFLIP", 5, 5);
        Player alice = join("Alice");
        Player bob = join("Bob");
        Player carol = join("Carol");

        // Without arguments, /coinflip prints its usage lines.
        server.command(alice, "/coinflip");
        assertTrue(got(alice, "/coinflip request <player> <amount> - Invite a player"));
        // create opens a public game at a nearby machine, as the hologram text shows.
        server.command(alice, "/coinflip create 200");
        assertEquals(800, balance(alice));
        assertTrue(got(alice, "Public game created for 200.0$"));
        assertTrue(hologram(5, 5).contains("Waiting: Alice 200.0$"), hologram(5, 5));

        server.command(bob, "/coinflip request Alice 300");
        assertTrue(got(bob, "Join request sent to Alice"));
        assertEquals(700, balance(bob));
        assertTrue(got(alice, "Bob wants to join your Coinflip game with 300.0! [ACCEPT] (/casino accept)"));
        // Decline refunds Bob's 300 and leaves Alice's game open for Carol's request.
        server.command(alice, "/coinflip decline");
        assertTrue(got(bob, "Alice declined your Coinflip request."));
        assertEquals(1000, balance(bob));

        server.command(carol, "/coinflip request Alice 300");
        // Both balances are read after Carol's stake has left, so the winner ends at its own value
        // plus the 500 pot.
        double aliceBefore = balance(alice);
        double carolBefore = balance(carol);
        server.command(alice, "/coinflip accept");
        assertTrue(got(carol, "You joined the Coinflip against Alice!"));
        Player winner = flip(alice, carol, "500.00");
        assertEquals((winner == alice ? aliceBefore : carolBefore) + 500, balance(winner));
        // Three players of 1000 each: the total stays 3000 after the decline and the flip.
        assertEquals(3000, balance(alice) + balance(bob) + balance(carol));
    }

    @Test
    void coinflipCommandErrors() throws Exception {
        Player alice = join("Alice");
        join("Bob");
        Player carol = join("Carol");
        // No machine exists yet, so create finds none.
        server.command(alice, "/coinflip create 200");
        assertTrue(got(alice, "No Coinflip machines found nearby."));
        place("COINFLIP", 5, 5);
        // 60.5 is too far from the machine at x 5. The test then moves Alice to 50.5 for the error
        // checks.
        alice.teleport(new Location(world, 60.5, 64, 5.5));
        alice.getReceived().clear();
        server.command(alice, "/coinflip create 200");
        assertTrue(got(alice, "No Coinflip machines found nearby."));
        alice.teleport(new Location(world, 50.5, 64, 5.5));

        List<String> console = new ArrayList<>();
        ConsoleSender sender = new ConsoleSender() {
            @Override
            public void sendMessage(String message) {
                console.add(message);
            }
        };
        // A sender that is not a player is refused before any argument is read.
        server.command(sender, "/coinflip create 200");
        assertEquals(List.of("Only players can use this command."), console);

        // Each pair holds a subcommand and the message it must produce. None may take money, which
        // is checked after the loop.
        for (String[] error : new String[][] {
                {"create 50", "Minimum bet is 100.0"},
                {"create 5000", "You don't have enough money!"},
                {"create abc", "Invalid amount."},
                {"request Nobody 200", "Player not found."},
                {"request Alice 200", "You can't challenge yourself!"},
                {"request Bob 50", "Minimum bet is 100.0"},
                {"request Bob 200", "That player does not have an active Coinflip game."},
                {"request Bob abc", "Invalid amount."}}) {
            alice.getReceived().clear();
            server.command(alice, "/coinflip " + error[0]);
            assertTrue(got(alice, error[1]), error[0] + ": " + alice.getReceived());
        }
        assertEquals(1000, balance(alice));
        assertTrue(hologram(5, 5).contains("1v1 Invite System"), hologram(5, 5));
        server.command(carol, "/coinflip create 200");
        // Carol has an open game, so the request gets as far as the money check, which fails
        // before Carol is invited.
        server.command(alice, "/coinflip request Carol 5000");
        assertTrue(got(alice, "You don't have enough money!"));
        assertFalse(got(carol, "Alice wants to join"));

        // With commands.enabled set to false in casinos/coinflip.yml, /coinflip from a player or
        // the console only prints the one usage line.
        configure("casinos/coinflip.yml", "commands.enabled", false);
        alice.getReceived().clear();
        server.command(alice, "/coinflip create 200");
        assertEquals(List.of("/coinflip <create|request|accept|decline>"), alice.getReceived());
        assertEquals(1000, balance(alice));
        console.clear();
        server.command(sender, "/coinflip");
        assertEquals(List.of("/coinflip <create|request|accept|decline>"), console);
    }
}
