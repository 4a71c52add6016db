// Stand-in for Paper's Inventory.
package org.bukkit.inventory;

import net.kyori.adventure.text.Component;

/** Slots of items. */
public class Inventory {
    private final InventoryHolder holder;
    private final ItemStack[] items;
    private final Component title;

    /** Stand-in: an empty inventory. */
    public Inventory(InventoryHolder holder, int size, Component title) {
        this.holder = holder;
        items = new ItemStack[size];
        this.title = title;
    }

    /** The holder. */
    public InventoryHolder getHolder() { return holder; }

    /** The slot count. */
    public int getSize() { return items.length; }

    /** A slot's item, or null. */
    public ItemStack getItem(int index) { return items[index]; }

    /** Sets a slot. */
    public void setItem(int index, ItemStack item) { items[index] = item; }

    /** Stand-in: the title. */
    public Component title() { return title; }
}
