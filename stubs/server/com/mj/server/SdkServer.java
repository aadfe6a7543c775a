// Stand-in for the MJ SDK server (the game's account and pay server, not rebuilt here): small and in
// memory, on 127.0.0.1. It answers every path of UrlConstants with {"state":1|0,"msg","data"}, checks
// the sign and what the SDK sends, and keeps accounts, tokens, emailed codes (printed, as if mailed),
// roles and orders. start() points UrlConstants at it through the system properties mj.sdk.api_url
// and mj.sdk.pay_url. Settings (system properties): mj.server.game_key (the key of the sign),
// mj.server.login_types (comma separated) and mj.server.kf_qq (the customer service link).
package com.mj.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class SdkServer {

    private static SdkServer sInstance;

    private final String gameKey = System.getProperty("mj.server.game_key", "mj_game_key_1001");
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Account> accounts = new HashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, Order> orders = new HashMap<>();
    private final Set<String> devices = new HashSet<>();
    public final Map<String, Map<String, String>> roles = new HashMap<>();
    /** Every request received, "path" or "path?query", in order. */
    public final List<String> requests = new ArrayList<>();
    private final String url;
    private int count;

    static class Account {
        String uid, username, password, email;
    }

    static class Order {
        String uid, sku, fee;
        boolean paid;
    }

    /** Starts the server once and points UrlConstants at it; later calls return the same server. */
    public static synchronized SdkServer start() throws IOException {
        if (sInstance == null) {
            sInstance = new SdkServer();
        }
        return sInstance;
    }

    private SdkServer() throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        System.setProperty("mj.sdk.api_url", url);
        System.setProperty("mj.sdk.pay_url", url);
        System.out.println("SDK server stand-in on " + url);
    }

    public synchronized boolean isPaid(String ptOrderNum) {
        Order order = orders.get(ptOrderNum);
        return order != null && order.paid;
    }

    /** The last code "mailed" for this type (reg, find, bind) and address. */
    public synchronized String mailedCode(String type, String email) {
        return codes.get(type + ":" + email);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        String html = null;
        JSONObject reply;
        synchronized (this) {
            if (path.isEmpty() && "ct=jump&ac=agreement".equals(stripGameId(exchange.getRequestURI().getQuery()))) {
                requests.add("?" + exchange.getRequestURI().getQuery());
                html = "<html><body><h1>User agreement</h1><p>Stand-in agreement page.</p></body></html>";
                reply = null;
            } else {
                requests.add(path);
                reply = answer(path, readForm(exchange.getRequestBody()));
            }
        }
        byte[] body;
        if (html != null) {
            body = html.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        } else {
            System.out.println("SDK server: " + path + " -> " + reply.optInt("state") + " " + reply.optString("msg"));
            body = reply.toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        }
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(body);
        }
    }

    private static String stripGameId(String query) {
        return query == null ? null : query.replaceAll("&game_id=[^&]*$", "");
    }

    private JSONObject answer(String path, Map<String, String> p) {
        try {
            if (!checkSign(p)) {
                return fail("sign error");
            }
            switch (path) {
                case "construct/init": {
                    JSONArray types = new JSONArray();
                    for (String type : System.getProperty("mj.server.login_types", "google,facebook").split(",")) {
                        if (!type.trim().isEmpty()) {
                            types.put(type.trim());
                        }
                    }
                    return ok(new JSONObject().put("login_type", types)
                            .put("kf_qq", System.getProperty("mj.server.kf_qq", "mailto:service@sdk.example")));
                }
                case "user/active":
                    if (p.get("uuid").isEmpty()) {
                        return fail("no device id");
                    }
                    devices.add(p.get("uuid"));
                    return ok(new JSONObject());
                case "user/init": {
                    String name;
                    do {
                        name = "g" + (10000000 + random.nextInt(90000000));
                    } while (accounts.containsKey(name));
                    return ok(new JSONObject().put("username", name).put("password", randomText(8)));
                }
                case "user/reg":
                    if (!"1".equals(p.get("reg_type")) || !p.get("username").matches("^[0-9a-zA-Z_]{6,20}$")
                            || p.get("password").length() < 6) {
                        return fail("invalid account or password");
                    }
                    if (find(p.get("username")) != null) {
                        return fail("account exists");
                    }
                    return login(create(p.get("username"), p.get("password"), null), true);
                case "user/login": {
                    Account account = find(p.get("username"));
                    if (account == null) {
                        return fail("account not found");
                    }
                    if (!account.password.equals(p.get("password"))) {
                        return fail("wrong password");
                    }
                    return login(account, false);
                }
                case "user/sendEmailCode":
                    return sendCode(p.get("email"), p.get("type"));
                case "user/emailReg":
                    if (!"3".equals(p.get("reg_type")) || p.get("password").length() < 6) {
                        return fail("invalid password");
                    }
                    if (find(p.get("username")) != null) {
                        return fail("email already registered");
                    }
                    if (!useCode("reg", p.get("username"), p.get("verity"))) {
                        return fail("wrong verify code");
                    }
                    return login(create(p.get("username"), p.get("password"), p.get("username")), true);
                case "user/resetPwd": {
                    Account account = find(p.get("email"));
                    if (account == null || !useCode("find", p.get("email"), p.get("verity"))) {
                        return fail("wrong verify code");
                    }
                    account.password = p.get("password");
                    return ok(new JSONObject());
                }
                case "user/facebookLogin":
                    return thirdLogin("fb_" + p.get("user_id"), p.get("token"));
                case "user/googleLogin":
                    return thirdLogin("gg_" + md5(p.get("access_token")).substring(0, 12), p.get("access_token"));
                case "safe/quit":
                    if (session(p) == null) {
                        return fail("token invalid");
                    }
                    tokens.remove(p.get("token"));
                    return ok(new JSONObject());
                case "safe/modifyPwd": {
                    Account account = session(p);
                    if (account == null) {
                        return fail("token invalid");
                    }
                    if (!account.password.equals(p.get("old_pwd"))) {
                        return fail("wrong old password");
                    }
                    account.password = p.get("new_pwd");
                    return ok(new JSONObject());
                }
                case "safe/bind": {
                    Account account = session(p);
                    if (account == null) {
                        return fail("token invalid");
                    }
                    if (!useCode("bind", p.get("email"), p.get("code"))) {
                        return fail("wrong verify code");
                    }
                    account.email = p.get("email");
                    return ok(new JSONObject());
                }
                case "user/role":
                    if (byUid(p.get("uid")) == null) {
                        return fail("user not found");
                    }
                    roles.put(p.get("uid") + "/" + p.get("server_id") + "/" + p.get("role_id"), p);
                    return ok(new JSONObject());
                case "order/goPay":
                    return createOrder(p.get("data"));
                case "order/googleVerify": {
                    Order order = orders.get(p.get("pt_order_num"));
                    if (order == null) {
                        return fail("order not found");
                    }
                    if (!order.sku.equals(new JSONObject(p.get("original_json")).optString("productId"))) {
                        return fail("product does not match the order");
                    }
                    order.paid = true;
                    return ok(new JSONObject());
                }
                default:
                    return fail("unknown path " + path);
            }
        } catch (RuntimeException | JSONException e) {
            return fail("bad request: " + e);
        }
    }

    private JSONObject sendCode(String email, String type) throws JSONException {
        if ("reg".equals(type) || "bind".equals(type)) {
            if (!email.matches("^[^@\\s]+@[^@\\s]+\\.[a-zA-Z]{2,}$")) {
                return fail("invalid email");
            }
            if (find(email) != null) {
                return fail("email already registered");
            }
        } else if ("find".equals(type)) {
            Account account = find(email);
            if (account == null || account.email == null) {
                return fail("no email bound to this account");
            }
        } else {
            return fail("unknown code type");
        }
        String code = String.valueOf(1000 + random.nextInt(9000));
        codes.put(type + ":" + email, code);
        System.out.println("SDK server: mail to " + email + ": verify code " + code + " (" + type + ")");
        return ok(new JSONObject());
    }

    private boolean useCode(String type, String email, String code) {
        return code != null && code.equals(codes.remove(type + ":" + email));
    }

    private JSONObject createOrder(String data) throws JSONException {
        String decoded = new String(Base64.getDecoder().decode(data), StandardCharsets.UTF_8);
        System.out.println("SDK server: order data " + decoded);
        Map<String, String> d = new HashMap<>();
        for (String pair : decoded.split("&")) {
            int i = pair.indexOf('=');
            d.put(pair.substring(0, i), pair.substring(i + 1));
        }
        if (byUid(d.get("uid")) == null) {
            return fail("user not found");
        }
        if (d.get("appstore_id") == null || d.get("appstore_id").isEmpty() || Double.parseDouble(d.get("total_fee")) <= 0) {
            return fail("invalid order");
        }
        Order order = new Order();
        order.uid = d.get("uid");
        order.sku = d.get("appstore_id");
        order.fee = d.get("total_fee");
        String ptOrderNum = "PT" + System.currentTimeMillis() + (++count);
        orders.put(ptOrderNum, order);
        return ok(new JSONObject().put("pt_order_num", ptOrderNum));
    }

    private JSONObject thirdLogin(String username, String token) throws JSONException {
        if (token == null || token.isEmpty()) {
            return fail("token invalid");
        }
        Account account = find(username);
        boolean first = account == null;
        return login(first ? create(username, randomText(12), null) : account, first);
    }

    private Account create(String username, String password, String email) {
        Account account = new Account();
        account.uid = String.valueOf(100000 + accounts.size());
        account.username = username;
        account.password = password;
        account.email = email;
        accounts.put(username, account);
        return account;
    }

    /** By account name, or by the email bound to it. */
    private Account find(String name) {
        if (accounts.containsKey(name)) {
            return accounts.get(name);
        }
        for (Account account : accounts.values()) {
            if (name != null && name.equals(account.email)) {
                return account;
            }
        }
        return null;
    }

    private Account byUid(String uid) {
        for (Account account : accounts.values()) {
            if (account.uid.equals(uid)) {
                return account;
            }
        }
        return null;
    }

    /** The account of a logged-in uid and token, or null. */
    private Account session(Map<String, String> p) {
        String uid = tokens.get(p.get("token"));
        return uid != null && uid.equals(p.get("uid")) ? byUid(uid) : null;
    }

    private JSONObject login(Account account, boolean first) throws JSONException {
        String token = randomText(32);
        tokens.put(token, account.uid);
        return ok(new JSONObject().put("uid", account.uid).put("code", randomText(16)).put("sdk_token", token)
                .put("email", account.email != null).put("first", first ? 1 : 0));
    }

    private boolean checkSign(Map<String, String> p) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<>(p).entrySet()) {
            if (!e.getKey().equals("sign")) {
                sb.append(sb.length() > 0 ? "&" : "").append(e.getKey()).append("=").append(e.getValue());
            }
        }
        return md5(sb + gameKey).equals(p.get("sign"));
    }

    private String randomText(int length) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            sb.append("abcdefghijkmnpqrstuvwxyz23456789".charAt(random.nextInt(32)));
        }
        return sb.toString();
    }

    private static String md5(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, String> readForm(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        Map<String, String> params = new HashMap<>();
        for (String pair : out.toString("UTF-8").split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) {
                params.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
            }
        }
        return params;
    }

    private static JSONObject ok(JSONObject data) throws JSONException {
        return new JSONObject().put("state", 1).put("msg", "ok").put("data", data);
    }

    private static JSONObject fail(String msg) {
        try {
            return new JSONObject().put("state", 0).put("msg", msg).put("data", new JSONObject());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
