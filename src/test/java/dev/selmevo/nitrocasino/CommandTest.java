/*
 * Exercises the /casino admin command through the test server. It covers placing tables with
 * sethere, removing them within a radius and across a restart, listing with teleport links,
 * resizing, reloading, setting sounds, tab completion and language files. Messages are read from
 * what each sender received, and files in the data folder are read or edited as YAML through yml
 * and edit. near and standsAt count armor stands and displays around a point, showing what a table
 * leaves in the world.
 */
package dev.selmevo.nitrocasino;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Display;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

class CommandTest extends ServerTest {

    @Test
    void sethereSpawnsOnTheLookedAtBlockAndPushesAnAdminTooClose() {
        admin.teleport(new Location(world, 5.5, 64, 0.5));
        // The gaze hits the top of block 5 63 4, and the table goes on the block above it, at y
        // 64.
        server.lookAt(admin, 5.5, 63.9, 4.5);
        server.command(admin, "/casino sethere crash");
        assertEquals(Material.OAK_FENCE, world.getBlockAt(5, 64, 4).getType());
        assertTrue(got(admin, "Casino spawned!"));
        // Four blocks from the table, the admin is not pushed.
        assertFalse(got(admin, "velocity"));

        place("JACKPOT", 10, 10);
        assertEquals(Material.OAK_FENCE, world.getBlockAt(10, 64, 10).getType());
        // The velocity line shows the admin was pushed back after this placement.
        assertTrue(got(admin, "velocity 0.47 0.50 -1.42"));
        server.command(admin, "/casino info");
        // The counts confirm both placements were registered.
        assertTrue(got(admin, "Roulette: 0 | Crash: 1 | Jackpot: 1 | CF: 0 | MR: 0"));
    }

    @Test
    void sethereRefusesWhatItCannotPlace() {
        admin.teleport(new Location(world, 0.5, 64, -1.5));
        server.lookAt(admin, 0.5, 63.5, 0.5);
        server.command(admin, "/casino sethere");
        assertTrue(got(admin, "Usage: /casino sethere <ROULETTE|CRASH|JACKPOT|COINFLIP|MOBRACE>"));
        server.command(admin, "/casino sethere DICE");
        assertTrue(got(admin, "Invalid type. Options: ROULETTE, CRASH, JACKPOT, COINFLIP, MOBRACE"));
        // Looking up at open sky finds no block, so nothing is placed.
        server.lookAt(admin, 0.5, 100, 5);
        server.command(admin, "/casino sethere CRASH");
        assertTrue(got(admin, "Please look at a block to place the casino."));
        server.command(admin, "/casino teleport");
        assertTrue(got(admin, "Unknown subcommand. Use /casino for help."));
        server.command(admin, "/casino");
        assertTrue(got(admin, "Usage: /casino <sethere|remove|list|tp|info|size|reload|sounds>"));

        // Run from the console, sethere is refused before anything is placed.
        String printed = printed(() -> server.run("console /casino sethere CRASH"));
        assertTrue(printed.contains("[CONSOLE] Only players can use this command."), printed);

        Player bob = join("Bob");
        server.lookAt(bob, 0.5, 63.5, 3.5);
        server.command(bob, "/casino sethere CRASH");
        assertTrue(got(bob, "You don't have permission to do that."));

        // None of the refused attempts left a block in the strip where the admin and Bob were
        // looking.
        for (int x = -1; x <= 1; x++) {
            for (int z = -1; z <= 6; z++) assertEquals(Material.AIR, world.getBlockAt(x, 64, z).getType());
        }
        server.command(admin, "/casino info");
        assertTrue(got(admin, "Roulette: 0 | Crash: 0 | Jackpot: 0 | CF: 0 | MR: 0"));
    }

