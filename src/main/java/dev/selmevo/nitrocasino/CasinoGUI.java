/*
 * Builds the 54-slot roulette betting menu and turns a click in it into a pending bet for the
 * clicking player. A right-click on a registered roulette block records that table in
 * pendingLocations and opens the menu. A click in the menu stores the clicked item's display name
 * in pendingBets, closes the menu and asks for an amount in chat. Both maps are static, so the
 * fresh instances that other listeners create share them, and the getters hand out the live maps
 * keyed by player UUID.
 */
package dev.selmevo.nitrocasino;

import dev.selmevo.nitrocasino.libs.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class CasinoGUI implements Listener {

    private final NitroCasino plugin;
    /**
     * Holds the clicked item's display name, colour codes included, as the bet choice; a later
     * click by the same player replaces the earlier entry.
     */
    private static final Map<UUID, String> pendingBets = new HashMap<>();
    /**
     * The menu inventory is created with no holder, so the table a player opened it from is kept
     * here per player instead.
     */
    private static final Map<UUID, Location> pendingLocations = new HashMap<>();

    public CasinoGUI(NitroCasino plugin) {
        this.plugin = plugin;
    }

    public void openGUI(Player player) {
        String title = plugin.getMenusConfig().getString("roulette.title", "&8» &c&lROULETTE &8«");
        // The title goes through the legacy section-sign form because onInventoryClick recognises
        // the menu only by comparing this exact string with the view title; both places must
        // derive it the same way.
        String legacyTitle = LegacyComponentSerializer.legacySection().serialize(ColorUtil.component(title));
        Inventory inv = Bukkit.createInventory(null, 54, legacyTitle);

        // Number items 1-36 (even = black, odd = red)
        String nameTpl = plugin.getMenusConfig().getString("roulette.number-item.name", "&eNumber &6{number}");
        java.util.List<String> loreTpl = plugin.getMenusConfig().getStringList("roulette.number-item.lore");
        // Number i lands in slot i-1, so 1 to 36 fill the top four rows, slots 0 to 35.
        for (int i = 1; i <= 36; i++) {
            Material material;
            if (i % 2 == 0) material = Material.BLACK_WOOL; else material = Material.RED_WOOL;

            String name = nameTpl.replace("{number}", String.valueOf(i));
            ItemStack item = new ItemStack(material);
            org.bukkit.inventory.meta.ItemMeta meta = item.getItemMeta();
            // Without meta the plain wool is placed with no name or lore.
            if (meta != null) {
                meta.setDisplayName(ColorUtil.render(name));
                java.util.List<String> lore = new java.util.ArrayList<>();
                for (String line : loreTpl) {
                    lore.add(ColorUtil.render(line));
                }
                meta.setLore(lore);
                item.setItemMeta(meta);
            }
            inv.setItem(i - 1, item);
        }

        // Border
        ItemStack border = ItemUtil.fromConfig(plugin.getMenusConfig(), "roulette.border", new HashMap<>());
        // Slots 36 to 44 form the fifth row; one built border item is set into all nine slots.
        for (int i = 36; i <= 44; i++) inv.setItem(i, border);

        // Color Bets
        inv.setItem(plugin.getMenusConfig().getInt("roulette.color-bets.red.slot", 48), createColoredBet("red"));
        inv.setItem(plugin.getMenusConfig().getInt("roulette.color-bets.green.slot", 49), createColoredBet("green"));
        inv.setItem(plugin.getMenusConfig().getInt("roulette.color-bets.black.slot", 50), createColoredBet("black"));

        player.openInventory(inv);
    }

    /**
     * Each field falls back on its own: the roulette config's color-icons entry wins, then the
     * menus config section, then RED_WOOL and a blank name. For example, an icon entry with only a
     * material still takes its name from the menus section.
     */
    private ItemStack createColoredBet(String colorKey) {
        String path = "roulette.color-bets." + colorKey;
        int multiplier = plugin.getMenusConfig().getInt(path + ".multiplier", 2);
        // Try to pull properties from the roulette config color-icons first, fallback to the menus config
        ConfigurationSection rouletteIcons = plugin.getRouletteConfig().getConfigurationSection("color-icons." + colorKey);
        ConfigurationSection menuSection = plugin.getMenusConfig().getConfigurationSection(path);
        String material = "RED_WOOL";
        String name = " ";
        if (rouletteIcons != null) {
            material = rouletteIcons.getString("material", menuSection != null ? menuSection.getString("material", "RED_WOOL") : "RED_WOOL");
            name = rouletteIcons.getString("name", menuSection != null ? menuSection.getString("name", " ") : " ");
        } else if (menuSection != null) {
            material = menuSection.getString("material", "RED_WOOL");
            name = menuSection.getString("name", " ");
        }
        // An unknown material name makes matchMaterial return null, and red wool is used instead.
        ItemStack item = new ItemStack(Material.matchMaterial(material) != null ? Material.matchMaterial(material) : Material.RED_WOOL);
        org.bukkit.inventory.meta.ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            meta.setDisplayName(ColorUtil.render(name));
            java.util.List<String> lore = new java.util.ArrayList<>();
            // Lore comes only from the menus section, with {multiplier} replaced by the configured
            // multiplier, 2 when unset; with no lore key the item gets an empty lore list.
            if (menuSection != null && menuSection.contains("lore")) {
                for (String line : menuSection.getStringList("lore")) {
                    lore.add(ColorUtil.render(line.replace("{multiplier}", String.valueOf(multiplier))));
                }
            }
            meta.setLore(lore);
            item.setItemMeta(meta);
        }
        return item;
    }

    @EventHandler
    public void onInteract(PlayerInteractEvent event) {
        // Location.equals also compares yaw, pitch and the exact coordinates, so contains matches
        // only a stored location exactly equal to the clicked block's corner location.
        if (event.getAction() == Action.RIGHT_CLICK_BLOCK && event.getClickedBlock() != null) {
            Location loc = event.getClickedBlock().getLocation();
            if (plugin.getCasinoManager().getCasinoLocations().contains(loc)) {
                CasinoSession session = plugin.getCasinoManager().getSession(loc);
                // A table with no session still opens the menu; only a session that has stopped
                // accepting bets refuses.
                if (session != null && !session.isAcceptingBets()) {
                    plugin.sendMessage(event.getPlayer(), "round-active");
                    return;
                }
                // The table is recorded before the menu opens, so it is present by the time any
                // click in the menu is handled.
                pendingLocations.put(event.getPlayer().getUniqueId(), loc);
                openGUI(event.getPlayer());
            }
        }
    }

    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        // The title is rebuilt from config on every click, the same way openGUI builds it; an open
        // menu is matched only while the two strings agree.
        String title = plugin.getMenusConfig().getString("roulette.title", "&8» &c&lROULETTE &8«");
        String legacyTitle = LegacyComponentSerializer.legacySection().serialize(ColorUtil.component(title));
        if (event.getView().getTitle().equals(legacyTitle)) {
            // Cancelling and denying together stop item movement in either inventory, the player's
            // own rows included, while this menu is open.
            event.setCancelled(true);
            event.setResult(Event.Result.DENY);
            ItemStack item = event.getCurrentItem();
            // Black stained glass panes, empty slots and the player's own rows are ignored. A
            // border configured with another material registers as a bet when clicked.
            if (item == null || event.getRawSlot() >= event.getView().getTopInventory().getSize() || item.getType() == Material.BLACK_STAINED_GLASS_PANE || item.getType() == Material.AIR) return;

            Player player = (Player) event.getWhoClicked();
            plugin.getSoundManager().play(player, "gui-click");

            // The bet type is the display name string itself, so renaming number or colour items
            // in config changes what is stored here.
            String betType = item.getItemMeta().getDisplayName();
            pendingBets.put(player.getUniqueId(), betType);
            // A second click does not reach this point for the same menu, because the menu is
            // closed right after the first bet is stored.
            player.closeInventory();
            plugin.sendMessage(player, "enter-bet");
        }
    }

    /**
     * Both getters return the live static maps, not copies, so a removal by any caller clears the
     * state for every instance.
     */
    public static Map<UUID, Location> getPendingLocations() {
        return pendingLocations;
    }

    public static Map<UUID, String> getPendingBets() {
        return pendingBets;
    }
}
