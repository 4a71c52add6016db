// Stand-in for Paper's server: its main class, console and scheduler.
package standin;

import static java.nio.charset.StandardCharsets.UTF_8;

import io.papermc.paper.event.player.AsyncChatEvent;
import java.io.*;
import java.net.*;
import java.util.*;
import java.util.concurrent.*;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.jar.JarFile;
import me.clip.placeholderapi.*;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;
import org.bukkit.*;
import org.bukkit.command.*;
import org.bukkit.entity.Player;
import org.bukkit.event.block.SignChangeEvent;
import org.bukkit.event.inventory.*;
import org.bukkit.event.player.*;
import org.bukkit.event.player.PlayerResourcePackStatusEvent.Status;
import org.bukkit.inventory.*;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.*;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.*;

/** Loads plugins/*.jar, runs console lines from stdin, and schedules tasks. */
public final class StandInServer implements BukkitScheduler {
    private static final Runnable WAKE = () -> { };
    private static final BukkitTask TASK = new BukkitTask() { };
    private static final StandInServer SCHEDULER = new StandInServer();
    private static final Server SERVER = new Server(SCHEDULER);
    private static final List<String> VERBS = List.of("join", "perm", "chat", "cmd", "tab", "sign", "anvil", "pack",
            "click", "papi");
    private final BlockingQueue<Runnable> sync = new LinkedBlockingQueue<>();
    private final AtomicInteger pending = new AtomicInteger();
    private final ExecutorService pool = Executors.newCachedThreadPool();

