/*
 * Checks the plugin's lifecycle. Enable writes the config files, per-casino files, database and
 * language files, registers commands and reloads the saved tables. Without Vault the plugin
 * disables itself. Stopping removes table entities and blocks, and the next start restores them.
 * stop() and start(boolean) restart the plugin in place; the boolean says whether Vault is
 * present.
 */
package dev.selmevo.nitrocasino;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.bukkit.Material;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Display;
import org.junit.jupiter.api.Test;

class EnableTest extends ServerTest {

    @Test
    void enableWritesItsFilesRegistersEverythingAndLoadsTheTables() {
        for (String file : List.of("config.yml", "sounds.yml", "menus.yml", "casinos/roulette.yml", "casinos/crash.yml",
                "casinos/jackpot.yml", "casinos/coinflip.yml", "casinos/mobrace.yml", "casinos.db")) {
            assertTrue(dataFile(file).exists(), file);
        }
        for (String lang : List.of("en", "ru", "de", "es", "fr", "pl", "ko", "zh", "cs", "it", "nl", "pt", "uk")) {
            assertTrue(dataFile("languages/messages_" + lang + ".yml").exists(), lang);
        }
        // "Loaded 0 Casinos!" shows that loading ran against an empty database.
        assertTrue(log.stream().anyMatch(line -> line.contains("Loaded 0 Casinos!")));

        server.command(admin, "/casino info");
        assertTrue(got(admin, "Version: 1.0"));
        server.command(admin, "/coinflip");
        assertTrue(got(admin, "COINFLIP COMMANDS:"));
        // Placing a table and right-clicking it shows that table interaction works straight after
        // enable.
        place("CRASH", 5, 5);
        server.rightClick(admin, 5, 64, 5);
        assertTrue(got(admin, "opens inventory \"» CRASH BET «\""));
    }

    @Test
    void withoutVaultItDisablesItself() throws Exception {
        stop();
        // The log is cleared between stop and start, so the assertion sees only messages from the
        // new start.
        log.clear();
        start(false);
        assertTrue(log.stream().anyMatch(line -> line.contains("Disabled due to no Vault dependency found!")));
        assertFalse(server.getPlugin().isEnabled());
    }

    @Test
    void disableClearsTheTablesAndTheNextEnableBringsThemBack() throws Exception {
        String[] types = {"ROULETTE", "CRASH", "JACKPOT", "COINFLIP", "MOBRACE"};
        // The tables are spaced 12 blocks apart along x so that none of them overlap.
        for (int i = 0; i < types.length; i++) place(types[i], i * 12, 10);
        stop();
        // Once stopped, no armor stands or displays remain, and every table block has turned to
        // air.
        assertEquals(0, count(ArmorStand.class) + count(Display.class));
        for (int i = 0; i < types.length; i++) assertEquals(Material.AIR, world.getBlockAt(i * 12, 64, 10).getType());

        log.clear();
        start(true);
        assertTrue(log.stream().anyMatch(line -> line.contains("Loaded 5 Casinos!")));
        // The roulette at x 0 returns as a barrier block and the crash at x 12 as an oak fence, so
        // each type is rebuilt with its own block.
        assertEquals(Material.BARRIER, world.getBlockAt(0, 64, 10).getType());
        assertEquals(Material.OAK_FENCE, world.getBlockAt(12, 64, 10).getType());
        server.command(admin, "/casino info");
        assertTrue(got(admin, "Roulette: 1 | Crash: 1 | Jackpot: 1 | CF: 1 | MR: 1"));
    }
}
