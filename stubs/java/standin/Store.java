package standin;

import com.google.gson.Gson;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * What the stand-in holds: the seed (regions and shops with opening debts, groups, brands and goods
 * with opening stock, agents, version) and what the app has sent (payments, orders, requests).
 * Current debts and stock are never stored: they are the seed values plus or minus the held orders
 * and payments, so deleting or replacing an order restores both. Every public method locks the
 * store, so a test may read it while the app talks to the server.
 */
public class Store {
    public static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("dd.MM.yyyy");
    public static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("dd.MM.yyyy HH:mm:ss");

    // ---- seed model (field names are the seed file's keys) ----
    public static class Seed { String version; List<Region> regions; List<Group> groups; List<Agent> agents; List<String> printed; }
    public static class Region { public String id, nomi; public List<Shop> shops = new ArrayList<>(); }
    public static class Shop { public String id, nomi; public double qarzi_naqd, qarzi_perech; public transient String regionId; }
    public static class Group { public String id, nomi; public List<Brand> brands = new ArrayList<>(); }
    public static class Brand {
        public String id, nomi, soni = "0", summa_1 = "0", summa_2 = "0", foiz_1 = "0", foiz_2 = "0";
        public List<Good> goods = new ArrayList<>();
        public transient String groupId;
    }
    public static class Good {
        public String id, nomi, blok_soni = "1", skidka = "0", skidka_eski = "0";
        public double narxi_naqd, narxi_per, narxi_optom, narxi_nasiya, qoldiq;
        public transient String brandId;
    }
    public static class Agent {
        public String agent_id, fio, telefon, parol, boshagan = "0", region_id = "", kontr_id = "", gruppa_id = "",
                brend_id = "", OstTov = "1", zakaz = "1", tolov = "1", otchot = "1", zakaz_id = "1";
    }

    // ---- what the app sent ----
    public static class Payment {
        public int id;
        public String clientId, agentId, regionId, shopId, izox, vaqtiSent;
        public double naqd, perech;
        public LocalDateTime time;
    }
    public static class Line {
        public String tovarId;
        public double soni, narxi;
        public double sum() { return soni * narxi; }
    }
    public static class Order {
        public int id;
        public String agentId, shopId, zakazRaqam, zakId, payType, malumot, vaqtiSent;
        public String state = "held"; // held, reopened (15), deleted (16)
        public boolean printed;
        public LocalDateTime time;
        public List<Line> lines = new ArrayList<>();
        public double total() { return lines.stream().mapToDouble(Line::sum).sum(); }
        /** Header field 4 of malumot: "2" (transfer) books the order on the transfer debt, anything else on cash. */
        public boolean onTransfer() { return "2".equals(payType); }
    }
    static class Request { int id, type, polls; String agentId, izox, answer; }

    private final Path seedPath;
    private final Gson gson = new Gson();
    public final Map<String, Region> regions = new LinkedHashMap<>();
    public final Map<String, Shop> shops = new LinkedHashMap<>();
    public final Map<String, Group> groups = new LinkedHashMap<>();
    public final Map<String, Brand> brands = new LinkedHashMap<>();
    public final Map<String, Good> goods = new LinkedHashMap<>();
    private Map<String, Agent> agents = new LinkedHashMap<>();
    private final Set<String> printedNumbers = new HashSet<>();
    private String version = "3.5";
    private final List<Payment> payments = new ArrayList<>();
    private final List<Order> orders = new ArrayList<>();
    private final List<Order> removed = new ArrayList<>();
    private final Map<Integer, Request> requests = new HashMap<>();
    private int nextId = 1;

    public Store(Path seedPath) throws IOException {
        this.seedPath = seedPath;
        Seed s = readSeed();
        for (Region r : s.regions) {
            regions.put(r.id, r);
            for (Shop sh : r.shops) { sh.regionId = r.id; shops.put(sh.id, sh); }
        }
        for (Group g : s.groups) {
            groups.put(g.id, g);
            for (Brand b : g.brands) {
                b.groupId = g.id; brands.put(b.id, b);
                for (Good t : b.goods) { t.brandId = b.id; goods.put(t.id, t); }
            }
        }
        applyMutable(s);
    }