    /** Starts the server in the working directory. */
    public static void main(String[] args) throws Exception {
        System.setOut(new PrintStream(new FileOutputStream(FileDescriptor.out), true, UTF_8));
        Bukkit.setServer(SERVER);
        File folder = new File("plugins");
        folder.mkdirs();
        add(new PlaceholderAPIPlugin(), new PluginDescriptionFile(
                Map.of("name", "PlaceholderAPI", "version", "2.11.6", "main", PlaceholderAPIPlugin.class.getName())));
        File[] jars = folder.listFiles((d, n) -> n.endsWith(".jar"));
        Arrays.sort(jars);
        for (File jar : jars) {
            try (JarFile jf = new JarFile(jar)) {
                PluginDescriptionFile d = new PluginDescriptionFile(
                        new InputStreamReader(jf.getInputStream(jf.getEntry("plugin.yml")), UTF_8));
                URL[] urls = {jar.toURI().toURL()};
                Class<?> main = new URLClassLoader(urls, StandInServer.class.getClassLoader()).loadClass(d.getMain());
                add((JavaPlugin) main.getDeclaredConstructor().newInstance(), d);
            } catch (Throwable e) {
                print("Could not load " + jar);
                e.printStackTrace(System.out);
            }
        }
        List<JavaPlugin> plugins = new ArrayList<>();
        for (Plugin plugin : SERVER.getPluginManager().getPlugins()) {
            JavaPlugin p = (JavaPlugin) plugin;
            plugins.add(0, p);
            try {
                p.setEnabled(true);
            } catch (Throwable e) {
                print("Error occurred while enabling " + p.getDescription().getName());
                e.printStackTrace(System.out);
                guard(() -> p.setEnabled(false));
            }
        }
        print("Done! Type \"stop\" to stop the server.");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            SCHEDULER.await();
            print("> " + line);
            if (line.equals("stop")) {
                break;
            }
            String l = line;
            guard(() -> run(l));
        }
        SCHEDULER.await();
        plugins.forEach(p -> guard(() -> p.setEnabled(false)));
        SCHEDULER.await();
        print("Stopped.");
        System.exit(0);
    }

    private static void add(JavaPlugin p, PluginDescriptionFile d) {
        p.init(SERVER, d, new File("plugins", d.getName()));
        SERVER.getPluginManager().addPlugin(p);
    }

    /**
     * Synchronous tasks run only when await drains the queue before the next console line or at
     * shutdown, not on a later server tick as in Paper, and every call returns the same shared
     * task object.
     */
    @Override
    public BukkitTask runTask(Plugin plugin, Runnable task) {
        pending.incrementAndGet();
        sync.add(task);
        return TASK;
    }

    @Override
    public BukkitTask runTaskAsynchronously(Plugin plugin, Runnable task) {
        pending.incrementAndGet();
        pool.execute(() -> {
            guard(task);
            pending.decrementAndGet();
            sync.add(WAKE);
        });
        return TASK;
    }

    private void await() throws InterruptedException {
        while (pending.get() > 0) {
            Runnable r = sync.take();
            if (r != WAKE) {
                guard(r);
                pending.decrementAndGet();
            }
        }
    }

    /** Runs it, printing what it throws. */
    public static void guard(Runnable r) {
        try {
            r.run();
        } catch (Throwable e) {
            e.printStackTrace(System.out);
        }
    }

    /** A component as plain text; "" for null. */
    public static String plain(Component c) {
        return c == null ? "" : PlainTextComponentSerializer.plainText().serialize(c);
    }

    /** "MATERIAL name | lore | ...". */
    public static String describe(ItemStack item, boolean withLore) {
        ItemMeta m = item.getItemMeta();
        StringBuilder s = new StringBuilder(item.getType().name());
        if (m.hasDisplayName()) {
            s.append(' ').append(plain(m.displayName()));
        }
        if (withLore && m.lore() != null) {
            m.lore().forEach(c -> s.append(" | ").append(plain(c)));
        }
        return s.toString();
    }

    private static void print(String line) {
        if (line != null) {
            System.out.println(line);
        }
    }

    private static <T> T call(T event) {
        SERVER.getPluginManager().callEvent(event);
        return event;
    }

    private static void run(String line) {
        String[] w = line.split(" ", 3);
        String arg = w.length > 2 ? w[2] : "";
        if (w.length < 2 || !VERBS.contains(w[0])) {
            if (!line.isEmpty()) {
                SERVER.dispatchCommand(SERVER.getConsoleSender(), line);
            }
            return;
        }
        String n = w[1];
        Player p = w[0].equals("join") ? new Player(n, arg.equals("op")) : SERVER.getPlayerExact(n);
        CommandSender s = w[0].equals("tab") && n.equals("console") ? SERVER.getConsoleSender() : p;
        print(s == null ? "No player named " + n : switch (w[0]) {
            case "join" -> {
                SERVER.addPlayer(p);
                call(new PlayerJoinEvent(p));
                call(new PlayerCommandSendEvent(p));
                yield n + " joined the game";
            }
            case "perm" -> {
                p.grant(arg);
                call(new PlayerCommandSendEvent(p));
                yield null;
            }
            case "chat" -> {
                // This chat event is fired on the console thread, while Paper fires AsyncChatEvent
                // off the main thread.
                AsyncChatEvent e = call(new AsyncChatEvent(p, Component.text(arg)));
                yield e.isCancelled() ? "[chat] message from " + n + " cancelled" : "<" + n + "> " + plain(e.message());
            }
            case "cmd" -> {
                PlayerCommandPreprocessEvent e = call(new PlayerCommandPreprocessEvent(p, arg));
                if (e.isCancelled()) {
                    yield "[cmd] command from " + n + " cancelled";
                }
                print(n + " issued server command: " + e.getMessage());
                p.performCommand(e.getMessage().replaceFirst("^/", ""));
                yield null;
            }
            case "tab" -> {
                String[] a = arg.split(" ", -1);
                PluginCommand c = SERVER.getPluginCommand(a[0]);
                TabCompleter t = c == null ? null : c.getTabCompleter();
                List<String> r = t == null ? null : t.onTabComplete(s, c, a[0], Arrays.copyOfRange(a, 1, a.length));
                yield "[tab] " + (r == null || r.isEmpty() ? "(none)" : String.join(", ", r));
            }
            case "sign" -> {
                String[] a = Arrays.copyOf((arg + "|||").split("\\|", -1), 4);
                List<Component> lines = Arrays.stream(a).<Component>map(Component::text).toList();
                SignChangeEvent e = call(new SignChangeEvent(p, lines));
                StringJoiner j = new StringJoiner(" | ", "[sign] ", "");
                for (int i = 0; i < 4; i++) {
                    j.add(plain(e.line(i)));
                }
                yield e.isCancelled() ? "[sign] cancelled" : j.toString();
            }
            case "anvil" -> {
                ItemStack item = new ItemStack(Material.PAPER);
                ItemMeta m = item.getItemMeta();
                m.displayName(Component.text(arg));
                item.setItemMeta(m);
                InventoryView v = new InventoryView(p, new Inventory(null, 3, Component.text("Repair & Name")));
                ItemStack r = call(new PrepareAnvilEvent(v, item)).getResult();
                yield "[anvil] result: " + (r == null ? "(empty)" : plain(r.getItemMeta().displayName()));
            }
            case "pack" -> {
                call(new PlayerResourcePackStatusEvent(p, Status.valueOf(arg)));
                yield null;
            }
            case "click" -> {
                InventoryView v = p.getOpenInventory();
                if (v == null) {
                    yield "[click] no open inventory";
                }
                int slot = Integer.parseInt(arg);
                InventoryClickEvent e = call(new InventoryClickEvent(v, slot));
                ItemStack item = e.getCurrentItem();
                if (e.isCancelled() || item == null) {
                    yield e.isCancelled() ? "[click] cancelled" : "[click] nothing there";
                }
                v.getTopInventory().setItem(slot, null);
                yield "[click] " + n + " took " + describe(item, false);
            }
            default -> "[papi] " + PlaceholderAPI.setPlaceholders(p, arg);
        });
    }
}
