/*
 * Stand-in for the news API at http://news.example, which can't be had here: a small HTTP server
 * on 127.0.0.1 that serves the API of the app (lists, article HTML, config, thumbnails) from the
 * JSON data file named on its command line, read afresh on each request. It accepts the proxy form
 * of the request line, so the app reaches it unchanged when the JVM has http.proxyHost=127.0.0.1
 * and http.proxyPort set to its port.
 *
 * Data file: {"config": {...}, "articles": [{"cat": SLUG, Article's fields, "content": HTML}, ...]},
 * newest first.
 */
package example.news;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

public final class NewsServer {
    static final int PAGE_SIZE = 50;

    private NewsServer() {
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(new File(args[0]));
        System.out.println("NewsServer: set http.proxyHost=127.0.0.1 and http.proxyPort="
                + server.getAddress().getPort());
    }

    /** Starts the server on a free loopback port; getAddress().getPort() tells which. */
    public static HttpServer start(final File dataFile) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    answer(exchange, dataFile);
                } finally {
                    exchange.close();
                }
            }
        });
        server.start();
        return server;
    }

    private static void answer(HttpExchange exchange, File dataFile) throws IOException {
        URI uri = exchange.getRequestURI();
        String path = uri.getPath();
        Map<String, String> query = parseQuery(uri.getRawQuery());
        JsonObject data;
        try (Reader reader = new InputStreamReader(Files.newInputStream(dataFile.toPath()), StandardCharsets.UTF_8)) {
            data = JsonParser.parseReader(reader).getAsJsonObject();
        }
        if (path.equals("/api/get_tin")) {
            int page = query.containsKey("page") ? Integer.parseInt(query.get("page")) : 1;
            JsonArray list = new JsonArray();
            int index = 0;
            for (JsonElement element : data.getAsJsonArray("articles")) {
                JsonObject article = element.getAsJsonObject();
                if (article.get("cat").getAsString().equals(query.get("cat")) && index++ / PAGE_SIZE + 1 == page) {
                    JsonObject item = article.deepCopy();
                    item.remove("content");
                    item.addProperty("nextpage", page + 1);
                    list.add(item);
                }
            }
            send(exchange, 200, "application/json", list.toString().getBytes(StandardCharsets.UTF_8));
        } else if (path.equals("/api/get_noi_dung_tin")) {
            for (JsonElement element : data.getAsJsonArray("articles")) {
                JsonObject article = element.getAsJsonObject();
                if (article.get("id").getAsString().equals(query.get("arcid"))) {
                    String html = article.get("content").getAsString();
                    if ("1".equals(query.get("hideimg"))) {
                        html = html.replaceAll("(?i)<img[^>]*>", "");
                    }
                    if ("large".equals(query.get("fontsize"))) {
                        html = "<div style=\"font-size:150%\">" + html + "</div>";
                    }
                    send(exchange, 200, "text/html", html.getBytes(StandardCharsets.UTF_8));
                    return;
                }
            }
            send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
        } else if (path.equals("/api/get_config")) {
            send(exchange, 200, "application/json", data.get("config").toString().getBytes(StandardCharsets.UTF_8));
        } else if (path.startsWith("/thumb/")) {
            String[] parts = path.split("/");
            BufferedImage image = new BufferedImage(Integer.parseInt(parts[2]), Integer.parseInt(parts[3]), BufferedImage.TYPE_INT_RGB);
            int rgb = new Color(parts[4].hashCode() | 0x404040).getRGB();
            for (int x = 0; x < image.getWidth(); x++) {
                for (int y = 0; y < image.getHeight(); y++) {
                    image.setRGB(x, y, rgb);
                }
            }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(image, "png", png);
            send(exchange, 200, "image/png", png.toByteArray());
        } else {
            send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    private static Map<String, String> parseQuery(String rawQuery) throws IOException {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int equals = pair.indexOf('=');
                if (equals > 0) {
                    query.put(URLDecoder.decode(pair.substring(0, equals), "UTF-8"),
                            URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
                }
            }
        }
        return query;
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
