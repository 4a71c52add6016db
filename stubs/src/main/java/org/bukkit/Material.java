// Stand-in for Paper's Material.
package org.bukkit;

/** Item kinds. */
public enum Material {
    BOOK, PAPER
}
