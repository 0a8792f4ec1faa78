/*
 * Stand-in for the maker's cross-promotion ads service, which can't be had: a small HTTP server on a loopback
 * port that answers the app's form POSTs (getad.php, updatedownloadcount.php, updatecount.php), keeps its ads in
 * ads.tsv beside it and serves their icons from icons/. JDK alone:
 *   java stubs/server/adserver/AdsServer.java [port, default 8089] [data folder, default stubs/server/adserver]
 */
package adserver;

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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AdsServer {
    private final HttpServer server;
    /** Each ad: app_name, package_name, icon file, comma-separated ad types. */
    private final List<String[]> ads = new ArrayList<>();
    private final Map<String, Integer> downloadCounts = new ConcurrentHashMap<>();
    private final Map<String, Integer> clickCounts = new ConcurrentHashMap<>();

    public AdsServer(int port, Path dataDir) throws IOException {
        for (String line : Files.readAllLines(dataDir.resolve("ads.tsv"))) {
            if (!line.isBlank() && !line.startsWith("#")) {
                ads.add(line.split("\t"));
            }
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/getad.php", this::getAds);
        server.createContext("/updatedownloadcount.php", exchange -> {
            downloadCounts.merge(form(exchange).get("packagename"), 1, Integer::sum);
            send(exchange, 200, "application/json; charset=utf-8", "{\"success\":1}".getBytes(StandardCharsets.UTF_8));
        });
        server.createContext("/updatecount.php", exchange -> {
            Map<String, String> form = form(exchange);
            clickCounts.merge(form.get("frompackagename") + ">" + form.get("clickedpackagename"), 1, Integer::sum);
            send(exchange, 200, "application/json; charset=utf-8", "{\"success\":1}".getBytes(StandardCharsets.UTF_8));
        });
        server.createContext("/icons/", exchange -> {
            Path icon = dataDir.resolve("icons").resolve(Path.of(exchange.getRequestURI().getPath()).getFileName());
            if (Files.isRegularFile(icon)) {
                send(exchange, 200, "image/png", Files.readAllBytes(icon));
            } else {
                send(exchange, 404, "text/plain", new byte[0]);
            }
        });
        server.start();
    }

    public int downloadCount(String packageName) {
        return downloadCounts.getOrDefault(packageName, 0);
    }

    public int clickCount(String fromPackage, String clickedPackage) {
        return clickCounts.getOrDefault(fromPackage + ">" + clickedPackage, 0);
    }

    public void stop() {
        server.stop(0);
    }

    private void getAds(HttpExchange exchange) throws IOException {
        String adType = form(exchange).get("adtype");
        String iconBase = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/icons/";
        StringBuilder data = new StringBuilder();
        for (String[] ad : ads) {
            if (Arrays.asList(ad[3].split(",")).contains(adType)) {
                data.append(data.length() == 0 ? "" : ",")
                        .append("{\"app_name\":").append(quote(ad[0]))
                        .append(",\"package_name\":").append(quote(ad[1]))
                        .append(",\"app_icon\":").append(quote(iconBase + ad[2])).append('}');
            }
        }
        String body = data.length() == 0 ? "{\"success\":0}" : "{\"success\":1,\"data\":[" + data + "]}";
        send(exchange, 200, "application/json; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    private static Map<String, String> form(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private static String quote(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.getResponseHeaders().set("Connection", "close");
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        Path dataDir = Path.of(args.length > 1 ? args[1] : "stubs/server/adserver");
        new AdsServer(port, dataDir);
        System.out.println("Ads service stand-in on http://127.0.0.1:" + port + "/ serving " + dataDir.resolve("ads.tsv"));
    }
}
