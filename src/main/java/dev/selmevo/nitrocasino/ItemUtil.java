package dev.selmevo.nitrocasino;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Builds menu buttons from menus.yml sections holding material, skull (a texture value), name and
 * lore.
 */
public class ItemUtil {

    /**
     * The given material, texture and name stand in for an absent section or key. A PLAYER_HEAD
     * with a texture wears that skin.
     */
    public static ItemStack fromConfig(ConfigurationSection section, String material, String texture, String name) {
        return build(section, material, texture, name, Map.of());
    }

    /**
     * The item at that path, with each placeholder replaced in its name and lore.
     */
    public static ItemStack fromConfig(ConfigurationSection config, String path, Map<String, String> placeholders) {
        return build(config.getConfigurationSection(path), "BLACK_STAINED_GLASS_PANE", "", " ", placeholders);
    }

    private static ItemStack build(ConfigurationSection section, String material, String texture, String name, Map<String, String> placeholders) {
        String materialName = section != null ? section.getString("material", material) : material;
        String skull = section != null ? section.getString("skull", texture) : texture;
        String displayName = replace(section != null ? section.getString("name", name) : name, placeholders);
        List<String> lore = new ArrayList<>();
        if (section != null) {
            for (String line : section.getStringList("lore")) lore.add(ColorUtil.color(replace(line, placeholders)));
        }

        Material mat = Material.matchMaterial(materialName);
        if (mat == null) mat = Material.matchMaterial(material);
        ItemStack item = mat == Material.PLAYER_HEAD && !skull.isEmpty() ? SkullUtil.fromBase64(skull, null) : new ItemStack(mat);
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            meta.setDisplayName(ColorUtil.color(displayName));
            meta.setLore(lore);
            item.setItemMeta(meta);
        }
        return item;
    }

    private static String replace(String text, Map<String, String> placeholders) {
        for (Map.Entry<String, String> entry : placeholders.entrySet()) {
            text = text.replace(entry.getKey(), entry.getValue());
        }
        return text;
    }
}
