// Stand-in for Paper's ItemStack.
package org.bukkit.inventory;

import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;

/** An item. */
public class ItemStack {
    private final Material type;
    private ItemMeta meta;

    public ItemStack(Material type) { this.type = type; }

    /** The type. */
    public Material getType() { return type; }

    /** Whether it has meta. */
    public boolean hasItemMeta() { return meta != null; }

    /** A copy of its meta. */
    public ItemMeta getItemMeta() { return meta == null ? new ItemMeta() : meta.clone(); }

    /** Sets a copy of the meta. */
    public boolean setItemMeta(ItemMeta meta) {
        this.meta = meta == null ? null : meta.clone();
        return true;
    }
}
