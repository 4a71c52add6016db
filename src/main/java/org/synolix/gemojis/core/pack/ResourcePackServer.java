package org.synolix.gemojis.core.pack;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.logging.Logger;

/**
 * Serves the generated resource pack zip over HTTP, so players download it straight from this
 * server. Every path on the port answers with the zip, read from disk on each request so a
 * rebuilt pack is served without a restart.
 */
public class ResourcePackServer {

    private final File zipFile;
    private final String ip;
    private final int port;
    private final Logger logger;
    private HttpServer server;

    public ResourcePackServer(File zipFile, String ip, int port, Logger logger) {
        this.zipFile = zipFile;
        this.ip = ip;
        this.port = port;
        this.logger = logger;
    }

    /**
     * Binds the port on every interface and starts serving.
     *
     * @return false when the port can't be had
     */
    public boolean start() {
        try {
            server = HttpServer.create(new InetSocketAddress(port), 0);
        } catch (IOException e) {
            logger.severe("[SynoLix] Could not bind the pack server to port " + port + ": " + e.getMessage());
            return false;
        }
        server.createContext("/", exchange -> {
            try (exchange) {
                if (!zipFile.exists()) {
                    exchange.sendResponseHeaders(404, -1);
                    return;
                }
                byte[] zip = Files.readAllBytes(zipFile.toPath());
                exchange.getResponseHeaders().set("Content-Type", "application/zip");
                exchange.sendResponseHeaders(200, zip.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(zip);
                }
            }
        });
        server.start();
        return true;
    }

    /**
     * Stops serving and frees the port.
     */
    public void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /**
     * @return The address players are sent, built from the configured server IP and port
     */
    public String getDownloadUrl() {
        return "http://" + ip + ":" + port + "/" + zipFile.getName();
    }
}
