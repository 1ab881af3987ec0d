package dev.selmevo.nitrocasino;

import dev.selmevo.nitrocasino.libs.kyori.adventure.text.Component;
import dev.selmevo.nitrocasino.libs.kyori.adventure.text.minimessage.MiniMessage;
import dev.selmevo.nitrocasino.libs.kyori.adventure.text.serializer.gson.GsonComponentSerializer;
import dev.selmevo.nitrocasino.libs.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import java.lang.reflect.Method;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;

/**
 * Turns config text that mixes &-codes, &#RRGGBB hex and MiniMessage tags into §-strings or
 * components.
 */
public class ColorUtil {
    private static final MiniMessage MINI_MESSAGE = MiniMessage.miniMessage();
    /**
     * Hex colours are emitted as §x§R§R§G§G§B§B, the form Bukkit chat and inventory titles accept.
     */
    private static final LegacyComponentSerializer LEGACY_SERIALIZER = LegacyComponentSerializer.builder()
            .character('§')
            .hexColors()
            .useUnusualXRepeatedCharacterHexFormat()
            .build();

    // Pattern to find legacy hex &#RRGGBB -> convert to MiniMessage <#RRGGBB>
    private static final Pattern HEX_PATTERN = Pattern.compile("&#([A-Fa-f0-9]{6})");

    /**
     * Renders a string with legacy colors (&), hex colors (&#) and MiniMessage
     * tags into a section-sign (§) string.
     */
    public static String render(String message) {
        if (message == null)
            return null;

        // 1. Convert &#RRGGBB to MiniMessage <#RRGGBB>
        Matcher matcher = HEX_PATTERN.matcher(message);
        StringBuilder sb = new StringBuilder();
        // E.g. "&#FF8800Hi" becomes "<#FF8800>Hi", which MiniMessage parses in step 4.
        while (matcher.find()) {
            matcher.appendReplacement(sb, "<#" + matcher.group(1) + ">");
        }
        matcher.appendTail(sb);
        String processed = sb.toString();

        // 2. Parse legacy codes (&) into section signs (§)
        processed = ChatColor.translateAlternateColorCodes('&', processed);

        // 3. Replace section-sign codes with the matching MiniMessage tags, §x hex first
        processed = processed.replaceAll("(?i)§x§([0-9a-f])§([0-9a-f])§([0-9a-f])§([0-9a-f])§([0-9a-f])§([0-9a-f])", "<#$1$2$3$4$5$6>");
        processed = processed.replaceAll("(?i)§0", "<black>").replaceAll("(?i)§1", "<dark_blue>")
                .replaceAll("(?i)§2", "<dark_green>").replaceAll("(?i)§3", "<dark_aqua>")
                .replaceAll("(?i)§4", "<dark_red>").replaceAll("(?i)§5", "<dark_purple>")
                .replaceAll("(?i)§6", "<gold>").replaceAll("(?i)§7", "<gray>")
                .replaceAll("(?i)§8", "<dark_gray>").replaceAll("(?i)§9", "<blue>")
                .replaceAll("(?i)§a", "<green>").replaceAll("(?i)§b", "<aqua>")
                .replaceAll("(?i)§c", "<red>").replaceAll("(?i)§d", "<light_purple>")
                .replaceAll("(?i)§e", "<yellow>").replaceAll("(?i)§f", "<white>")
                .replaceAll("(?i)§k", "<obfuscated>").replaceAll("(?i)§l", "<bold>")
                .replaceAll("(?i)§m", "<strikethrough>").replaceAll("(?i)§n", "<underline>")
                .replaceAll("(?i)§o", "<italic>").replaceAll("(?i)§r", "<reset>");

        // 4. Parse with MiniMessage, falling back to the legacy parser
        Component component;
        // If MiniMessage throws, the tag-converted string goes to the legacy parser instead.
        try {
            component = MINI_MESSAGE.deserialize(processed);
        } catch (Exception e) {
            component = LEGACY_SERIALIZER.deserialize(processed);
        }

        return LEGACY_SERIALIZER.serialize(component);
    }

    /**
     * Colors a string, using the full render only when hex colors or tags are
     * present.
     */
    public static String color(String message) {
        if (message == null)
            return null;
        // If it contains MiniMessage tags, use the full render
        if (HEX_PATTERN.matcher(message).find() || (message.contains("<") && message.contains(">"))) {
            return render(message);
        }
        // Otherwise just legacy color codes (fast)
        return ChatColor.translateAlternateColorCodes('&', message);
    }

    public static Component component(String message) {
        if (message == null)
            return Component.empty();
        // Sicherstellen, dass hex-codes &# korrekt in &x umgewandelt werden
        String legacy = render(message);
        return LEGACY_SERIALIZER.deserialize(legacy);
    }

    /**
     * Sendet eine Komponente an einen Spieler, mit Fallbacks für Server ohne
     * Adventure-API.
     */
    public static void sendMessage(Player player, Component component) {
        if (player == null || component == null)
            return;

        // Reflection looks for sendMessage(Component) with the Component class bundled here. It
        // falls back to JSON through the BungeeCord chat API, then to a plain legacy string.
        try {
            // Method 1: Adventure component methode prüfen (Paper / neue API)
            Method sendMessage = player.getClass().getMethod("sendMessage", Component.class);
            sendMessage.invoke(player, component);
        } catch (Exception e) {
            // Method 2: Fallback to Spigot BaseComponent via JSON
            try {
                String json = GsonComponentSerializer.gson().serialize(component);
                net.md_5.bungee.api.chat.BaseComponent[] bc = net.md_5.bungee.chat.ComponentSerializer.parse(json);
                player.spigot().sendMessage(bc);
            } catch (Exception e2) {
                player.sendMessage(render(LEGACY_SERIALIZER.serialize(component)));
            }
        }
    }
}
