package stubs;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;

/**
 * Small working replacement of the farm web service that the app talks to (the real one cannot be
 * had here). A plain JDK HTTP server on loopback, serving /farmmanager/services/: accounts and each
 * farm's rows come from stubs/server/farm-data.json; devices register and sign in against them; the
 * sync feed pages the farm's rows by anchors; uploads are stored once per txnguid and applied to
 * the farm's rows; picking overview and totals are computed from the uploaded PickingRecord rows.
 * Started by the tests and by the README's start command; the app is pointed at it through the
 * system property farmmanager.serviceRoot.
 */
public class FarmServer {

    /** One row of a farm's download feed, in the app's Transaction shape. */
    static class FeedEntry {
        int obqid;
        int priority;
        String table;
        String txnType;
        String txnguid;
        List<String> fn = new ArrayList<>();
        List<String> fv = new ArrayList<>();
        transient String origin;
    }

    static class Farm {
        final Map<String, LinkedHashMap<String, Map<String, String>>> tables = new TreeMap<>();
        final List<FeedEntry> feed = new ArrayList<>();
        final int[] counters = new int[2];
        final List<Map<String, String>> permissionTemplate = new ArrayList<>();
        final Map<String, String> devicePins = new HashMap<>();
    }

    private final Map<String, String[]> accounts = new HashMap<>();
    private final Map<String, Farm> farms = new HashMap<>();
    private final Set<String> seenTransactions = new HashSet<>();
    private final List<String> requests = new ArrayList<>();
    private final Gson gson = new GsonBuilder().serializeNulls().create();
    private HttpServer server;
    /** Rows per sync/out page. */
    public int pageSize = 25;
    /** When set, every call answers 500 (a failing server). */
    public volatile boolean failing;

    public FarmServer() throws IOException {
        this(new FileInputStream("stubs/server/farm-data.json"));
    }

    public FarmServer(InputStream data) throws IOException {
        JsonObject root = JsonParser.parseReader(new InputStreamReader(data, StandardCharsets.UTF_8)).getAsJsonObject();
        for (JsonElement a : root.getAsJsonArray("accounts")) {
            JsonObject account = a.getAsJsonObject();
            accounts.put(account.get("username").getAsString(),
                    new String[]{account.get("password").getAsString(), account.get("farm").getAsString()});
        }
        for (Map.Entry<String, JsonElement> f : root.getAsJsonObject("farms").entrySet()) {
            Farm farm = new Farm();
            farms.put(f.getKey().toUpperCase(), farm);
            for (Map.Entry<String, JsonElement> t : f.getValue().getAsJsonObject().entrySet()) {
                for (JsonElement row : t.getValue().getAsJsonArray()) {
                    putRow(farm, t.getKey(), toRow(row.getAsJsonObject()), 1, null);
                }
            }
            JsonArray template = root.getAsJsonObject("devicePermissions").getAsJsonArray(f.getKey());
            if (template != null) {
                for (JsonElement p : template) {
                    farm.permissionTemplate.add(toRow(p.getAsJsonObject()));
                }
            }
        }
    }

    private static Map<String, String> toRow(JsonObject object) {
        Map<String, String> row = new LinkedHashMap<>();
        for (Map.Entry<String, JsonElement> c : object.entrySet()) {
            row.put(c.getKey(), c.getValue().isJsonNull() ? null : c.getValue().getAsString());
        }
        return row;
    }

