/*
 * Stand-in for the cloud "ubus" JSON-RPC server that commands the devices (a server of the
 * maker's that cannot be had here), on HTTPS with the key the build made. It answers POST /ubus calls {"params": [session, api, cmd,
 * params]} with {"result": [0, {"code": ..., ...}]} from the state in CloudState, and serves the
 * update description and its download under /update/.
 */
package com.fenmedex.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Executors;

public class CloudServer {

    public static final int PORT = 8090;

    private final HttpsServer server;
    public volatile CloudState state;
    /** The folder of the update description and its download. */
    public volatile File updateDir;

    public CloudServer(CloudState state, File updateDir, File keyStore) throws Exception {
        this.state = state;
        this.updateDir = updateDir;
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(WeatherServer.tls(keyStore)));
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/ubus", this::handleRpc);
        server.createContext("/update/", this::handleUpdate);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private void handleRpc(HttpExchange exchange) throws IOException {
        JSONObject reply = new JSONObject();
        try {
            JSONObject request = new JSONObject(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
            reply.put("jsonrpc", "2.0");
            reply.put("id", request.opt("id"));
            JSONArray params = request.getJSONArray("params");
            JSONObject result = state.call(params.getString(0), params.getString(1), params.getString(2), params.getJSONObject(3));
            if (result.has("error")) {
                reply.put("error", new JSONObject().put("code", result.getInt("error")));
            } else {
                reply.put("result", new JSONArray().put(0).put(result));
            }
        } catch (Exception e) {
            try {
                reply.put("error", new JSONObject().put("code", -32700));
            } catch (Exception ignored) {
            }
        }
        send(exchange, 200, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
    }

    private void handleUpdate(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/update/".length());
        File file = new File(updateDir, name);
        if (name.contains("/") || !file.isFile()) {
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        send(exchange, 200, name.endsWith(".xml") ? "text/xml" : "application/octet-stream", Files.readAllBytes(file.toPath()));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
