package dev.selmevo.nitrocasino;

import com.google.gson.JsonParser;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.SkullMeta;
import org.bukkit.profile.PlayerProfile;
import org.bukkit.profile.PlayerTextures;

/**
 * Player heads wearing a skin given as a texture value: the base64 of {"textures":{"SKIN":{"url":
 * ...}}}, the form Minecraft stores skins in.
 */
public class SkullUtil {

    /**
     * An empty or unreadable value gives a plain head. A name, when given, becomes the rendered
     * display name.
     */
    public static ItemStack fromBase64(String value, String name) {
        ItemStack head = new ItemStack(Material.PLAYER_HEAD);
        SkullMeta meta = (SkullMeta) head.getItemMeta();
        if (meta == null) return head;
        if (value != null && !value.isEmpty()) {
            try {
                String json = new String(Base64.getDecoder().decode(value), StandardCharsets.UTF_8);
                String url = JsonParser.parseString(json).getAsJsonObject().getAsJsonObject("textures")
                        .getAsJsonObject("SKIN").get("url").getAsString();
                // The same value always gives the same profile id, so equal heads stack.
                PlayerProfile profile = Bukkit.createPlayerProfile(UUID.nameUUIDFromBytes(value.getBytes(StandardCharsets.UTF_8)));
                PlayerTextures textures = profile.getTextures();
                textures.setSkin(new URL(url));
                profile.setTextures(textures);
                meta.setOwnerProfile(profile);
            } catch (Exception e) {
                NitroCasino.getInstance().getLogger().warning("Could not read a skull texture: " + e.getMessage());
            }
        }
        if (name != null) meta.setDisplayName(ColorUtil.color(name));
        head.setItemMeta(meta);
        return head;
    }
}
