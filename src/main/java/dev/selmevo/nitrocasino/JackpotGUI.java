/*
 * Opens a 27-slot jackpot bet menu when a player right-clicks a block listed among the jackpot
 * manager's casino locations, and turns a click on its centre head into a chat bet. onInteract
 * stores the clicked table in the static pendingLocations map before opening the menu.
 * onInventoryClick recognises the menu by its rendered title and marks the player in CasinoGUI's
 * pending bets with JACKPOT_BET. It then asks for the amount in chat. A table whose session exists
 * but is not accepting bets only gets the round-active message.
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

/**
 * Bet menu for jackpot tables, made like CrashGUI. Right-clicking a registered block opens it, and
 * clicking the head starts chat bet entry.
 */
public class JackpotGUI implements Listener {

    private final NitroCasino plugin;
    /**
     * Static and shared: player UUID maps to the jackpot block they last clicked, until
     * overwritten.
     */
    private static final Map<UUID, Location> pendingLocations = new HashMap<>();

    public JackpotGUI(NitroCasino plugin) {
        this.plugin = plugin;
    }

    public void openGUI(Player player) {
        // Size 27 gives three rows of nine, so slot 13 is the middle of the centre row.
        Inventory inv = Bukkit.createInventory(null, 27, getTitle());

        ItemStack border = new ItemStack(Material.BLACK_STAINED_GLASS_PANE);
        ItemMeta borderMeta = border.getItemMeta();
        if (borderMeta != null) {
            borderMeta.setDisplayName(" ");
            border.setItemMeta(borderMeta);
        }
        for (int i = 0; i < 27; i++) {
            // Fills the top row 0 to 8, the bottom row 18 to 26 and both ends of the middle row, 9
            // and 17. This leaves slots 10 to 16 empty apart from the head set at 13.
            if (i < 9 || i > 17 || i == 9 || i == 17) {
                inv.setItem(i, border);
            }
        }

        // Without a jackpot.skull-item section in menus.yml, the item falls back to a player head
        // with CrashGUI's bet texture and this name.
        ItemStack skull = ItemUtil.fromConfig(
                plugin.getMenusConfig().getConfigurationSection("jackpot.skull-item"),
                "PLAYER_HEAD",
                CrashGUI.TEXTURE_BET,
                "&8↪ &6&lPLACE BET");
        inv.setItem(13, skull);

        player.openInventory(inv);
    }

    /**
     * The menu is recognised by this rendered title, so openGUI and onInventoryClick build it the
     * same way.
     */
    private String getTitle() {
        String title = plugin.getMenusConfig().getString("jackpot.title", "&8» &6&lJACKPOT &8«");
        return LegacyComponentSerializer.legacySection().serialize(ColorUtil.component(title));
    }

    @EventHandler
    public void onInteract(PlayerInteractEvent event) {
        if (event.getAction() != Action.RIGHT_CLICK_BLOCK || event.getClickedBlock() == null)
            return;
        Location loc = event.getClickedBlock().getLocation();

        // Locations are compared with equals, so the clicked block must match a registered
        // location exactly in world and coordinates.
        if (plugin.getJackpotManager().getCasinoLocations().contains(loc)) {
            JackpotSession session = plugin.getJackpotManager().getSession(loc);
            // A table with no session yet counts as open to bets, so the first player at an idle
            // table still gets the menu.
            if (session != null && !session.isAcceptingBets()) {
                plugin.sendMessage(event.getPlayer(), "round-active");
                return;
            }
            // Cancelling only here leaves ordinary block use untouched for other blocks and for a
            // refused click.
            event.setCancelled(true);
            // Stored before the menu opens so the later chat bet can be tied to this table. A
            // second table click replaces the entry.
            pendingLocations.put(event.getPlayer().getUniqueId(), loc);
            openGUI(event.getPlayer());
        }
    }

    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        // Every inventory click reaches this handler; menus with any other title are left alone.
        if (!event.getView().getTitle().equals(getTitle()))
            return;

        event.setCancelled(true);
        // Cancelling and denying together stop items moving in this view. That includes clicks in
        // the player's own inventory below the menu, which share the view title.
        event.setResult(Event.Result.DENY);
        ItemStack item = event.getCurrentItem();
        // Empty slots and border panes do nothing; any other item starts bet entry.
        if (item == null || item.getType() == Material.BLACK_STAINED_GLASS_PANE || item.getType() == Material.AIR)
            return;

        Player player = (Player) event.getWhoClicked();
        plugin.getSoundManager().play(player, "gui-click");
        // Marks the player as owing a jackpot amount, which pairs with the table stored in
        // pendingLocations.
        CasinoGUI.getPendingBets().put(player.getUniqueId(), "JACKPOT_BET");
        player.closeInventory();
        plugin.sendMessage(player, "enter-bet");
    }

    /**
     * Returns the live static map, so callers share it and may change it.
     */
    public static Map<UUID, Location> getPendingLocations() {
        return pendingLocations;
    }
}
