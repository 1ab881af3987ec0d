/*
 * Drives the chest menus opened by right-clicking a coinflip machine. onInteract records the
 * clicked machine for each player in the static pendingLocations map and opens the 27-slot main
 * menu. The menu's create button marks the player in CasinoGUI's pending-bet map, and its list
 * button opens the 54-slot waiting list of public games. Clicking a creator's head there finds
 * that creator's public session and calls startJoinRequest. The private holder classes tag each
 * inventory so onInventoryClick can tell these menus apart from any other.
 */
package dev.selmevo.nitrocasino;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class CoinflipGUI implements org.bukkit.event.Listener {
    private final NitroCasino plugin;
    /**
     * Filled in onInteract and read by openWaitingList and the click handler, keyed by player
     * UUID.
     */
    private static final Map<UUID, org.bukkit.Location> pendingLocations = new HashMap<>();

    public CoinflipGUI(NitroCasino plugin) {
        this.plugin = plugin;
    }

    public void openMainGUI(Player player) {
        String title = plugin.getMenusConfig().getString("coinflip.main-title", "&8» &6&lCOINFLIP &8«");
        Inventory inv = Bukkit.createInventory(new CoinflipHolder(), 27, ColorUtil.render(title));

        ItemStack border = new ItemStack(Material.BLACK_STAINED_GLASS_PANE);
        ItemMeta borderMeta = border.getItemMeta();
        if (borderMeta != null) {
            borderMeta.setDisplayName(" ");
            border.setItemMeta(borderMeta);
        }
        // Every slot gets the border pane first, so the buttons set next replace slots 11 and 15
        // and the rest stay filler.
        for (int i = 0; i < 27; i++) inv.setItem(i, border);

        // Кнопка создания игры
        String createTexture = "eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvMTQ2OTQ3ZTJjZmZkMzgwNDdkZTcwM2ZkOTg3OGFjZmM5OTQyZWI3MTJlZGM4ZjI1N2IxMjljYzEwZmFkMDY2NyJ9fX0=";
        ItemStack createItem = ItemUtil.fromConfig(plugin.getMenusConfig().getConfigurationSection("coinflip.create-item"), "PLAYER_HEAD", createTexture, "&8↪ &a&lCREATE GAME");
        inv.setItem(11, createItem);

        // Кнопка списка игроков
        String listTexture = "eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvYTQyODUzODIxNzhmN2FiZDllZTgyOTEzNDBhYWZiZTNmNjE2Nzg1Y2VlMzlkYWI2NTRlMTM1Yzk1MjVmMWE4NyJ9fX0=";
        ItemStack listItem = ItemUtil.fromConfig(plugin.getMenusConfig().getConfigurationSection("coinflip.waiting-list-item"), "PLAYER_HEAD", listTexture, "&8↪ &e&lWAITING PLAYERS");
        inv.setItem(15, listItem);

        player.openInventory(inv);
    }

    public void openWaitingList(Player player) {
        String title = plugin.getMenusConfig().getString("coinflip.waiting-title", "&8» &6&lWAITING PLAYERS &8«");
        Inventory inv = Bukkit.createInventory(new CoinflipWaitingHolder(), 54, ColorUtil.render(title));

        ItemStack border = new ItemStack(Material.BLACK_STAINED_GLASS_PANE);
        ItemMeta borderMeta = border.getItemMeta();
        if (borderMeta != null) {
            borderMeta.setDisplayName(" ");
            border.setItemMeta(borderMeta);
        }
        for (int i = 0; i < 54; i++) {
            // Borders the top row (0–8), the bottom row (45–53) and the left and right columns.
            // For example, 18 has 18 % 9 == 0 and is bordered, while 10 is not, which leaves 28
            // inner slots.
            if (i < 9 || i > 44 || i % 9 == 0 || i % 9 == 8) {
                inv.setItem(i, border);
            }
        }
        
        // Заполнить игроками
        org.bukkit.Location playerLoc = pendingLocations.get(player.getUniqueId());
        if (playerLoc != null) {
            for (org.bukkit.Location loc : plugin.getCoinflipManager().getCasinoLocations()) {
                CoinflipSession session = plugin.getCoinflipManager().getSession(loc);
                // Показывать публичные сессии, которые принимают ставки
                if (session != null && session.isPublic() && session.getCreator() != null && session.isAcceptingBets()) {
                    ItemStack skull = new ItemStack(Material.PLAYER_HEAD);
                    org.bukkit.inventory.meta.SkullMeta meta = (org.bukkit.inventory.meta.SkullMeta) skull.getItemMeta();
                    if (meta != null) {
                        meta.setOwningPlayer(session.getCreator());
                        meta.setDisplayName(ColorUtil.render(plugin.getMenusConfig().getString("coinflip.player-item.name", "&8↪ &e{player}").replace("{player}", session.getCreator().getName())));
                        List<String> lore = new java.util.ArrayList<>();
                        plugin.getMenusConfig().getStringList("coinflip.player-item.lore").forEach(line -> lore.add(ColorUtil.render(line.replace("{amount}", String.valueOf(session.getBetAmount())))));
                        meta.setLore(lore);
                        skull.setItemMeta(meta);
                    }
                    // addItem fills the first empty inner slot, starting at slot 10. Past 28 games
                    // there is no room left, and those heads are not shown.
                    inv.addItem(skull);
                }
            }
        }

        player.openInventory(inv);
    }

    @org.bukkit.event.EventHandler
    public void onInteract(org.bukkit.event.player.PlayerInteractEvent event) {
        // Only right-clicks on a block count. The location must equal the block's exactly: the
        // same world, whole coordinates and zero yaw and pitch.
        if (event.getAction() == org.bukkit.event.block.Action.RIGHT_CLICK_BLOCK && event.getClickedBlock() != null) {
            org.bukkit.Location loc = event.getClickedBlock().getLocation();
            if (plugin.getCoinflipManager().getCasinoLocations().contains(loc)) {
                // Cancelling stops the block's own right-click use while the menu opens instead.
                event.setCancelled(true);
                pendingLocations.put(event.getPlayer().getUniqueId(), loc);
                openMainGUI(event.getPlayer());
            }
        }
    }

    @org.bukkit.event.EventHandler
    public void onInventoryClick(org.bukkit.event.inventory.InventoryClickEvent event) {
        InventoryHolder holder = event.getInventory().getHolder();
        // getInventory gives the top inventory of the view, so clicks in the player's own
        // inventory under one of these menus are cancelled too.
        Player player = (Player) event.getWhoClicked();

        if (holder instanceof CoinflipHolder) {
            event.setCancelled(true);
            // Raw slots 0–26 belong to the menu itself, so 11 and 15 here are the two buttons and
            // never the player's inventory.
            int slot = event.getRawSlot();
            if (slot == 11) { // Create Game
                // Marks the player as owing a coinflip stake, then closes the menu and sends the
                // enter-bet prompt so the amount can be typed.
                CasinoGUI.getPendingBets().put(player.getUniqueId(), "COINFLIP_BET");
                player.closeInventory();
                plugin.sendMessage(player, "enter-bet");
            } else if (slot == 15) { // Waiting Players
                openWaitingList(player);
            }
        } else if (holder instanceof CoinflipWaitingHolder) {
            event.setCancelled(true);
            ItemStack item = event.getCurrentItem();
            if (item != null && item.getType() == Material.PLAYER_HEAD) {
                org.bukkit.Location loc = pendingLocations.get(player.getUniqueId());
                if (loc != null) {
                    org.bukkit.inventory.meta.SkullMeta smeta = (org.bukkit.inventory.meta.SkullMeta) item.getItemMeta();
                    if (smeta != null && smeta.getOwningPlayer() != null) {
                        // Each head carries its creator as owning player, so comparing that UUID
                        // with the clicker's stops a player joining their own game.
                        if (smeta.getOwningPlayer().getUniqueId().equals(player.getUniqueId())) {
                            plugin.sendMessage(player, "coinflip-self-challenge");
                            return;
                        }
                        // Найти сессию создателя
                        for (org.bukkit.Location cloc : plugin.getCoinflipManager().getCasinoLocations()) {
                            CoinflipSession session = plugin.getCoinflipManager().getSession(cloc);
                            // Matches the creator by name, ignoring case, among public sessions
                            // only; the first match gets the join request.
                            if (session != null && session.isPublic() && session.getCreator() != null && session.getCreator().getName().equalsIgnoreCase(smeta.getOwningPlayer().getName())) {
                                player.closeInventory();
                                session.startJoinRequest(player);
                                return;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns the live map itself, so other classes read and change the same per-player entries.
     */
    public static Map<UUID, org.bukkit.Location> getPendingLocations() { return pendingLocations; }
    /**
     * Marker holders: onInventoryClick tells the main menu and the waiting list apart by
     * instanceof on these.
     */
    private static class CoinflipHolder implements InventoryHolder { @org.jetbrains.annotations.NotNull public Inventory getInventory() { return null; } }
    private static class CoinflipWaitingHolder implements InventoryHolder { @org.jetbrains.annotations.NotNull public Inventory getInventory() { return null; } }
}
