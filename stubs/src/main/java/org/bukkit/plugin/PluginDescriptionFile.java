// Stand-in for the Minecraft server API (Bukkit), written for NitroCasino's stand-in server: only what the plug-in calls.
package org.bukkit.plugin;

import java.io.Reader;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;

/** A plug-in's plugin.yml: name, version, main class, commands and permissions. */
public class PluginDescriptionFile {
    private final YamlConfiguration yaml;

    public PluginDescriptionFile(Reader reader) {
        this.yaml = YamlConfiguration.loadConfiguration(reader);
    }

    public String getName() { return yaml.getString("name"); }
    public String getVersion() { return yaml.getString("version"); }
    public String getMain() { return yaml.getString("main"); }

    /** The commands section: each command's keys, such as usage. */
    public ConfigurationSection getCommands() { return section("commands"); }

    /** The permissions section: each permission's keys, such as default. */
    public ConfigurationSection getPermissions() { return section("permissions"); }

    private ConfigurationSection section(String key) {
        ConfigurationSection section = yaml.getConfigurationSection(key);
        return section != null ? section : new ConfigurationSection();
    }
}
