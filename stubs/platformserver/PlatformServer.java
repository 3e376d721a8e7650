/*
 * Stand-in for the SDK's platform server (users and orders), which can't be had here: a small working
 * replacement on the JDK's HTTP server, on 127.0.0.1 at the port of platform-server.properties, kept in
 * memory. Requests are form POSTs signed as GUtils.md5Sign does: md5 of "k=v&" for each field in the
 * order sent, then the game's appKey. It is billing too: orders stay unpaid and balances at 0, unless a
 * test calls markPaid or credit.
 */
package platformserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;

public class PlatformServer {
    static class User {
        String id, name, token, realName = "";
        int coins;
    }

    static class Order {
        String id, uid, transid = "";
        int state;
    }

    private final Properties settings = new Properties();
    private final Map<String, User> usersByName = new HashMap<>();
    private final Map<String, User> usersById = new HashMap<>();
    private final Map<String, Order> orders = new HashMap<>();
    private String lastOrderId;
    private int nextId = 100001;
    private HttpServer server;

    public static void main(String[] args) throws IOException {
        PlatformServer s = start();
        System.out.println("platform server stand-in on " + s.baseUrl());
    }

    public static PlatformServer start() throws IOException {
        PlatformServer s = new PlatformServer();
        try (InputStream in = PlatformServer.class.getResourceAsStream("platform-server.properties")) {
            s.settings.load(in);
        }
        s.server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(s.settings.getProperty("port"))), 0);
        s.server.createContext("/", s::handle);
        s.server.start();
        return s;
    }

    public void stop() {
        server.stop(0);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + settings.getProperty("port");
    }

    /** The settings, config.* included: a test may change what /user/init hands out. */
    public Properties settings() {
        return settings;
    }

    // What only a test calls: the payment side that the stand-in never does by itself.
    public synchronized void markPaid(String orderId) {
        orders.get(orderId).state = 1;
        orders.get(orderId).transid = "T" + orderId;
    }

    public synchronized void credit(String uid, int coins) {
        usersById.get(uid).coins += coins;
    }

    public synchronized int coins(String uid) {
        return usersById.get(uid).coins;
    }

    public synchronized String token(String uid) {
        return usersById.get(uid).token;
    }

    public synchronized String lastOrderId() {
        return lastOrderId;
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> q = parse(ex.getRequestURI().getRawQuery());
        if (path.equals("/m_wxcallback.html")) {
            reply(ex, 200, "text/html", "<html><body><script>window.platform.wxPayResult();</script></body></html>");
            return;
        }
        if (path.equals("/wxh5")) {
            String back = q.getOrDefault("redirect_url", "");
            reply(ex, 200, "text/html", "<html><body><a href=\"" + back.replace("\"", "&quot;") + "\">order "
                    + q.get("orderId") + "</a></body></html>");
            return;
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        ex.getRequestBody().transferTo(body);
        Map<String, String> p = parse(body.toString(StandardCharsets.UTF_8));
        String json;
        if (!"POST".equals(ex.getRequestMethod())) {
            reply(ex, 405, "text/plain", "POST only");
            return;
        } else if (p.containsKey("gameAppId") && !settings.getProperty("appId").equals(p.get("gameAppId"))) {
            json = fail(1, "unknown game");
        } else if (!sign(p).equals(p.get("sign"))) {
            json = fail(1, "bad sign");
        } else if (path.equals("/user/init")) {
            json = init();
        } else if (path.equals("/user/register")) {
            json = register(p);
        } else if (path.equals("/user/real")) {
            json = real(p);
        } else if (path.equals("/order/create")) {
            json = createOrder(p);
        } else if (path.equals("/order/query")) {
            json = query(p);
        } else {
            reply(ex, 404, "text/plain", "not found");
            return;
        }
        reply(ex, 200, "application/json", json);
    }

    private String init() {
        StringBuilder sb = new StringBuilder("{\"code\":0,\"config\":{");
        String sep = "";
        for (String key : settings.stringPropertyNames()) {
            if (key.startsWith("config.")) {
                String v = settings.getProperty(key);
                sb.append(sep).append(str(key.substring(7))).append(':')
                        .append(v.equals("true") || v.equals("false") ? v : str(v));
                sep = ",";
            }
        }
        return sb.append("}}").toString();
    }

    private String register(Map<String, String> p) {
        String name = p.get("name");
        if (!"3".equals(p.get("type")) || name == null || name.isEmpty()) {
            return fail(1, "only temp accounts with a name");
        }
        User u = usersByName.get(name);
        if (u == null) {
            u = new User();
            u.id = String.valueOf(nextId++);
            u.name = name;
            usersByName.put(name, u);
            usersById.put(u.id, u);
        }
        u.token = UUID.randomUUID().toString().replace("-", "");
        return "{\"code\":0,\"id\":" + str(u.id) + ",\"name\":" + str(u.name) + ",\"accessToken\":" + str(u.token)
                + ",\"realName\":" + str(u.realName) + "}";
    }

    private User user(Map<String, String> p) {
        User u = usersById.get(p.get("uid"));
        return u != null && u.token.equals(p.get("accessToken")) ? u : null;
    }

    private String real(Map<String, String> p) {
        User u = user(p);
        String name = p.getOrDefault("realName", "").trim();
        String idNo = p.getOrDefault("idCardNo", "").trim();
        if (u == null) {
            return fail(2, "invalid token");
        } else if (name.isEmpty()) {
            return fail(3, "empty name");
        } else if (idNo.length() != 15 && idNo.length() != 18) {
            return fail(4, "bad ID number");
        }
        u.realName = name;
        return "{\"code\":0}";
    }

    private String createOrder(Map<String, String> p) {
        User u = user(p);
        if (u == null) {
            return fail(2, "invalid token");
        }
        int price = Integer.parseInt(p.getOrDefault("price", "0"));
        String payType = p.get("payType");
        Order o = new Order();
        o.id = "X" + System.currentTimeMillis() + (orders.size() + 1);
        o.uid = u.id;
        String info;
        String extra = "";
        switch (payType) {
            case "1":
                info = "out_trade_no=" + o.id + "&total_amount=" + (price / 100.0) + "&subject="
                        + URLEncoder.encode(p.getOrDefault("productName", ""), StandardCharsets.UTF_8);
                break;
            case "2":
                info = String.format("%021d", Math.abs(o.id.hashCode()) * 1000L + orders.size());
                break;
            case "3":
            case "6":
                info = "wx" + UUID.randomUUID().toString().replace("-", "");
                if (payType.equals("6")) {
                    extra = baseUrl() + "/wxh5?orderId=" + o.id;
                }
                break;
            case "4":
                if (u.coins < price / 100) {
                    return fail(3, "not enough coins");
                }
                u.coins -= price / 100;
                o.state = 1;
                info = "";
                break;
            default:
                return fail(1, "unknown payType");
        }
        orders.put(o.id, o);
        lastOrderId = o.id;
        return "{\"code\":0,\"orderId\":" + str(o.id) + ",\"orderInfo\":" + str(info) + ",\"orderExtra\":" + str(extra)
                + ",\"leftCoin\":" + u.coins + "}";
    }

    private String query(Map<String, String> p) {
        Order o = orders.get(p.get("orderID"));
        if (o == null) {
            return fail(1, "unknown order");
        }
        return "{\"code\":0,\"data\":{\"orderId\":" + str(o.id) + ",\"transid\":" + str(o.transid) + ",\"state\":"
                + o.state + "}}";
    }

    private String sign(Map<String, String> p) {
        StringBuilder sb = new StringBuilder();
        p.forEach((k, v) -> {
            if (!k.equals("sign")) {
                sb.append(k).append('=').append(v).append('&');
            }
        });
        sb.append(settings.getProperty("appKey"));
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(sb.toString().getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, String> parse(String form) {
        Map<String, String> map = new LinkedHashMap<>();
        if (form != null && !form.isEmpty()) {
            for (String pair : form.split("&")) {
                int i = pair.indexOf('=');
                String k = i < 0 ? pair : pair.substring(0, i);
                String v = i < 0 ? "" : pair.substring(i + 1);
                map.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
            }
        }
        return map;
    }

    private static String fail(int code, String reason) {
        return "{\"code\":" + code + ",\"reason\":" + str(reason) + "}";
    }

    private static String str(String s) {
        StringBuilder sb = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') {
                sb.append('\\').append(c);
            } else if (c < 0x20) {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.append('"').toString();
    }

    private static void reply(HttpExchange ex, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