    @Test
    void removeTakesEveryTableWithinTheRadiusForGood() throws Exception {
        place("ROULETTE", 0, 0);
        place("COINFLIP", 3, 0);
        place("MOBRACE", 20, 0);
        admin.teleport(new Location(world, 0.5, 64, 0.5));
        // Radius 2 from 0.5 0.5 reaches the roulette at 0 but not the coinflip 3 blocks away.
        server.command(admin, "/casino remove 2");
        assertTrue(got(admin, "Removed all casinos within 2.0 blocks."));
        assertEquals(Material.AIR, world.getBlockAt(0, 64, 0).getType());
        assertEquals(Material.OAK_FENCE, world.getBlockAt(3, 64, 0).getType());

        // Without a number, the radius defaults to 5, which now reaches the coinflip.
        server.command(admin, "/casino remove");
        assertTrue(got(admin, "Removed all casinos within 5.0 blocks."));
        assertEquals(Material.AIR, world.getBlockAt(3, 64, 0).getType());
        // No stands or displays are left within 8 blocks, while the mob race at x 20 keeps its
        // own.
        assertEquals(0, near(0.5, 0.5, 8));
        assertTrue(near(20.5, 0.5, 3) > 0);

        // The restart shows the removals reached the database: only the mob race loads again.
        stop();
        log.clear();
        start(true);
        assertTrue(log.stream().anyMatch(line -> line.contains("Loaded 1 Casinos!")));
        assertEquals(Material.AIR, world.getBlockAt(0, 64, 0).getType());
        assertEquals(Material.AIR, world.getBlockAt(3, 64, 0).getType());
        assertEquals(Material.OAK_FENCE, world.getBlockAt(20, 64, 0).getType());
    }

    @Test
    void removingTablesMidRoundGivesEveryStakeBackAndSparesTheNeighbours() {
        place("COINFLIP", 0, 0);
        place("MOBRACE", 2, 0);
        place("CRASH", 10, 0);
        place("JACKPOT", 20, 0);
        place("ROULETTE", 40, 0);
        Player bob = join("Bob"), carol = join("Carol");
        // Bob stakes 200 + 100 + 100 = 400, leaving 600. Carol stakes 100 + 100 + 100 = 300,
        // leaving 700.
        bet(bob, 0, 0, 11, 200);
        bet(bob, 2, 0, 10, 100);
        bet(carol, 2, 0, 12, 100);
        bet(bob, 10, 0, 13, 100);
        bet(carol, 20, 0, 13, 100);
        bet(carol, 40, 0, 11, 100);
        assertEquals(600, balance(bob));
        assertEquals(700, balance(carol));
        // Carol opens the crash menu and starts a bet, but her amount is not typed until her table
        // is gone.
        server.rightClick(carol, 10, 64, 0);
        server.click(carol, 13);

        for (int x : new int[] {0, 2, 10, 20, 40}) {
            admin.teleport(new Location(world, x + 0.5, 64, 0.5));
            // Radius 1 around each table centre reaches only that table, since the closest
            // neighbours are 2 blocks apart.
            server.command(admin, "/casino remove 1");
            // the mob race next to the coinflip machine keeps its skull stand and hologram
            if (x == 0) assertEquals(2, near(2.5, 0.5, 2.5));
        }
        // The late amount is answered with the closed-bets message and takes nothing.
        server.chat(carol, "100");
        // 1200 ticks pass with no payouts, and both players end at 1000 with every stake returned.
        server.tick(1200);
        assertTrue(got(carol, "Bets are closed for this round! Your money was refunded."));
        assertFalse(got(bob, "Your animal"), bob.getReceived().toString());
        assertEquals(1000, balance(bob));
        assertEquals(1000, balance(carol));
    }

    @Test
    void listOffersATeleportAndInfoCountsEachType() {
        server.command(admin, "/casino list");
        assertTrue(got(admin, "No casinos found."));
        place("CRASH", 7, 4);
        place("CRASH", 14, 4);
        place("COINFLIP", -8, 4);
        server.command(admin, "/casino info");
        // info also leads with the version.
        assertTrue(got(admin, "Version: 1.0 | Roulette: 0 | Crash: 2 | Jackpot: 0 | CF: 1 | MR: 0"));

        server.command(admin, "/casino list");
        assertTrue(got(admin, "» Crash | [TP] (/casino tp 7 64 4 world)"));
        assertTrue(got(admin, "» Crash | [TP] (/casino tp 14 64 4 world)"));
        String line = admin.getReceived().stream().filter(l -> l.contains("Coinflip | [TP]")).findFirst().orElseThrow();
        // The teleport command is cut from the bracketed part of the list line and run as typed.
        server.command(admin, line.substring(line.indexOf('(') + 1, line.lastIndexOf(')')));
        assertTrue(got(admin, "Teleported to casino!"));
        Location at = admin.getLocation();
        // The coinflip at -8 64 4 puts the admin at the block centre, -7.5 and 4.5, and 1.2 above
        // its y of 64, which gives 65.2.
        assertEquals(-7.5, at.getX(), 1e-9);
        assertEquals(65.2, at.getY(), 1e-9);
        assertEquals(4.5, at.getZ(), 1e-9);
    }

