// Stand-in for the Minecraft server API (Bukkit), written for NitroCasino's stand-in server: only what the plug-in calls.
package org.bukkit;

import java.util.regex.Pattern;

public final class ChatColor {
    private static final Pattern CODE = Pattern.compile("(?i)\u00a7[0-9A-FK-ORX]");

    private ChatColor() {
    }

    /** Turns altChar followed by a colour or format code into a section sign with that code. */
    public static String translateAlternateColorCodes(char altChar, String text) {
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length - 1; i++) {
            if (chars[i] == altChar && "0123456789AaBbCcDdEeFfKkLlMmNnOoRrXx".indexOf(chars[i + 1]) > -1) {
                chars[i] = '\u00a7';
                chars[i + 1] = Character.toLowerCase(chars[i + 1]);
            }
        }
        return new String(chars);
    }

    public static String stripColor(String text) {
        return text == null ? null : CODE.matcher(text).replaceAll("");
    }
}
