// Stand-in for a Minecraft server's console, written for NitroCasino's stand-in server.
package standin;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;

/** The console: it may do everything, and what it is sent is printed as [CONSOLE]. */
public class ConsoleSender implements CommandSender {
    public void sendMessage(String message) { System.out.println("[CONSOLE] " + ChatColor.stripColor(message)); }
    public boolean hasPermission(String permission) { return true; }
    public boolean isOp() { return true; }
    public String getName() { return "CONSOLE"; }
}