    @Test
    void sizeRebuildsTheWheelOrSetsThePushbackOfTheTableInSight() {
        place("CRASH", 20, 0);
        place("ROULETTE", 0, 0);
        // The default wheel places 74 stands on a circle 4.5 blocks from the roulette centre.
        assertEquals(74, standsAt(4.5));
        server.command(admin, "/casino size ROULETTE 12");
        // 12 is above the 10.0 maximum, so nothing changes.
        assertTrue(got(admin, "Roulette radius must be between 1.5 and 10.0."));
        server.command(admin, "/casino size CRASH big");
        assertTrue(got(admin, "Invalid size value. Use a number, 'small' or 'large'."));
        server.command(admin, "/casino size CRASH 2");
        // The type given must match the table in sight, and the admin is looking at the roulette.
        assertTrue(got(admin, "You are looking at a ROULETTE casino, but you specified CRASH."));
        server.command(admin, "/casino size ROULETTE 3");
        assertTrue(got(admin, "Roulette wheel radius set to 3.0."));
        // After one tick the wheel is rebuilt: all 74 stands now sit at radius 3.0 and none at
        // 4.5, and the new radius is saved in roulette.yml.
        server.tick(1);
        assertEquals(74, standsAt(3.0));
        assertEquals(0, standsAt(4.5));
        assertNotNull(hologram(0, 0));
        assertEquals(3.0, yml("casinos/roulette.yml").getDouble("hologram.radius", 0));
        // Looking past the table finds no casino in sight.
        server.lookAt(admin, 0.5, 65.62, -10);
        server.command(admin, "/casino size ROULETTE 4");
        assertTrue(got(admin, "No casino found in your line of sight."));

        Player bob = join("Bob");
        bob.teleport(new Location(world, 20.5, 64, 2.5));
        // With the default pushback, Bob 2 blocks from the crash centre is not too close.
        server.move(bob, 20.5, 64, 2.5);
        assertFalse(got(bob, "too close"));
        admin.teleport(new Location(world, 20.5, 64, -1.5));
        server.lookAt(admin, 20.5, 63.5, 0.5);
        server.command(admin, "/casino size CRASH 9");
        assertTrue(got(admin, "Pushback radius must be between 0.5 and 8.0."));
        // large maps to 3.0, so Bob at 2 blocks is now within the pushback radius.
        server.command(admin, "/casino size CRASH large");
        assertTrue(got(admin, "Crash pushback radius set to 3.0."));
        assertEquals(3.0, yml("casinos/crash.yml").getDouble("pushback-radius", 0));
        server.move(bob, 20.5, 64, 2.5);
        assertTrue(got(bob, "You are too close to the casino table!"));
    }

    @Test
    void reloadReadsEveryFileAgain() throws IOException {
        // Edits go straight to the files, so they take effect only through reload.
        edit("config.yml", "prefix", "[Edited] ");
        edit("casinos/crash.yml", "block-material", "GOLD_BLOCK");
        edit("sounds.yml", "win", "BLOCK_ANVIL_LAND");
        server.command(admin, "/casino reload");
        assertTrue(got(admin, "[Edited] Configuration reloaded."));
        place("CRASH", 5, 5);
        // The edited block-material shows that the crash file was read again.
        assertEquals(Material.GOLD_BLOCK, world.getBlockAt(5, 64, 5).getType());
        server.command(admin, "/casino sounds");
        assertTrue(got(admin, "- win: BLOCK_ANVIL_LAND"));
    }

    @Test
    void soundsListsAndSetsTheSoundThatTheNextEventPlays() {
        server.command(admin, "/casino sounds");
        YamlConfiguration sounds = yml("sounds.yml");
        // sounds.yml holds eight keys, and each is printed as a line of the form - key: value.
        assertEquals(8, sounds.getKeys(false).size());
        for (String key : sounds.getKeys(false)) assertTrue(got(admin, "- " + key + ": " + sounds.getString(key)), key);
        assertTrue(got(admin, "sound UI_BUTTON_CLICK"));

        server.command(admin, "/casino sounds gui-click BLOCK_ANVIL_LAND");
        assertTrue(got(admin, "Sound gui-click set to BLOCK_ANVIL_LAND."));
        assertEquals("BLOCK_ANVIL_LAND", yml("sounds.yml").getString("gui-click"));
        Player bob = join("Bob");
        place("CRASH", 5, 5);
        server.rightClick(bob, 5, 64, 5);
        server.click(bob, 13);
        // Bob's next menu click plays the newly set gui-click sound in place of the old one.
        assertTrue(got(bob, "sound BLOCK_ANVIL_LAND"));
        assertFalse(got(bob, "sound UI_BUTTON_CLICK"));
    }