    private Seed readSeed() throws IOException {
        Seed s = gson.fromJson(new String(Files.readAllBytes(seedPath), StandardCharsets.UTF_8), Seed.class);
        if (s == null || s.regions == null || s.groups == null || s.agents == null) throw new IOException("seed incomplete: " + seedPath);
        return s;
    }

    private void applyMutable(Seed s) {
        Map<String, Agent> a = new LinkedHashMap<>();
        for (Agent ag : s.agents) a.put(ag.agent_id, ag);
        agents = a;
        if (s.version != null) version = s.version;
        printedNumbers.clear();
        if (s.printed != null) printedNumbers.addAll(s.printed);
    }

    /** Re-reads agents, version and the printed list from the seed file, so editing it (e.g. unblocking an agent) takes effect. */
    public synchronized void reload() {
        try { applyMutable(readSeed()); } catch (Exception e) { System.err.println("stand-in: seed not re-read: " + e); }
    }

    // ---- read access ----
    public synchronized String version() { return version; }
    public synchronized Agent agent(String id) { return id == null ? null : agents.get(id); }
    public synchronized Agent agentByLogin(String tel, String parol) {
        for (Agent a : agents.values()) if (a.telefon.equals(tel) && a.parol.equals(parol)) return a;
        return null;
    }
    public synchronized List<Payment> payments() { return new ArrayList<>(payments); }
    public synchronized List<Order> orders() { return new ArrayList<>(orders); }
    /** Orders taken back by sorov_turi 15 (state "reopened") or 16 (state "deleted"). */
    public synchronized List<Order> removedOrders() { return new ArrayList<>(removed); }
    public synchronized Order order(String agentId, String zakazRaqam) {
        for (Order o : orders) if (o.agentId.equals(agentId) && o.zakazRaqam.equals(zakazRaqam)) return o;
        return null;
    }
    public synchronized double debtNaqd(String shopId) { return debt(shopId, null)[0]; }
    public synchronized double debtPerech(String shopId) { return debt(shopId, null)[1]; }
    public synchronized double stock(String tovarId) { return stockAt(tovarId, null); }
    /** Marks an order as printed (sorov_turi 15/16 then answer "pechat"); a number listed in the seed's "printed" counts too. */
    public synchronized void markPrinted(String agentId, String zakazRaqam) {
        Order o = order(agentId, zakazRaqam);
        if (o != null) o.printed = true;
    }
    private boolean printed(Order o) { return o.printed || printedNumbers.contains(o.zakazRaqam); }

    /** Next order counter for the agent (RegNote zakaz_id): one past the highest number it has sent, at least the seed's. */
    public synchronized String nextOrderNumber(Agent a) {
        int n = (int) Math.max(1, num0(a.zakaz_id));
        for (Order o : orders) if (o.agentId.equals(a.agent_id)) n = Math.max(n, (int) num0(o.zakId.replaceAll("\\D", "")) + 1);
        return String.valueOf(n);
    }

    /** {cash, transfer} debt of a shop: seed plus orders minus payments dated up to and including {@code until} (null: all). */
    synchronized double[] debt(String shopId, LocalDate until) {
        Shop sh = shops.get(shopId);
        double[] d = {sh.qarzi_naqd, sh.qarzi_perech};
        for (Order o : orders)
            if (o.shopId.equals(shopId) && upTo(o.time, until)) d[o.onTransfer() ? 1 : 0] += o.total();
        for (Payment p : payments)
            if (p.shopId.equals(shopId) && upTo(p.time, until)) { d[0] -= p.naqd; d[1] -= p.perech; }
        return d;
    }

    synchronized double stockAt(String tovarId, LocalDate until) {
        double q = goods.get(tovarId).qoldiq;
        for (Order o : orders)
            if (upTo(o.time, until)) for (Line l : o.lines) if (l.tovarId.equals(tovarId)) q -= l.soni;
        return q;
    }

    private static boolean upTo(LocalDateTime t, LocalDate until) { return until == null || !t.toLocalDate().isAfter(until); }

