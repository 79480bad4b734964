package paperserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Stream;

/**
 * Stand-in for the e-paper's server, which can't be had here: serves a data folder over HTTP on
 * this machine's loopback address.
 * <ul>
 * <li>GET /papers: papers.json, the paper list.</li>
 * <li>GET /layouts?paperId=P&amp;date=D: layouts/P/D.json, one issue; an empty date gives the
 * newest issue of that paper.</li>
 * <li>GET /news?columnId=C: news/C.json, a column's news.</li>
 * <li>GET /NAME: files/NAME, with an image-style suffix such as "@!md" dropped.</li>
 * </ul>
 * Anything missing answers 404.
 */
public class PaperServer {

    private final HttpServer server;
    private final Path data;

    public PaperServer(Path data, int port) throws IOException {
        this.data = data;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        String path = exchange.getRequestURI().getPath();
        Path file;
        if (path.equals("/papers")) {
            file = data.resolve("papers.json");
        } else if (path.equals("/layouts")) {
            file = issue(query.getOrDefault("paperId", ""), query.getOrDefault("date", ""));
        } else if (path.equals("/news")) {
            file = data.resolve("news").resolve(query.getOrDefault("columnId", "") + ".json");
        } else {
            file = data.resolve("files").resolve(path.substring(1).replaceFirst("@!.*$", ""));
        }
        byte[] body = file != null && Files.isRegularFile(file) ? Files.readAllBytes(file) : null;
        if (body == null) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            exchange.getResponseHeaders().set("Content-Type", contentType(file.toString()));
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }

    private Path issue(String paperId, String date) throws IOException {
        Path paper = data.resolve("layouts").resolve(paperId);
        if (!date.isEmpty()) {
            return paper.resolve(date + ".json");
        }
        if (paperId.isEmpty() || !Files.isDirectory(paper)) {
            return null;
        }
        try (Stream<Path> issues = Files.list(paper)) {
            return issues.max(Comparator.naturalOrder()).orElse(null);
        }
    }

    private static Map<String, String> query(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return query;
    }

    private static String contentType(String name) {
        if (name.endsWith(".json")) {
            return "application/json; charset=utf-8";
        }
        if (name.endsWith(".html")) {
            return "text/html; charset=utf-8";
        }
        return name.endsWith(".png") ? "image/png" : "application/octet-stream";
    }
}
