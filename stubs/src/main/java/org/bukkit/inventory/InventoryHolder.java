// Stand-in for Paper's InventoryHolder.
package org.bukkit.inventory;

/** Owns an inventory. */
public interface InventoryHolder {
    /** The inventory. */
    Inventory getInventory();
}
