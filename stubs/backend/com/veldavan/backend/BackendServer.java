/*
 * Answers the app's HTTPS calls by request path alone on one server thread, so its maps need no
 * locks. Paths under upload/thumbs/ return picture files from a folder beside the seed file, or
 * 404 when a file is missing. Every other path merges form fields from the query and from a
 * url-encoded body, then builds JSON from the seeded stores, tickets and menu together with
 * in-memory registrations, history, push tokens and orders. An unknown path is answered 404 with
 * {}, and any exception thrown while answering is answered 400. Orders arrive DES-encrypted and
 * are checked against the kiosk menu before an id is issued.
 */
package com.veldavan.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stands in for the chain's servers that the app calls over HTTPS: appnotice.example (stores,
 * called numbers, tickets, registrations, history, news version, menus), appnotice.restaurant.example
 * (push token registration), notice.store.example (to-go orders) and onlineorder.example (a ticket's
 * web order); on each of them and on notice.restaurant.example and menu-notice.example it serves the
 * pictures in stubs/backend/thumbs under upload/thumbs/. One HTTPS server on 127.0.0.1:443 with the certificate in -Dbackend.keystore; the JVM
 * reaches it through -Djdk.net.hosts.file and trusts it through -Djavax.net.ssl.trustStore. No two
 * hosts share a path, so the path alone picks the answer. State lives in memory, seeded from
 * -Dbackend.seed (stubs/backend/seed.json); every answer is computed from it and the request.
 */
public final class BackendServer {
    private static BackendServer sServer;

    private final JsonObject seed;
    private final Map<String, JsonObject> registrations = new HashMap<>(); // token -> registered ticket
    private final Map<String, JsonArray> history = new HashMap<>();        // token -> entries, newest first
    private final JsonArray pushTokens = new JsonArray();
    private final JsonArray orders = new JsonArray();

    /** Starts the server once per JVM (the tests share one Robolectric sandbox); later calls return it. */
    public static synchronized BackendServer start() throws Exception {
        if (sServer == null) {
            sServer = new BackendServer();
        }
        return sServer;
    }

    /** A copy of the tokens that pushpanel/register.php received, oldest first (the tests read it). */
    public JsonArray pushTokens() {
        return pushTokens.deepCopy();
    }

    private BackendServer() throws Exception {
        try (FileReader reader = new FileReader(System.getProperty("backend.seed"), StandardCharsets.UTF_8)) {
            seed = JsonParser.parseReader(reader).getAsJsonObject();
        }
        char[] pass = "changeit".toCharArray();
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(KeyStore.getInstance(new File(System.getProperty("backend.keystore")), pass), pass);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        // No executor: requests are handled one at a time on the server's thread, so state needs no locks.
        server.createContext("/", this::handle);
        server.start();
    }

    private void handle(HttpExchange exchange) throws IOException {
        // From the raw request target: a URI reads "//upload/thumbs/.." as host "upload" and path "/thumbs/.."
        String path = exchange.getRequestURI().toString().replaceAll("^/+|\\?.*$", "");
        if (path.startsWith("upload/thumbs/")) {
            thumb(exchange, path.substring("upload/thumbs/".length()));
            return;
        }
        int status = 200;
        String answer;
        try {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Map<String, String> p = form(exchange.getRequestURI().getRawQuery());
            if ("application/x-www-form-urlencoded".equals(contentType(exchange))) {
                p.putAll(form(body));
            }
            answer = answer(path, p, body);
            if (answer == null) {
                status = 404;
                answer = "{}";
            }
        } catch (RuntimeException | GeneralSecurityException e) {
            status = 400;
            answer = "{\"error\":\"" + e.getClass().getSimpleName() + "\"}";
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(bytes);
        }
    }

