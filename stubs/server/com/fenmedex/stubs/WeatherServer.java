/*
 * Stand-in for the weather web service the app asks (a server outside this machine): HTTPS on
 * 127.0.0.1:443 with a certificate made on this machine, GET /v3/weather/now.json. It checks the
 * request's signature (HMAC-SHA1 of the sorted ts and uid with the app's secret, Base64) and
 * answers the reading of the place asked from its own small table, in the language asked.
 */
package com.fenmedex.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class WeatherServer {

    /** The secret the app signs with. */
    static final String SECRET = "YOUR_WEATHER_SECRET";

    /** Place: English name, Chinese name, temperature, English text, Chinese text. "ip" is the caller's own place. */
    private static final String[][] PLACES = {
            {"ip", "Shenzhen", "深圳", "24", "Cloudy", "多云"},
            {"beijing", "Beijing", "北京", "3", "Sunny", "晴"},
            {"shanghai", "Shanghai", "上海", "11", "Light rain", "小雨"},
    };

    private final HttpsServer server;

    public WeatherServer(File keyStore, int port) throws Exception {
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls(keyStore)));
        server.createContext("/v3/weather/now.json", this::handle);
        server.start();
    }

    /** TLS with the key the build made for the stand-ins' host names. */
    static SSLContext tls(File keyStore) throws Exception {
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(keyStore)) {
            store.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, "changeit".toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keys.getKeyManagers(), null, null);
        return tls;
    }

    static String sign(String ts, String uid) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(SECRET.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
        byte[] digest = mac.doFinal(("ts=" + ts + "&uid=" + uid).getBytes(StandardCharsets.UTF_8));
        return Base64.getEncoder().encodeToString(digest);
    }

    private void handle(HttpExchange exchange) throws java.io.IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        int status = 200;
        JSONObject body;
        try {
            if (!sign(query.get("ts"), query.get("uid")).equals(query.get("sig"))) {
                status = 403;
                body = new JSONObject().put("status", "The signature is not valid.").put("status_code", "AP010006");
            } else {
                String[] place = PLACES[0];
                for (String[] row : PLACES) {
                    if (row[0].equalsIgnoreCase(query.get("location"))) {
                        place = row;
                    }
                }
                boolean chinese = String.valueOf(query.get("language")).startsWith("zh");
                body = new JSONObject().put("results", new JSONArray().put(new JSONObject()
                        .put("location", new JSONObject().put("name", place[chinese ? 2 : 1]))
                        .put("now", new JSONObject().put("temperature", place[3]).put("text", place[chinese ? 5 : 4]))));
            }
        } catch (Exception e) {
            status = 400;
            body = new JSONObject();
        }
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
