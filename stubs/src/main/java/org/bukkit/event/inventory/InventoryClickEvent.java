// Stand-in for the Minecraft server API (Bukkit), written for NitroCasino's stand-in server: only what the plug-in calls.
package org.bukkit.event.inventory;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

/** A click on a raw slot of an open view: the top inventory's slots come first. */
public class InventoryClickEvent extends Event {
    private final InventoryView view;
    private final int rawSlot;
    private final Player who;
    private Result result = Result.DEFAULT;

    public InventoryClickEvent(InventoryView view, int rawSlot, Player who) {
        this.view = view;
        this.rawSlot = rawSlot;
        this.who = who;
    }

    public InventoryView getView() { return view; }
    public Inventory getInventory() { return view.getTopInventory(); }
    public int getRawSlot() { return rawSlot; }
    public Player getWhoClicked() { return who; }
    public Result getResult() { return result; }
    public void setResult(Result result) { this.result = result; }

    /** The item in the clicked slot; the player's own inventory below is empty here. */
    public ItemStack getCurrentItem() {
        Inventory top = view.getTopInventory();
        return rawSlot >= 0 && rawSlot < top.getSize() ? top.getItem(rawSlot) : null;
    }
}
