// Stand-in for Paper's PrepareAnvilEvent.
package org.bukkit.event.inventory;

import org.bukkit.inventory.*;

/** An anvil prepares its result. */
public class PrepareAnvilEvent {
    private final InventoryView view;
    private ItemStack result;

    public PrepareAnvilEvent(InventoryView view, ItemStack result) {
        this.view = view;
        this.result = result;
    }

    /** The view. */
    public InventoryView getView() { return view; }

    /** The result. */
    public ItemStack getResult() { return result; }

    /** Changes the result. */
    public void setResult(ItemStack result) { this.result = result; }
}
