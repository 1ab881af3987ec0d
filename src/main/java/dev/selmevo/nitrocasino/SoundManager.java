package dev.selmevo.nitrocasino;

import java.io.File;
import java.io.IOException;

import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

/**
 * Names a Sound for each game event in sounds.yml. A key or sound name it doesn't know plays
 * nothing.
 */
public class SoundManager {

    private final NitroCasino plugin;
    private final File file;
    private FileConfiguration config;

    public SoundManager(NitroCasino plugin) {
        this.plugin = plugin;
        this.file = new File(plugin.getDataFolder(), "sounds.yml");
        reload();
    }

    public void reload() {
        config = YamlConfiguration.loadConfiguration(file);
    }

    public FileConfiguration getConfig() {
        return config;
    }

    public void setSound(String key, String value) {
        config.set(key, value);
        try {
            config.save(file);
        } catch (IOException e) {
            plugin.getLogger().warning("Could not save sounds.yml: " + e.getMessage());
        }
    }

    /**
     * Plays to this player where they stand.
     */
    public void play(Player player, String key) {
        Sound sound = getSound(key);
        if (sound != null) player.playSound(player.getLocation(), sound, 1.0f, 1.0f);
    }

    /**
     * Plays in the world at this location, for everyone near it.
     */
    public void play(Location location, String key) {
        Sound sound = getSound(key);
        if (sound != null) location.getWorld().playSound(location, sound, 1.0f, 1.0f);
    }

    private Sound getSound(String key) {
        String name = config.getString(key);
        if (name == null) return null;
        try {
            return Sound.valueOf(name.toUpperCase());
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
