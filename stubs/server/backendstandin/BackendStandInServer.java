// Stand-in for the app's cloud backend, written for this project (the real one can't be had).
// One file, plain JDK (com.sun.net.httpserver), runnable as
//     java stubs/server/backendstandin/BackendStandInServer.java [port]      (default 18741, res/values/hosts.xml)
// and startable in-process with BackendStandInServer.start(port).
// - Sync: what the app uploads (ws/syn*, wssale|wspurchase/synentity*, wslogsync/...) is kept per
//   outlet and table, nested detail arrays in their own tables, and returned by the download
//   endpoints (export/get*). Deletions (mode DELETE, wssale/delentity*) remove rows.
// - Files (images, backups): PUT/GET spaces/<key>.
// - Registration, login, outlets and the forgotten-password mail are a plain sign-in stand-in
//   (no mail is sent, so any confirmation code is taken).
// - Activation, licence and voucher endpoints always refuse; the billing catalogue of packages
//   (api/activation/feature-items) lists those of catalogue.json beside this file (read at the
//   start), then what putPackage was given.
// - QR ordering sessions (api/ordersessions*, the mynutapos host) are kept per outlet, listed and removed.
// - The close-outlet summary and a device's cash balance are worked out from the synced rows
//   (ReportStandIn, at the end of this file).
// Anything else answers 404. State lives in memory only.
package backendstandin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public class BackendStandInServer {
    public static final int DEFAULT_PORT = 18741;

    /** outlet id -> table -> row key -> row */
    private final Map<String, Map<String, LinkedHashMap<String, Map<String, Object>>>> store = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    /** sign-in stand-in: username -> account {password, perusahaanid, companyname, outlets} */
    private final Map<String, Map<String, Object>> accounts = new HashMap<>();
    private final Map<String, Integer> devicesPerOutlet = new HashMap<>();
    private int lastOutletId = 0;
    private HttpServer server;
    /** Print each request and its answer (the standalone server does). */
    public static volatile boolean verbose = false;

    /** Child arrays of uploaded entities, "parent.key" -> table of the download side. */
    private static final Map<String, String> CHILD_TABLES = strings(
            "sale.Details_Item", "saleitemdetail",
            "sale.Detail_DiningTable", "salediningtabledetail",
            "sale.Detail_Discount", "salediscountdetail",
            "saleitemdetail.Details_Ingredients", "saleitemdetailingredients",
            "saleitemdetail.Details_Modifier", "saleitemdetailmodifier",
            "saleitemdetail.Details_Tax", "saleitemdetailtax",
            "saleitemdetail.Detail_Product", "saleitemdetailproduct",
            "saleitemdetailmodifier.Detail_Ingredients", "salemodifierdetailingredients",
            "purchase.Details_Item", "purchaseitemdetail",
            "item.Details_Ingredients", "itemingredients",
            "item.Details_Varian", "variant",
            "item.Details_Modifier", "itemdetailmodifier");

    /** Download names (after "get" and "pending") whose table is named otherwise on upload. */
    private static final Map<String, String> DOWNLOAD_TABLES = strings(
            "options", "option", "category", "mastercategory",
            "satuan", "mastersatuan", "items", "item", "masteritem", "item",
            "supplier", "mastersupplier", "customer", "mastercustomer",
            "waitress", "masterwaitress", "modifier", "mastermodifier",
            "modifierdetail", "mastermodifierdetail",
            "modifierdetailingredients", "mastermodifierdetailingredients",
            "masteritemdetailmodifier", "itemdetailmodifier",
            "saleitemproduct", "saleitemdetailproduct",
            "entitysale", "sale", "entitypurchase", "purchase");

    private static final String[] LATEST_ID_TABLES = {"sale", "saleitemdetail", "salediningtabledetail",
            "saleitemdetailingredients", "saleitemdetailmodifier", "salediscountdetail", "saleitemdetailtax",
            "purchase", "purchaseitemdetail", "stockopname", "stockopnamedetail", "cashbankin", "cashbankout",
            "saleitemdetailproduct"};

    public static BackendStandInServer start(int port) throws IOException {
        BackendStandInServer s = new BackendStandInServer();
        // catalogue.json must exist beside the source and hold a JSON array. If the file is
        // missing, or its text is not an array, start throws before the socket is created, so no
        // server runs. Items that are not objects become empty packages.
        for (Object item : (List<?>) Json.parse(new String(Files.readAllBytes(CATALOGUE), StandardCharsets.UTF_8))) s.putPackage(asMap(item));
        // The server listens on the loopback address only, so only programs on this machine can
        // reach it, unlike the cloud backend, which devices reach over the network.
        s.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        s.server.createContext("/", s::handle);
        // Four threads take requests, but every read or change of the maps happens inside
        // synchronized (this), so requests are handled one at a time where they touch state.
        s.server.setExecutor(Executors.newFixedThreadPool(4));
        s.server.start();
        return s;
    }

    public void stop() {
        server.stop(0);
        ((java.util.concurrent.ExecutorService) server.getExecutor()).shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        verbose = true;
        start(port);
        System.out.println("Backend stand-in server on http://127.0.0.1:" + port);
    }

    /** The packages the billing catalogue starts with: the file beside the source run by java (any folder), else under the project root (the tests). */
    static final Path CATALOGUE = Paths.get(System.getProperty("jdk.launcher.sourcefile", "stubs/server/backendstandin/BackendStandInServer.java")).resolveSibling("catalogue.json");

    /** The billing catalogue's packages (feature items): the data file's, then those put, in that order. */
    private final List<Map<String, Object>> packages = new ArrayList<>();

    /** Puts a package into the billing catalogue (the data file's, or a test's own call; nothing here sells or activates it). */
    public synchronized void putPackage(Map<String, Object> item) {
        packages.add(new LinkedHashMap<>(item));
    }

    /** Rows of one outlet's table, for tests and logs. */
    public synchronized List<Map<String, Object>> rows(String outlet, String table) {
        return new ArrayList<>(table(outlet, table).values());
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            byte[] body = readAll(ex.getRequestBody());
            // Repeated slashes are collapsed and the leading and trailing slash are dropped, so
            // "//wssale/synsale/" and "wssale/synsale" route the same way.
            String path = ex.getRequestURI().getPath().replaceAll("/+", "/").replaceAll("^/|/$", "");
            if (path.startsWith("spaces/")) {
                String key = path.substring(7);
                synchronized (this) {
                    if (ex.getRequestMethod().equals("GET")) {
                        byte[] file = files.get(key);
                        if (file == null) reply(ex, 404, "{\"status\":\"fail\"}");
                        else reply(ex, 200, file, "application/octet-stream");
                    } else {
                        files.put(key, body);
                        reply(ex, 200, "{\"status\":\"OK\"}");
                    }
                }
                return;
            }
            Map<String, String> p = new LinkedHashMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), p);
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            // Form fields in the body are read only when there is no Content-Type or it is
            // form-urlencoded. Any other body is ignored outside spaces/. Query parameters are
            // read first, so a body field of the same name replaces them.
            if (type == null || type.startsWith("application/x-www-form-urlencoded")) {
                parseForm(new String(body, StandardCharsets.UTF_8), p);
            }
            Object[] answer;
            synchronized (this) {
                answer = route(path, p);
            }
            String json = Json.write(answer[1]);
            if (verbose) System.out.println(path + " " + p.keySet() + " -> " + answer[0] + " " + json);
            reply(ex, (Integer) answer[0], json);
        } catch (Exception e) {
            e.printStackTrace();
            reply(ex, 500, "{\"status\":\"fail\",\"message\":[\"" + e.getClass().getSimpleName() + "\"]}");
        } finally {
            ex.close();
        }
    }

    private Object[] route(String path, Map<String, String> p) {
        String last = path.substring(path.lastIndexOf('/') + 1);
        // the billing service's catalogue of packages: those this server holds (the data file's and those put)
        if (path.equals("api/activation/feature-items")) {
            return new Object[]{200, map("status", "OK", "code", 200, "message", "OK", "feature_items", new ArrayList<Object>(packages))};
        }
        if (path.startsWith("api/ordersessions")) return orderSessions(path, p);
        if (path.startsWith("api/activation") || path.startsWith("aktivasi/") || path.startsWith("api/voucher")) {
            return new Object[]{403, map("status", "fail", "message", list("Aktivasi tidak tersedia di server ini"))};
        }
        // no app builds are published here, so there is never a newer version
        if (last.equals("cekupdate")) return new Object[]{200, fail("Tidak ada versi baru")};
        if (path.equals("export/getstockbydate") || path.equals("export/getrekapmutasistok")) return new Object[]{200, ReportStandIn.answer(this, path, p)};
        // the push messages a device missed, one at a time: this server sends no push messages, so none wait
        if (path.equals("export/getfcmnotreceived")) return new Object[]{200, map("status", "OK", "data", map("firebasetitle", "NoMore"))};
        // Any path under export/get that was not answered above becomes a table download. The name
        // after "get" picks the table: for example "export/getpendingsale" becomes "pendingsale",
        // then "sale" in download.
        if (path.startsWith("export/get")) return new Object[]{200, download(last.substring(3), p)};
        if (last.startsWith("delentity")) return new Object[]{200, deleteEntity(last, p)};
        // a device that took the outlet's master data over empties the cloud's copy, then uploads its own again
        if (last.toLowerCase().startsWith("emptymaster")) {
            // "emptymaster…" minus its first five letters names the table, so
            // "emptymastercategory" clears "mastercategory". table() lowercases the name, so
            // "EmptyMasterItem" clears "masteritem".
            table(firstOf(p, "devid", "username"), last.substring(5)).clear();
            return new Object[]{200, map("status", "OK")};
        }
        // a saved sale taken from the cloud to open, split, print or edit (locked by the device that took it),
        // its lock released, and the sales history list
        if (path.equals("wssale/loadSaleCloud2") || path.equals("wssale/loadSaleCloudReadOnly2")) {
            return new Object[]{200, loadSale(p, path.endsWith("loadSaleCloud2"))};
        }
        if (path.equals("wssale/unlockSaleCloud")) return new Object[]{200, unlockSale(p)};
        if (path.equals("wspurchase/loadPurchaseCloudReadOnly")) return new Object[]{200, loadPurchase(p)};
        if (path.equals("report/getsaleshistory")) return new Object[]{200, history(p, "sale", "SaleDate", "DaftarPenjualan",
                "TransactionID", "DeviceNo", "SaleNumber", "SaleDate", "SaleTime", "DineInOrTakeAway", "CustomerName", "DiningTable",
                "DriverName", "Total", "PaymentMode")};
        if (path.equals("report/getpurchaseshistory")) return new Object[]{200, history(p, "purchase", "PurchaseDate", "DaftarPembelian",
                "TransactionID", "DeviceNo", "PurchaseNumber", "PurchaseDate", "PurchaseTime", "SupplierName", "Total")};
        // Every upload endpoint ends in a name starting with "syn". For example,
        // "wssale/synentitysale2" gives last "synentitysale2", which upload turns into table
        // "sale".
        if (last.startsWith("syn")) return new Object[]{200, upload(last, p)};
        Object report = ReportStandIn.answer(this, path, p);
        if (report != null) return new Object[]{200, report};
        Object signIn = signIn(path, p);
        if (signIn != null) return new Object[]{200, signIn};
        return new Object[]{404, map("status", "fail", "message", list("Not found: " + path))};
    }

    // ---- sync ----

    private Map<String, Object> upload(String name, Map<String, String> p) {
        String outlet = firstOf(p, "username", "devid", "DeviceID");
        if (name.startsWith("synimage") || name.equals("synuserphoto") || name.startsWith("synlogo")) {
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("ItemID", p.getOrDefault("id", "0"));
            row.put("DeviceNo", p.getOrDefault("devno", "0"));
            row.put("url", p.getOrDefault("image", ""));
            String of = name.replace("synimage4", "masteritem").replace("synimage", "").replace("synuserphoto", "user");
            row.put("tablename", of.startsWith("synlogo") ? "options" : of);
            table(p.getOrDefault("devid", outlet), "image").put(row.get("tablename") + "|" + row.get("ItemID") + "|" + row.get("DeviceNo"), row);
            return map("status", "OK");
        }
        // Worked example: "synentitypurchase3" loses "syn", then "entity", then the trailing
        // digits, leaving "purchase". "synlogsync" keeps "logsync".
        String table = name.substring(3).replace("entity", "").replaceAll("[0-9]+$", "");
        String data = p.get("data");
        if (outlet == null) return map("status", "fail", "message", list("outlet kosong"));
        if (data == null) {
            // a record sent as plain fields (the sync log): the fields are the row
            Map<String, Object> row = new LinkedHashMap<>(p);
            for (String k : new String[]{"username", "devid", "devicesender", "mode", "model"}) row.remove(k);
            keep(outlet, name.substring(3).replaceAll("[0-9]+$", ""), row, false);
            return map("status", "OK");
        }
        Object parsed = Json.parse(data);
        List<?> rows = parsed instanceof List ? (List<?>) parsed : list(parsed);
        for (Object row : rows) keep(outlet, table, asMap(row), "DELETE".equalsIgnoreCase(p.get("mode")));
        return map("status", "OK");
    }

    @SuppressWarnings("unchecked")
    private void keep(String outlet, String table, Map<String, Object> row, boolean delete) {
        Map<String, Object> flat = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : row.entrySet()) {
            if (e.getValue() instanceof List) {
                // A nested array whose "parent.key" is not in CHILD_TABLES is kept in a table
                // named "parent.key" itself, for example "sale.Payments". That table can only be
                // downloaded under that exact name.
                String child = CHILD_TABLES.getOrDefault(table + "." + e.getKey(), table + "." + e.getKey());
                for (Object c : (List<Object>) e.getValue()) keep(outlet, child, asMap(c), delete);
            } else {
                flat.put(e.getKey(), e.getValue());
            }
        }
        // Rows are matched by rowKey, so uploading a row whose first field and DeviceNo equal
        // those of a stored row replaces that row. A DELETE upload removes it together with each
        // of its nested child rows.
        String key = rowKey(table, flat);
        if (delete) table(outlet, table).remove(key);
        else table(outlet, table).put(key, flat);
    }

    private Map<String, Object> deleteEntity(String name, Map<String, String> p) {
        String outlet = firstOf(p, "username", "devid", "DeviceID", "outletid");
        String data = p.get("data");
        if (outlet == null || data == null) return map("status", "fail", "message", list("data kosong"));
        Map<String, Object> row = asMap(Json.parse(data));
        String table = name.substring("delentity".length()).replaceAll("[0-9]+$", "");
        table(outlet, table).remove(rowKey(table, row));
        return map("status", "OK");
    }

    private Map<String, Object> download(String name, Map<String, String> p) {
        String outlet = firstOf(p, "devid", "username", "o");
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("status", "OK");
        if (name.equals("totaldownload")) {
            answer.put("Total", store.getOrDefault(outlet, new HashMap<>()).values().stream().mapToInt(Map::size).sum());
            answer.put("Details", list());
            return answer;
        }
        if (name.equals("latesttransactionid")) {
            Map<String, Object> ids = new LinkedHashMap<>();
            for (String t : LATEST_ID_TABLES) {
                long max = 0;
                for (Map<String, Object> row : table(outlet, t).values()) {
                    try {
                        max = Math.max(max, Long.parseLong(String.valueOf(rowId(t, row))));
                    } catch (NumberFormatException ignored) {
                    }
                }
                ids.put(t + "LatestId", max);
            }
            answer.put("data", ids);
            return answer;
        }
        String table = name.equals("imageitems3") ? "image" : name.replaceFirst("^pending", "").replaceFirst("byid$", "");
        table = DOWNLOAD_TABLES.getOrDefault(table, table);
        List<Map<String, Object>> rows = new ArrayList<>(table(outlet, table).values());
        // Paging example: with 10 rows, offset 8 and limit 5 give rows 8 and 9. An offset past the
        // end gives an empty list. A missing limit means every row from the offset on.
        int offset = parseInt(p.get("offset"), 0), limit = parseInt(p.get("limit"), rows.size());
        rows = rows.subList(Math.min(offset, rows.size()), Math.min(rows.size(), offset + limit));
        answer.put(name.equals("masteraccount") ? "masteraccount" : "data", rows);
        return answer;
    }

    private LinkedHashMap<String, Map<String, Object>> table(String outlet, String table) {
        return store.computeIfAbsent(String.valueOf(outlet), k -> new HashMap<>())
                .computeIfAbsent(table.toLowerCase(), k -> new LinkedHashMap<>());
    }

    /** A row's own id: its first field, but for sale item details (which start with their sale's). */
    private static Object rowId(String table, Map<String, Object> row) {
        if (table.equals("saleitemdetail")) return row.get("DetailID");
        // a log entry and an attendance (which has no id of its own) are known by all their fields
        if (table.equals("logsync") || table.equals("userpresence")) return row.toString();
        // The first field of the uploaded JSON is taken as the id, so the key depends on field
        // order. {"ItemID":5,"DeviceNo":2} is keyed "5|2". A row with no fields is keyed "|" plus
        // its DeviceNo.
        return row.isEmpty() ? "" : row.values().iterator().next();
    }

    /** A row is known by its own id and the device that made it. */
    private static String rowKey(String table, Map<String, Object> row) {
        return rowId(table, row) + "|" + row.getOrDefault("DeviceNo", "");
    }

    // ---- QR ordering sessions (the mynutapos host) ----

    private int lastSessionId = 0;

    /** An outlet's QR ordering sessions: listed, stored open (data_status 1, ids counted up over all outlets) and destroyed by id. */
    private Object[] orderSessions(String path, Map<String, String> p) {
        String outlet = p.getOrDefault("outletid", "");
        if (path.equals("api/ordersessions")) return new Object[]{200, map("success", true, "message", "OK", "data", rows(outlet, "ordersessions"))};
        if (path.equals("api/ordersessions/store")) {
            int company = 0;
            for (Map<String, Object> acc : accounts.values()) for (Object o : (List<?>) acc.get("outlets"))
                if (outlet.equals(asMap(o).get("outletid"))) company = parseInt(acc.get("perusahaanid").toString().substring(1), 0);
            // UTC, to the second, as the cloud's timestamps are written
            String now = java.time.format.DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss'.000000Z'").withZone(java.time.ZoneOffset.UTC).format(java.time.Instant.now());
            Map<String, Object> s = map("id", ++lastSessionId, "PerusahaanNo", company, "DeviceID", parseInt(outlet, 0),
                    "DeviceNo", parseInt(p.get("deviceno"), 0), "Username", p.get("username"), "note", p.get("note"),
                    "created_at", now, "updated_at", now, "data_status", 1, "deleted_at", null);
            table(outlet, "ordersessions").put(String.valueOf(lastSessionId), s);
            return new Object[]{200, map("success", true, "message", "OK", "data", s)};
        }
        if (!path.startsWith("api/ordersessions/destroy/")) return new Object[]{404, map("success", false, "message", "Not found: " + path)};
        for (Map<String, LinkedHashMap<String, Map<String, Object>>> tables : store.values()) {
            if (tables.containsKey("ordersessions") && tables.get("ordersessions").remove(path.substring(26)) != null)
                return new Object[]{200, map("success", true, "message", "OK")};
        }
        return new Object[]{200, map("success", false, "message", "Sesi tidak ditemukan")};
    }

    // ---- sign-in stand-in ----

    private Object signIn(String path, Map<String, String> p) {
        switch (path) {
            case "registration/new": {
                String user = p.getOrDefault("u", "");
                if (user.isEmpty() || accounts.containsKey(user)) return fail("Username sudah terdaftar");
                int outletId = ++lastOutletId;
                Map<String, Object> acc = new HashMap<>();
                acc.put("password", p.getOrDefault("p", ""));
                acc.put("perusahaanid", "P" + outletId);
                acc.put("companyname", p.getOrDefault("c", ""));
                List<Map<String, Object>> outlets = new ArrayList<>();
                outlets.add(outlet(outletId, p.getOrDefault("o", ""), p.getOrDefault("a", "")));
                acc.put("outlets", outlets);
                accounts.put(user, acc);
                return map("status", "OK", "message",
                        map("outletid", String.valueOf(outletId), "idperusahaan", acc.get("perusahaanid"), "nomorcs", ""));
            }
            case "registration/confirm":
                return accounts.containsKey(p.getOrDefault("u", "")) && !p.getOrDefault("k", "").isEmpty()
                        ? map("status", "OK", "message", list("OK")) : fail("Kode verifikasi salah");
            case "registration/cancel":
                accounts.remove(p.getOrDefault("u", ""));
                return map("status", "OK", "message", list("OK"));
            case "registration/saveRegistration":
                return map("status", "OK", "message", list("OK"));
            case "registration/listJenisBisnis":
                // the business types the registration form offers: group -> details
                return map("status", 200, "data", map(
                        "Kuliner", map("1", "Restoran", "2", "Kafe", "3", "Kedai Minuman"),
                        "Retail", map("1", "Toko Kelontong", "2", "Minimarket", "3", "Toko Pakaian"),
                        "Jasa", map("1", "Laundry", "2", "Salon")));
            case "registration/CreateDummyData":
            case "registration/CreateDummyDataOutlet2":
                return map("status", 200, "message", "OK");
            case "login/checkcompany": {
                Map<String, Object> acc = company(p.getOrDefault("c", ""));
                return acc == null ? fail("Perusahaan tidak ditemukan")
                        : map("status", "OK", "message", map("idperusahaan", acc.get("perusahaanid")));
            }
            case "login/auth": {
                Map<String, Object> acc = accounts.get(p.getOrDefault("u", ""));
                return acc != null && acc.get("password").equals(p.get("p"))
                        ? map("status", "OK", "message", list(p.get("u"))) : fail("Username atau password salah");
            }
            case "outlets/getlist": {
                Map<String, Object> acc = accounts.get(p.getOrDefault("u", ""));
                return acc == null ? fail("Username tidak ditemukan") : map("status", "OK", "message", acc.get("outlets"));
            }
            case "outlets/create": {
                Map<String, Object> acc = accounts.get(p.getOrDefault("u", ""));
                if (acc == null) return fail("Username tidak ditemukan");
                int outletId = ++lastOutletId;
                @SuppressWarnings("unchecked")
                List<Map<String, Object>> outlets = (List<Map<String, Object>>) acc.get("outlets");
                outlets.add(outlet(outletId, p.getOrDefault("n", ""), p.getOrDefault("a", "")));
                return map("status", "OK", "message", map("outletid", String.valueOf(outletId)));
            }
            case "login/setactiveoutlet": {
                // Device numbers count up from 1 for each outlet id and are never handed back. The
                // third call for outlet "4" answers "3", and any missing o is counted under "0".
                int deviceNo = devicesPerOutlet.merge(p.getOrDefault("o", "0"), 1, Integer::sum);
                return map("status", "OK", "message", list(String.valueOf(deviceNo)));
            }
            case "info/getname": {
                Map<String, Object> acc = company(p.getOrDefault("c", ""));
                return acc == null ? fail("Perusahaan tidak ditemukan")
                        : map("status", "OK", "message", map("idperusahaan", acc.get("perusahaanid"),
                        "namaperusahaan", acc.get("companyname"), "outletid", p.getOrDefault("o", "")));
            }
            case "mailer/forgetpassword":
                // the new password would go out by mail; no mail is sent here
                return map("status", "OK", "message", list("OK"));
            case "firebase/register":
                return map("status", "ok");
            default:
                return null;
        }
    }

    private Map<String, Object> company(String idOrName) {
        for (Map<String, Object> acc : accounts.values()) {
            if (acc.get("perusahaanid").equals(idOrName) || acc.get("companyname").equals(idOrName)) return acc;
        }
        return null;
    }

    private static Map<String, Object> outlet(int id, String name, String address) {
        Map<String, Object> o = new LinkedHashMap<>();
        o.put("outletid", String.valueOf(id));
        o.put("outletname", name);
        o.put("outletaddress", address);
        return o;
    }

    private static Map<String, Object> fail(String message) {
        return map("status", "fail", "message", list(message));
    }

    // ---- helpers ----

    private static String firstOf(Map<String, String> p, String... names) {
        for (String n : names) if (p.get(n) != null && !p.get(n).isEmpty()) return p.get(n);
        return null;
    }

    private static int parseInt(String s, int otherwise) {
        try {
            return Integer.parseInt(s);
        } catch (Exception e) {
            return otherwise;
        }
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> asMap(Object o) {
        return o instanceof Map ? (Map<String, Object>) o : new LinkedHashMap<>();
    }

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int k = 0; k < keysAndValues.length; k += 2) m.put((String) keysAndValues[k], keysAndValues[k + 1]);
        return m;
    }

    private static Map<String, String> strings(String... keysAndValues) {
        Map<String, String> m = new HashMap<>();
        for (int k = 0; k < keysAndValues.length; k += 2) m.put(keysAndValues[k], keysAndValues[k + 1]);
        return m;
    }

    private static List<Object> list(Object... items) {
        return new ArrayList<>(java.util.Arrays.asList(items));
    }

    private static byte[] readAll(java.io.InputStream in) throws IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        for (int n; (n = in.read(chunk)) != -1; ) out.write(chunk, 0, n);
        return out.toByteArray();
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void parseForm(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(decode(k), decode(v));
        }
    }

    private static void reply(HttpExchange ex, int code, String json) throws IOException {
        reply(ex, code, json.getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
    }

    private static void reply(HttpExchange ex, int code, byte[] body, String type) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** The JSON the app sends and reads: objects, arrays, strings, numbers, true/false/null. */
    static final class Json {
        private final String s;
        private int i;

        private Json(String s) {
            this.s = s;
        }

        static Object parse(String text) {
            Json j = new Json(text);
            Object v = j.value();
            j.ws();
            if (j.i != text.length()) throw new IllegalArgumentException("trailing text at " + j.i);
            return v;
        }

        private void ws() {
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++;
        }

        private Object value() {
            ws();
            char c = s.charAt(i);
            if (c == '{') {
                Map<String, Object> m = new LinkedHashMap<>();
                i++;
                ws();
                if (s.charAt(i) == '}') {
                    i++;
                    return m;
                }
                while (true) {
                    ws();
                    String k = string();
                    ws();
                    expect(':');
                    m.put(k, value());
                    ws();
                    if (s.charAt(i) == ',') i++;
                    else {
                        expect('}');
                        return m;
                    }
                }
            }
            if (c == '[') {
                List<Object> l = new ArrayList<>();
                i++;
                ws();
                if (s.charAt(i) == ']') {
                    i++;
                    return l;
                }
                while (true) {
                    l.add(value());
                    ws();
                    if (s.charAt(i) == ',') i++;
                    else {
                        expect(']');
                        return l;
                    }
                }
            }
            if (c == '"') return string();
            if (s.startsWith("true", i)) {
                i += 4;
                return Boolean.TRUE;
            }
            if (s.startsWith("false", i)) {
                i += 5;
                return Boolean.FALSE;
            }
            if (s.startsWith("null", i)) {
                i += 4;
                return null;
            }
            int start = i;
            while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) i++;
            String num = s.substring(start, i);
            if (num.isEmpty()) throw new IllegalArgumentException("unexpected '" + c + "' at " + start);
            return num.matches("-?\\d+") ? (Object) Long.parseLong(num) : (Object) Double.parseDouble(num);
        }

        private void expect(char c) {
            if (s.charAt(i) != c) throw new IllegalArgumentException("expected '" + c + "' at " + i);
            i++;
        }

        private String string() {
            expect('"');
            StringBuilder b = new StringBuilder();
            while (true) {
                char c = s.charAt(i++);
                if (c == '"') return b.toString();
                if (c != '\\') {
                    b.append(c);
                    continue;
                }
                char e = s.charAt(i++);
                switch (e) {
                    case 'n': b.append('\n'); break;
                    case 't': b.append('\t'); break;
                    case 'r': b.append('\r'); break;
                    case 'b': b.append('\b'); break;
                    case 'f': b.append('\f'); break;
                    case 'u': b.append((char) Integer.parseInt(s.substring(i, i + 4), 16)); i += 4; break;
                    default: b.append(e);
                }
            }
        }

        static String write(Object v) {
            StringBuilder b = new StringBuilder();
            write(v, b);
            return b.toString();
        }

        private static void write(Object v, StringBuilder b) {
            if (v == null) b.append("null");
            else if (v instanceof Map) {
                b.append('{');
                boolean first = true;
                for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                    if (!first) b.append(',');
                    first = false;
                    write(String.valueOf(e.getKey()), b);
                    b.append(':');
                    write(e.getValue(), b);
                }
                b.append('}');
            } else if (v instanceof List) {
                b.append('[');
                for (int k = 0; k < ((List<?>) v).size(); k++) {
                    if (k > 0) b.append(',');
                    write(((List<?>) v).get(k), b);
                }
                b.append(']');
            } else if (v instanceof Number || v instanceof Boolean) b.append(v);
            else {
                b.append('"');
                for (char c : v.toString().toCharArray()) {
                    if (c == '"' || c == '\\') b.append('\\').append(c);
                    else if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
                    else b.append(c);
                }
                b.append('"');
            }
        }
    }

    // ---- sales taken from the cloud, their locks, the sales history ----

    /** outlet -> "TransactionID|DeviceNo" of a sale -> who took it to edit ("DeviceNo.Username") */
    private final Map<String, Map<String, String>> saleLocks = new HashMap<>();

    /** The uploaded sale the data names, with its details nested as the app imports them; locks it when asked. */
    private Map<String, Object> loadSale(Map<String, String> p, boolean lock) {
        String outlet = p.getOrDefault("outletid", "");
        Map<String, Object> asked = asMap(Json.parse(p.getOrDefault("data", "{}")));
        String id = String.valueOf(asked.get("TransactionID")), dev = String.valueOf(asked.get("DeviceNo"));
        Map<String, Object> sale = table(outlet, "sale").get(id + "|" + dev);
        if (sale == null) return map("status", "Empty");
        Map<String, String> locks = saleLocks.computeIfAbsent(outlet, k -> new HashMap<>());
        String by = locks.get(id + "|" + dev), me = p.getOrDefault("devicesender", "");
        // A sale taken by another devicesender is answered "Used" with that sender. The same
        // sender may take it again, and a read-only load never checks or sets a lock.
        if (lock && by != null && !by.equals(me)) return map("status", "Used", "data", map("EditingBy", by));
        if (lock) locks.put(id + "|" + dev, me);
        Map<String, Object> data = new LinkedHashMap<>(sale);
        // the name of the way the sale was paid, which the server gives and the app does not upload
        int mode = parseInt(String.valueOf(sale.get("PaymentMode")), 0);
        // Worked example: mode 1 gives "Tunai". Any other mode under 20 gives "". Mode 23 gives 23
        // % 10 % 5 = 3, which is "Transfer". Mode 24 gives "QR Statis". A PaymentName already on
        // the uploaded row is kept.
        data.putIfAbsent("PaymentName", mode < 20 ? (mode == 1 ? "Tunai" : "") : new String[]{"", "Dompet Digital", "EDC", "Transfer", "QR Statis"}[mode % 10 % 5]);
        List<Object> items = new ArrayList<>();
        for (Map<String, Object> d : childrenOf(outlet, "saleitemdetail", id, dev)) {
            Map<String, Object> item = new LinkedHashMap<>(d);
            String[][] nested = {{"Details_Ingredients", "saleitemdetailingredients"}, {"Details_Modifier", "saleitemdetailmodifier"},
                    {"Details_Tax", "saleitemdetailtax"}, {"Details_Product", "saleitemdetailproduct"}};
            for (String[] n : nested) {
                List<Object> of = new ArrayList<>();
                for (Map<String, Object> c : childrenOf(outlet, n[1], id, dev)) {
                    if (String.valueOf(c.get("DetailID")).equals(String.valueOf(d.get("DetailID")))
                            && String.valueOf(c.get("DetailDeviceNo")).equals(String.valueOf(d.get("DeviceNo")))) of.add(c);
                }
                item.put(n[0], of);
            }
            items.add(item);
        }
        data.put("Details_Item", items);
        data.put("Detail_DiningTable", new ArrayList<Object>(childrenOf(outlet, "salediningtabledetail", id, dev)));
        data.put("Detail_Discount", new ArrayList<Object>(childrenOf(outlet, "salediscountdetail", id, dev)));
        return map("status", "OK", "data", data);
    }

    /** The uploaded purchase the data names (its outlet in DeviceID), its lines nested as the app imports them. */
    private Map<String, Object> loadPurchase(Map<String, String> p) {
        Map<String, Object> asked = asMap(Json.parse(p.getOrDefault("data", "{}")));
        String outlet = String.valueOf(asked.get("DeviceID")), id = String.valueOf(asked.get("TransactionID")), dev = String.valueOf(asked.get("DeviceNo"));
        Map<String, Object> purchase = table(outlet, "purchase").get(id + "|" + dev);
        if (purchase == null) return map("status", "Empty");
        Map<String, Object> data = new LinkedHashMap<>(purchase);
        data.put("Details_Item", new ArrayList<Object>(childrenOf(outlet, "purchaseitemdetail", id, dev)));
        return map("status", "OK", "data", data);
    }

    private List<Map<String, Object>> childrenOf(String outlet, String table, String id, String dev) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> r : table(outlet, table).values()) {
            if (String.valueOf(r.get("TransactionID")).equals(id) && String.valueOf(r.get("TransactionDeviceNo")).equals(dev)) rows.add(r);
        }
        return rows;
    }

    /** Releases one sale (TransactionID, devno), or with TransactionID 0 every sale device devno took. */
    private Map<String, Object> unlockSale(Map<String, String> p) {
        Map<String, String> locks = saleLocks.computeIfAbsent(firstOf(p, "username", "devid", "DeviceID"), k -> new HashMap<>());
        String id = p.getOrDefault("TransactionID", "0"), dev = p.getOrDefault("devno", "");
        if (!id.equals("0")) locks.remove(id + "|" + dev);
        else locks.values().removeIf(by -> by.startsWith(dev + "."));
        return map("status", "OK");
    }

    /**
     * The outlet's finished (not pending) rows of a history, sales or purchases, dated (dateKey) from dt1 to dt2
     * (yyyy-MM-dd), with the given fields as text, under listKey.
     */
    private Map<String, Object> history(Map<String, String> p, String table, String dateKey, String listKey, String... fields) {
        String from = p.getOrDefault("dt1", ""), to = p.getOrDefault("dt2", "");
        List<Object> rows = new ArrayList<>();
        for (Map<String, Object> r : table(p.getOrDefault("devid", ""), table).values()) {
            String date = String.valueOf(r.get(dateKey)), pending = String.valueOf(r.get("Pending"));
            // Dates are compared as text, so dt1 and dt2 work only when they are in the same
            // yyyy-MM-dd form as the stored dates. A row dated "2024-05-03" is dropped when dt2 is
            // "2024-05-02".
            if (pending.equals("true") || pending.equals("1") || date.compareTo(from) < 0 || date.compareTo(to) > 0) continue;
            Map<String, Object> row = new LinkedHashMap<>();
            for (String k : fields) row.put(k, String.valueOf(r.getOrDefault(k, "")));
            rows.add(row);
        }
        return map("status", "OK", listKey, rows);
    }
}

