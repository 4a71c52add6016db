// Stand-in for Paper's Player.
package org.bukkit.entity;

import static standin.StandInServer.describe;
import static standin.StandInServer.plain;

import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import net.kyori.adventure.bossbar.BossBar;
import net.kyori.adventure.inventory.Book;
import net.kyori.adventure.text.Component;
import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.inventory.*;
import org.bukkit.plugin.Plugin;

/** An online player; all it receives is printed as "[to name] ..." lines. */
public class Player extends HumanEntity implements OfflinePlayer, BossBar.Listener {
    private final String name;
    private final boolean op;
    private final Set<String> perms = ConcurrentHashMap.newKeySet();
    private final Set<BossBar> bars = ConcurrentHashMap.newKeySet();
    private InventoryView view;

    /** Stand-in: a player. */
    public Player(String name, boolean op) {
        this.name = name;
        this.op = op;
    }

    private void out(String tag, String text) {
        for (String line : text.split("\n", -1)) {
            System.out.println("[to " + name + "] " + tag + line);
        }
    }

    @Override
    public String getName() { return name; }

    @Override
    public boolean isOp() { return op; }

    /** All when op; else granted ones; else plugin.yml defaults. */
    @Override
    public boolean hasPermission(String permission) {
        String perm = permission.toLowerCase(Locale.ROOT);
        if (op || perms.contains(perm)) {
            return true;
        }
        for (Plugin p : Bukkit.getServer().getPluginManager().getPlugins()) {
            String d = p.getDescription().getPermissionDefault(perm);
            if (d != null) {
                return d.equals("true") || d.length() > 2 && d.endsWith("op");
            }
        }
        return false;
    }

    /** Stand-in: grants a permission. */
    public void grant(String permission) { perms.add(permission.toLowerCase(Locale.ROOT)); }

    /** Prints it. */
    @Override
    public void sendMessage(Component message) { out("", plain(message)); }

    /** Prints it. */
    @Override
    public void sendActionBar(Component message) { out("[action bar] ", plain(message)); }

    private void bar(Component title, float progress) {
        out("[boss bar] ", plain(title) + " " + Math.round(progress * 100) + "%");
    }

    /** Stand-in: prints a shown boss bar's new name. */
    @Override
    public void bossBarNameChanged(BossBar bar, Component oldName, Component newName) {
        bar(newName, bar.progress());
    }

    /** Prints it, and its name changes while shown. */
    @Override
    public void showBossBar(BossBar bar) {
        if (bars.add(bar)) {
            bar.addListener(this);
        }
        bar(bar.name(), bar.progress());
    }

    /** Prints it if shown. */
    @Override
    public void hideBossBar(BossBar bar) {
        if (bars.remove(bar)) {
            bar.removeListener(this);
            out("[boss bar hidden] ", plain(bar.name()));
        }
    }

    /** Prints title and pages. */
    @Override
    public void openBook(Book book) {
        int n = book.pages().size();
        out("[book] ", plain(book.title()) + ", " + n + " pages");
        for (int i = 0; i < n; i++) {
            out("[page " + (i + 1) + "/" + n + "] ", plain(book.pages().get(i)));
        }
    }

    /** Prints it; the player goes offline. */
    public void kick(Component message) {
        out("[kicked] ", plain(message));
        Bukkit.getServer().removePlayer(this);
    }

    /** Prints the offer. */
    public void setResourcePack(String url, byte[] hash, Component prompt, boolean force) {
        out("[resource pack] ", url + " prompt: " + plain(prompt) + " force: " + force);
    }

    /** Prints it. */
    public void removeResourcePacks() { out("[resource packs removed]", ""); }

    /** Prints them. */
    public void addCustomChatCompletions(Collection<String> completions) { list("added", completions); }

    /** Prints them. */
    public void removeCustomChatCompletions(Collection<String> completions) { list("removed", completions); }

    private void list(String what, Collection<String> c) {
        if (!c.isEmpty()) {
            out("[completions " + what + "] ", String.join(", ", c));
        }
    }

    /** Opens and prints it. */
    public InventoryView openInventory(Inventory inv) {
        view = new InventoryView(this, inv);
        out("[inventory] ", plain(inv.title()) + ", " + inv.getSize() + " slots");
        for (int i = 0; i < inv.getSize(); i++) {
            if (inv.getItem(i) != null) {
                out("[slot " + i + "] ", describe(inv.getItem(i), true));
            }
        }
        return view;
    }

    /** The open view, or null (stand-in). */
    public InventoryView getOpenInventory() { return view; }

    /** Closes the open inventory. */
    public void closeInventory() {
        if (view != null) {
            view = null;
            out("[inventory closed]", "");
        }
    }

    /** Runs a command line (no slash) as this player. */
    public boolean performCommand(String command) { return Bukkit.getServer().dispatchCommand(this, command); }
}
