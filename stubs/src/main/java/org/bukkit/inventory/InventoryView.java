// Stand-in for Paper's InventoryView.
package org.bukkit.inventory;

import org.bukkit.entity.HumanEntity;

/** An inventory a player has open. */
public class InventoryView {
    private final HumanEntity player;
    private final Inventory top;

    /** Stand-in: a view. */
    public InventoryView(HumanEntity player, Inventory top) {
        this.player = player;
        this.top = top;
    }

    /** The player. */
    public HumanEntity getPlayer() { return player; }

    /** The top inventory. */
    public Inventory getTopInventory() { return top; }
}
