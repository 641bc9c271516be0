// A small stand-in for the wallpaper server the app talks to, which is not available.
// It serves the app's settings, promoted apps, catalogue sync answers and generated images
// from the data files in stubs/ (settings.json, apps.json, catalogue.csv).
// Run from the project root: java stubs/WallpaperServer.java [port]   (default port 8000)
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

public class WallpaperServer {
    /** One catalogue row; ratings change through add_star. */
    private record Row(int id, String file, String tags, String category, AtomicInteger ratings, int limits) {}

    /** Every request's path+query in arrival order, without the leading '/'. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<>());

    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final byte[] settings;
    private final byte[] apps;
    private final List<Row> rows = new ArrayList<>();
    private final Map<String, Row> byFile = new HashMap<>();
    private final Set<String> packages = new TreeSet<>();

    public WallpaperServer(int port, Path dataDir) throws IOException {
        settings = Files.readAllBytes(dataDir.resolve("settings.json"));
        apps = Files.readAllBytes(dataDir.resolve("apps.json"));
        List<String> lines = Files.readAllLines(dataDir.resolve("catalogue.csv"), StandardCharsets.UTF_8);
        for (String line : lines.subList(1, lines.size())) { // id,file,tags,category,ratings,limits
            String[] f = line.split(",");
            Row r = new Row(Integer.parseInt(f[0]), f[1], f[2], f[3],
                    new AtomicInteger(Integer.parseInt(f[4])), Integer.parseInt(f[5]));
            rows.add(r);
            byFile.put(r.file(), r);
        }
        Matcher m = Pattern.compile("\"(?:packageName|pkg)\"\\s*:\\s*\"([^\"]*)\"")
                .matcher(new String(apps, StandardCharsets.UTF_8) + new String(settings, StandardCharsets.UTF_8));
        while (m.find()) packages.add(m.group(1));
        server = HttpServer.create(new InetSocketAddress(port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(executor);
    }

    public void start() { server.start(); }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** Current ratings of a catalogue file, -1 when unknown. */
    public int ratings(String file) {
        Row r = byFile.get(file);
        return r == null ? -1 : r.ratings().get();
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            requests.add(ex.getRequestURI().toString().substring(1));
            answer(ex, ex.getRequestURI().getPath().substring(1), query(ex.getRequestURI().getRawQuery()));
        } finally {
            ex.close();
        }
    }

    private void answer(HttpExchange ex, String path, Map<String, String> q) throws IOException {
        switch (path) {
            case "settings/settings.php" -> send(ex, 200, "application/json", settings);
            case "apps.json" -> send(ex, 200, "application/json", apps);
            case "settings/synchro_new.php" -> json(ex, synchroNew(q));
            case "settings/synchro_star.php" -> json(ex, synchroStar(q));
            case "settings/add_star.php" -> {
                Row r = byFile.get(q.getOrDefault("name", ""));
                json(ex, r == null ? "{\"ok\":\"0\"}" : "{\"ok\":\"1\",\"ratings\":" + r.ratings().incrementAndGet() + "}");
            }
            default -> {
                if (path.startsWith("thumb/") && byFile.containsKey(path.substring(6))) {
                    send(ex, 200, "image/png", png(path.substring(6), 90, 135));
                } else if (path.startsWith("full/") && byFile.containsKey(path.substring(5))) {
                    send(ex, 200, "image/png", png(path.substring(5), 360, 640));
                } else if (path.startsWith("icons/") && path.endsWith(".png")
                        && packages.contains(path.substring(6, path.length() - 4))) {
                    send(ex, 200, "image/png", png(path.substring(6, path.length() - 4), 48, 48));
                } else {
                    send(ex, 404, "text/plain", ("not found: " + path + "\n").getBytes(StandardCharsets.UTF_8));
                }
            }
        }
    }

    /** Rows with id > newestID and levelSketchy <= limits <= levelSfw, ascending id. */
    private String synchroNew(Map<String, String> q) {
        int newest = num(q, "newestID", 0), lo = num(q, "levelSketchy", 0), hi = num(q, "levelSfw", Integer.MAX_VALUE);
        StringBuilder sb = new StringBuilder("{\"ok\":1,\"eleWallPPList\":[");
        String sep = "";
        for (Row r : rows) {
            if (r.id() <= newest || r.limits() < lo || r.limits() > hi) continue;
            sb.append(sep).append("{\"id\":").append(r.id())
                    .append(",\"file\":").append(str(r.file()))
                    .append(",\"tags\":").append(str(r.tags()))
                    .append(",\"category\":").append(str(r.category()))
                    .append(",\"downloads\":").append(r.ratings().get())
                    .append(",\"limits\":").append(r.limits()).append('}');
            sep = ",";
        }
        return sb.append("]}").toString();
    }

    /** Rows with id <= newestID, in the limits range and category; sorted, skipped and cut. */
    private String synchroStar(Map<String, String> q) {
        int newest = num(q, "newestID", Integer.MAX_VALUE), lo = num(q, "levelSketchy", 0),
                hi = num(q, "levelSfw", Integer.MAX_VALUE), begin = num(q, "beginIndex", 0),
                size = num(q, "getSize", Integer.MAX_VALUE);
        String category = q.getOrDefault("category", "All");
        List<Row> hits = new ArrayList<>();
        for (Row r : rows) {
            if (r.id() <= newest && r.limits() >= lo && r.limits() <= hi
                    && ("All".equals(category) || r.category().equals(category))) {
                hits.add(r);
            }
        }
        hits.sort(Comparator.comparingInt("downloads".equals(q.get("sortBy"))
                ? (Row r) -> r.ratings().get() : Row::id).reversed());
        StringBuilder sb = new StringBuilder("{\"ok\":\"1\",\"eleWallPP\":[");
        String sep = "";
        for (Row r : hits.subList(Math.min(begin, hits.size()), (int) Math.min(hits.size(), (long) begin + size))) {
            sb.append(sep).append("{\"name\":").append(str(r.file())).append(",\"ratings\":").append(r.ratings().get()).append('}');
            sep = ",";
        }
        return sb.append("]}").toString();
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) return q;
        for (String part : raw.split("&")) {
            int eq = part.indexOf('=');
            String k = eq < 0 ? part : part.substring(0, eq), v = eq < 0 ? "" : part.substring(eq + 1);
            q.putIfAbsent(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return q;
    }

    private static int num(Map<String, String> q, String name, int def) {
        String v = q.get(name);
        return v == null ? def : Integer.parseInt(v);
    }

    private static String str(String s) {
        return '"' + s.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
    }

    /** A solid-colour PNG whose colour follows the name. */
    private static byte[] png(String name, int w, int h) throws IOException {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        int[] pixels = new int[w * h];
        Arrays.fill(pixels, name.hashCode() & 0xFFFFFF);
        img.setRGB(0, 0, w, h, pixels, 0, w);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    private static void json(HttpExchange ex, String body) throws IOException {
        send(ex, 200, "application/json", body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8000;
        WallpaperServer s = new WallpaperServer(port, Paths.get("stubs"));
        s.start();
        System.out.println("Wallpaper stand-in server listening on http://localhost:" + port + "/ (data from stubs/)");
    }
}
