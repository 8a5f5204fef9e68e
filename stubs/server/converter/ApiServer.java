package converter;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

/**
 * Stand-in for the converter's API server (api.converter.example), which can't be had here. It
 * answers the app's protocol on 127.0.0.1, computing each answer from the request; it converts
 * nothing. The app keeps its host names: a run points the JVM's http.proxyHost and http.proxyPort
 * here. It prints each request it serves.
 * <p>
 * Run alone: java stubs/server/converter/ApiServer.java [port]
 */
public class ApiServer {

    private static final String HOST = "http://api.converter.example";
    private static final Pattern VIDEO_ID = Pattern.compile(
            "(?:youtube\\.com/(?:watch\\?(?:.*&)?v=|embed/|v/|shorts/)|youtu\\.be/)([A-Za-z0-9_-]{11})");
    private static final int RELATED_COUNT = 6;
    private static final int SEARCH_COUNT = 12;
    private static final int PROGRESS_STEP = 25;

    private final HttpServer server;
    private final Map<String, Integer> statusPolls = new ConcurrentHashMap<>();
    private final Map<String, Integer> statisticsHits = new ConcurrentHashMap<>();

    public ApiServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::serve);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        ApiServer apiServer = new ApiServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("converter API stand-in on 127.0.0.1:" + apiServer.port());
    }

    /**
     * Starts a server on a free port and points this JVM's HTTP proxy at it.
     */
    public static ApiServer startForThisJvm() throws IOException {
        ApiServer apiServer = new ApiServer(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(apiServer.port()));
        return apiServer;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public int statisticsHits(String id) {
        return statisticsHits.getOrDefault(id, 0);
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String[] parts = path.split("/");
        String last = parts.length > 0 ? parts[parts.length - 1] : "";
        int status = 200;
        String type = "application/json";
        byte[] body;
        if (path.equals("/api/v1/advertisers/converter")) {
            body = Files.readAllBytes(Paths.get("stubs/server/advertisers.json"));
        } else if (path.equals("/api/convert") && exchange.getRequestMethod().equals("POST")) {
            Map<String, String> form = decode(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            Matcher videoId = VIDEO_ID.matcher(form.getOrDefault("url", ""));
            String format = form.getOrDefault("format", "MP3");
            if (videoId.find()) {
                String statusId = videoId.group(1) + "-" + format.toLowerCase();
                statusPolls.put(statusId, 0);
                body = ("{\"statusId\":" + quote(statusId)
                        + ",\"directUrl\":" + quote(HOST + "/files/" + statusId + (format.equals("MP3") ? ".mp3" : ".mp4"))
                        + ",\"title\":" + quote("Video " + videoId.group(1)) + "}").getBytes(StandardCharsets.UTF_8);
            } else {
                status = 400;
                body = "{\"error\":\"no video id in the url\"}".getBytes(StandardCharsets.UTF_8);
            }
        } else if (path.startsWith("/api/status/") && statusPolls.containsKey(last)) {
            int polls = statusPolls.merge(last, 1, Integer::sum);
            body = ("{\"progress\":" + Math.min(100, polls * PROGRESS_STEP) + "}").getBytes(StandardCharsets.UTF_8);
        } else if (path.startsWith("/api/related/")) {
            StringBuilder videos = new StringBuilder();
            for (int i = 0; i < RELATED_COUNT; i++) {
                String id = (last + "xxxxxxxx").substring(0, 8) + String.format("r%02d", i);
                video(videos, id, "Related " + (i + 1) + " to " + last, (i + 1) * 75);
            }
            body = ("[" + videos + "]").getBytes(StandardCharsets.UTF_8);
        } else if (path.equals("/api/search")) {
            String query = decode(exchange.getRequestURI().getRawQuery()).getOrDefault("q", "");
            StringBuilder videos = new StringBuilder();
            for (int i = 0; i < SEARCH_COUNT; i++) {
                String id = String.format("%08x", (query + i).hashCode()) + String.format("s%02d", i);
                video(videos, id, query + " #" + (i + 1), 45 + i * 130);
            }
            body = ("[" + videos + "]").getBytes(StandardCharsets.UTF_8);
        } else if (path.startsWith("/thumbnails/")) {
            type = "image/png";
            body = thumbnail(last);
        } else if (path.startsWith("/api/v1/statistics/")) {
            int hits = statisticsHits.merge(last, 1, Integer::sum);
            body = ("{\"id\":" + quote(last) + ",\"hits\":" + hits + "}").getBytes(StandardCharsets.UTF_8);
        } else {
            status = 404;
            body = "{\"error\":\"not found\"}".getBytes(StandardCharsets.UTF_8);
        }
        System.out.println("converter API stand-in: " + exchange.getRequestMethod() + " " + exchange.getRequestURI() + " -> " + status);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static void video(StringBuilder videos, String id, String title, int seconds) {
        videos.append(videos.length() > 0 ? "," : "")
                .append("{\"videoId\":").append(quote(id))
                .append(",\"title\":").append(quote(title))
                .append(",\"duration\":").append(seconds)
                .append(",\"thumbnailUrl\":").append(quote(HOST + "/thumbnails/" + id + ".png")).append('}');
    }

    /**
     * A plain solid image, its colour taken from the name.
     */
    private static byte[] thumbnail(String name) throws IOException {
        BufferedImage image = new BufferedImage(120, 90, BufferedImage.TYPE_INT_RGB);
        int rgb = new Color(name.hashCode() | 0x404040).getRGB();
        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 0; y < image.getHeight(); y++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }

    private static Map<String, String> decode(String form) {
        Map<String, String> fields = new HashMap<>();
        for (String pair : form == null ? new String[0] : form.split("&")) {
            String[] field = pair.split("=", 2);
            if (field.length == 2) {
                fields.put(URLDecoder.decode(field[0], StandardCharsets.UTF_8), URLDecoder.decode(field[1], StandardCharsets.UTF_8));
            }
        }
        return fields;
    }

    private static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
