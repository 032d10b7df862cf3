package example.tilehost;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Stand-in for the tile host http://files.tilehost.example, which can't be had here: serves the
 * files of one folder over HTTP on a loopback port, and answers 404 for a missing file. A request
 * in proxy form (GET http://files.tilehost.example/path) is served by its path as well, so the
 * JVM's -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT points the code's fixed host here.
 *
 * Run: java stubs/tilehost/example/tilehost/TileHost.java FOLDER PORT
 */
public class TileHost {

    /** Starts serving folder on the given port (0 for a free one) and returns the server. */
    public static HttpServer start(String folder, int port) throws IOException {
        Path root = Paths.get(folder).toAbsolutePath().normalize();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            Path file = root.resolve(exchange.getRequestURI().getPath().substring(1)).normalize();
            if (file.startsWith(root) && Files.isRegularFile(file)) {
                byte[] body = Files.readAllBytes(file);
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            } else {
                exchange.sendResponseHeaders(404, -1);
            }
            exchange.close();
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(args[0], Integer.parseInt(args[1]));
        System.out.println("Serving " + args[0] + " on http://127.0.0.1:" + server.getAddress().getPort());
    }
}
