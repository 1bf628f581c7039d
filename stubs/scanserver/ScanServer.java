// Stand-in for the antivirus scan server (http://scan-service.example/entry.php that AntivirusScanner posts to).
package scanserver;

import httpstub.FormServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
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
public class ScanServer extends FormServer {
    private final Map<String, String> signatures = new HashMap<String, String>();

    public ScanServer(File signatureFile) throws IOException {
        super("scan-service.example", "/entry.php");
        for (String line : Files.readAllLines(signatureFile.toPath(), StandardCharsets.UTF_8)) {
            String[] parts = line.trim().split("\\s+", 2);
            if (parts.length == 2 && !parts[0].startsWith("#")) {
                signatures.put(parts[0].toLowerCase(), parts[1]);
            }
        }
    }

    @Override
    protected String answer(Map<String, String> form) throws Exception {
        String data = form.get("data");
        String sig = form.get("sig");
        if (data == null || sig == null || !md5(data).equalsIgnoreCase(sig)) {
            return null;
        }
        JSONObject request = new JSONObject(crypt(Cipher.DECRYPT_MODE, data));
        if (!"get_data_by_app_list".equals(request.optString("type"))) {
            return null;
        }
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
        return reply.toString();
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
}
