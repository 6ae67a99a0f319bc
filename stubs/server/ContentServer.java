// Stand-in for the app's content server (sticker/material config, promo-ad JSON, material
// archives and images), which cannot be had. It serves the files under a folder as they are.
// The sample JSON names the default address (http://127.0.0.1:8765/, the app's content_base_url);
// when the server listens elsewhere, JSON bodies name its real address instead.
//
// Start: java stubs/server/ContentServer.java [port] [folder]   (defaults 8765, stubs/server/content)
package server;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class ContentServer {
    public static final String DEFAULT_BASE = "http://127.0.0.1:8765/";
    private final HttpServer server;
    private final Path root;

    /** port 0 picks a free port. */
    public ContentServer(int port, Path root) throws IOException {
        this.root = root.toAbsolutePath().normalize();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            Path file = this.root.resolve(exchange.getRequestURI().getPath().substring(1)).normalize();
            byte[] body;
            int status = 200;
            if (file.startsWith(this.root) && Files.isRegularFile(file)) {
                body = Files.readAllBytes(file);
                if (file.toString().endsWith(".json")) {
                    body = new String(body, StandardCharsets.UTF_8).replace(DEFAULT_BASE, baseUrl())
                            .getBytes(StandardCharsets.UTF_8);
                    exchange.getResponseHeaders().set("Content-Type", "application/json");
                }
            } else {
                status = 404;
                body = new byte[0];
            }
            exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        Path root = Paths.get(args.length > 1 ? args[1] : "stubs/server/content");
        ContentServer server = new ContentServer(port, root);
        server.start();
        System.out.println("Serving " + root + " at " + server.baseUrl());
    }
}
