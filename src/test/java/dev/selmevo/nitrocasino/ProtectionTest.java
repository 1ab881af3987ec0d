/*
 * Checks that tables protect themselves and show their state. Table blocks resist breaking and
 * explosions, and armor stands refuse manipulation. Jackpot tables push back players who stand too
 * close. Each table type's hologram follows its round and disappears when the table is removed.
 * place(type, x, z) builds a table at height 64, and holograms are looked up by the same x and z.
 */
package dev.selmevo.nitrocasino;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.entity.TextDisplay;
import org.junit.jupiter.api.Test;

class ProtectionTest extends ServerTest {

    /** What the server prints when the player manipulates the armor stand on the table at x 64 z. */
    private String manipulateStandOf(Player player, int x, int z) {
        // Picks the armor stand within 1 block of the block centre (x + 0.5, 64, z + 0.5);
        // orElseThrow fails the test if there is none.
        Entity stand = world.getEntities().stream()
                .filter(entity -> entity instanceof ArmorStand && entity.getLocation().distance(new Location(world, x + 0.5, 64, z + 0.5)) < 1)
                .findFirst().orElseThrow();
        // Captures what the server prints while the manipulation runs, so the caller can search
        // it.
        return printed(() -> server.manipulate(player, stand.getEntityId()));
    }

    @Test
    void tableBlocksCannotBeBrokenAndSurviveExplosions() {
        place("CRASH", 10, 10);
        place("JACKPOT", 20, 10);
        Player bob = join("Bob");
        for (int x : new int[] {10, 20}) {
            // The break is refused with a permission message, which is why exactly two such
            // messages are counted for the two tables.
            server.breakBlock(bob, x, 64, 10);
            assertEquals(Material.OAK_FENCE, world.getBlockAt(x, 64, 10).getType());
            // An explosion of power 2 at the table centre leaves the fence block standing, while
            // blocks at y 63 below and beside it end up air.
            server.explode(x + 0.5, 64, 10.5, 2);
            assertEquals(Material.OAK_FENCE, world.getBlockAt(x, 64, 10).getType());
            assertEquals(Material.AIR, world.getBlockAt(x, 63, 10).getType());
            assertEquals(Material.AIR, world.getBlockAt(x + 1, 63, 11).getType());
        }
        assertEquals(2, bob.getReceived().stream().filter(line -> line.contains("You don't have permission to do that.")).count());
        // An ordinary block between the two tables can still be broken, so protection covers only
        // table blocks.
        server.breakBlock(bob, 15, 63, 10);
        assertEquals(Material.AIR, world.getBlockAt(15, 63, 10).getType());
    }

    @Test
    void jackpotTablesAreCountedGuardedAndPushPlayersBack() {
        place("JACKPOT", 10, 10);
        place("JACKPOT", 20, 10);
        server.command(admin, "/casino info");
        assertTrue(got(admin, "Jackpot: 2"));
        Player bob = join("Bob");
        assertTrue(manipulateStandOf(bob, 20, 10).contains("not manipulated"));

        // The push is decided on where the player stands when the next move starts.
        server.move(bob, 20.5, 64, 12.5);
        // This move starts at z 12.5, outside the push range, so no warning is given even though
        // it ends at z 11.
        server.move(bob, 20.5, 64, 11);
        assertFalse(got(bob, "too close"));
        // This move starts inside the range at z 11, so the player is warned and given a velocity
        // pointing away from the table.
        server.move(bob, 20.5, 64, 11);
        assertTrue(got(bob, "You are too close to the casino table!"));
        assertTrue(got(bob, "velocity 0.22 0.20 0.45"));

        int seen = admin.getReceived().size();
        // The same two moves for the admin produce no new messages at all, so the push does not
        // apply to the admin.
        server.move(admin, 20.5, 64, 11);
        server.move(admin, 20.5, 64, 11);
        assertEquals(seen, admin.getReceived().size());
    }

    @Test
    void eachTableShowsItsStateAndItsHologramGoesWithIt() throws Exception {
        // Short durations and a crash point fixed at 1.2x let every table finish its round within
        // the test.
        configure("casinos/roulette.yml", "cooldown-seconds", 2);
        configure("casinos/roulette.yml", "spin-duration-seconds", 1);
        configure("casinos/crash.yml", "cooldown-seconds", 1);
        configure("casinos/crash.yml", "instant-crash-chance", 0);
        configure("casinos/crash.yml", "min-multiplier", 1.2);
        configure("casinos/crash.yml", "max-multiplier", 1.2);
        configure("casinos/jackpot.yml", "timer-seconds", 1);
        String[] types = {"ROULETTE", "CRASH", "JACKPOT", "COINFLIP", "MOBRACE"};
        for (int i = 0; i < types.length; i++) place(types[i], 20 + 20 * i, 20);
        assertTrue(hologram(20, 20).contains("Waiting for players..."));
        assertTrue(hologram(40, 20).contains("Waiting for players..."));
        assertTrue(hologram(60, 20).contains("Warte auf Spieler..."));
        assertTrue(hologram(80, 20).contains("1v1 Invite System"));
        assertTrue(hologram(100, 20).contains("Pick your racer!"));

        // Bob bets 100 on red at the roulette, on the crash, on the jackpot, and opens a coinflip game.
        Player bob = join("Bob");
        // Each pair gives a table's x and the slot to click: 48 is RED at the roulette, 13 the bet
        // button at crash and jackpot, and 11 at coinflip.
        int[][] bets = {{20, 48}, {40, 13}, {60, 13}, {80, 11}};
        for (int[] bet : bets) {
            server.rightClick(bob, bet[0], 64, 20);
            server.click(bob, bet[1]);
            server.chat(bob, "100");
        }
        server.tick(2);
        assertTrue(hologram(20, 20).contains("Round begins in 2s"));
        assertTrue(hologram(20, 20).contains("Bob: 100.00$ on RED"));
        assertTrue(hologram(40, 20).contains("Round begins in 1s"));
        assertTrue(hologram(40, 20).contains("Bob (100.00$)"));
        assertTrue(hologram(60, 20).contains("Runde endet in 1s"));
        assertTrue(hologram(60, 20).contains("Bob - 100.0% (100.00$)"));
        assertTrue(hologram(80, 20).contains("Waiting: Bob 100.0$"));

        // By now the crash multiplier is showing and the jackpot draw has named Bob.
        server.tick(44);
        assertTrue(hologram(40, 20).contains("Multiplikator x1.0"));
        assertTrue(hologram(60, 20).contains("GEWINNER: Bob"));
        server.tick(20);
        assertTrue(hologram(20, 20).contains("SPINNING..."));
        server.tick(20);
        assertTrue(hologram(20, 20).contains("Result: "));
        assertTrue(hologram(40, 20).contains("CRASHED AT 1.20x!"));
        // After the post-round pause, the roulette, crash and jackpot holograms are back to
        // waiting.
        server.tick(100);
        assertTrue(hologram(20, 20).contains("Waiting for players..."));
        assertTrue(hologram(40, 20).contains("Waiting for players..."));
        assertTrue(hologram(60, 20).contains("Warte auf Spieler..."));

        admin.teleport(new Location(world, 60.5, 64, 20.5));
        // Every table lies within 40 blocks of the admin's spot at the jackpot, and after this
        // command no hologram or text display remains.
        server.command(admin, "/casino remove 45");
        for (int x = 20; x <= 100; x += 20) assertNull(hologram(x, 20));
        assertEquals(0, count(TextDisplay.class));
    }
}
