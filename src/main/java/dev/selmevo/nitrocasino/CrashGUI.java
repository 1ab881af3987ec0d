/*
 * Opens a small chest menu when a player right-clicks a registered crash block, and turns a click
 * on its bet button into a pending chat bet. onInteract records the clicked block in
 * pendingLocations and opens the menu. onInventoryClick recognises the menu by its rendered title,
 * cancels every click in it and marks the player with CRASH_BET, so the next stake they type is
 * tied to the recorded table.
 */
package dev.selmevo.nitrocasino;

import dev.selmevo.nitrocasino.libs.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class CrashGUI implements Listener {

    private final NitroCasino plugin;
    /**
     * Static and shared: maps each player UUID to the crash block they last opened the menu from,
     * and is exposed through getPendingLocations. Entries are only added in this class.
     */
    private static final Map<UUID, Location> pendingLocations = new HashMap<>();
    /**
     * Texture value handed to ItemUtil.fromConfig for the bet head.
     */
    public static final String TEXTURE_BET = "eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvMTgyNTIwM2IzNWZlNjJjMjYzYzNmYWYyNzBiOWNjZDZhM2YxYWRhMTIxZGY5YTdjYTc5ZTkzYmJiNTA5YmI1MiJ9fX0=";

    public CrashGUI(NitroCasino plugin) {
        this.plugin = plugin;
    }

    public void openGUI(Player player) {
        String title = plugin.getMenusConfig().getString("crash.title", "&8» &6&lCRASH BET &8«");
        String legacyTitle = LegacyComponentSerializer.legacySection()
                .serialize(ColorUtil.component(title));
        Inventory inv = Bukkit.createInventory(null, 27, legacyTitle);

        // Border
        ItemStack border = new ItemStack(Material.BLACK_STAINED_GLASS_PANE);
        ItemMeta borderMeta = border.getItemMeta();
        if (borderMeta != null) {
            borderMeta.setDisplayName(" ");
            border.setItemMeta(borderMeta);
        }
        for (int i = 0; i < 27; i++) {
            // Fills the top row (0-8), the bottom row (18-26) and the side slots 9 and 17. Slots
            // 10-16 stay open, with the button in the middle at 13.
            if (i < 9 || i > 17 || i == 9 || i == 17) {
                inv.setItem(i, border);
            }
        }

        // Button: Place Bet
        ItemStack skull = ItemUtil.fromConfig(
                plugin.getMenusConfig().getConfigurationSection("crash.skull-item"),
                "PLAYER_HEAD",
                TEXTURE_BET,
                "&8↪ &6&lPLACE BET");
        inv.setItem(13, skull);

        player.openInventory(inv);
    }

    @EventHandler
    public void onInteract(PlayerInteractEvent event) {
        if (event.getAction() != Action.RIGHT_CLICK_BLOCK || event.getClickedBlock() == null)
            return;
        Location loc = event.getClickedBlock().getLocation();

        // Exact match on the block location, so only the registered block itself opens the menu.
        if (plugin.getCrashManager().getCasinoLocations().contains(loc)) {
            CrashSession session = plugin.getCrashManager().getSession(loc);
            // While a round is running the menu stays shut, and the event is not cancelled, so the
            // interaction goes ahead normally.
            if (session != null && !session.isAcceptingBets()) {
                plugin.sendMessage(event.getPlayer(), "round-active");
                return;
            }
            event.setCancelled(true);
            pendingLocations.put(event.getPlayer().getUniqueId(), loc);
            openGUI(event.getPlayer());
        }
    }

    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        String title = plugin.getMenusConfig().getString("crash.title", "&8» &6&lCRASH BET &8«");
        String legacyTitle = LegacyComponentSerializer.legacySection()
                .serialize(ColorUtil.component(title));
        // The title is rebuilt the same way as in openGUI, so the strings match as long as the
        // config stays the same.
        if (!event.getView().getTitle().equals(legacyTitle))
            return;

        event.setCancelled(true);
        event.setResult(Event.Result.DENY); // Safety force deny
        ItemStack item = event.getCurrentItem();
        // Border panes and empty slots do nothing. Any other item starts the bet, and the bet head
        // is the only other item.
        if (item == null || item.getType() == Material.BLACK_STAINED_GLASS_PANE || item.getType() == Material.AIR)
            return;

        Player player = (Player) event.getWhoClicked();
        plugin.getSoundManager().play(player, "gui-click");
        // The table location was already stored in onInteract, so only the bet type is recorded
        // here.
        CasinoGUI.getPendingBets().put(player.getUniqueId(), "CRASH_BET");
        player.closeInventory();
        plugin.sendMessage(player, "enter-bet");
    }

    public static Map<UUID, Location> getPendingLocations() {
        return pendingLocations;
    }
}
