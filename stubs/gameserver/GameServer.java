// Stand-in for the game-check server (https://gamebooster.example/view/portal/api.php that GameChecker posts to).
package gameserver;

import httpstub.FormServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Answers the form POST {data, v}: v must be the MD5 (hex) of data + "_API_SIGN_SECRET", and data is
 * the JSON {action:"is_game", pkg_list:"a,b,..."}. The reply is {"status":{"code":0},"data":[the
 * posted packages found in the game list file]}. It listens over TLS on port 443 of the address that
 * gamebooster.example resolves to (the hosts setting).
 */
public class GameServer extends FormServer {
    private final Set<String> games = new HashSet<String>();

    public GameServer(File gameListFile) throws IOException {
        super("gamebooster.example", "/view/portal/api.php", new File("stubs/gameserver/gamebooster.example.p12"));
        for (String line : Files.readAllLines(gameListFile.toPath(), StandardCharsets.UTF_8)) {
            if (!line.trim().isEmpty() && !line.startsWith("#")) {
                games.add(line.trim());
            }
        }
    }

    @Override
    protected String answer(Map<String, String> form) throws Exception {
        String data = form.get("data");
        if (data == null || !md5(data + "_API_SIGN_SECRET").equalsIgnoreCase(form.get("v"))) {
            return null;
        }
        JSONObject request = new JSONObject(data);
        if (!"is_game".equals(request.optString("action"))) {
            return null;
        }
        JSONArray found = new JSONArray();
        for (String pkg : request.optString("pkg_list").split(",")) {
            if (games.contains(pkg)) {
                found.put(pkg);
            }
        }
        JSONObject reply = new JSONObject();
        reply.put("status", new JSONObject().put("code", 0));
        reply.put("data", found);
        return reply.toString();
    }
}
