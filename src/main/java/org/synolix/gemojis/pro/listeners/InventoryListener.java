package org.synolix.gemojis.pro.listeners;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.synolix.gemojis.pro.gui.CategoryGUI;

/**
 * Handles clicks in the category menu: no item may be taken, and a click on a category opens its
 * emoji book through /gemojis list &lt;Category_Name&gt;.
 */
public class InventoryListener implements Listener {

    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        if (!(event.getInventory().getHolder() instanceof CategoryGUI gui)) return;
        event.setCancelled(true);
        String category = gui.getCategory(event.getRawSlot());
        if (category == null || !(event.getWhoClicked() instanceof Player player)) return;
        player.closeInventory();
        // Spaces become underscores, which the list command turns back into spaces.
        player.performCommand("gemojis list " + category.replace(" ", "_"));
    }
}