    // ---- in_tlv ----
    /** Stores a payment; answers the phone's own row Id (the app deletes that row), or "no". */
    public synchronized String addPayment(Map<String, String> f) {
        String us = f.get("us_id"), dok = f.get("dok_id");
        if (us == null || dok == null || !f.containsKey("summa") || agent(us) == null || !shops.containsKey(dok)) return "no";
        double naqd, per;
        try { naqd = num(f.get("summa")); per = num(f.get("summa_perech")); } catch (NumberFormatException e) { return "no"; }
        if (naqd < 0 || per < 0) return "no";
        String clientId = f.getOrDefault("Id", ""), vaqti = f.getOrDefault("vaqti", "");
        for (Payment p : payments) // the same payment sent again (reply lost) is not booked twice
            if (!clientId.isEmpty() && p.agentId.equals(us) && p.clientId.equals(clientId) && p.vaqtiSent.equals(vaqti)
                    && p.shopId.equals(dok) && p.naqd == naqd && p.perech == per) return clientId;
        Payment p = new Payment();
        p.id = nextId++; p.clientId = clientId; p.agentId = us; p.shopId = dok; p.naqd = naqd; p.perech = per;
        p.regionId = f.getOrDefault("reg_id", shops.get(dok).regionId); p.izox = f.getOrDefault("izox", "");
        p.vaqtiSent = vaqti; p.time = parseTime(vaqti);
        payments.add(p);
        return clientId.isEmpty() ? String.valueOf(p.id) : clientId;
    }

    // ---- in_zakaz ----
    /** Stores an order from malumot "N_L^agent^shop^1~tovar_id^soni^narxi@..."; a repeated (agent, zakaz_raqam) replaces the earlier one. */
    public synchronized String addOrder(Map<String, String> f) {
        String ag = f.get("agent_id"), dok = f.get("kontr_id"), mal = f.get("malumot"), nr = f.get("zakaz_raqam");
        if (empty(ag) || empty(dok) || empty(mal) || empty(nr) || agent(ag) == null || !shops.containsKey(dok)) return "no";
        int t = mal.indexOf('~');
        if (t < 0) return "no";
        String[] head = mal.substring(0, t).split("\\^");
        Order o = new Order();
        try {
            for (String part : mal.substring(t + 1).split("@")) {
                if (part.trim().isEmpty()) continue;
                String[] x = part.split("\\^");
                if (x.length < 3 || !goods.containsKey(x[0].trim())) return "no";
                Line l = new Line();
                l.tovarId = x[0].trim(); l.soni = num(x[1]); l.narxi = num(x[2]);
                if (l.soni <= 0 || l.narxi < 0) return "no";
                o.lines.add(l);
            }
        } catch (NumberFormatException e) { return "no"; }
        if (o.lines.isEmpty()) return "no";
        Order old = order(ag, nr);
        if (old != null) {
            if (printed(old)) return "no";
            orders.remove(old);
        }
        o.id = nextId++; o.agentId = ag; o.shopId = dok; o.zakazRaqam = nr; o.malumot = mal;
        o.zakId = f.getOrDefault("zak_id", nr.split("_")[0]);
        o.payType = head.length > 3 ? head[3].trim() : "1";
        o.vaqtiSent = f.getOrDefault("vaqti", ""); o.time = parseTime(o.vaqtiSent);
        orders.add(o);
        return "ok";
    }

    // ---- in_svl / gt_jvb ----
    static final Set<Integer> TYPES = Set.of(1, 2, 3, 4, 5, 6, 7, 8, 9, 15, 16);

    public synchronized String newRequest(String user, String type, String izox) {
        int ty;
        try { ty = Integer.parseInt(type == null ? "" : type.trim()); } catch (NumberFormatException e) { return "no"; }
        if (agent(user) == null || !TYPES.contains(ty)) return "no";
        Request r = new Request();
        r.id = nextId++; r.agentId = user; r.type = ty; r.izox = izox == null ? "" : izox;
        requests.put(r.id, r);
        return String.valueOf(r.id);
    }

    /** What the first poll of a request answers: "no" (not ready yet), "no_c" as well, or null for an HTTP 500. */
    public volatile String firstPoll = "no";

