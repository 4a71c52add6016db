package org.synolix.gemojis.pro.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.format.TextDecoration;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.synolix.gemojis.core.model.Emoji;
import org.synolix.gemojis.core.registry.EmojiRegistry;

/**
 * Chest menu with one book per emoji category. It is the holder of its own inventory, which is
 * how {@link org.synolix.gemojis.pro.listeners.InventoryListener} recognises clicks in it.
 */
public class CategoryGUI implements InventoryHolder {

    private final EmojiRegistry registry;
    // The category shown in each slot, by slot number.
    private final List<String> categories = new ArrayList<>();
    private Inventory inventory;

    public CategoryGUI(EmojiRegistry registry) {
        this.registry = registry;
    }

    /**
     * Builds the menu from the registry's current categories and opens it for the player.
     */
    public void open(Player player) {
        Map<String, Integer> counts = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        for (Emoji emoji : registry.getAllEmojis()) {
            counts.merge(emoji.getCategory(), 1, Integer::sum);
        }
        // Whole rows of nine, at least one and at most a double chest.
        int size = Math.min(54, Math.max(9, (counts.size() + 8) / 9 * 9));
        inventory = Bukkit.createInventory(this, size, Component.text("GEmojis Categories"));
        for (Map.Entry<String, Integer> entry : counts.entrySet()) {
            if (categories.size() == size) break;
            ItemStack item = new ItemStack(Material.BOOK);
            ItemMeta meta = item.getItemMeta();
            meta.displayName(Component.text(entry.getKey()).color(NamedTextColor.AQUA).decoration(TextDecoration.ITALIC, false));
            meta.lore(List.of(
                    Component.text(entry.getValue() + " emoji(s)").color(NamedTextColor.GRAY),
                    Component.text("Click to open").color(NamedTextColor.YELLOW)));
            item.setItemMeta(meta);
            inventory.setItem(categories.size(), item);
            categories.add(entry.getKey());
        }
        player.openInventory(inventory);
    }

    /**
     * @return The category in this slot, or null for an empty slot
     */
    public String getCategory(int slot) {
        return slot >= 0 && slot < categories.size() ? categories.get(slot) : null;
    }

    @Override
    public Inventory getInventory() {
        return inventory;
    }
}