    /** A picture from the thumbs folder beside the seed (PNG data, also under the seed's .jpg names); 404 keeps the app's placeholder. */
    private void thumb(HttpExchange exchange, String name) throws IOException {
        File file = new File(new File(System.getProperty("backend.seed")).getParentFile(), "thumbs/" + name);
        exchange.getResponseHeaders().set("Content-Type", "image/png");
        if (!file.isFile()) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] bytes = Files.readAllBytes(file.toPath());
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(bytes);
        }
    }

    private String answer(String path, Map<String, String> p, String body) throws GeneralSecurityException {
        String token = p.getOrDefault("token", "");
        switch (path) {
            case "api.php": {
                JsonArray rows = new JsonArray();
                for (JsonElement e : seed.getAsJsonArray("stores")) {
                    JsonObject row = e.getAsJsonObject().deepCopy();
                    row.remove("names");
                    row.addProperty("news_heading", name(e.getAsJsonObject(), p.get("cat_id")));
                    row.addProperty("news_dis", "0"); // the request carries no location
                    rows.add(row);
                }
                return json(rows);
            }
            case "api-get-store-number.php": {
                JsonArray rows = new JsonArray();
                for (JsonElement e : seed.getAsJsonArray("stores")) {
                    JsonObject row = pick(e.getAsJsonObject(), "store_id", "num_1", "num_2", "num_3", "num_4", "togo_numbers");
                    row.addProperty("news_heading", name(e.getAsJsonObject(), p.get("cat_id")));
                    rows.add(row);
                }
                return json(rows);
            }
            case "api-get-verify-code.php": {
                JsonObject t = ticket(p.get("store_id"), p.get("code"), p.get("verify_code"));
                return t == null ? "{}" : json(one(pick(t, "store_id", "event", "number", "code", "date", "time", "wt_1", "wt_2")));
            }
            case "api-register-code.php": {
                JsonObject store = store(p.get("store_id"));
                if (token.isEmpty() || store == null || ticket(p.get("store_id"), p.get("code"), null) == null) {
                    return "{}";
                }
                JsonObject reg = new JsonObject();
                for (String k : new String[]{"store_id", "event", "number", "code", "date", "time", "wt_1", "wt_2", "lang"}) {
                    reg.addProperty(k, p.getOrDefault(k, ""));
                }
                reg.addProperty("read", "0");
                registrations.put(token, reg);
                JsonObject entry = new JsonObject();
                entry.addProperty("news_heading", name(store, reg.get("lang").getAsString()));
                entry.addProperty("desc", "Number " + reg.get("code").getAsString() + " registered: "
                        + reg.get("number").getAsString() + " people, about " + reg.get("wt_1").getAsString() + "~"
                        + reg.get("wt_2").getAsString() + " min.");
                entry.addProperty("date", LocalDate.now().toString());
                entry.addProperty("time", LocalTime.now().format(DateTimeFormatter.ofPattern("HH:mm")));
                JsonArray entries = new JsonArray();
                entries.add(entry);
                entries.addAll(history.getOrDefault(token, new JsonArray()));
                history.put(token, entries);
                return status();
            }
            case "api-take-number.php": {
                JsonObject reg = registrations.get(token);
                if (reg == null) {
                    return "{}";
                }
                JsonObject row = reg.deepCopy();
                row.addProperty("news_heading", name(store(reg.get("store_id").getAsString()), reg.get("lang").getAsString()));
                return json(one(row));
            }
            case "api-delete-number.php":
                return registrations.remove(token) == null ? "{}" : status();
            case "api-get-history.php":
                return history.containsKey(token) ? json(history.get(token)) : "{}";
            case "api-set-read-push.php": {
                JsonObject reg = registrations.get(token);
                if (reg == null || !reg.get("code").getAsString().equals(p.get("code"))) {
                    return "{}";
                }
                reg.addProperty("read", "1");
                return status();
            }
            case "api-get-news-version.php": {
                JsonObject row = new JsonObject();
                row.add("NewsVersion", seed.get("news_version"));
                return json(one(row));
            }
            case "api-get-menu.php":
                return menu(p.get("cat_id"), false);
            case "api-get-kiosk-menu.php":
                return store(p.get("store_no")) == null ? "{}" : menu(p.get("kiosk_cid"), true);
            case "pushpanel/register.php":
                if (token.isEmpty()) {
                    return "{}";
                }
                pushTokens.add(token);
                return status();
            case "api-send-kiosk-order-android.php":
                return order(JsonParser.parseString(body).getAsJsonObject().get("data").getAsString());
            case "API/Verify/GetQRCodeVerifyCode": {
                JsonObject q = JsonParser.parseString(body).getAsJsonObject();
                JsonObject t = ticket(q.get("storeID").getAsString(), q.get("queueNumber").getAsString(), q.get("queueCode").getAsString());
                JsonObject result = new JsonObject();
                JsonObject response = new JsonObject();
                if (t != null && t.has("order_code")) {
                    response.add("orderCode", t.get("order_code"));
                }
                result.addProperty("errCode", t == null ? 4520 : t.has("order_code") ? 420 : 200);
                result.add("response", response);
                return result.toString();
            }
            default:
                return null;
        }
    }

    /**
     * Categories without a cid, else that category's items; the kiosk menu keeps what can be
     * ordered (a kiosk_id). The handles and prices objects go out as JSON text, as the app parses them.
     */
    private String menu(String cid, boolean kiosk) {
        JsonArray rows = new JsonArray();
        for (JsonElement e : seed.getAsJsonArray("menu")) {
            JsonObject category = e.getAsJsonObject();
            JsonArray items = new JsonArray();
            for (JsonElement i : category.getAsJsonArray("items")) {
                if (!kiosk || !i.getAsJsonObject().get("kiosk_id").getAsString().isEmpty()) {
                    JsonObject item = i.getAsJsonObject().deepCopy();
                    item.addProperty("handles", item.get("handles").toString());
                    item.addProperty("prices", item.get("prices").toString());
                    items.add(item);
                }
            }
            if (cid == null && items.size() > 0) {
                rows.add(pick(category, "cid", "category_name", "category_image"));
            } else if (category.get("cid").getAsString().equals(cid)) {
                return json(items);
            }
        }
        return cid == null ? json(rows) : "{}";
    }

    /**
     * Decrypts an order as CartActivity encrypts it (DES/CBC/PKCS5Padding, key YOUR_KEY, IV
     * 87654321, Base64), checks the store, each product and handle and amount, keeps it and
     * answers a new order_id. A bad order throws, which is answered 400 (the app reads no body then).
     */
    private String order(String data) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec("YOUR_KEY".getBytes(StandardCharsets.US_ASCII), "DES"),
                new IvParameterSpec("87654321".getBytes(StandardCharsets.US_ASCII)));
        JsonObject order = JsonParser.parseString(new String(cipher.doFinal(Base64.getDecoder().decode(data)),
                StandardCharsets.UTF_8)).getAsJsonObject();
        String storeId = order.get("StoreID").getAsString();
        JsonArray items = order.getAsJsonArray("Items");
        if (store(storeId) == null || items.size() == 0) {
            throw new IllegalArgumentException("store or items");
        }
        for (JsonElement e : items) {
            JsonObject line = e.getAsJsonObject();
            JsonObject item = kioskItem(line.get("ProductNo").getAsString());
            if (item == null || Integer.parseInt(line.get("Amount").getAsString()) <= 0) {
                throw new IllegalArgumentException("item or amount");
            }
            for (String handle : line.get("HandleNo").getAsString().split(",")) {
                boolean known = handle.isEmpty();
                for (JsonElement g : item.getAsJsonObject("handles").getAsJsonArray("handles")) {
                    known |= Arrays.asList(g.getAsJsonObject().get("Group_Handle").getAsString().split(";")).contains(handle);
                }
                if (!known) {
                    throw new IllegalArgumentException("handle " + handle);
                }
            }
        }
        orders.add(order);
        JsonObject result = new JsonObject();
        result.addProperty("order_id", String.format("%s%04d", storeId, orders.size()));
        return result.toString();
    }

    private JsonObject kioskItem(String kioskId) {
        for (JsonElement c : seed.getAsJsonArray("menu")) {
            for (JsonElement i : c.getAsJsonObject().getAsJsonArray("items")) {
                if (!kioskId.isEmpty() && kioskId.equals(i.getAsJsonObject().get("kiosk_id").getAsString())) {
                    return i.getAsJsonObject();
                }
            }
        }
        return null;
    }

    private JsonObject store(String storeId) {
        for (JsonElement e : seed.getAsJsonArray("stores")) {
            if (e.getAsJsonObject().get("store_id").getAsString().equals(storeId)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** The issued ticket with this store and code (and verify code, unless null). */
    private JsonObject ticket(String storeId, String code, String verifyCode) {
        for (JsonElement e : seed.getAsJsonArray("tickets")) {
            JsonObject t = e.getAsJsonObject();
            if (t.get("store_id").getAsString().equals(storeId) && t.get("code").getAsString().equals(code)
                    && (verifyCode == null || t.get("verify_code").getAsString().equals(verifyCode))) {
                return t;
            }
        }
        return null;
    }

    /** The store's name in the app's language number ("1".."4"), English ("3") otherwise. */
    private static String name(JsonObject store, String lang) {
        JsonObject names = store.getAsJsonObject("names");
        return (names.has(lang) ? names.get(lang) : names.get("3")).getAsString();
    }

    private static JsonObject pick(JsonObject from, String... keys) {
        JsonObject to = new JsonObject();
        for (String k : keys) {
            to.add(k, from.get(k));
        }
        return to;
    }

    private static JsonArray one(JsonObject row) {
        JsonArray rows = new JsonArray();
        rows.add(row);
        return rows;
    }

    /** The app's list answer: {"Json":[...]}. */
    private static String json(JsonArray rows) {
        JsonObject result = new JsonObject();
        result.add("Json", rows);
        return result.toString();
    }

    private static String status() {
        return "{\"status\":\"1\"}";
    }

    private static String contentType(HttpExchange exchange) {
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        return type == null ? "" : type.split(";")[0].trim();
    }

    private static Map<String, String> form(String text) {
        Map<String, String> p = new HashMap<>();
        if (text != null && !text.isEmpty()) {
            for (String pair : text.split("&")) {
                String[] kv = pair.split("=", 2);
                p.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                        kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return p;
    }
}
