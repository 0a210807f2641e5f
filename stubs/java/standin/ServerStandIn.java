/*
 * Stand-in for the servers the app asks over HTTP: the maker's servers (device check, app update and its
 * package, firmware update check) and the push server (push.iotcplatform.com). One HTTP server on 127.0.0.1
 * answers them all by path, from the data of a file (stubs/server.json):
 *   POST /reg/api/check            {"cloudid":[uid..]} -> {"result":0,"illegal":[the listed uids that are notAllowed]}
 *   GET  /app/appup/icute          the newest app version {verCode, verName, url, detail-cn, detail-en}; url is
 *                                  this server's /app/download/NAME, which sends the file "apk" names
 *   GET  /api/v1/updatecheck?model=M&..   {"ver": newest firmware of model M}, 404 for an unknown model
 *   GET  /apns/apns.php?cmd=reg_client&appid&udid&os&token   keeps the phone's (udid) token
 *                          cmd=reg_mapping&..&uid / rm_mapping   maps / unmaps a camera to a registered phone
 * Where it listens is a setting: system properties tsapp.server.host (default 127.0.0.1) and tsapp.server.port
 * (default 32762); the xUtils stand-in sends every request of the app there (redirect), with its path and query.
 * Own program: mvn -q compile exec:java -Dexec.mainClass=standin.ServerStandIn, with -Dtsapp.server.data=FILE and
 * -Dtsapp.server.port=PORT for other data or port (not -Dexec.args, which would also replace the aapt step's
 * arguments); it writes the push server's state back to the file. In a test: ServerStandIn.start(0, reader);
 * received lists every request, data holds the state.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class ServerStandIn implements HttpHandler {
    public static final String HOST_PROPERTY = "tsapp.server.host";
    public static final String PORT_PROPERTY = "tsapp.server.port";
    public static final int DEFAULT_PORT = 32762;

    /** What the servers know: the data file's contents. */
    public static class Data {
        public List<String> notAllowed = new ArrayList<>();
        public App app = new App();
        public Map<String, String> firmware = new HashMap<>();
        /** The push server's phones by udid, and the cameras mapped to each. */
        public Map<String, Client> clients = new LinkedHashMap<>();
        public Map<String, Set<String>> mappings = new LinkedHashMap<>();
    }

    public static class App {
        public int verCode;
        public String verName;
        @SerializedName("detail-cn")
        public String detailCn;
        @SerializedName("detail-en")
        public String detailEn;
        /** The package file, relative to the working directory. */
        public String apk;
    }

    public static class Client {
        public String appid;
        public String os;
        public String token;
    }

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    public final Data data;
    /** Every request received: "METHOD /path?query", and " " + body when it has one. */
    public final List<String> received = new CopyOnWriteArrayList<>();
    private final HttpServer http;
    private final File file;

    private ServerStandIn(int port, Reader data, File file) throws IOException {
        this.data = GSON.fromJson(data, Data.class);
        this.file = file;
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this);
    }

    /** Starts the servers with the data on 127.0.0.1:port (0 takes a free port); the state stays in memory. */
    public static ServerStandIn start(int port, Reader data) throws IOException {
        ServerStandIn server = new ServerStandIn(port, data, null);
        server.http.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        String name = args.length > 0 ? args[0] : System.getProperty("tsapp.server.data", "stubs/server.json");
        int port = args.length > 1 ? Integer.parseInt(args[1]) : Integer.getInteger(PORT_PROPERTY, DEFAULT_PORT);
        ServerStandIn server = new ServerStandIn(port, new FileReader(name), new File(name));
        server.http.start();
        System.out.println("server stand-in on 127.0.0.1:" + server.getPort() + ", data " + name);
    }

    /** The address that the app's request for uri goes to: the same path and query on this stand-in. */
    public static URL redirect(String uri) throws MalformedURLException {
        return new URL("http", System.getProperty(HOST_PROPERTY, "127.0.0.1"),
                Integer.getInteger(PORT_PROPERTY, DEFAULT_PORT), new URL(uri).getFile());
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** The cameras mapped to the phone udid. */
    public synchronized Set<String> mapped(String udid) {
        Set<String> uids = data.mappings.get(udid);
        return uids == null ? new LinkedHashSet<String>() : new LinkedHashSet<>(uids);
    }

    /** The token the phone udid registered, or null. */
    public synchronized String token(String udid) {
        Client client = data.clients.get(udid);
        return client == null ? null : client.token;
    }

    @Override
    public synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        String body = new String(readAll(exchange.getRequestBody()), "UTF-8");
        received.add(exchange.getRequestMethod() + " " + path + (query == null ? "" : "?" + query)
                + (body.isEmpty() ? "" : " " + body));
        Map<String, String> params = params(query);
        if (path.equals("/reg/api/check")) {
            JsonObject reply = new JsonObject();
            try {
                List<String> illegal = new ArrayList<>();
                for (JsonElement uid : GSON.fromJson(body, JsonObject.class).getAsJsonArray("cloudid")) {
                    String id = uid.getAsString();
                    if (data.notAllowed.contains(id)) illegal.add(id);
                }
                reply.addProperty("result", 0);
                reply.add("illegal", GSON.toJsonTree(illegal));
            } catch (RuntimeException e) {
                reply.addProperty("result", -1);
            }
            send(exchange, 200, reply.toString().getBytes("UTF-8"));
        } else if (path.equals("/app/appup/icute")) {
            JsonObject reply = new JsonObject();
            reply.addProperty("verCode", String.valueOf(data.app.verCode));
            reply.addProperty("verName", data.app.verName);
            reply.addProperty("url", "http://" + exchange.getRequestHeaders().getFirst("Host") + "/app/download/"
                    + new File(data.app.apk).getName());
            reply.addProperty("detail-cn", data.app.detailCn);
            reply.addProperty("detail-en", data.app.detailEn);
            send(exchange, 200, reply.toString().getBytes("UTF-8"));
        } else if (path.startsWith("/app/download/") && new File(data.app.apk).getName().equals(path.substring(14))
                && new File(data.app.apk).isFile()) {
            send(exchange, 200, Files.readAllBytes(new File(data.app.apk).toPath()));
        } else if (path.equals("/api/v1/updatecheck") && data.firmware.containsKey(params.get("model"))) {
            JsonObject reply = new JsonObject();
            reply.addProperty("ver", data.firmware.get(params.get("model")));
            send(exchange, 200, reply.toString().getBytes("UTF-8"));
        } else if (path.equals("/apns/apns.php")) {
            push(exchange, params);
        } else {
            send(exchange, 404, "not found".getBytes("UTF-8"));
        }
    }

    private void push(HttpExchange exchange, Map<String, String> params) throws IOException {
        String cmd = params.get("cmd");
        String udid = params.get("udid");
        String uid = params.get("uid");
        String error = null;
        if (udid == null || params.get("appid") == null || params.get("os") == null) {
            error = "missing appid, udid or os";
        } else if ("reg_client".equals(cmd)) {
            Client client = new Client();
            client.appid = params.get("appid");
            client.os = params.get("os");
            client.token = params.get("token");
            if (client.token == null || client.token.isEmpty()) {
                error = "missing token";
            } else {
                data.clients.put(udid, client);
            }
        } else if (!"reg_mapping".equals(cmd) && !"rm_mapping".equals(cmd)) {
            error = "unknown cmd";
        } else if (uid == null || uid.isEmpty()) {
            error = "missing uid";
        } else if (!data.clients.containsKey(udid)) {
            error = "client not registered";
        } else if ("reg_mapping".equals(cmd)) {
            Set<String> uids = data.mappings.get(udid);
            if (uids == null) data.mappings.put(udid, uids = new LinkedHashSet<>());
            uids.add(uid);
        } else if (data.mappings.containsKey(udid)) {
            data.mappings.get(udid).remove(uid);
        }
        if (error == null && file != null) {
            try (Writer out = new FileWriter(file)) {
                GSON.toJson(data, out);
            }
        }
        send(exchange, error == null ? 200 : 400, (error == null ? "OK" : error).getBytes("UTF-8"));
    }

    private static Map<String, String> params(String query) throws IOException {
        Map<String, String> params = new HashMap<>();
        if (query == null) return params;
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            params.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return params;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
