package standin;

import standin.Store.Good;
import standin.Store.Line;
import standin.Store.Order;
import standin.Store.Payment;
import standin.Store.Shop;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The answers to in_svl requests (sorov_turi), worked out from the store when first asked for.
 * Text answers are one line (Reg_oyna.fetchText reads only the first line); HTML answers are one
 * line too, with unquoted attributes and no backslash or backtick (the report screens strip "\"
 * and turn "`" into a quote). Shop-level reports (2, 3, 8, 9) count every agent's orders and
 * payments, since a debt belongs to the shop; agent reports (5, 6, 7) count the asking agent's own.
 */
final class Reports {
    private Reports() { }

    static String answer(Store s, String agent, int type, String izox) {
        String[] p = (izox + "#####").split("#", -1);
        switch (type) {
            case 1: {
                Good g = s.goods.get(izox.trim());
                return g == null ? "xato: tovar topilmadi" : Store.fmt(s.stockAt(g.id, null)) + "~" + Store.now();
            }
            case 2: {
                if (!s.shops.containsKey(izox.trim())) return "xato: dokon topilmadi";
                double[] d = s.debt(izox.trim(), null);
                return Store.fmt(d[0]) + "~" + Store.fmt(d[1]) + "~" + Store.now();
            }
            case 3: return statementHtml(s, day(p[0]), day(p[1]), p[2].trim());
            case 4: return stockHtml(s, day(p[0]), p[1].trim(), p[2].trim(), p[3].trim());
            case 5: return byShopHtml(s, agent, day(p[0]), day(p[1]), p[2].trim(), p[3].trim());
            case 6: return dailyHtml(s, agent, day(p[0]));
            case 7: return dailyGoodsHtml(s, agent, day(p[0]));
            case 8: return statementText(s, day(p[0]), day(p[1]), p[2].trim());
            case 9: return debitHtml(s, day(p[0]), day(p[1]), p[2].trim());
            case 15: return s.takeBack(agent, izox, "reopened");
            case 16: return s.takeBack(agent, izox, "deleted");
            default: return "xato";
        }
    }

    private static LocalDate day(String s) {
        LocalDate d = Store.parseDay(s);
        return d == null ? LocalDate.now() : d;
    }

    private static boolean all(String id) { return id.isEmpty() || id.equals("0"); }

    // ---- a shop's operations: the statement (3, 8) ----
    private static final class Op {
        final String date, name; final double debit, credit;
        Op(String date, String name, double debit, double credit) { this.date = date; this.name = name; this.debit = debit; this.credit = credit; }
    }

    private static List<Op> shopOps(Store s, String shop, LocalDate from, LocalDate to) {
        List<Object> both = new ArrayList<>();
        for (Order o : s.ordersBetween(from, to)) if (o.shopId.equals(shop)) both.add(o);
        for (Payment p : s.paymentsBetween(from, to)) if (p.shopId.equals(shop)) both.add(p);
        both.sort((a, b) -> time(a).compareTo(time(b)));
        List<Op> ops = new ArrayList<>();
        for (Object x : both) {
            if (x instanceof Order) {
                Order o = (Order) x;
                ops.add(new Op(o.time.format(Store.DAY), "Буюртма № " + o.zakazRaqam + (o.onTransfer() ? " (ўтказма)" : ""), o.total(), 0));
            } else {
                Payment p = (Payment) x;
                String how = p.naqd > 0 && p.perech > 0 ? "нақд " + Store.fmt(p.naqd) + ", ўтказма " + Store.fmt(p.perech) : p.perech > 0 ? "ўтказма" : "нақд";
                ops.add(new Op(p.time.format(Store.DAY), "Тўлов (" + how + ")", 0, p.naqd + p.perech));
            }
        }
        return ops;
    }

    private static java.time.LocalDateTime time(Object x) { return x instanceof Order ? ((Order) x).time : ((Payment) x).time; }

    private static String statementHtml(Store s, LocalDate from, LocalDate to, String shop) {
        Shop sh = s.shops.get(shop);
        if (sh == null) return page("Солиштириш далолатномаси", "Дўкон топилмади: " + shop, "");
        double[] open = s.debt(shop, from.minusDays(1)), close = s.debt(shop, to);
        StringBuilder t = table("Сана", "Ҳужжат", "Дебет", "Кредит");
        double o = open[0] + open[1];
        row(t, from.format(Store.DAY), "Бошланғич қарз (нақд " + Store.fmt(open[0]) + ", ўтказма " + Store.fmt(open[1]) + ")", Math.max(o, 0), Math.max(-o, 0));
        double deb = 0, kr = 0;
        for (Op op : shopOps(s, shop, from, to)) { row(t, op.date, op.name, op.debit, op.credit); deb += op.debit; kr += op.credit; }
        row(t, "", "Айланма", deb, kr);
        double c = close[0] + close[1];
        row(t, to.format(Store.DAY), "Охирги қарз (нақд " + Store.fmt(close[0]) + ", ўтказма " + Store.fmt(close[1]) + ")", Math.max(c, 0), Math.max(-c, 0));
        return page("Солиштириш далолатномаси", sh.nomi + ": " + from.format(Store.DAY) + " - " + to.format(Store.DAY), t + "</table>");
    }

