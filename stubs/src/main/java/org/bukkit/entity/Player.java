// Stand-in for the Minecraft server API (Bukkit), written for NitroCasino's stand-in server: only what the plug-in calls.
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.Sound;
import org.bukkit.block.Block;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.util.Vector;

/**
 * An online player. Everything the player is sent, hears, opens or is pushed by is printed as
 * "[NAME] text" and kept in order in getReceived().
 */
public class Player extends Entity implements OfflinePlayer, CommandSender {
    private final String name;
    private final UUID id;
    private final boolean op;
    private final List<String> received = new ArrayList<>();
    private final Inventory crafting = new Inventory(null, 5, "Crafting");
    private Inventory open;
    private boolean online = true;

    public Player(Location location, String name, boolean op) {
        super(EntityType.PLAYER, location);
        this.name = name;
        this.op = op;
        this.id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    public String getName() { return name; }
    public UUID getUniqueId() { return id; }
    public Player getPlayer() { return online ? this : null; }
    public boolean isOnline() { return online; }
    public void setOnline(boolean online) { this.online = online; }
    public boolean isOp() { return op; }
    public boolean hasPermission(String permission) { return Bukkit.getServer().hasPermission(this, permission); }
    public List<String> getReceived() { return received; }

    /** Prints the line as this player's and keeps it. */
    public void receive(String line) {
        received.add(line);
        System.out.println("[" + name + "] " + line);
    }

    public void sendMessage(String message) { receive(ChatColor.stripColor(message)); }

    public Location getEyeLocation() { return getLocation().add(0, 1.62, 0); }

    /** The first block that is not air on the line of sight, within the distance, or null. */
    public Block getTargetBlockExact(int maxDistance) {
        Location eye = getEyeLocation();
        Vector step = eye.getDirection().multiply(0.05);
        for (int i = 0; i <= maxDistance * 20; i++) {
            Block block = eye.getBlock();
            if (block.getType() != Material.AIR) return block;
            eye.add(step.getX(), step.getY(), step.getZ());
        }
        return null;
    }

    public void setVelocity(Vector velocity) { receive("velocity " + velocity); }

    public void playSound(Location location, Sound sound, float volume, float pitch) { receive("sound " + sound); }

    public InventoryView openInventory(Inventory inventory) {
        open = inventory;
        receive("opens inventory \"" + ChatColor.stripColor(inventory.getTitle()) + "\" (" + inventory.getSize() + " slots)");
        return getOpenInventory();
    }

    /** The open inventory's view, or the player's own crafting view when none is open. */
    public InventoryView getOpenInventory() { return new InventoryView(open != null ? open : crafting); }

    public void closeInventory() {
        if (open == null) return;
        open = null;
        receive("closes inventory");
    }

    public Spigot spigot() { return new Spigot(); }

    /** Chat components: printed as plain text, each clickable part followed by its command. */
    public class Spigot {
        public void sendMessage(BaseComponent... components) {
            StringBuilder text = new StringBuilder();
            for (BaseComponent component : components) append(component, text);
            receive(ChatColor.stripColor(text.toString()));
        }

        private void append(BaseComponent component, StringBuilder text) {
            if (component instanceof TextComponent textComponent) text.append(textComponent.getText());
            if (component.getExtra() != null) {
                for (BaseComponent extra : component.getExtra()) append(extra, text);
            }
            if (component.getClickEvent() != null) text.append(" (").append(component.getClickEvent().getValue()).append(")");
        }
    }
}