// The close-outlet reports of the stand-in: the summary of a shift and a device's cash balance, worked
// out from the rows the app has synced (kept in this file so the server still runs as one source file).
final class ReportStandIn {
    private ReportStandIn() {
    }

    /** The answer to a report request, or null when the path is not one of these. */
    static Object answer(BackendStandInServer s, String path, Map<String, String> p) {
        String outlet = p.getOrDefault("devid", "");
        switch (path) {
            case "report/getsaldokasdevice": {
                // what came into and went out of the account on this device
                double saldo = 0;
                for (Map<String, Object> r : s.rows(outlet, "cashbankin")) if (ofAccount(r, p)) saldo += num(r, "Amount");
                for (Map<String, Object> r : s.rows(outlet, "cashbankout")) if (ofAccount(r, p)) saldo -= num(r, "Amount");
                for (Map<String, Object> r : s.rows(outlet, "sale")) {
                    if (str(r, "DeviceNo").equals(p.get("devno"))) saldo += num(r, "CashPaymentAmount") - num(r, "Change");
                }
                return map("Saldo", saldo);
            }
            case "report/getcloseoutlet2": {
                double modal = 0, otherIncome = 0, expense = 0, total = 0, cash = 0;
                for (Map<String, Object> r : s.rows(outlet, "cashbankin")) {
                    if (!ofShift(r, p)) continue;
                    if (flag(r, "IsAuto") && num(r, "IncomeType") == 2) modal += num(r, "Amount");
                    else if (!flag(r, "IsAuto")) otherIncome += num(r, "Amount");
                }
                for (Map<String, Object> r : s.rows(outlet, "cashbankout")) {
                    if (ofShift(r, p) && !flag(r, "IsAuto")) expense += num(r, "Amount");
                }
                List<Map<String, Object>> shiftSales = new ArrayList<>();
                for (Map<String, Object> r : s.rows(outlet, "sale")) {
                    if (!ofShift(r, p) || flag(r, "Pending")) continue;
                    total += num(r, "Total");
                    cash += Math.min(num(r, "Total"), num(r, "CashPaymentAmount"));
                    shiftSales.add(r);
                }
                List<Object> payments = new ArrayList<>();
                payments.add(map("PaymentName", "Tunai", "Total", cash, "detail", new ArrayList<>()));
                if (total > cash) {
                    List<Object> accounts = new ArrayList<>();
                    accounts.add(map("AccountName", "Non Tunai", "Total", total - cash));
                    payments.add(map("PaymentName", "Non Tunai", "Total", total - cash, "detail", accounts));
                }
                List<Object> sold = new ArrayList<>();
                sold.add(map("Detail", payments, "Total", total));
                return map("ModalAwal", modal, "PemasukanLain", otherIncome, "SalesSummary", itemSummary(s, outlet, shiftSales),
                        "TotalPengeluaran", expense, "TotalPenjualan", sold);
            }
            case "report/getsalescloseoutlet": {
                // the items sold in a past shift of this device (openid, devno), for its history's summary and reprint
                List<Map<String, Object>> shiftSales = new ArrayList<>();
                for (Map<String, Object> r : s.rows(outlet, "sale")) {
                    if (str(r, "OpenID").equals(p.get("openid")) && str(r, "OpenDeviceNo").equals(p.get("devno")) && !flag(r, "Pending")) shiftSales.add(r);
                }
                return map("RingkasanPenjualan", itemSummary(s, outlet, shiftSales));
            }
            case "report/getsalesreport": {
                double omset = 0, discount = 0, tax = 0, rounding = 0;
                List<Map<String, Object>> sales = sales(s, outlet, p.get("dt1"), p.get("dt2"));
                for (Map<String, Object> r : sales) {
                    omset += num(r, "Total");
                    discount += discount(r, details(s, outlet, r));
                    tax += num(r, "TaxValue");
                    rounding += num(r, "Rounding");
                }
                Map<String, double[]> items = new LinkedHashMap<>();
                for (Map<String, Object> d : details(s, outlet, sales)) {
                    String name = str(d, "ItemName") + (str(d, "VarianName").isEmpty() ? "" : " " + str(d, "VarianName"));
                    double[] qtyTotal = items.computeIfAbsent(name, k -> new double[2]);
                    qtyTotal[0] += num(d, "Quantity");
                    qtyTotal[1] += num(d, "SubTotal");
                }
                List<Object> summary = new ArrayList<>();
                for (Map.Entry<String, double[]> e : items.entrySet()) {
                    summary.add(map("Item", e.getKey(), "Qty", number(e.getValue()[0]), "Total", number(e.getValue()[1])));
                }
                return map("TotalOmset", omset, "TotalDiskon", discount, "TotalPembulatan", rounding, "TotalPajak", tax,
                        "CountTransaksi", sales.size(), "RingkasanPenjualan", summary);
            }
            case "report/getsalespercategory":
            case "report/getsalespercategoryuser": {
                // the categories a user may see, when the report is for one user
                Map<String, String> allowed = null;
                if (path.endsWith("user")) {
                    allowed = new HashMap<>();
                    for (Map<String, Object> u : s.rows(outlet, "usercategory")) {
                        if (str(u, "UserID").equals(p.get("userid")) && str(u, "UserDeviceNo").equals(p.get("userdeviceno"))) {
                            allowed.put(str(u, "CategoryID") + "|" + str(u, "CategoryDeviceNo"), "");
                        }
                    }
                }
                Map<String, String> categoryNames = new HashMap<>();
                for (Map<String, Object> c : s.rows(outlet, "mastercategory")) {
                    categoryNames.put(str(c, "CategoryID") + "|" + str(c, "DeviceNo"), str(c, "CategoryName"));
                }
                Map<String, String> categoryOfItem = new HashMap<>();
                for (Map<String, Object> i : s.rows(outlet, "item")) {
                    categoryOfItem.put(str(i, "ItemID") + "|" + str(i, "DeviceNo"), str(i, "CategoryID") + "|" + str(i, "CategoryDeviceNo"));
                }
                Map<String, double[]> categories = new LinkedHashMap<>();
                for (Map<String, Object> d : details(s, outlet, sales(s, outlet, p.get("dt1"), p.get("dt2")))) {
                    String category = categoryOfItem.getOrDefault(str(d, "ItemID") + "|" + str(d, "ItemDeviceNo"), "");
                    if (allowed != null && !allowed.containsKey(category)) continue;
                    double[] qtyTotal = categories.computeIfAbsent(categoryNames.getOrDefault(category, "Tanpa Kategori"), k -> new double[2]);
                    qtyTotal[0] += num(d, "Quantity");
                    qtyTotal[1] += num(d, "SubTotal");
                }
                List<Object> data = new ArrayList<>();
                for (Map.Entry<String, double[]> e : categories.entrySet()) {
                    data.add(map("Kategori", e.getKey(), "ProdukTerjual", number(e.getValue()[0]), "Jumlah", number(e.getValue()[1])));
                }
                return map("data", data);
            }
            case "report/getsalesperpayment2": {
                // by the way a sale was paid: cash, non-cash (card, transfer, QR, e-wallet) or both
                String[] names = {"Tunai", "Non Tunai", "Campuran"};
                double[] count = new double[3], amount = new double[3];
                for (Map<String, Object> r : sales(s, outlet, p.get("dt1"), p.get("dt2"))) {
                    int mode = (int) num(r, "PaymentMode");
                    // Worked example: mode 1 is cash, mode 2 or any mode from 20 to 29 is
                    // non-cash, and mode 3 or 30 to 39 is mixed. Any other mode is left out of the
                    // report.
                    int k = mode == 1 ? 0 : mode == 2 || mode / 10 == 2 ? 1 : mode == 3 || mode / 10 == 3 ? 2 : -1;
                    if (k < 0) continue;
                    count[k]++;
                    amount[k] += num(r, "Total") + num(r, "Rounding");
                }
                List<Object> data = new ArrayList<>();
                for (int k = 0; k < 3; k++) {
                    if (count[k] > 0) data.add(map("MetodePembayaran", names[k], "JumlahTransaksi", number(count[k]), "Jumlah", number(amount[k])));
                }
                return map("data", data, "totalcampuran", number(amount[2]));
            }
            case "report/getsalespermethod": {
                // what each way of paying brought in, and through which account
                Map<String, String> accountNames = new HashMap<>();
                for (Map<String, Object> a : s.rows(outlet, "cashbank")) {
                    accountNames.put(str(a, "AccountID") + "|" + str(a, "DeviceNo"), str(a, "AccountName"));
                }
                Map<String, Map<String, double[]>> methods = new LinkedHashMap<>();
                for (Map<String, Object> r : sales(s, outlet, p.get("saledate"), p.get("saledate2"))) {
                    double cash = Math.min(num(r, "CashPaymentAmount"), num(r, "Total") + num(r, "Rounding") - num(r, "BankPaymentAmount"));
                    if (cash > 0) paid(methods, "Tunai", accountNames.getOrDefault(
                            str(r, "CashAccountID") + "|" + str(r, "CashAccountDeviceNo"), "Kas"), cash);
                    if (num(r, "BankPaymentAmount") > 0) {
                        int mode = (int) num(r, "PaymentMode") % 10;
                        String method = mode == 1 ? "Dompet Digital" : mode == 2 ? "EDC" : mode == 4 ? "QR Statis" : "Transfer";
                        paid(methods, method, accountNames.getOrDefault(str(r, "BankAccountID") + "|" + str(r, "BankAccountDeviceNo"),
                                str(r, "CashBankAccountName")), num(r, "BankPaymentAmount"));
                    }
                }
                List<Object> data = new ArrayList<>();
                for (Map.Entry<String, Map<String, double[]>> m : methods.entrySet()) {
                    double total = 0, count = 0;
                    List<Object> detail = new ArrayList<>();
                    for (Map.Entry<String, double[]> a : m.getValue().entrySet()) {
                        detail.add(map("AccountName", a.getKey(), "Total", a.getValue()[1], "TotTrans", a.getValue()[0]));
                        total += a.getValue()[1];
                        count += a.getValue()[0];
                    }
                    data.add(map("PaymentName", m.getKey(), "Total", total, "TotTrans", count, "detail", detail));
                }
                return map("status", "OK", "data", data);
            }
            case "report/getbalanceinquiry2": {
                // each account's balance at the period's end: money in and out, and what sales and purchases paid through it
                String to = p.get("dt2");
                Map<String, String> names = new HashMap<>();
                Map<String, Double> balances = new LinkedHashMap<>();
                for (Map<String, Object> a : s.rows(outlet, "cashbank")) {
                    names.put(str(a, "AccountID") + "|" + str(a, "DeviceNo"), str(a, "AccountName"));
                    balances.put(str(a, "AccountID") + "|" + str(a, "DeviceNo"), 0.0);
                }
                for (String table : new String[]{"cashbankin", "cashbankout"}) {
                    for (Map<String, Object> r : s.rows(outlet, table)) {
                        if (!inPeriod(str(r, "TransactionDate"), "", to)) continue;
                        names.putIfAbsent(str(r, "AccountID") + "|" + str(r, "AccountDeviceNo"), str(r, "CashBankAccountName"));
                        balances.merge(str(r, "AccountID") + "|" + str(r, "AccountDeviceNo"),
                                table.endsWith("in") ? num(r, "Amount") : -num(r, "Amount"), Double::sum);
                    }
                }
                for (Map<String, Object> r : sales(s, outlet, "", to)) paidThrough(balances, r, 1);
                for (Map<String, Object> r : s.rows(outlet, "purchase")) {
                    if (!flag(r, "Pending") && inPeriod(str(r, "PurchaseDate"), "", to)) paidThrough(balances, r, -1);
                }
                List<Object> data = new ArrayList<>();
                for (Map.Entry<String, Double> e : balances.entrySet()) {
                    data.add(map("KasRekening", names.getOrDefault(e.getKey(), ""), "Saldo", number(e.getValue())));
                }
                return map("status", "OK", "data", data);
            }
            case "report/getcustomerhistory2":
                return customerHistory(s, p);
            case "report/getcashbankinhistory":
            case "report/getcashbankouthistory": {
                // the device's synced money in (or out) of the period, under the names the app's import reads
                boolean in = path.endsWith("inhistory");
                List<Object> rows = new ArrayList<>();
                for (Map<String, Object> r : s.rows(outlet, in ? "cashbankin" : "cashbankout")) {
                    if (!str(r, "DeviceNo").equals(p.get("devno")) || !inPeriod(str(r, "TransactionDate"), p.get("dt1"), p.get("dt2"))) continue;
                    Map<String, Object> row = new LinkedHashMap<>(r);
                    row.put("AccountName", str(r, "CashBankAccountName"));
                    row.put("account_id", r.get("AccountID"));
                    rows.add(row);
                }
                return map("status", "OK", in ? "DaftarUangMasuk" : "DaftarUangKeluar", rows);
            }
            case "wsfinance/loadcashbankin":
            case "wsfinance/loadCashBankOut": {
                // one synced money in (or out) of the outlet, by its transaction and device, to edit; none: no data
                for (Map<String, Object> r : s.rows(outlet, path.endsWith("in") ? "cashbankin" : "cashbankout")) {
                    if (str(r, "TransactionID").equals(p.get("transactionid")) && str(r, "DeviceNo").equals(p.get("devno"))) return map("status", "OK", "data", r);
                }
                return map("status", "OK");
            }
            case "report/getsalespertype": {
                // the period's sales by the sale type picked at the cashier
                Map<String, double[]> types = new LinkedHashMap<>();
                for (Map<String, Object> r : sales(s, outlet, p.get("dt1"), p.get("dt2"))) {
                    if (str(r, "NamaOpsiMakan").isEmpty()) continue;
                    double[] countTotal = types.computeIfAbsent(str(r, "NamaOpsiMakan"), k -> new double[2]);
                    countTotal[0]++;
                    countTotal[1] += num(r, "Total");
                }
                List<Object> data = new ArrayList<>();
                for (Map.Entry<String, double[]> e : types.entrySet()) {
                    data.add(map("TipePenjualan", e.getKey(), "JumlahTransaksi", number(e.getValue()[0]), "Total", number(e.getValue()[1])));
                }
                return map("status", "OK", "data", data);
            }
            case "report/getpurchasesummary": {
                double grandTotal = 0;
                Map<String, double[]> items = new LinkedHashMap<>();
                for (Object[] m : movements(s, outlet)) {
                    if (!m[2].equals("Pembelian") || !inPeriod((String) m[1], p.get("dt1"), p.get("dt2"))) continue;
                    double[] qtyTotal = items.computeIfAbsent((String) m[5], k -> new double[2]);
                    qtyTotal[0] += (Double) m[3];
                    qtyTotal[1] += (Double) m[6];
                    grandTotal += (Double) m[6];
                }
                List<Object> summary = new ArrayList<>();
                for (Map.Entry<String, double[]> e : items.entrySet()) {
                    summary.add(map("ItemName", e.getKey(), "Quantity", number(e.getValue()[0]), "Total", number(e.getValue()[1])));
                }
                return map("Grand Total", grandTotal, "summary", summary);
            }
            case "export/getstockbydate":
            case "export/getrekapmutasistok": {
                // the stock of each stock item: its beginning stock, then what was bought and sold and the opnames' corrections
                boolean byDate = path.endsWith("bydate");
                String from = byDate ? "" : p.get("dt1"), to = byDate ? p.get("dt") : p.get("dt2");
                List<Object[]> movements = movements(s, outlet);
                List<Object> data = new ArrayList<>();
                for (Map<String, Object> i : s.rows(outlet, "item")) {
                    if (!flag(i, "Stock")) continue;
                    String key = str(i, "ItemID") + "|" + str(i, "DeviceNo");
                    double before = num(i, "BeginningStock"), bought = 0, sold = 0, corrected = 0;
                    for (Object[] m : movements) {
                        if (!m[0].equals(key) || !inPeriod((String) m[1], "", to)) continue;
                        // Movements before the period's start are added into the opening figure,
                        // and those inside it are split by kind. With beginning stock 10, a sale
                        // of 3 before dt1 and a purchase of 5 inside the period, the figures are
                        // Saldo Awal 7, Pembelian 5 and Saldo Akhir 12.
                        if (((String) m[1]).compareTo(from) < 0) before += (Double) m[3] - (Double) m[4];
                        else if (m[2].equals("Pembelian")) bought += (Double) m[3];
                        else if (m[2].equals("Penjualan")) sold += (Double) m[4];
                        else corrected += (Double) m[3] - (Double) m[4];
                    }
                    double after = before + bought - sold + corrected;
                    data.add(byDate ? map("Item", str(i, "ItemName"), "ItemDeviceNo", str(i, "DeviceNo"), "ItemID", str(i, "ItemID"),
                            "Qty", number(after), "Satuan", str(i, "Unit"))
                            : map("Item", str(i, "ItemName"), "Saldo Awal", before, "Pembelian", bought, "Penjualan", sold, "Koreksi", corrected,
                            "Stok Masuk", 0, "Stok Keluar", 0, "Saldo Akhir", after, "Satuan", str(i, "Unit")));
                }
                return map("data", data, "status", "OK");
            }
            case "report/getkartustok": {
                String key = p.get("itemID") + "|" + p.get("itemDeviceNo");
                outlet = p.getOrDefault("outletid", "");
                double saldo = 0;
                for (Map<String, Object> i : s.rows(outlet, "item")) {
                    if ((str(i, "ItemID") + "|" + str(i, "DeviceNo")).equals(key)) saldo = num(i, "BeginningStock");
                }
                List<Object[]> inPeriod = new ArrayList<>();
                for (Object[] m : movements(s, outlet)) {
                    if (!m[0].equals(key) || !inPeriod((String) m[1], "", p.get("dt2"))) continue;
                    if (((String) m[1]).compareTo(p.get("dt1")) < 0) saldo += (Double) m[3] - (Double) m[4];
                    else inPeriod.add(m);
                }
                inPeriod.sort((a, b) -> ((String) a[1]).compareTo((String) b[1]));
                List<Object> card = new ArrayList<>();
                card.add(map("Tanggal", p.get("dt1"), "Nama Transaksi", "Saldo Awal", "Masuk", 0, "Keluar", 0, "Saldo", saldo));
                for (Object[] m : inPeriod) {
                    saldo += (Double) m[3] - (Double) m[4];
                    card.add(map("Tanggal", m[1], "Nama Transaksi", m[2], "Masuk", m[3], "Keluar", m[4], "Saldo", saldo));
                }
                return map("kartustok", card, "status", "OK");
            }
            default:
                return null;
        }
    }

