// Stand-in for the site's API server, which can't be had here: a small in-memory server that
// answers the app's network layer. It keeps users, which device (uuid header) is logged in as whom,
// device tokens and message receipts, and prints one line per request.
// Run: java stubs/ApiServer.java [port]   (port 8080 by default, on this machine only)

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ApiServer {
    public static class User {
        public final String name, password, dbId;

        User(String name, String password, String dbId) {
            this.name = name;
            this.password = password;
            this.dbId = dbId;
        }
    }

    public final Map<String, User> users = new HashMap<>();
    public final Map<String, String> sessions = new HashMap<>();  // device uuid -> user_string_id
    public final Map<String, String> tokens = new HashMap<>();    // device token -> user_db_id
    public final List<Map<String, String>> receipts = new ArrayList<>();
    public final List<String> log = Collections.synchronizedList(new ArrayList<>());
    private final HttpServer server;

    public ApiServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        parse(exchange.getRequestURI().getRawQuery(), params);
        parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), params);
        String path = exchange.getRequestURI().getPath();
        String answer = answer(path, exchange.getRequestHeaders().getFirst("uuid"), params);
        String line = exchange.getRequestMethod() + " " + path + " " + params + " -> " + answer;
        System.out.println(line);
        log.add(line);
        byte[] body = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    protected String answer(String path, String uuid, Map<String, String> params) {
        String id = params.get("user_string_id");
        switch (path) {
            case "/user/join-client-user":
                if (id == null || id.isEmpty()) return refuse("EmptyUserIdException");
                if (users.containsKey(id)) return refuse("UserExistException");
                users.put(id, new User(params.get("user_name"), params.get("password"), String.valueOf(users.size() + 1)));
                return "{\"success\":true}";
            case "/user/login-client-user":
                User user = users.get(id);
                if (user == null || !user.password.equals(params.get("password"))) return refuse("LoginFailException");
                sessions.put(uuid, id);
                return "{\"success\":true,\"user_string_id\":" + quote(id) + ",\"user_db_id\":" + quote(user.dbId) + "}";
            case "/user/get-count-user":
                return "{\"success\":true,\"count\":" + (users.containsKey(id) ? 1 : 0) + "}";
            case "/user/logout-client-user":
                if (sessions.remove(uuid) == null) return refuse("NotLoggedInException");
                return "{\"success\":true}";
            case "/common/update-device-key":
                if (params.get("token") == null) return refuse("NoTokenException");
                tokens.put(params.get("token"), params.get("user_db_id"));
                return "{\"success\":true}";
            case "/notify/update-receive-message-webview":
                receipts.add(params);
                return "{\"success\":true}";
            default:
                return refuse("UnknownApiException");
        }
    }

    private static String refuse(String reason) {
        return "{\"success\":false,\"reason\":" + quote(reason) + "}";
    }

    private static String quote(String value) {
        return "\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static void parse(String form, Map<String, String> params) {
        if (form == null || form.isEmpty()) return;
        for (String pair : form.split("&")) {
            String[] kv = pair.split("=", 2);
            params.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                    kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
    }

    public static void main(String[] args) throws IOException {
        ApiServer apiServer = new ApiServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("API server stand-in on http://localhost:" + apiServer.port());
    }
}