    @Test
    void tabCompletesBothCommands() {
        Player bob = join("Bob");
        assertEquals(List.of("sethere", "remove", "reload", "info", "sounds", "list", "tp", "size"), server.tabComplete(admin, "/casino "));
        assertEquals(List.of("sethere", "sounds", "size"), server.tabComplete(admin, "/casino s"));
        // Options are filtered by the typed prefix regardless of case and keep their declared
        // order.
        assertEquals(List.of("CRASH", "COINFLIP"), server.tabComplete(admin, "/casino sethere c"));
        // typed as a player presses TAB after a space: the empty last word is kept
        assertEquals("[ROULETTE, CRASH, JACKPOT, COINFLIP, MOBRACE]", printed(() -> server.run("Admin tab /casino sethere ")).trim());
        assertEquals(List.of("MOBRACE"), server.tabComplete(admin, "/casino size m"));
        // Size suggestions for ROULETTE are those that begin with the typed digits.
        assertEquals(List.of("2.0", "2.5"), server.tabComplete(admin, "/casino size ROULETTE 2"));
        assertEquals(List.of("small"), server.tabComplete(admin, "/casino size CRASH s"));
        assertEquals(List.of("5", "10", "20"), server.tabComplete(admin, "/casino remove "));
        assertEquals(List.of("gui-click"), server.tabComplete(admin, "/casino sounds gu"));
        // A lowercase prefix matches sound names, which come back in upper case.
        assertEquals(List.of("BLOCK_NOTE_BLOCK_HAT", "BLOCK_NOTE_BLOCK_PLING", "BLOCK_NOTE_BLOCK_BASS"),
                server.tabComplete(admin, "/casino sounds win block_n"));
        assertEquals(List.of(), server.tabComplete(admin, "/casino info x"));

        assertEquals(List.of("create", "request", "accept", "decline"), server.tabComplete(bob, "/coinflip "));
        List<String> names = server.tabComplete(bob, "/coinflip request ");
        // Only online players are offered, here Admin and Bob.
        assertTrue(names.containsAll(List.of("Admin", "Bob")) && names.size() == 2, names.toString());
        assertEquals(List.of(), server.tabComplete(bob, "/coinflip create 1"));
    }

    @Test
    void languagePicksItsFileAndAnUnknownCodeFallsBackToEnglish() throws IOException {
        configure("config.yml", "language", "de");
        // The reload message already arrives in German.
        assertTrue(got(admin, "Konfiguration neu geladen."));
        server.command(admin, "/casino nix");
        assertTrue(got(admin, "Unbekannter Unterbefehl. Nutze /casino für Hilfe."));

        admin.getReceived().clear();
        // The unknown code xx falls back to English.
        configure("config.yml", "language", "xx");
        assertTrue(got(admin, "Configuration reloaded."));
        server.command(admin, "/casino nix");
        assertTrue(got(admin, "Unknown subcommand. Use /casino for help."));
    }

    /**
     * Reads a data-folder file fresh on each call, so it sees whatever the plugin last saved.
     */
    private YamlConfiguration yml(String file) {
        return YamlConfiguration.loadConfiguration(dataFile(file));
    }

    private void edit(String file, String key, Object value) throws IOException {
        YamlConfiguration yml = yml(file);
        yml.set(key, value);
        yml.save(dataFile(file));
    }

    /** Armor stands and displays within r blocks of x 64 z. */
    private long near(double x, double z, double r) {
        // Counts armor stands and displays together, so a table's skull stand and hologram both
        // show up.
        return world.getEntities().stream().filter(e -> (e instanceof ArmorStand || e instanceof Display)
                && e.getLocation().distance(new Location(world, x, 64, z)) <= r).count();
    }

    /** Armor stands at that horizontal distance from the centre of the block at 0 64 0. */
    private long standsAt(double radius) {
        // Only horizontal distance is compared, within 1e-6, so a stand at any height on the
        // circle counts.
        return world.getEntities().stream().filter(e -> e instanceof ArmorStand).map(Entity::getLocation)
                .filter(at -> Math.abs(Math.hypot(at.getX() - 0.5, at.getZ() - 0.5) - radius) < 1e-6).count();
    }
}