    /** A customer's paid sales, newest first, one row per item line, as the customer screen's history reads them. */
    private static Map<String, Object> customerHistory(BackendStandInServer s, Map<String, String> p) {
        String outlet = p.getOrDefault("devid", ""), outletName = "";
        for (Map<String, Object> o : s.rows(outlet, "option")) outletName = str(o, "CompanyName");
        List<Map<String, Object>> sales = new ArrayList<>();
        for (Map<String, Object> r : sales(s, outlet, "", "~")) {
            if (str(r, "CustomerID").equals(p.get("customerid")) && str(r, "CustomerDeviceNo").equals(p.get("devno"))) sales.add(r);
        }
        sales.sort((a, b) -> (str(b, "SaleDate") + str(b, "SaleTime")).compareTo(str(a, "SaleDate") + str(a, "SaleTime")));
        List<Object> rows = new ArrayList<>();
        for (Map<String, Object> r : sales) {
            for (Map<String, Object> d : details(s, outlet, r)) {
                // the extra choices of the line, as "choice, choice"
                StringBuilder extra = new StringBuilder();
                for (Map<String, Object> m : s.rows(outlet, "saleitemdetailmodifier")) {
                    if (str(m, "TransactionID").equals(str(d, "TransactionID")) && str(m, "TransactionDeviceNo").equals(str(d, "TransactionDeviceNo"))
                            && str(m, "DetailID").equals(str(d, "DetailID")) && str(m, "DetailDeviceNo").equals(str(d, "DeviceNo"))) {
                        extra.append(extra.length() > 0 ? ", " : "").append(str(m, "ChoiceName"));
                    }
                }
                rows.add(map("NamaOutlet", outletName, "Nomor", str(r, "SaleNumber"), "OpsiMakan", str(r, "NamaOpsiMakan"),
                        "Tanggal", str(r, "SaleDate") + ", " + str(r, "SaleTime"), "Pelanggan", str(r, "CustomerName"), "Pax", str(r, "Pax"),
                        "Item", str(d, "ItemName"), "Kategori", "", "Varian", str(d, "VarianName"), "PilihanExtra", extra.toString(),
                        "Qty", number(num(d, "Quantity")), "HargaSatuan", number(num(d, "UnitPrice")), "Diskon", str(d, "Discount"),
                        "SubTotal", number(num(d, "SubTotal")), "Total", number(num(r, "Total")), "DibuatOleh", str(r, "CreatedBy"),
                        "TglBuat", str(r, "CreatedDate"), "DiubahOleh", str(r, "EditedBy"), "TglUbah", str(r, "EditedDate"),
                        "SaleNote", str(r, "SaleNote"), "CardType", str(r, "CardType"), "CardName", str(r, "CardName"), "CardNumber", str(r, "CardNumber")));
            }
        }
        return map("status", "OK", "CustomerHistory", rows);
    }

