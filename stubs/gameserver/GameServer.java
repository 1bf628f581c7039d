// Stand-in for the game-check server (http://gamebooster.example/view/portal/api.php that GameChecker posts to).
package gameserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.HashSet;
import java.util.Set;

/**
 * Answers the form POST {data, v}: v must be the MD5 (hex) of data + "_API_SIGN_SECRET", and data is
 * the JSON {action:"is_game", pkg_list:"a,b,..."}. The reply is {"status":{"code":0},"data":[the
 * posted packages found in the game list file]}. It listens on port 80 of the address that
 * gamebooster.example resolves to (the hosts setting).
 */
public class GameServer implements HttpHandler {
    private final Set<String> games = new HashSet<String>();
    private HttpServer server;
    private int answered;

    public GameServer(File gameListFile) throws IOException {
        for (String line : Files.readAllLines(gameListFile.toPath(), StandardCharsets.UTF_8)) {
            if (!line.trim().isEmpty() && !line.startsWith("#")) {
                games.add(line.trim());
            }
        }
    }

    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("gamebooster.example"), 80), 0);
        server.createContext("/view/portal/api.php", this);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    // Requests answered with a game list.
    public synchronized int answered() {
        return answered;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        int status = 400;
        byte[] body = new byte[0];
        try {
            String data = null;
            String sign = null;
            for (String pair : read(exchange.getRequestBody()).split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0 && pair.substring(0, eq).equals("data")) {
                    data = URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
                } else if (eq > 0 && pair.substring(0, eq).equals("v")) {
                    sign = URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
                }
            }
            if ("POST".equals(exchange.getRequestMethod()) && data != null && md5(data + "_API_SIGN_SECRET").equalsIgnoreCase(sign)) {
                JSONObject request = new JSONObject(data);
                if ("is_game".equals(request.optString("action"))) {
                    JSONArray found = new JSONArray();
                    for (String pkg : request.optString("pkg_list").split(",")) {
                        if (games.contains(pkg)) {
                            found.put(pkg);
                        }
                    }
                    JSONObject reply = new JSONObject();
                    reply.put("status", new JSONObject().put("code", 0));
                    reply.put("data", found);
                    body = reply.toString().getBytes(StandardCharsets.UTF_8);
                    status = 200;
                    synchronized (this) {
                        answered++;
                    }
                }
            }
        } catch (Exception e) {
            status = 400;
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.getResponseHeaders().set("Connection", "close");
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toString("UTF-8");
    }

    private static String md5(String text) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
