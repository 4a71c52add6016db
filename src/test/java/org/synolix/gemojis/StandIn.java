/*
 * Builds a throwaway server folder under plugin/target/it, fills it with emoji PNGs, an emojis.yml
 * and a config, then runs stubs/start.sh on it as a bash child process and drives it by writing
 * console lines to its standard input. A daemon thread copies the merged output into a shared
 * buffer, which await polls and stop returns. Calls go start, then send or await, then stop; run
 * does start and stop in one call. The static after and reply helpers cut that output at the "> "
 * echo of a console line.
 */
package org.synolix.gemojis;

import static org.junit.jupiter.api.Assertions.fail;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

/**
 * Test helper: a fresh server folder, started with stubs/start.sh as README starts it, driven
 * through console lines. Its output is everything the stand-in server printed.
 */
final class StandIn {

    /**
     * Without the repo.root property this is the parent of the working directory; every other path
     * here resolves against it.
     */
    static final Path REPO = Path.of(System.getProperty("repo.root", "..")).toAbsolutePath().normalize();

    final Path dir;
    final Path data;
    private final Map<String, String> env = new HashMap<>();
    /**
     * A StringBuffer because the reader thread appends while the test thread reads it in await.
     */
    private final StringBuffer out = new StringBuffer();
    private Process process;
    private Thread reader;
    private PrintWriter console;

    StandIn(String name) throws IOException {
        dir = REPO.resolve("plugin/target/it/" + name);
        // Deleting in reverse path order removes files before their folders, so each folder is
        // already empty when its turn comes; failed deletes are ignored.
        if (Files.exists(dir)) {
            try (Stream<Path> files = Files.walk(dir)) {
                files.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
            }
        }
        data = dir.resolve("plugins/GEmojisPro");
        Files.createDirectories(data);
    }

    StandIn env(String key, String value) {
        env.put(key, value);
        return this;
    }

    /** Writes square PNG emojis and an emojis.yml listing them in this order; "id@Category" sets a category. */
    StandIn emojis(String... ids) throws IOException {
        StringBuilder yml = new StringBuilder("emojis:\n");
        for (String spec : ids) {
            // "smile@People" splits into id "smile" and category "People"; a plain "smile" gives
            // one part and no category line.
            String[] parts = spec.split("@");
            // ORing in 0xFF000000 forces full alpha, so each id gets an opaque colour derived from
            // its hash.
            png(parts[0], 16, new Color(parts[0].hashCode() | 0xFF000000, true));
            yml.append("  ").append(parts[0]).append(":\n    file: ").append(parts[0]).append(".png\n");
            if (parts.length > 1) yml.append("    category: ").append(parts[1]).append('\n');
        }
        Files.writeString(data.resolve("emojis.yml"), yml);
        return this;
    }

    StandIn png(String id, int size, Color color) throws IOException {
        Files.createDirectories(data.resolve("emojis"));
        BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        g.setColor(color);
        g.fillRect(0, 0, size, size);
        g.dispose();
        ImageIO.write(image, "png", data.resolve("emojis/" + id + ".png").toFile());
        return this;
    }

    /** Starts from the shipped config.yml with each "from", "to" pair replaced. */
    StandIn config(String... replacements) throws IOException {
        // Replacements must come in from/to pairs, and an odd count throws at the last one; a
        // missing "from" fails the test instead of silently running the shipped defaults.
        String config = Files.readString(REPO.resolve("src/main/resources/config.yml"));
        for (int i = 0; i < replacements.length; i += 2) {
            if (!config.contains(replacements[i])) fail("config.yml has no " + replacements[i]);
            config = config.replace(replacements[i], replacements[i + 1]);
        }
        Files.writeString(data.resolve("config.yml"), config);
        return this;
    }

    StandIn start() throws IOException {
        // Cleared so a second start in the same folder returns only that run's output.
        out.setLength(0);
        // Stderr is merged into stdout so errors land in the same buffer that await and stop see.
        ProcessBuilder builder = new ProcessBuilder("bash", REPO.resolve("stubs/start.sh").toString(), dir.toString())
                .directory(REPO.toFile()).redirectErrorStream(true);
        builder.environment().putAll(env);
        process = builder.start();
        // Autoflush makes each println reach the server at once.
        console = new PrintWriter(new OutputStreamWriter(process.getOutputStream(), StandardCharsets.UTF_8), true);
        reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
                in.lines().forEach(line -> out.append(line).append('\n'));
            } catch (IOException ignored) {
            }
        });
        // As a daemon, a stream that never closes cannot keep the test JVM alive.
        reader.setDaemon(true);
        reader.start();
        // Blocks until the server prints "Done!", so console lines are only sent once it is up.
        await("Done!");
        return this;
    }

    void send(String... lines) {
        for (String line : lines) console.println(line);
    }

    void await(String text) {
        long end = System.currentTimeMillis() + 60_000;
        while (!out.toString().contains(text)) {
            // Fails after 60 seconds, or at once if the process has exited, instead of waiting out
            // the deadline.
            if (System.currentTimeMillis() > end || !process.isAlive()) {
                fail("no \"" + text + "\" in:\n" + out);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Restoring the flag makes later sleeps throw immediately, so the loop then spins
                // until the text appears or the deadline passes.
                Thread.currentThread().interrupt();
            }
        }
    }

    /** Sends the lines and stop, and returns all that the server printed. */
    String stop(String... lines) throws InterruptedException {
        send(lines);
        send("stop");
        if (!process.waitFor(120, TimeUnit.SECONDS)) {
            // Descendants are killed first because the server runs under bash and would outlive
            // it.
            process.descendants().forEach(ProcessHandle::destroyForcibly);
            process.destroyForcibly();
            fail("the server did not stop:\n" + out);
        }
        // Joining lets the reader drain the last lines before the output is printed and returned.
        reader.join(10_000);
        System.out.println(out);
        return out.toString();
    }

    /** Starts, runs the lines, stops. */
    String run(String... lines) throws Exception {
        return start().stop(lines);
    }

    /** The output that follows the echo of a console line. */
    static String after(String output, String line) {
        // Finds the first echo only; for "stop" it looks for "> stop\n" and skips its 4 + 3
        // characters, "> " plus the line plus the newline.
        int at = output.indexOf("> " + line + "\n");
        if (at < 0) fail("no line \"" + line + "\" in:\n" + output);
        return output.substring(at + line.length() + 3);
    }

    /** The output that follows the echo of one line and precedes the next echo. */
    static String reply(String output, String line) {
        String rest = after(output, line);
        int next = rest.indexOf("\n> ");
        // The newline before the next "> " stays, so the reply ends with a full line; with no
        // later echo the whole rest is the reply.
        return next < 0 ? rest : rest.substring(0, next + 1);
    }
}