    /** What the given sales sold, by item name: Item, Qty (as text) and Total, as a shift's summary lists them. */
    private static List<Object> itemSummary(BackendStandInServer s, String outlet, List<Map<String, Object>> sales) {
        Map<String, double[]> items = new LinkedHashMap<>();
        for (Map<String, Object> d : details(s, outlet, sales)) {
            double[] qtyTotal = items.computeIfAbsent(str(d, "ItemName"), k -> new double[2]);
            qtyTotal[0] += num(d, "Quantity");
            qtyTotal[1] += num(d, "SubTotal");
        }
        List<Object> summary = new ArrayList<>();
        for (Map.Entry<String, double[]> e : items.entrySet()) {
            summary.add(map("Item", e.getKey(), "Qty", number(e.getValue()[0]), "Total", e.getValue()[1]));
        }
        return summary;
    }

    /** The paid (not pending) sales of the period, dates given as yyyy-MM-dd. */
    private static List<Map<String, Object>> sales(BackendStandInServer s, String outlet, String from, String to) {
        List<Map<String, Object>> sales = new ArrayList<>();
        for (Map<String, Object> r : s.rows(outlet, "sale")) {
            if (!flag(r, "Pending") && inPeriod(str(r, "SaleDate"), from, to)) sales.add(r);
        }
        return sales;
    }