    /** "nach~oborot~kon~rows", each of the first three "debit|kredit", rows "nomi|debit|kredit" joined by "^"; no rows: three parts only. */
    private static String statementText(Store s, LocalDate from, LocalDate to, String shop) {
        if (!s.shops.containsKey(shop)) return "xato: dokon topilmadi";
        double[] open = s.debt(shop, from.minusDays(1)), close = s.debt(shop, to);
        double o = open[0] + open[1], c = close[0] + close[1], deb = 0, kr = 0;
        List<String> rows = new ArrayList<>();
        for (Op op : shopOps(s, shop, from, to)) {
            rows.add(clean(op.date + " " + op.name) + "|" + Store.fmt(op.debit) + "|" + Store.fmt(op.credit));
            deb += op.debit; kr += op.credit;
        }
        String head = Store.fmt(Math.max(o, 0)) + "|" + Store.fmt(Math.max(-o, 0)) + "~" + Store.fmt(deb) + "|" + Store.fmt(kr)
                + "~" + Store.fmt(Math.max(c, 0)) + "|" + Store.fmt(Math.max(-c, 0));
        return rows.isEmpty() ? head : head + "~" + String.join("^", rows);
    }

    // ---- 4: stock ----
    private static String stockHtml(Store s, LocalDate day, String group, String brand, String good) {
        StringBuilder t = table("Гуруҳ", "Бренд", "Товар", "Қолдиқ", "Нарх", "Сумма");
        double sum = 0;
        for (Good g : s.goods.values()) {
            Store.Brand b = s.brands.get(g.brandId);
            if (!all(group) && !b.groupId.equals(group) || !all(brand) && !b.id.equals(brand) || !all(good) && !g.id.equals(good)) continue;
            double q = s.stockAt(g.id, day);
            row(t, s.groups.get(b.groupId).nomi, b.nomi, g.nomi, q, g.narxi_naqd, q * g.narxi_naqd);
            sum += q * g.narxi_naqd;
        }
        row(t, "", "", "Жами", "", "", sum);
        return page("Товар қолдиғи", day.format(Store.DAY) + " куни охирига", t + "</table>");
    }

    // ---- 5: the agent's orders and payments by shop ----
    private static String byShopHtml(Store s, String agent, LocalDate from, LocalDate to, String shop, String region) {
        Map<String, double[]> m = new LinkedHashMap<>(); // shop -> {orders, order sum, cash, transfer}
        for (Shop sh : s.shops.values())
            if ((all(shop) || sh.id.equals(shop)) && (all(region) || sh.regionId.equals(region))) m.put(sh.id, new double[4]);
        for (Order o : s.ordersBetween(from, to))
            if (o.agentId.equals(agent) && m.containsKey(o.shopId)) { m.get(o.shopId)[0]++; m.get(o.shopId)[1] += o.total(); }
        for (Payment p : s.paymentsBetween(from, to))
            if (p.agentId.equals(agent) && m.containsKey(p.shopId)) { m.get(p.shopId)[2] += p.naqd; m.get(p.shopId)[3] += p.perech; }
        StringBuilder t = table("Ҳудуд", "Дўкон", "Буюртмалар", "Буюртма суммаси", "Тўлов нақд", "Тўлов ўтказма");
        double[] tot = new double[4];
        for (Map.Entry<String, double[]> e : m.entrySet()) {
            double[] v = e.getValue();
            if (v[0] == 0 && v[2] == 0 && v[3] == 0) continue;
            Shop sh = s.shops.get(e.getKey());
            row(t, s.regions.get(sh.regionId).nomi, sh.nomi, v[0], v[1], v[2], v[3]);
            for (int i = 0; i < 4; i++) tot[i] += v[i];
        }
        row(t, "", "Жами", tot[0], tot[1], tot[2], tot[3]);
        return page("Дўконлар бўйича ҳисобот", from.format(Store.DAY) + " - " + to.format(Store.DAY), t + "</table>");
    }