    /** Starts on a free loopback port; returns the service root for farmmanager.serviceRoot. */
    public String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/farmmanager/services/", this::handle);
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/farmmanager/services/";
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
        }
    }

    /** "METHOD path" of every call received, in order. */
    public synchronized List<String> getRequests() {
        return new ArrayList<>(requests);
    }

    /** The farm's current rows of one table, keyed by their first column. */
    public synchronized Map<String, Map<String, String>> rows(String farmGuid, String table) {
        LinkedHashMap<String, Map<String, String>> rows = farms.get(farmGuid.toUpperCase()).tables.get(table);
        return rows == null ? new LinkedHashMap<>() : new LinkedHashMap<>(rows);
    }

    /** A change made on the server: stored and added to the farm's feed. */
    public synchronized void putRow(String farmGuid, String table, Map<String, String> row) {
        putRow(farms.get(farmGuid.toUpperCase()), table, row, 1, null);
    }

    private void putRow(Farm farm, String table, Map<String, String> row, int priority, String origin) {
        String key = row.values().iterator().next();
        farm.tables.computeIfAbsent(table, t -> new LinkedHashMap<>()).put(key.toUpperCase(), row);
        FeedEntry entry = new FeedEntry();
        entry.obqid = ++farm.counters[priority - 1];
        entry.priority = priority;
        entry.table = table;
        entry.txnType = "INSERT";
        entry.txnguid = UUID.randomUUID().toString();
        entry.fn.addAll(row.keySet());
        entry.fv.addAll(row.values());
        entry.origin = origin;
        farm.feed.add(entry);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring("/farmmanager/services/".length()).replaceAll("/+", "/");
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Object answer;
        synchronized (this) {
            requests.add(exchange.getRequestMethod() + " " + path);
            if (failing) {
                send(exchange, 500, "{\"Message\":\"server failing\"}");
                return;
            }
            String[] account = account(exchange);
            if (account == null) {
                answer = path.equals("auth/authorise") || path.equals("auth/authenticate") ? status("Unauthorised") : null;
                if (answer == null) {
                    send(exchange, 401, "{\"Message\":\"unknown account\"}");
                    return;
                }
            } else {
                answer = route(path, query(exchange), body, farms.get(account[1].toUpperCase()), account[1]);
            }
        }
        if (answer == null) {
            send(exchange, 404, "{\"Message\":\"not found\"}");
        } else {
            send(exchange, 200, answer instanceof String ? (String) answer : gson.toJson(answer));
        }
    }

    private Object route(String path, Map<String, String> query, String body, Farm farm, String farmGuid) {
        JsonObject json = body.isEmpty() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
        switch (path) {
            case "auth/authorise": {
                Map<String, String> result = status("Authorised");
                result.put("FarmGuid", farmGuid);
                return result;
            }
            case "auth/device/register":
                if (!farmGuid.equalsIgnoreCase(json.get("FarmGuid").getAsString())) {
                    return null;
                }
                registerDevice(farm, farmGuid, json.get("DeviceGuid").getAsString(),
                        json.get("DeviceName").getAsString(), json.get("DevicePin").getAsString());
                return "{}";
            case "auth/authenticate": {
                String pin = farm.devicePins.get(json.get("DeviceGuid").getAsString().toUpperCase());
                if (pin == null || !farmGuid.equalsIgnoreCase(json.get("FarmGuid").getAsString())) {
                    return status("Unauthorised");
                }
                Map<String, String> result = status("Authorised");
                result.put("DevicePin", pin);
                return result;
            }
            case "sync/in":
                for (JsonElement t : json.getAsJsonArray("txns")) {
                    apply(farm, gson.fromJson(t, FeedEntry.class), json.get("subid").getAsString());
                }
                return "{}";
            case "picking/overview":
                return overview(farm, query.get("date"));
            case "picking/total":
                return totals(farm, query.get("fromdate"), query.get("todate"));
            default:
                if (path.startsWith("sync/out/")) {
                    return page(farm, path.split("/")[3], Integer.parseInt(query.get("a1")), Integer.parseInt(query.get("a2")));
                }
                if (path.startsWith("sync/schema/")) {
                    return schema(farm, path.substring("sync/schema/".length()));
                }
                return null;
        }
    }

    private static Map<String, String> status(String status) {
        Map<String, String> result = new LinkedHashMap<>();
        result.put("Status", status);
        return result;
    }

    private void registerDevice(Farm farm, String farmGuid, String deviceGuid, String name, String pin) {
        String device = deviceGuid.toUpperCase();
        farm.devicePins.put(device, pin);
        Map<String, String> row = new LinkedHashMap<>();
        row.put("DEV_GUID", device);
        row.put("DEV_FRM_GUID", farmGuid);
        row.put("DEV_NAME", name);
        row.put("DEV_CREATED_DATE", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date()));
        row.put("DEV_STATUS", "A");
        row.put("DEV_PIN", pin);
        row.put("DEV_OS", "Android");
        putRow(farm, "Device", row, 1, null);
        for (Map<String, String> template : farm.permissionTemplate) {
            Map<String, String> permission = new LinkedHashMap<>();
            permission.put("DPM_GUID", UUID.randomUUID().toString().toUpperCase());
            permission.put("DPM_DEV_GUID", device);
            permission.putAll(template);
            putRow(farm, "DevicePermission", permission, 1, null);
        }
    }

    /** Stores an uploaded transaction once and applies it to the farm's rows. */
    private void apply(Farm farm, FeedEntry txn, String subscription) {
        if (!seenTransactions.add(txn.txnguid)) {
            return;
        }
        if (txn.table.equals("SyncClientException")) {
            return;
        }
        // Keyed on the first field, as the app's own SQL is: it may be the row's key or a column
        // such as the parent's guid.
        String value = txn.fv.get(0);
        LinkedHashMap<String, Map<String, String>> table = farm.tables.computeIfAbsent(txn.table, t -> new LinkedHashMap<>());
        List<Map<String, String>> matching = new ArrayList<>();
        for (Map<String, String> row : table.values()) {
            if (value.equalsIgnoreCase(row.get(txn.fn.get(0)))) {
                matching.add(row);
            }
        }
        if (txn.txnType.equals("DELETE")) {
            table.values().removeAll(matching);
        } else {
            if (matching.isEmpty()) {
                matching.add(table.computeIfAbsent(value.toUpperCase(), k -> new LinkedHashMap<>()));
            }
            for (Map<String, String> row : matching) {
                for (int i = 0; i < txn.fn.size(); i++) {
                    row.put(txn.fn.get(i), txn.fv.get(i));
                }
            }
        }
        txn.obqid = ++farm.counters[1];
        txn.priority = 2;
        txn.origin = subscription;
        farm.feed.add(txn);
    }

    /** The next page of the feed above the anchors, leaving out the subscription's own uploads. */
    private Map<String, Object> page(Farm farm, String subscription, int a1, int a2) {
        List<FeedEntry> rows = new ArrayList<>();
        boolean eof = true;
        for (int priority = 1; priority <= 2; priority++) {
            for (FeedEntry e : farm.feed) {
                if (e.priority != priority || e.obqid <= (priority == 1 ? a1 : a2) || subscription.equalsIgnoreCase(e.origin)) {
                    continue;
                }
                if (rows.size() == pageSize) {
                    eof = false;
                    break;
                }
                rows.add(e);
            }
        }
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("eof", eof);
        result.put("txns", rows);
        return result;
    }

    /** A table's columns as the farm's rows give them; the first column is the key. */
    private Map<String, Object> schema(Farm farm, String tableName) {
        LinkedHashMap<String, Map<String, String>> rows = farm.tables.get(tableName);
        if (rows == null || rows.isEmpty()) {
            return null;
        }
        List<Map<String, Object>> columns = new ArrayList<>();
        for (String name : rows.values().iterator().next().keySet()) {
            Map<String, Object> column = new LinkedHashMap<>();
            column.put("Name", name);
            column.put("DataType", name.endsWith("GUID") ? "uniqueidentifier"
                    : name.contains("DATE") || name.contains("TIME") ? "datetime" : "nvarchar");
            column.put("IsIndexed", false);
            column.put("IsPrimaryKey", columns.isEmpty());
            column.put("Size", name.endsWith("GUID") ? 36 : null);
            columns.add(column);
        }
        Map<String, Object> table = new LinkedHashMap<>();
        table.put("Name", tableName);
        table.put("Columns", columns);
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("Table", table);
        return result;
    }

    private List<Map<String, String>> pickings(Farm farm, String from, String to) {
        List<Map<String, String>> result = new ArrayList<>();
        LinkedHashMap<String, Map<String, String>> rows = farm.tables.get("PickingRecord");
        if (rows != null) {
            for (Map<String, String> row : rows.values()) {
                String date = row.get("PRE_DATE").substring(0, 10);
                if (date.compareTo(from) >= 0 && date.compareTo(to) <= 0) {
                    result.add(row);
                }
            }
        }
        return result;
    }

    private double weightOf(Farm farm, String product, int quantity) {
        Map<String, String> row = farm.tables.get("Product").get(product.toUpperCase());
        return row == null ? 0 : quantity * Double.parseDouble(row.get("PRD_WEIGHT"));
    }

    private Map<String, Object> overview(Farm farm, String date) {
        Map<String, List<Map<String, String>>> byHouse = new TreeMap<>();
        for (Map<String, String> row : pickings(farm, date, date)) {
            byHouse.computeIfAbsent(row.get("PRE_HSE_GUID").toUpperCase(), h -> new ArrayList<>()).add(row);
        }
        List<Map<String, Object>> houses = new ArrayList<>();
        Map<String, Integer> farmTotals = new TreeMap<>();
        for (Map.Entry<String, List<Map<String, String>>> house : byHouse.entrySet()) {
            List<Map<String, Object>> lines = new ArrayList<>();
            Map<String, Integer> totals = new TreeMap<>();
            double weight = 0;
            for (Map<String, String> row : house.getValue()) {
                int quantity = Integer.parseInt(row.get("PRE_QUANTITY"));
                String product = row.get("PRE_PRD_GUID").toUpperCase();
                Map<String, Object> line = new LinkedHashMap<>();
                line.put("prd", product);
                line.put("qty", quantity);
                line.put("pkr", row.get("PRE_PKR_GUID").toUpperCase());
                lines.add(line);
                totals.merge(product, quantity, Integer::sum);
                farmTotals.merge(product, quantity, Integer::sum);
                weight += weightOf(farm, product, quantity);
            }
            Map<String, Object> summary = new LinkedHashMap<>();
            summary.put("hse", house.getKey());
            summary.put("f", 0);
            summary.put("w", weight);
            summary.put("prd", lines);
            summary.put("t", productTotals(totals));
            houses.add(summary);
        }
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("updatedDate", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").format(new Date()));
        result.put("hasCollectorTotal", false);
        result.put("hse", houses);
        result.put("t", productTotals(farmTotals));
        return result;
    }

    private static List<Map<String, Object>> productTotals(Map<String, Integer> totals) {
        List<Map<String, Object>> result = new ArrayList<>();
        for (Map.Entry<String, Integer> t : totals.entrySet()) {
            Map<String, Object> total = new LinkedHashMap<>();
            total.put("prd", t.getKey());
            total.put("pqty", t.getValue());
            total.put("cqty", 0);
            result.add(total);
        }
        return result;
    }

    private Map<String, Object> totals(Farm farm, String from, String to) {
        Map<String, Integer> quantities = new TreeMap<>();
        double weight = 0;
        for (Map<String, String> row : pickings(farm, from, to)) {
            int quantity = Integer.parseInt(row.get("PRE_QUANTITY"));
            quantities.merge(row.get("PRE_PRD_GUID").toUpperCase(), quantity, Integer::sum);
            weight += weightOf(farm, row.get("PRE_PRD_GUID"), quantity);
        }
        List<Map<String, Object>> products = new ArrayList<>();
        for (Map.Entry<String, Integer> q : quantities.entrySet()) {
            Map<String, Object> product = new LinkedHashMap<>();
            product.put("prd", q.getKey());
            product.put("qty", q.getValue());
            products.add(product);
        }
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("weight", weight);
        result.put("prds", products);
        return result;
    }

    /** The account of the Basic header, or null when unknown or the password is wrong. */
    private String[] account(HttpExchange exchange) {
        String header = exchange.getRequestHeaders().getFirst("Authorization");
        if (header == null || !header.startsWith("Basic ")) {
            return null;
        }
        String[] pair = new String(Base64.getDecoder().decode(header.substring(6)), StandardCharsets.UTF_8).split(":", 2);
        String[] account = accounts.get(pair[0]);
        return account != null && pair.length == 2 && account[0].equals(pair[1]) ? account : null;
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> result = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                String[] kv = pair.split("=", 2);
                result.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return result;
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