    private static boolean inPeriod(String date, String from, String to) {
        // A ten-character end date gets "~" appended so that stored values on that day with a time
        // after it, such as "2024-05-02 13:00", still fall inside the period. A null bound puts
        // every row outside it.
        return from != null && to != null && date.compareTo(from) >= 0 && date.compareTo(to.length() == 10 ? to + "~" : to) <= 0;
    }

    /** What moved an item's stock: {item key, date, "Pembelian", "Penjualan" or "Koreksi", in, out, item name, amount}. */
    private static List<Object[]> movements(BackendStandInServer s, String outlet) {
        List<Object[]> movements = new ArrayList<>();
        Map<String, String> purchaseDates = new HashMap<>();
        for (Map<String, Object> r : s.rows(outlet, "purchase")) {
            if (!flag(r, "Pending")) purchaseDates.put(str(r, "TransactionID") + "|" + str(r, "DeviceNo"), str(r, "PurchaseDate"));
        }
        for (Map<String, Object> d : s.rows(outlet, "purchaseitemdetail")) {
            String date = purchaseDates.get(str(d, "TransactionID") + "|" + str(d, "TransactionDeviceNo"));
            if (date != null) movements.add(new Object[]{str(d, "ItemID") + "|" + str(d, "ItemDeviceNo"), date, "Pembelian",
                    num(d, "Quantity"), 0.0, str(d, "ItemName"), num(d, "SubTotal")});
        }
        Map<String, String> saleDates = new HashMap<>();
        for (Map<String, Object> r : sales(s, outlet, "", "~")) saleDates.put(str(r, "TransactionID") + "|" + str(r, "DeviceNo"), str(r, "SaleDate"));
        for (Map<String, Object> d : s.rows(outlet, "saleitemdetail")) {
            String date = saleDates.get(str(d, "TransactionID") + "|" + str(d, "TransactionDeviceNo"));
            if (date != null) movements.add(new Object[]{str(d, "ItemID") + "|" + str(d, "ItemDeviceNo"), date, "Penjualan",
                    0.0, num(d, "Quantity"), str(d, "ItemName"), num(d, "SubTotal")});
        }
        // a stock opname corrects the stock the app counted to the real one
        Map<String, String> opnameDates = new HashMap<>();
        for (Map<String, Object> r : s.rows(outlet, "stockopname")) opnameDates.put(str(r, "TransactionID") + "|" + str(r, "DeviceNo"), str(r, "StockOpnameDate"));
        for (Map<String, Object> d : s.rows(outlet, "stockopnamedetail")) {
            String date = opnameDates.get(str(d, "TransactionID") + "|" + str(d, "TransactionDeviceNo"));
            double correction = num(d, "RealStock") - num(d, "StockByApp");
            if (date != null) movements.add(new Object[]{str(d, "ItemID") + "|" + str(d, "ItemDeviceNo"), date, "Koreksi",
                    Math.max(correction, 0), Math.max(-correction, 0), "", 0.0});
        }
        return movements;
    }

