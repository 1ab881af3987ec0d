package dev.selmevo.nitrocasino;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.entity.TextDisplay;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInServer;

/**
 * Starts the plug-in from target/classes in the stand-in server, as a server loads it, in a fresh
 * folder, with an op named Admin online; the tests then act as players do.
 */
abstract class ServerTest {
    @TempDir
    Path folder;
    StandInServer server;
    World world;
    Player admin;
    /** Every line logged while the server runs. */
    final List<String> log = new CopyOnWriteArrayList<>();

    private final Handler logHandler = new Handler() {
        @Override
        public void publish(LogRecord record) {
            log.add(record.getMessage());
        }

        @Override
        public void flush() {
        }

        @Override
        public void close() {
        }
    };

    @BeforeEach
    void start() throws Exception {
        start(true);
    }

    /** Enables the plug-in, runs the 30 ticks after which it loads its tables, and lets Admin join. */
    void start(boolean vault) throws Exception {
        server = new StandInServer(folder.toFile());
        Logger.getLogger("").addHandler(logHandler);
        server.start(new File("target/classes"), vault);
        world = server.getWorld("world");
        server.tick(31);
        admin = server.join("Admin", true);
    }

    @AfterEach
    void stop() throws IOException {
        server.stop();
        Logger.getLogger("").removeHandler(logHandler);
    }

    File dataFile(String path) {
        return folder.resolve("plugins/NitroCasino/" + path).toFile();
    }

    /** Sets a key in one of the plug-in's files and has Admin run /casino reload. */
    void configure(String file, String key, Object value) throws IOException {
        YamlConfiguration yml = YamlConfiguration.loadConfiguration(dataFile(file));
        yml.set(key, value);
        yml.save(dataFile(file));
        server.command(admin, "/casino reload");
    }

    Player join(String name) {
        return server.join(name, false);
    }

    /** Admin stands south of the block at x 63 z, looks at it and places a table of that type on it. */
    void place(String type, int x, int z) {
        admin.teleport(new Location(world, x + 0.5, 64, z - 1.5));
        server.lookAt(admin, x + 0.5, 63.5, z + 0.5);
        server.command(admin, "/casino sethere " + type);
        server.tick(1);
    }

    /** The player right-clicks the table at x 64 z, clicks that slot of its menu and types the amount in chat. */
    void bet(Player player, int x, int z, int slot, Object amount) {
        server.rightClick(player, x, 64, z);
        server.click(player, slot);
        server.chat(player, String.valueOf(amount));
        server.tick(2);
    }

    /** What the server prints to standard output while the act runs. */
    static String printed(Runnable act) {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            act.run();
        } finally {
            System.setOut(out);
        }
        return printed.toString();
    }

    static boolean got(Player player, String text) {
        return player.getReceived().stream().anyMatch(line -> line.contains(text));
    }

    double balance(Player player) {
        return server.getEconomy().getBalance(player);
    }

    /** The text of the hologram above the table at x 64 z, colour codes stripped, or null when there is none. */
    String hologram(int x, int z) {
        for (Entity entity : world.getEntities()) {
            Location at = entity.getLocation();
            if (entity instanceof TextDisplay display && at.getX() == x + 0.5 && at.getZ() == z + 0.5) {
                return ChatColor.stripColor(display.getText());
            }
        }
        return null;
    }

    /** Counts the entities of that class left in the world. */
    long count(Class<? extends Entity> type) {
        return world.getEntities().stream().filter(type::isInstance).count();
    }
}
