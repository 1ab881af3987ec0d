/*
 * Drives the chest menus of a mob race casino. Right-clicking a registered casino block records
 * that casino for the player in pendingLocations. It then opens either a 27-slot join menu with
 * one item per configured animal or a 54-slot race view with one lane per animal. Clicking an
 * animal in the join menu stores a bet tag for that animal in CasinoGUI's pending bets, closes the
 * menu and sends the enter-bet message. Both menus use MobRaceHolder, which is how the click
 * handler recognises them, and it tells them apart by size.
 */
package dev.selmevo.nitrocasino;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.jetbrains.annotations.NotNull;

public class MobRaceGUI implements Listener {

    private final NitroCasino plugin;
    /**
     * Static, so it is shared by every instance. It is keyed by player UUID, overwritten on each
     * casino click, and read when a join menu item is clicked.
     */
    private static final Map<UUID, Location> pendingLocations = new HashMap<>();

    /**
     * Serves only as a marker for instanceof checks; its getInventory returns null.
     */
    public static class MobRaceHolder implements InventoryHolder {
        @NotNull
        @Override
        public Inventory getInventory() { return null; }
    }

    public MobRaceGUI(NitroCasino plugin) {
        this.plugin = plugin;
    }

    public void openJoinGUI(Player player) {
        String title = plugin.getMenusConfig().getString("mobrace.title", "&8» &6&lMOB RACE &8«");
        Inventory inv = Bukkit.createInventory(new MobRaceHolder(), 27, ColorUtil.render(title));

        ItemStack border = new ItemStack(Material.BLACK_STAINED_GLASS_PANE);
        ItemMeta borderMeta = border.getItemMeta();
        if (borderMeta != null) {
            borderMeta.setDisplayName(" ");
            border.setItemMeta(borderMeta);
        }
        // Fills every slot with an unnamed border pane first, and the animal items are then set
        // over some of them.
        for (int i = 0; i < 27; i++) inv.setItem(i, border);

        ConfigurationSection animalsSection = plugin.getMobRaceConfig().getConfigurationSection("animals");
        if (animalsSection != null) {
            // getKeys(false) gives the config order. The first four animals go to slots 10, 12, 14
            // and 16, and any further animals are left out. onInventoryClick uses the same key
            // order to turn a slot back into an animal.
            List<String> keys = new ArrayList<>(animalsSection.getKeys(false));
            int[] slots = {10, 12, 14, 16};

            for (int i = 0; i < Math.min(keys.size(), slots.length); i++) {
                String type = keys.get(i);
                ConfigurationSection section = animalsSection.getConfigurationSection(type);
                if (section == null) continue;

                String name = ColorUtil.render(section.getString("name", type));
                List<String> lore = new ArrayList<>();
                for (String line : section.getStringList("lore")) lore.add(ColorUtil.render(line));

                String base64 = section.getString("skull", "");
                ItemStack item = SkullUtil.fromBase64(base64, name);
                ItemMeta meta = item.getItemMeta();
                if (meta != null) {
                    meta.setLore(lore);
                    item.setItemMeta(meta);
                }
                inv.setItem(slots[i], item);
            }
        }

        player.openInventory(inv);
    }

    /**
     * Picks an icon in this order: the skull texture if it is set and not empty, then the material
     * name in upper case if Material.valueOf accepts it, and otherwise a skull built from an empty
     * texture. An invalid material throws and falls through to the last case.
     */
    private ItemStack getItemFromConfig(ConfigurationSection section, String name) {
        String base64 = section.getString("skull", "");
        if (base64 != null && !base64.isEmpty()) {
            return SkullUtil.fromBase64(base64, name);
        }

        if (section.contains("material")) {
            try {
                Material mat = Material.valueOf(section.getString("material").toUpperCase());
                ItemStack item = new ItemStack(mat);
                ItemMeta meta = item.getItemMeta();
                if (meta != null) meta.setDisplayName(ColorUtil.render(name));
                item.setItemMeta(meta);
                return item;
            } catch (Exception ignored) {}
        }

        return SkullUtil.fromBase64("", name);
    }

    public void openRaceGUI(Player player, MobRaceSession session) {
        String title = plugin.getMenusConfig().getString("mobrace.title", "&8» &6&lMOB RACE &8«");
        Inventory inv = Bukkit.createInventory(new MobRaceHolder(), 54, ColorUtil.render(title));

        refreshRaceGUI(player, session, inv);
        player.openInventory(inv);
    }

    public void refreshRaceGUI(Player player, MobRaceSession session) {
        // Repaints only if the player still has one of these menus on top; otherwise it does
        // nothing.
        if (player.getOpenInventory().getTopInventory().getHolder() instanceof MobRaceHolder) {
            refreshRaceGUI(player, session, player.getOpenInventory().getTopInventory());
        }
    }

