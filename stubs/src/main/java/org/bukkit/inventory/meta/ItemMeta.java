// Stand-in for Paper's ItemMeta.
package org.bukkit.inventory.meta;

import java.util.*;
import net.kyori.adventure.text.Component;
import org.jetbrains.annotations.Nullable;

/** An item's display name and lore. */
public class ItemMeta {
    private Component name;
    private List<Component> lore;

    /** Whether it has a display name. */
    public boolean hasDisplayName() { return name != null; }

    /** The display name. */
    public @Nullable Component displayName() { return name; }

    /** Sets the display name. */
    public void displayName(@Nullable Component name) { this.name = name; }

    /** The lore, or null. */
    public @Nullable List<Component> lore() { return lore == null ? null : new ArrayList<>(lore); }

    /** Sets the lore. */
    public void lore(@Nullable List<? extends Component> lore) {
        this.lore = lore == null ? null : new ArrayList<>(lore);
    }

    /** A copy. */
    @Override
    public ItemMeta clone() {
        ItemMeta m = new ItemMeta();
        m.name = name;
        m.lore(lore);
        return m;
    }
}
