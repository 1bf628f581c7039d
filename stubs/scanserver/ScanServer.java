// Stand-in for the antivirus scan server (http://scan-service.example/entry.php that AntivirusScanner posts to).
package scanserver;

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
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import unnamed.AesCipher;

/**
 * Answers the form POST {data, sig}: sig must be the MD5 (hex) of data, and data is
 * Base64(AES/CBC/PKCS5Padding(request JSON)) with key SHA-256(AesCipher.keyText) and IV
 * AesCipher.ivText (16 bytes), the settings the app encrypts with. For each "pkgHash:md5" of the
 * request's app_list it scores the md5 against the signature file ("md5 virus-name" lines): 8 and
 * the virus name when listed, else 1 and "". The reply is {"data": the encrypted
 * {"list":[{hash,score,virus_name}]}}. It listens on port 80 of the address that
 * scan-service.example resolves to (the hosts setting).
 */
public class ScanServer implements HttpHandler {
    private final Map<String, String> signatures = new HashMap<String, String>();
    private HttpServer server;
    private int answered;

    public ScanServer(File signatureFile) throws IOException {
        for (String line : Files.readAllLines(signatureFile.toPath(), StandardCharsets.UTF_8)) {
            String[] parts = line.trim().split("\\s+", 2);
            if (parts.length == 2 && !parts[0].startsWith("#")) {
                signatures.put(parts[0].toLowerCase(), parts[1]);
            }
        }
    }

    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("scan-service.example"), 80), 0);
        server.createContext("/entry.php", this);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    // Requests answered with a score list.
    public synchronized int answered() {
        return answered;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        int status = 400;
        byte[] body = new byte[0];
        try {
            Map<String, String> form = readForm(exchange.getRequestBody());
            String data = form.get("data");
            String sig = form.get("sig");
            if ("POST".equals(exchange.getRequestMethod()) && data != null && sig != null
                    && hex(MessageDigest.getInstance("MD5").digest(data.getBytes(StandardCharsets.UTF_8))).equalsIgnoreCase(sig)) {
                JSONObject request = new JSONObject(crypt(Cipher.DECRYPT_MODE, data));
                if ("get_data_by_app_list".equals(request.optString("type"))) {
                    JSONArray list = new JSONArray();
                    for (String app : request.getString("app_list").split(",")) {
                        String hash = app.substring(app.indexOf(':') + 1);
                        String name = signatures.get(hash.toLowerCase());
                        JSONObject entry = new JSONObject();
                        entry.put("hash", hash);
                        entry.put("score", name != null ? 8 : 1);
                        entry.put("virus_name", name != null ? name : "");
                        list.put(entry);
                    }
                    JSONObject reply = new JSONObject();
                    reply.put("data", crypt(Cipher.ENCRYPT_MODE, new JSONObject().put("list", list).toString()));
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

    private static Map<String, String> readForm(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int read;
        while ((read = in.read(buffer)) != -1) {
            bytes.write(buffer, 0, read);
        }
        Map<String, String> form = new HashMap<String, String>();
        for (String pair : bytes.toString("UTF-8").split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    // Decrypts Base64 text, or encrypts plain text to Base64.
    private static String crypt(int mode, String text) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        byte[] key = MessageDigest.getInstance("SHA-256").digest(AesCipher.keyText.getBytes(StandardCharsets.UTF_8));
        cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(AesCipher.ivText.getBytes(StandardCharsets.UTF_8)));
        if (mode == Cipher.DECRYPT_MODE) {
            return new String(cipher.doFinal(Base64.getMimeDecoder().decode(text)), StandardCharsets.UTF_8);
        }
        return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