    /** The item lines of the given sales. */
    private static List<Map<String, Object>> details(BackendStandInServer s, String outlet, List<Map<String, Object>> sales) {
        Map<String, String> keys = new HashMap<>();
        for (Map<String, Object> r : sales) keys.put(str(r, "TransactionID") + "|" + str(r, "DeviceNo"), "");
        List<Map<String, Object>> details = new ArrayList<>();
        for (Map<String, Object> d : s.rows(outlet, "saleitemdetail")) {
            if (keys.containsKey(str(d, "TransactionID") + "|" + str(d, "TransactionDeviceNo"))) details.add(d);
        }
        return details;
    }

    private static List<Map<String, Object>> details(BackendStandInServer s, String outlet, Map<String, Object> sale) {
        List<Map<String, Object>> one = new ArrayList<>();
        one.add(sale);
        return details(s, outlet, one);
    }

    /** A sale's final discount: a percentage of its items ("10%") or an amount written as the app shows it ("5.000"). */
    private static double discount(Map<String, Object> sale, List<Map<String, Object>> details) {
        String d = str(sale, "FinalDiscount").trim();
        try {
            if (!d.endsWith("%")) return d.isEmpty() ? 0 : Double.parseDouble(d.replace(".", "").replace(',', '.'));
            double items = 0;
            for (Map<String, Object> line : details) items += num(line, "SubTotal");
            return items * Double.parseDouble(d.substring(0, d.length() - 1).replace(',', '.')) / 100;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** What a sale (sign 1) or a purchase (sign -1) paid through its cash account and its bank account. */
    private static void paidThrough(Map<String, Double> balances, Map<String, Object> r, int sign) {
        double cash = num(r, "CashPaymentAmount") - num(r, "Change");
        if (cash != 0) balances.merge(str(r, "CashAccountID") + "|" + str(r, "CashAccountDeviceNo"), sign * cash, Double::sum);
        if (num(r, "BankPaymentAmount") != 0) {
            balances.merge(str(r, "BankAccountID") + "|" + str(r, "BankAccountDeviceNo"), sign * num(r, "BankPaymentAmount"), Double::sum);
        }
    }

    private static void paid(Map<String, Map<String, double[]>> methods, String method, String account, double amount) {
        double[] countTotal = methods.computeIfAbsent(method, k -> new LinkedHashMap<>()).computeIfAbsent(account, k -> new double[2]);
        countTotal[0]++;
        countTotal[1] += amount;
    }

    /** A figure the app reads as text: whole numbers without a fraction. */
    private static String number(double v) {
        // 12.0 is written "12" and 12.5 is written "12.5", so whole amounts reach the app without
        // a fraction.
        return v == Math.rint(v) ? String.valueOf((long) v) : String.valueOf(v);
    }

    private static boolean ofAccount(Map<String, Object> r, Map<String, String> p) {
        return str(r, "AccountID").equals(p.get("accountid")) && str(r, "DeviceNo").equals(p.get("devno"));
    }

    private static boolean ofShift(Map<String, Object> r, Map<String, String> p) {
        return str(r, "OpenID").equals(p.get("openid")) && str(r, "OpenDeviceNo").equals(p.get("opendeviceno"));
    }

    /** A yes/no field, sent as 1 or true. */
    private static boolean flag(Map<String, Object> r, String key) {
        return str(r, key).equals("1") || str(r, key).equals("true");
    }

    private static String str(Map<String, Object> r, String key) {
        Object v = r.get(key);
        // The parser gives whole JSON numbers as Long, but a Double such as 5.0 sent by the app is
        // written "5". That lets keys built from ids match whichever form was uploaded.
        if (v instanceof Double && (Double) v == Math.rint((Double) v)) return String.valueOf(((Double) v).longValue());
        return v == null ? "" : String.valueOf(v);
    }

    private static double num(Map<String, Object> r, String key) {
        try {
            return Double.parseDouble(str(r, key));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) m.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return m;
    }
}
