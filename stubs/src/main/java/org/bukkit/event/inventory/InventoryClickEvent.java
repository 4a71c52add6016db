// Stand-in for Paper's InventoryClickEvent.
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.Cancellable;
import org.bukkit.inventory.*;

/** A player clicked a slot. */
public class InventoryClickEvent implements Cancellable {
    private final InventoryView view;
    private final int slot;
    private boolean cancelled;

    public InventoryClickEvent(InventoryView view, int rawSlot) {
        this.view = view;
        slot = rawSlot;
    }

    /** The player. */
    public HumanEntity getWhoClicked() { return view.getPlayer(); }

    /** The top inventory. */
    public Inventory getInventory() { return view.getTopInventory(); }

    /** The raw slot. */
    public int getRawSlot() { return slot; }

    /** The slot's item, or null. */
    public ItemStack getCurrentItem() {
        return slot >= 0 && slot < getInventory().getSize() ? getInventory().getItem(slot) : null;
    }

    @Override
    public boolean isCancelled() { return cancelled; }

    @Override
    public void setCancelled(boolean cancel) { cancelled = cancel; }
}