    private void refreshRaceGUI(Player player, MobRaceSession session, Inventory inv) {
        ItemStack border = new ItemStack(Material.BLACK_STAINED_GLASS_PANE);
        ItemMeta borderMeta = border.getItemMeta();
        if (borderMeta != null) {
            borderMeta.setDisplayName(" ");
            border.setItemMeta(borderMeta);
        }
        // Each refresh repaints all 54 slots, so nothing from a previous frame is left over.
        for (int i = 0; i < 54; i++) inv.setItem(i, border);

        ConfigurationSection animalsSection = plugin.getMobRaceConfig().getConfigurationSection("animals");
        if (animalsSection == null) return;

        List<String> animals = new ArrayList<>(animalsSection.getKeys(false));
        // Lanes are rows 2 to 6. The first slot of a row holds the animal icon and the next seven
        // hold progress panes, so at most five animals are drawn.
        int[] laneStarts = {9, 18, 27, 36, 45};

        for (int i = 0; i < Math.min(animals.size(), laneStarts.length); i++) {
            int startSlot = laneStarts[i];
            String animal = animals.get(i);
            ConfigurationSection section = animalsSection.getConfigurationSection(animal);

            String animalLabel = ColorUtil.render(plugin.getMobRaceConfig().getString("labels." + animal, animal));
            UUID animalPlayerUuid = session.getAnimalPlayers().get(animal);
            String format = plugin.getMobRaceConfig().getString("name-format", "{animal} &8» &f{player}");
            String label;
            // The label shows the lane player's name when they are online, "Unknown" when the UUID
            // is set but they are offline, and "Waiting..." when nobody has taken the lane.
            if (animalPlayerUuid != null) {
                Player lanePlayer = Bukkit.getPlayer(animalPlayerUuid);
                if (lanePlayer != null) {
                    label = format.replace("{animal}", animalLabel).replace("{player}", lanePlayer.getName());
                } else {
                    label = format.replace("{animal}", animalLabel).replace("{player}", "Unknown");
                }
            } else {
                label = format.replace("{animal}", animalLabel).replace("{player}", "Waiting...");
            }

            ItemStack icon = getItemFromConfig(section, label);
            inv.setItem(startSlot, icon);

            int progress = session.getAnimalProgress().getOrDefault(animal, 0);
            for (int col = 1; col <= 7; col++) {
                int slot = startSlot + col;
                // Maps progress 0 to 10 onto columns 0 to 7. Progress 4 gives round(2.8)=3:
                // columns 1 and 2 green, 3 yellow, 4 red, 5 to 7 gray. Progress 10 gives 7:
                // columns 1 to 6 green and 7 yellow. Progress 0 gives column 1 red and the rest
                // gray.
                int scaledProgress = (int) Math.round(progress / 10.0 * 7.0);
                ItemStack pane;
                if (col < scaledProgress) {
                    pane = new ItemStack(Material.GREEN_STAINED_GLASS_PANE);
                } else if (col == scaledProgress) {
                    pane = new ItemStack(Material.YELLOW_STAINED_GLASS_PANE);
                } else if (col == scaledProgress + 1) {
                    pane = new ItemStack(Material.RED_STAINED_GLASS_PANE);
                } else {
                    pane = new ItemStack(Material.GRAY_STAINED_GLASS_PANE);
                }
                ItemMeta meta = pane.getItemMeta();
                if (meta != null) meta.setDisplayName(" ");
                pane.setItemMeta(meta);
                inv.setItem(slot, pane);
            }
        }
    }

    @EventHandler
    public void onInteract(PlayerInteractEvent event) {
        if (event.getAction() != Action.RIGHT_CLICK_BLOCK || event.getClickedBlock() == null) return;
        Location loc = event.getClickedBlock().getLocation();
        // List.contains compares with Location.equals, so the clicked block's location must equal
        // the stored one exactly.
        if (!plugin.getMobRaceManager().getCasinoLocations().contains(loc)) return;

        // Cancels the block interaction on any casino block, even if there is no session there.
        event.setCancelled(true);
        pendingLocations.put(event.getPlayer().getUniqueId(), loc);
        MobRaceSession session = plugin.getMobRaceManager().getSession(loc);
        if (session == null) return;

        // The join menu is only for players who have no animal yet while bets are accepted.
        // Everyone else gets the race view.
        if (!session.getPlayerAnimals().containsKey(event.getPlayer().getUniqueId()) && session.isAcceptingBets()) {
            openJoinGUI(event.getPlayer());
        } else {
            openRaceGUI(event.getPlayer(), session);
        }
    }

    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        // Cancels every click in these menus so no item can be taken or moved.
        if (!(event.getInventory().getHolder() instanceof MobRaceHolder)) return;
        event.setCancelled(true);

        int slot = event.getRawSlot();
        Player player = (Player) event.getWhoClicked();

        // Only the 27-slot join menu reacts to clicks. In the 54-slot race view a click is only
        // cancelled.
        if (event.getInventory().getSize() == 27) {
            int[] slots = {10, 12, 14, 16};
            ConfigurationSection animalsSection = plugin.getMobRaceConfig().getConfigurationSection("animals");
            if (animalsSection == null) return;

            List<String> keys = new ArrayList<>(animalsSection.getKeys(false));
            for (int i = 0; i < Math.min(keys.size(), slots.length); i++) {
                if (slot == slots[i]) {
                    String animal = keys.get(i);
                    // The location comes from the last casino block this player right-clicked in
                    // onInteract.
                    Location loc = pendingLocations.get(player.getUniqueId());
                    if (loc == null) return;
                    MobRaceSession session = plugin.getMobRaceManager().getSession(loc);
                    if (session == null) return;

                    // Map.put replaces any earlier pending entry for this player with the tag
                    // "MOBRACE_BET:" followed by the animal's config key.
                    CasinoGUI.getPendingBets().put(player.getUniqueId(), "MOBRACE_BET:" + animal);
                    player.closeInventory();
                    plugin.sendMessage(player, "enter-bet");
                    return;
                }
            }
        }
    }

    /**
     * Returns the live static map, not a copy.
     */
    public static Map<UUID, Location> getPendingLocations() { return pendingLocations; }
}
