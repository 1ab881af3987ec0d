/*
 * Stores each placed casino table as a row of type, world name and x, y, z in an SQLite file,
 * casinos.db, inside the plugin's data folder. The constructor opens one JDBC connection, and
 * every query reuses it until close. loadCasinos turns the rows of one type back into Locations,
 * saveCasino appends a row, and removeCasino deletes by position. Each method catches SQLException
 * and logs it rather than throwing.
 */
package dev.selmevo.nitrocasino;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;

/**
 * Keeps every placed table as a row (type, world, x, y, z) in casinos.db, an SQLite file in the
 * plugin's data folder.
 */
public class DatabaseManager {

    private final NitroCasino plugin;
    /**
     * Stays null if the constructor could not open the database; close checks for that.
     */
    private Connection connection;

    public DatabaseManager(NitroCasino plugin) {
        this.plugin = plugin;
        try {
            // The folder must exist before the SQLite file inside it can be created on first
            // start; mkdirs leaves an existing folder as it is.
            plugin.getDataFolder().mkdirs();
            connection = DriverManager.getConnection("jdbc:sqlite:" + new File(plugin.getDataFolder(), "casinos.db").getAbsolutePath());
            try (Statement statement = connection.createStatement()) {
                // IF NOT EXISTS lets this run on every start without touching saved rows. The
                // table has no key, so the same position can be stored more than once.
                statement.executeUpdate("CREATE TABLE IF NOT EXISTS casinos (type TEXT NOT NULL, world TEXT NOT NULL, x DOUBLE NOT NULL, y DOUBLE NOT NULL, z DOUBLE NOT NULL)");
            }
        } catch (SQLException e) {
            plugin.getLogger().severe("Could not open the casino database: " + e.getMessage());
        }
    }

    /**
     * Rows whose world is not loaded are skipped.
     */
    public List<Location> loadCasinos(String type) {
        List<Location> locations = new ArrayList<>();
        // The type is bound as a parameter, and SQLite compares it exactly and case-sensitively.
        try (PreparedStatement statement = connection.prepareStatement("SELECT world, x, y, z FROM casinos WHERE type = ?")) {
            statement.setString(1, type);
            try (ResultSet rows = statement.executeQuery()) {
                while (rows.next()) {
                    // Worlds are looked up again by their stored name. A row whose world is not
                    // loaded yields null and is dropped from the result, but it stays in the
                    // table.
                    World world = Bukkit.getWorld(rows.getString("world"));
                    if (world != null) {
                        locations.add(new Location(world, rows.getDouble("x"), rows.getDouble("y"), rows.getDouble("z")));
                    }
                }
            }
        } catch (SQLException e) {
            plugin.getLogger().severe("Could not load " + type + " casinos: " + e.getMessage());
        }
        // After an SQLException this holds whatever rows were read before the failure, possibly
        // none.
        return locations;
    }

    public void saveCasino(String type, Location loc) {
        try (PreparedStatement statement = connection.prepareStatement("INSERT INTO casinos (type, world, x, y, z) VALUES (?, ?, ?, ?, ?)")) {
            statement.setString(1, type);
            // Only the world name is kept, which is the key loadCasinos uses to find the world
            // again.
            statement.setString(2, loc.getWorld().getName());
            statement.setDouble(3, loc.getX());
            statement.setDouble(4, loc.getY());
            statement.setDouble(5, loc.getZ());
            statement.executeUpdate();
        } catch (SQLException e) {
            plugin.getLogger().severe("Could not save a " + type + " casino: " + e.getMessage());
        }
    }

    /**
     * Deletes the rows at this world and these coordinates, whatever their type.
     */
    public void removeCasino(Location loc) {
        // Coordinates are compared as exact doubles, so a Location off by any fraction from the
        // saved one matches nothing. Every row at a matching spot is deleted, duplicates included.
        try (PreparedStatement statement = connection.prepareStatement("DELETE FROM casinos WHERE world = ? AND x = ? AND y = ? AND z = ?")) {
            statement.setString(1, loc.getWorld().getName());
            statement.setDouble(2, loc.getX());
            statement.setDouble(3, loc.getY());
            statement.setDouble(4, loc.getZ());
            statement.executeUpdate();
        } catch (SQLException e) {
            plugin.getLogger().severe("Could not remove a casino: " + e.getMessage());
        }
    }

    public void close() {
        try {
            // connection is null when the constructor failed to open it.
            if (connection != null) connection.close();
        } catch (SQLException e) {
            plugin.getLogger().warning("Could not close the casino database: " + e.getMessage());
        }
    }
}
