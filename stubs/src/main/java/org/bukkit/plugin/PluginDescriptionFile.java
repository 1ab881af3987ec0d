// Stand-in for the Minecraft server API (Bukkit), written for NitroCasino's stand-in server: only what the plug-in calls.
package org.bukkit.plugin;

import java.io.Reader;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

/** A plug-in's plugin.yml: name, version, main class, commands and permissions, whose names hold dots. */
public class PluginDescriptionFile {
    private final Map<String, Object> yaml;

    public PluginDescriptionFile(Reader reader) {
        this.yaml = new Yaml().load(reader);
    }

    public String getName() { return String.valueOf(yaml.get("name")); }
    public String getVersion() { return String.valueOf(yaml.get("version")); }
    public String getMain() { return String.valueOf(yaml.get("main")); }

    /** Each command's keys, such as usage. */
    public Map<String, Map<String, Object>> getCommands() { return section("commands"); }

    /** Each permission's keys, such as default. */
    public Map<String, Map<String, Object>> getPermissions() { return section("permissions"); }

    @SuppressWarnings("unchecked")
    private Map<String, Map<String, Object>> section(String key) {
        Object section = yaml.get(key);
        return section instanceof Map ? (Map<String, Map<String, Object>>) section : Map.of();
    }
}
