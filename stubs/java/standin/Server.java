package standin;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A stand-in for the app's own server (Splash.getBaseUrl() = http://www.backend.example/kolbasa_optom/),
 * which cannot be had. It answers the calls the app's client code makes, computed from a seed file
 * (stubs/seed.json) plus what the app sends; nothing is canned. Point the app's JVM at it with
 * -Djdk.net.hosts.file=stubs/hosts (127.0.0.1 www.backend.example). Every endpoint takes GET or POST,
 * with the query string and a url-encoded form body merged (an empty body value does not hide a
 * query value: the report screens POST an empty user_id and put the real one in the query).
 *
 * JSON (Retrofit + Gson; keys as the models' @SerializedName):
 *   gt_gruppa.php  [{gruppa_id, gruppa_nomi, success, message}]
 *   gt_tvr.php     [{Id, brend_id, tovar_id, nomi, narxi_naqd, narxi_per, narxi_optom, narxi_nasiya,
 *                    qoldiq (current stock), blok_soni, time, success, message, skidka, skidka_eski}]
 *   gt_brend.php   [{brend_id, brend_nomi, soni, summa_1, summa_2, foiz_1, foiz_2, gruppa_id}]
 *   gt_rgn.php     [{Id, region_id, region_nomi, success, message}]
 *   gt_kontr.php   [{Id, region_id, dokon_id, dokon_nomi, qarzi_naqd, qarzi_perech (current debts), time, success, message}]
 *   gt_usr.php     form id -> RegNote of that agent (agents re-read from the seed file); unknown id: HTTP 404
 *   g_reg.php      form tel, parol, mac -> RegNote; wrong phone or password: HTTP 200 with agent_id "" and success false
 *   RegNote = {Id, agent_id, fio, telefon, parol, boshagan, region_id, kontr_id, gruppa_id, brend_id,
 *              success, message, OstTov, zakaz_id (next order counter), zakaz, tolov, otchot}
 * Plain text (UTF-8, one line):
 *   getAppNewVersion.php        the seed's "version" (re-read from the file on each call)
 *   app/app.apk                 the file of -Dstandin.apk (or the third argument), default target/app.apk (the build signs it); 404 if absent
 *   gt_tov_qoldiq.php?id=       nomi~brend_id~narxi_naqd~qoldiq~qoldiq_vaqti~blok_soni~skidka~skidka_eski, or "no"
 *   in_tlv.php    Id, us_id, reg_id, dok_id, summa (cash), vaqti, izox, summa_perech (transfer)
 *                 -> stores the payment (lowers the shop's debts) and answers the phone's Id; "no" if refused
 *   in_zakaz.php  agent_id, kontr_id, malumot "N_L^agent^shop^T~tovar_id^soni^narxi@...", vaqti, zakaz_raqam, zak_id
 *                 -> stores the order (lowers stock, raises the cash debt, or the transfer debt when T is "2"),
 *                    answers "ok"; the same agent's zakaz_raqam again replaces the order; "no" if refused
 *   in_svl.php    user_id, sorov_turi, sorov_izox -> a new request id; "no" for an unknown agent or type
 *   gt_jvb.php    user_id, sorov_id -> "no" on the first poll (Store.firstPoll), then the answer (worked out once):
 *     1  tovar_id                      qoldiq~sana
 *     2  shop id                       qarz_naqd~qarz_perech~sana
 *     3  sana1#sana2#shop              HTML reconciliation statement of the shop (all agents)
 *     4  sana#gruppa#brend#tovar       HTML stock at the end of sana ("0" or "" = all)
 *     5  sana1#sana2#shop#region       HTML: the agent's orders and payments by shop ("0" or "" = all)
 *     6  sana                          HTML: the agent's orders and payments of that day, with totals
 *     7  sana                          HTML: the agent's goods sold that day (quantity, sum), with totals
 *     8  sana1#sana2#shop              nach~oborot~kon~rows ("debit|kredit" x3, rows "nomi|debit|kredit" joined by "^";
 *                                      no rows: the first three parts only)
 *     9  sana1#sana2#region            HTML debit/credit per shop of the region ("" or "0" = all regions)
 *     15 zakaz_raqam                   "ok" (order taken back for editing), "top" (none held), "pechat" (printed)
 *     16 zakaz_raqam                   "ok" (order deleted), "top" (none held), "pechat" (printed)
 *     unknown or foreign sorov_id      "xato: ..."
 * Dates travel as dd.MM.yyyy; sent times are read as the app writes them, else the receive time.
 * Seed (stubs/seed.json): version; regions[{id, nomi, shops[{id, nomi, qarzi_naqd, qarzi_perech}]}];
 * groups[{id, nomi, brands[{id, nomi, soni, summa_1, summa_2, foiz_1, foiz_2, goods[{id, nomi, narxi_naqd,
 * narxi_per, narxi_optom, narxi_nasiya, qoldiq, blok_soni, skidka, skidka_eski}]}]}]; agents[RegNote keys];
 * printed[zakaz_raqam...] (orders that count as printed). Tests read and steer it through {@link #store}.
 * Run: java -cp gson.jar:classes standin.Server [seed.json] [port] [apk]  (defaults stubs/seed.json, 80);
 * -Dstandin.log=true prints each request.
 */
public class Server {
    static final String CONTEXT = "/kolbasa_optom/";
    static final boolean verbose = Boolean.getBoolean("standin.log");

    public final Store store;
    private final HttpServer http;
    private final ExecutorService pool;
    private final Path apk;

    private Server(Path seed, int port) throws IOException {
        store = new Store(seed);
        apk = Paths.get(System.getProperty("standin.apk", "target/app.apk"));
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        pool = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "standin"); t.setDaemon(true); return t; });
        http.setExecutor(pool);
        http.createContext(CONTEXT, this::handle);
        http.start();
    }

    public static void main(String[] args) throws IOException {
        Path seed = Paths.get(args.length > 0 ? args[0] : "stubs/seed.json");
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 80;
        if (args.length > 2) System.setProperty("standin.apk", args[2]);
        Server s = start(seed, port);
        System.out.println("stand-in listening on http://127.0.0.1:" + s.port() + CONTEXT + " (seed " + seed + ")");
    }

    /** Starts a fresh stand-in on 127.0.0.1:port with the seed's data; throws if the port is taken. */
    public static Server start(Path seed, int port) throws IOException { return new Server(seed, port); }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public int port() { return http.getAddress().getPort(); }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath().substring(CONTEXT.length());
            Map<String, String> f = params(ex);
            if (verbose) System.out.println(ex.getRequestMethod() + " " + path + " " + f);
            switch (path) {
                case "gt_gruppa.php": json(ex, groups()); break;
                case "gt_tvr.php": json(ex, goods()); break;
                case "gt_brend.php": json(ex, brands()); break;
                case "gt_rgn.php": json(ex, regions()); break;
                case "gt_kontr.php": json(ex, shops()); break;
                case "gt_usr.php": {
                    store.reload();
                    Store.Agent a = store.agent(f.get("id"));
                    if (a == null) send(ex, 404, "application/json", "{\"success\":false,\"message\":\"agent topilmadi\"}");
                    else json(ex, regNote(a));
                    break;
                }
                case "g_reg.php": {
                    store.reload();
                    Store.Agent a = store.agentByLogin(f.getOrDefault("tel", "").trim(), f.getOrDefault("parol", "").trim());
                    if (a != null) { json(ex, regNote(a)); break; }
                    JsonObject o = new JsonObject();
                    o.addProperty("agent_id", "");
                    o.addProperty("success", false);
                    o.addProperty("message", "Telefon raqami yoki parol noto'g'ri");
                    json(ex, o);
                    break;
                }
                case "getAppNewVersion.php": store.reload(); text(ex, store.version()); break;
                case "app/app.apk":
                    if (Files.isRegularFile(apk)) send(ex, 200, "application/vnd.android.package-archive", Files.readAllBytes(apk));
                    else send(ex, 404, "text/plain; charset=utf-8", "no apk at " + apk);
                    break;
                case "gt_tov_qoldiq.php": text(ex, stockLine(f.getOrDefault("id", "").trim())); break;
                case "in_tlv.php": text(ex, store.addPayment(f)); break;
                case "in_zakaz.php": text(ex, store.addOrder(f)); break;
                case "in_svl.php": text(ex, store.newRequest(f.get("user_id"), f.get("sorov_turi"), f.get("sorov_izox"))); break;
                case "gt_jvb.php": {
                    String answer = store.poll(f.get("user_id"), f.get("sorov_id"));
                    if (answer == null) send(ex, 500, "text/plain; charset=utf-8", "xato");
                    else send(ex, 200, answer.startsWith("<html") ? "text/html; charset=utf-8" : "text/plain; charset=utf-8", answer);
                    break;
                }
                default: send(ex, 404, "text/plain; charset=utf-8", "not found: " + path);
            }
        } catch (Exception e) {
            e.printStackTrace();
            try { send(ex, 500, "text/plain; charset=utf-8", "xato: " + e); } catch (IOException | RuntimeException ignored) { }
        } finally {
            ex.close();
        }
    }

    // ---- JSON replies ----
    private JsonArray groups() {
        JsonArray a = new JsonArray();
        for (Store.Group g : store.groups.values()) {
            JsonObject o = new JsonObject();
            o.addProperty("gruppa_id", g.id);
            o.addProperty("gruppa_nomi", g.nomi);
            ok(o);
            a.add(o);
        }
        return a;
    }

    private JsonArray goods() {
        JsonArray a = new JsonArray();
        int i = 1;
        String now = Store.now();
        synchronized (store) {
            for (Store.Good g : store.goods.values()) {
                JsonObject o = new JsonObject();
                o.addProperty("Id", String.valueOf(i++));
                o.addProperty("brend_id", g.brandId);
                o.addProperty("tovar_id", g.id);
                o.addProperty("nomi", g.nomi);
                o.addProperty("narxi_naqd", Store.fmt(g.narxi_naqd));
                o.addProperty("narxi_per", Store.fmt(g.narxi_per));
                o.addProperty("narxi_optom", Store.fmt(g.narxi_optom));
                o.addProperty("narxi_nasiya", Store.fmt(g.narxi_nasiya));
                o.addProperty("qoldiq", Store.fmt(store.stock(g.id)));
                o.addProperty("blok_soni", g.blok_soni);
                o.addProperty("time", now);
                ok(o);
                o.addProperty("skidka", g.skidka);
                o.addProperty("skidka_eski", g.skidka_eski);
                a.add(o);
            }
        }
        return a;
    }

    private JsonArray brands() {
        JsonArray a = new JsonArray();
        for (Store.Brand b : store.brands.values()) {
            JsonObject o = new JsonObject();
            o.addProperty("brend_id", b.id);
            o.addProperty("brend_nomi", b.nomi);
            o.addProperty("soni", b.soni);
            o.addProperty("summa_1", b.summa_1);
            o.addProperty("summa_2", b.summa_2);
            o.addProperty("foiz_1", b.foiz_1);
            o.addProperty("foiz_2", b.foiz_2);
            o.addProperty("gruppa_id", b.groupId);
            a.add(o);
        }
        return a;
    }

    private JsonArray regions() {
        JsonArray a = new JsonArray();
        int i = 1;
        for (Store.Region r : store.regions.values()) {
            JsonObject o = new JsonObject();
            o.addProperty("Id", String.valueOf(i++));
            o.addProperty("region_id", r.id);
            o.addProperty("region_nomi", r.nomi);
            ok(o);
            a.add(o);
        }
        return a;
    }

    private JsonArray shops() {
        JsonArray a = new JsonArray();
        int i = 1;
        String now = Store.now();
        synchronized (store) {
            for (Store.Shop s : store.shops.values()) {
                JsonObject o = new JsonObject();
                o.addProperty("Id", String.valueOf(i++));
                o.addProperty("region_id", s.regionId);
                o.addProperty("dokon_id", s.id);
                o.addProperty("dokon_nomi", s.nomi);
                o.addProperty("qarzi_naqd", Store.fmt(store.debtNaqd(s.id)));
                o.addProperty("qarzi_perech", Store.fmt(store.debtPerech(s.id)));
                o.addProperty("time", now);
                ok(o);
                a.add(o);
            }
        }
        return a;
    }

    private static void ok(JsonObject o) {
        o.addProperty("success", "true");
        o.addProperty("message", "ok");
    }

    private JsonObject regNote(Store.Agent a) {
        JsonObject o = new JsonObject();
        o.addProperty("Id", a.agent_id);
        o.addProperty("agent_id", a.agent_id);
        o.addProperty("fio", a.fio);
        o.addProperty("telefon", a.telefon);
        o.addProperty("parol", a.parol);
        o.addProperty("boshagan", a.boshagan);
        o.addProperty("region_id", a.region_id);
        o.addProperty("kontr_id", a.kontr_id);
        o.addProperty("gruppa_id", a.gruppa_id);
        o.addProperty("brend_id", a.brend_id);
        o.addProperty("success", true);
        o.addProperty("message", "ok");
        o.addProperty("OstTov", a.OstTov);
        o.addProperty("zakaz_id", store.nextOrderNumber(a));
        o.addProperty("zakaz", a.zakaz);
        o.addProperty("tolov", a.tolov);
        o.addProperty("otchot", a.otchot);
        return o;
    }

    private String stockLine(String id) {
        synchronized (store) {
            Store.Good g = store.goods.get(id);
            if (g == null) return "no";
            return String.join("~", clean(g.nomi), g.brandId, Store.fmt(g.narxi_naqd), Store.fmt(store.stock(id)), Store.now(),
                    nz(g.blok_soni), nz(g.skidka), nz(g.skidka_eski));
        }
    }

    private static String nz(String s) { return s == null || s.isEmpty() ? "0" : clean(s); }

    private static String clean(String s) { return s.replaceAll("[~\\r\\n]", " "); }

    // ---- HTTP plumbing ----
    /** Query string, then form body values for keys the query lacks or leaves empty; both UTF-8 url-decoded. */
    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> m = new LinkedHashMap<>();
        parse(ex.getRequestURI().getRawQuery(), m);
        try (InputStream in = ex.getRequestBody()) {
            String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (!body.isEmpty() && (type == null || type.contains("urlencoded"))) {
                Map<String, String> b = new LinkedHashMap<>();
                parse(body, b);
                b.forEach((k, v) -> { if (m.get(k) == null || m.get(k).isEmpty()) m.put(k, v); });
            }
        }
        return m;
    }

    private static void parse(String s, Map<String, String> m) {
        if (s == null) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i), v = i < 0 ? "" : pair.substring(i + 1);
            m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private static void json(HttpExchange ex, Object o) throws IOException {
        send(ex, 200, "application/json; charset=utf-8", new GsonBuilder().disableHtmlEscaping().create().toJson(o));
    }

    private static void text(HttpExchange ex, String s) throws IOException { send(ex, 200, "text/plain; charset=utf-8", s); }

    private static void send(HttpExchange ex, int code, String type, String s) throws IOException {
        send(ex, code, type, s.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] b) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
        if (b.length > 0) try (OutputStream out = ex.getResponseBody()) { out.write(b); }
    }
}
