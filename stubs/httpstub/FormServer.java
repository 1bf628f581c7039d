// Shared part of the local server stand-ins (scanserver, gameserver): a form POST in, JSON out.
package httpstub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Listens on port 80 of the address that the host resolves to (the hosts setting) and hands each
 * POST's form fields to answer(). A reply that is not null goes back as JSON with 200 and counts
 * as answered; null or an exception gives 400. Given a key store, it listens with TLS on port 443
 * instead (the test JVM trusts that store's certificate: surefire's javax.net.ssl.trustStore).
 */
public abstract class FormServer implements HttpHandler {
    private final String host;
    private final String path;
    private final File keyStore;
    private HttpServer server;
    private int answered;

    protected FormServer(String host, String path) {
        this(host, path, null);
    }

    protected FormServer(String host, String path, File keyStore) {
        this.host = host;
        this.path = path;
        this.keyStore = keyStore;
    }

    protected abstract String answer(Map<String, String> form) throws Exception;

    public void start() throws IOException {
        InetSocketAddress address = new InetSocketAddress(InetAddress.getByName(host), keyStore != null ? 443 : 80);
        if (keyStore != null) {
            HttpsServer https = HttpsServer.create(address, 0);
            https.setHttpsConfigurator(new HttpsConfigurator(sslContext(keyStore)));
            server = https;
        } else {
            server = HttpServer.create(address, 0);
        }
        server.createContext(path, this);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    // Requests answered with a reply.
    public synchronized int answered() {
        return answered;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        int status = 400;
        byte[] body = new byte[0];
        try {
            String reply = "POST".equals(exchange.getRequestMethod()) ? answer(readForm(exchange.getRequestBody())) : null;
            if (reply != null) {
                body = reply.getBytes(StandardCharsets.UTF_8);
                status = 200;
                synchronized (this) {
                    answered++;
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

    // The key store (PKCS12, password "changeit") holds a key and a self-signed certificate for the host.
    private static SSLContext sslContext(File keyStore) throws IOException {
        try {
            KeyStore keys = KeyStore.getInstance("PKCS12");
            FileInputStream in = new FileInputStream(keyStore);
            try {
                keys.load(in, "changeit".toCharArray());
            } finally {
                in.close();
            }
            KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            factory.init(keys, "changeit".toCharArray());
            // The first provider's (Conscrypt under Robolectric): SunJSSE's engine fails to start with it first.
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(factory.getKeyManagers(), null, null);
            return context;
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    // The MD5 of the text, in lower-case hex.
    protected static String md5(String text) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
