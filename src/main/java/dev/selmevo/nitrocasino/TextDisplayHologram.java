package dev.selmevo.nitrocasino;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Display;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.TextDisplay;

/**
 * A table's hologram: one text display entity showing its lines one under another. Lines may be
 * raw config text (&-codes, MiniMessage tags) or text that is already rendered.
 */
public class TextDisplayHologram {

    private final TextDisplay display;

    public TextDisplayHologram(Location location, FileConfiguration config) {
        this.display = (TextDisplay) location.getWorld().spawnEntity(location, EntityType.TEXT_DISPLAY);
        display.setBillboard(Display.Billboard.valueOf(config.getString("hologram.billboard", "CENTER").toUpperCase()));
    }

    public void update(List<String> lines) {
        List<String> rendered = new ArrayList<>();
        for (String line : lines) {
            rendered.add(ColorUtil.color(line));
        }
        display.setText(String.join("\n", rendered));
    }

    public void remove() {
        display.remove();
    }
}