    /** firstPoll on the first poll of a request, then its answer, worked out once. */
    public synchronized String poll(String user, String sorovId) {
        Request r;
        try { r = requests.get(Integer.parseInt(sorovId == null ? "" : sorovId.trim())); } catch (NumberFormatException e) { r = null; }
        if (r == null || !r.agentId.equals(user)) return "xato: so'rov topilmadi";
        if (r.polls++ == 0) return firstPoll;
        if (r.answer == null) r.answer = Reports.answer(this, r.agentId, r.type, r.izox);
        return r.answer;
    }

    /** sorov_turi 15 (reopen) and 16 (delete): "ok" and the order is taken back, "top" if none, "pechat" if printed. */
    synchronized String takeBack(String agentId, String nr, String state) {
        Order o = order(agentId, nr.trim());
        if (o == null) return "top";
        if (printed(o)) return "pechat";
        orders.remove(o);
        o.state = state;
        removed.add(o);
        return "ok";
    }

    synchronized List<Order> ordersBetween(LocalDate from, LocalDate to) {
        List<Order> l = new ArrayList<>();
        for (Order o : orders) if (in(o.time, from, to)) l.add(o);
        l.sort(Comparator.comparing((Order o) -> o.time));
        return l;
    }

    synchronized List<Payment> paymentsBetween(LocalDate from, LocalDate to) {
        List<Payment> l = new ArrayList<>();
        for (Payment p : payments) if (in(p.time, from, to)) l.add(p);
        l.sort(Comparator.comparing((Payment p) -> p.time));
        return l;
    }

    private static boolean in(LocalDateTime t, LocalDate from, LocalDate to) {
        LocalDate d = t.toLocalDate();
        return !d.isBefore(from) && !d.isAfter(to);
    }

    // ---- helpers ----
    static boolean empty(String s) { return s == null || s.trim().isEmpty(); }

    /** A number as the app writes it: spaces and no-break spaces dropped, comma as decimal mark; empty is 0. */
    static double num(String s) {
        if (s == null) return 0;
        String c = s.replace(" ", "").replace("\u00a0", "").replace(",", ".").trim();
        return c.isEmpty() ? 0 : Double.parseDouble(c);
    }

    static double num0(String s) {
        try { return num(s); } catch (NumberFormatException e) { return 0; }
    }

    /** Plain number, at most two decimals, no grouping: 1500000, 12.5. */
    static String fmt(double d) {
        String s = BigDecimal.valueOf(d).setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
        return s.equals("-0") ? "0" : s;
    }

    private static final Pattern D = Pattern.compile("(\\d{1,2})\\.(\\d{1,2})\\.(\\d{4})"), ISO = Pattern.compile("(\\d{4})-(\\d{2})-(\\d{2})"),
            T = Pattern.compile("(\\d{1,2}):(\\d{2})(?::(\\d{2}))?");

    /** A date as the app sends it: dd.MM.yyyy, or null. */
    static LocalDate parseDay(String s) {
        if (s == null) return null;
        try {
            Matcher m = D.matcher(s);
            if (m.find()) return LocalDate.of(Integer.parseInt(m.group(3)), Integer.parseInt(m.group(2)), Integer.parseInt(m.group(1)));
            m = ISO.matcher(s);
            if (m.find()) return LocalDate.of(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3)));
        } catch (RuntimeException e) { return null; }
        return null;
    }

    /**
     * The time the app sent with a payment or an order: "dd.MM.yyyy HH:mm:ss" (payments), "HH:mm:ss dd.MM.yyyy"
     * (cart lines) or nothing at all (orders: zakaz_yangi.vaqti is never filled); no date means the receive time.
     */
    static LocalDateTime parseTime(String s) {
        LocalDate d = parseDay(s);
        if (d == null) return LocalDateTime.now().withNano(0);
        Matcher m = T.matcher(s);
        try {
            if (m.find()) return d.atTime(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)), m.group(3) == null ? 0 : Integer.parseInt(m.group(3)));
        } catch (RuntimeException ignored) { }
        return d.atStartOfDay();
    }

    static String now() { return LocalDateTime.now().format(TIME); }
}