    // ---- 6: the agent's day ----
    private static String dailyHtml(Store s, String agent, LocalDate day) {
        StringBuilder t = table("Дўкон", "Буюртма №", "Сумма");
        double sum = 0;
        for (Order o : s.ordersBetween(day, day))
            if (o.agentId.equals(agent)) { row(t, s.shops.get(o.shopId).nomi, o.zakazRaqam, o.total()); sum += o.total(); }
        row(t, "Жами", "", sum);
        StringBuilder u = table("Дўкон", "Нақд", "Ўтказма", "Изоҳ");
        double cash = 0, tr = 0;
        for (Payment p : s.paymentsBetween(day, day))
            if (p.agentId.equals(agent)) { row(u, s.shops.get(p.shopId).nomi, p.naqd, p.perech, p.izox); cash += p.naqd; tr += p.perech; }
        row(u, "Жами", cash, tr, "");
        return page("Кунлик ҳисобот", day.format(Store.DAY), "<h4>Буюртмалар</h4>" + t + "</table><h4>Тўловлар</h4>" + u + "</table>");
    }

    // ---- 7: the agent's day by goods ----
    private static String dailyGoodsHtml(Store s, String agent, LocalDate day) {
        Map<String, double[]> m = new LinkedHashMap<>();
        for (Order o : s.ordersBetween(day, day))
            if (o.agentId.equals(agent))
                for (Line l : o.lines) { double[] v = m.computeIfAbsent(l.tovarId, k -> new double[2]); v[0] += l.soni; v[1] += l.sum(); }
        StringBuilder t = table("Товар", "Миқдор", "Сумма");
        double q = 0, sum = 0;
        for (Map.Entry<String, double[]> e : m.entrySet()) {
            row(t, s.goods.get(e.getKey()).nomi, e.getValue()[0], e.getValue()[1]);
            q += e.getValue()[0]; sum += e.getValue()[1];
        }
        row(t, "Жами", q, sum);
        return page("Товарлар бўйича кунлик ҳисобот", day.format(Store.DAY), t + "</table>");
    }

    // ---- 9: debit/credit of the shops of a region or of all regions ----
    private static String debitHtml(Store s, LocalDate from, LocalDate to, String region) {
        StringBuilder t = table("Ҳудуд", "Дўкон", "Бошланғич қарз", "Дебет", "Кредит", "Охирги қарз");
        double[] tot = new double[4];
        for (Shop sh : s.shops.values()) {
            if (!all(region) && !sh.regionId.equals(region)) continue;
            double[] o = s.debt(sh.id, from.minusDays(1)), c = s.debt(sh.id, to);
            double deb = 0, kr = 0;
            for (Op op : shopOps(s, sh.id, from, to)) { deb += op.debit; kr += op.credit; }
            double[] v = {o[0] + o[1], deb, kr, c[0] + c[1]};
            row(t, s.regions.get(sh.regionId).nomi, sh.nomi, v[0], v[1], v[2], v[3]);
            for (int i = 0; i < 4; i++) tot[i] += v[i];
        }
        row(t, "", "Жами", tot[0], tot[1], tot[2], tot[3]);
        String where = all(region) ? "Барча ҳудудлар" : s.regions.containsKey(region) ? s.regions.get(region).nomi : "Ҳудуд " + region;
        return page("Дебет / кредит", where + ": " + from.format(Store.DAY) + " - " + to.format(Store.DAY), t + "</table>");
    }

    // ---- HTML bits ----
    private static String page(String title, String sub, String body) {
        return "<html><head><meta charset=utf-8><meta name=viewport content=width=device-width></head>"
                + "<body style=font-family:sans-serif;font-size:13px><h3>" + esc(title) + "</h3><p>" + esc(sub) + "</p>" + body + "</body></html>";
    }

    private static StringBuilder table(String... heads) {
        StringBuilder t = new StringBuilder("<table border=1 cellspacing=0 cellpadding=3><tr>");
        for (String h : heads) t.append("<th>").append(esc(h)).append("</th>");
        return t.append("</tr>");
    }

    private static void row(StringBuilder t, Object... cells) {
        t.append("<tr>");
        for (Object c : cells)
            t.append(c instanceof Double ? "<td align=right>" + money((Double) c) : "<td>" + esc(String.valueOf(c))).append("</td>");
        t.append("</tr>");
    }

    private static String money(double d) {
        DecimalFormatSymbols sy = new DecimalFormatSymbols();
        sy.setGroupingSeparator(' '); sy.setDecimalSeparator('.');
        return new DecimalFormat("#,##0.##", sy).format(Math.abs(d) < 0.005 ? 0 : d);
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\\", "/").replace("`", "'").replace("\n", " ");
    }

    private static String clean(String s) { return s.replaceAll("[~^|@#\\r\\n]", " "); }
}
