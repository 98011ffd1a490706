/*
 * Stand-in for the account (sign-in) server and the market (ads and app data) servers that this
 * module talks to. Those are an outside ad and sign-in service that can't be had here, so this is
 * a plain replacement, not a rebuild: an HTTPS server on 127.0.0.1 that answers the paths the
 * module posts to from a JSON data file (users, promos, app versions, data changes). The JVM
 * settings -Djdk.net.hosts.file=stubs/hosts and -Djavax.net.ssl.trustStore=stubs/truststore.p12
 * point the module's fixed host names at it. Run it alone with: StandInServer <data file>.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONObject;

public class StandInServer {
    public static final String PASSWORD = "changeit";
    private static final String IMAGE_URL = "https://market.example/images/";

    private final HttpsServer server;
    private final JSONObject data;
    private final File imageFolder;
    private final Map<String, Long> accessTokens = new ConcurrentHashMap<>();
    private final Set<String> refreshTokens = ConcurrentHashMap.newKeySet();

    /** Each market request as "path user", user "-" when it came without a token. */
    public final List<String> requests = new CopyOnWriteArrayList<>();
    /** Each reported link as "link_ref link". */
    public final List<String> outlinks = new CopyOnWriteArrayList<>();

    private StandInServer(File dataFile, int port, File keyStore) throws Exception {
        data = new JSONObject(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8));
        imageFolder = new File(dataFile.getParentFile(), "images");

        KeyStore store = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(keyStore)) {
            store.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(store, PASSWORD.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, new SecureRandom());

        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts on 443 with the certificate in stubs/server.p12; images come from "images" beside the data file. */
    public static StandInServer start(File dataFile) throws Exception {
        return start(dataFile, 443, new File("stubs/server.p12"));
    }

    public static StandInServer start(File dataFile, int port, File keyStore) throws Exception {
        return new StandInServer(dataFile, port, keyStore);
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws Exception {
        start(new File(args.length > 0 ? args[0] : "stubs/standin-data.json"));
        System.out.println("Stand-in server on https://127.0.0.1:443/");
    }

    //----------Handling-----------
    private void handle(HttpExchange exchange) throws IOException {
        int status = 404;
        byte[] body = new byte[0];
        String path = exchange.getRequestURI().getPath();
        try {
            String request = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            if (path.startsWith("/images/")) {
                File image = new File(imageFolder, path.substring("/images/".length()));
                if (image.isFile() && image.getParentFile().equals(imageFolder)) {
                    status = 200;
                    body = Files.readAllBytes(image.toPath());
                }
            } else if (path.equals("/fluffy/oauth/token")) {
                JSONObject reply = token(parseForm(request));
                status = reply.has("error") ? 400 : 200;
                body = utf8(reply);
            } else if (path.startsWith("/appstore/m/")) {
                String user = tokenUser(exchange.getRequestHeaders().getFirst("Authorization"));
                if (user == null) {
                    status = 401;
                    body = utf8(new JSONObject().put("code", 401));
                } else {
                    requests.add(path + " " + user);
                    JSONObject reply = market(path, new JSONObject(request));
                    if (reply != null) {
                        status = 200;
                        body = utf8(reply);
                    }
                }
            }
        } catch (Exception e) {
            status = 500;
            body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private JSONObject token(Map<String, String> form) throws Exception {
        String grant = form.get("grant_type");
        boolean granted = false;
        if ("password".equals(grant)) {
            JSONArray users = data.getJSONArray("users");
            for (int i = 0; i < users.length(); i++) {
                JSONObject user = users.getJSONObject(i);
                granted |= user.getString("username").equals(form.get("username"))
                        && user.getString("password").equals(form.get("password"));
            }
        } else if ("refresh_token".equals(grant)) {
            granted = form.get("refresh_token") != null && refreshTokens.remove(form.get("refresh_token"));
        }
        if (!granted) {
            return new JSONObject().put("error", "invalid_grant");
        }
        int lifetime = data.getInt("tokenLifetime");
        String access = UUID.randomUUID().toString();
        String refresh = UUID.randomUUID().toString();
        accessTokens.put(access, System.currentTimeMillis() + lifetime * 1000L);
        refreshTokens.add(refresh);
        return new JSONObject().put("access_token", access).put("refresh_token", refresh)
                .put("token_type", "bearer").put("expires_in", lifetime);
    }

    /** "-" without a header, the token itself when it was issued and is live, else null. */
    private String tokenUser(String authorization) {
        if (authorization == null) {
            return "-";
        }
        String token = authorization.startsWith("Bearer ") ? authorization.substring(7) : authorization;
        Long expiry = accessTokens.get(token);
        return (expiry != null && expiry > System.currentTimeMillis()) ? token : null;
    }

    private JSONObject market(String path, JSONObject request) throws Exception {
        JSONObject reply = new JSONObject().put("code", 200);
        switch (path) {
            case "/appstore/m/ads/main": {
                JSONArray all = data.getJSONObject("promos").optJSONArray(String.valueOf(request.getInt("area")));
                int count = all == null ? 0 : all.length();
                if (request.has("number")) {
                    count = Math.min(count, request.getInt("number"));
                }
                JSONArray promos = new JSONArray();
                for (int i = 0; i < count; i++) {
                    JSONObject promo = new JSONObject(all.getJSONObject(i).toString());
                    promo.put("filelocation", IMAGE_URL + promo.remove("image"));
                    promos.put(promo);
                }
                return reply.put("data", promos);
            }
            case "/appstore/m/clientapp/update": {
                JSONObject apps = data.getJSONObject("apps");
                JSONArray names = request.getJSONArray("packageNameList");
                JSONArray versions = new JSONArray();
                for (int i = 0; i < names.length(); i++) {
                    if (apps.has(names.getString(i))) {
                        versions.put(new JSONObject().put("pakcageName", names.getString(i))
                                .put("versionCode", apps.getInt(names.getString(i))));
                    }
                }
                return reply.put("data", versions);
            }
            case "/appstore/m/info/update": {
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                format.setLenient(false);
                long requestTime = format.parse(request.getString("requestTime")).getTime();
                boolean update = false;
                JSONArray changes = data.getJSONArray("dataChanges");
                for (int i = 0; i < changes.length(); i++) {
                    JSONObject change = changes.getJSONObject(i);
                    if (change.getInt("operation") == request.getInt("operation")
                            && change.getString("operationKey").equals(request.getString("operationKey"))) {
                        update |= format.parse(change.getString("changed")).getTime() > requestTime;
                    }
                }
                return reply.put("data", new JSONObject().put("update", update));
            }
            case "/appstore/m/tracking/outlink":
                outlinks.add(request.getString("link_ref") + " " + request.getString("link"));
                return reply;
            default:
                return null;
        }
    }

    private static Map<String, String> parseForm(String form) throws Exception {
        Map<String, String> values = new HashMap<>();
        for (String pair : form.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                values.put(URLDecoder.decode(pair.substring(0, equals), "UTF-8"),
                        URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
            }
        }
        return values;
    }

    private static byte[] utf8(JSONObject json) {
        return json.toString().getBytes(StandardCharsets.UTF_8);
    }
}
