// Stand-in for the app's server (not the real server): day ads bought with points for one listing.
// Two kinds, MH06 "1" strong and "2" pick, booked per day (MH07 yyyyMMdd) as a single day (MH11 "1")
// or in a 7-day set from tomorrow (MH11 "7"). An agent's points are the unexpired records in "points"
// (HM06 less used HM07, as Realty_Point shows them): a booking raises HM07, free records first, then the
// earliest expiry, keeps in "taken" what it took from which record (HM01), and gives that back when cancelled.
package standin;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class AdEndpoints {
    private static final DateTimeFormatter DAY = DateTimeFormatter.BASIC_ISO_DATE;

    private AdEndpoints() {
    }

    static void register(StandInServer s) {
        s.route("app/Realty_Ad_Fetch", r -> {
            String denied = s.denied(r);
            if (denied != null) return denied;
            Map<String, Object> m = s.member(r);
            String type = r.get("type");
            Map<String, Object> listing = listing(s, r);
            if (listing == null) return "0";
            Map<String, Object> settings = settings(s);
            int[] points = points(s, m);
            String today = LocalDate.now().format(DAY), last = LocalDate.now().plusDays(7).format(DAY);
            List<Object> mh = new ArrayList<>();
            for (Map<String, Object> b : bookings(s, r))
                if (((String) b.get("MH07")).compareTo(today) >= 0 && ((String) b.get("MH07")).compareTo(last) <= 0) {
                    Map<String, Object> row = new LinkedHashMap<>();
                    for (String k : new String[]{"MH06", "MH07", "MH11"}) row.put(k, b.get(k));
                    mh.add(row);
                }
            List<Object> array = new ArrayList<>();
            array.add(ListingEndpoints.full(s, type, listing));
            Map<String, Object> reply = new LinkedHashMap<>();
            reply.put(type, array);
            reply.put("freePoint", String.valueOf(points[0]));
            reply.put("payPoint", String.valueOf(points[1]));
            reply.put("point", String.valueOf(points[0] + points[1]));
            reply.put("strongPrice", settings.get("strongPrice"));
            reply.put("pickPrice", settings.get("pickPrice"));
            reply.put("MH", mh);
            reply.put("strongMsg", "強打廣告每日 " + settings.get("strongPrice") + " 點，每日限 " + settings.get("strongLimit") + " 則");
            reply.put("pickMsg", "精選廣告每日 " + settings.get("pickPrice") + " 點，每日限 " + settings.get("pickLimit") + " 則");
            reply.put("msg", settings.get("msg"));
            return reply;
        });

        // "0" bought, "1" cancelled, "2" a day before tomorrow, "3" anything unknown (also failed
        // credentials, since "0" here means bought), "4" single days inside the set's week, "5" a day of a
        // set changed alone, "6" a set still running, "7" the day's limit reached, "8" too few points.
        s.route("app/Realty_Ad_Buy_Cancel", r -> {
            String denied = s.denied(r);
            if (denied != null) return "0".equals(denied) ? "3" : denied;
            Map<String, Object> m = s.member(r);
            String kind = r.get("MH06"), days = r.get("MH11");
            if (listing(s, r) == null || !kind.matches("[12]") || !days.matches("[17]")) return "3";
            LocalDate day;
            try {
                day = LocalDate.parse(r.get("MH07"), DAY);
            } catch (RuntimeException e) {
                return "3";
            }
            if (!day.isAfter(LocalDate.now())) return "2";
            List<Map<String, Object>> mine = new ArrayList<>();
            for (Map<String, Object> b : bookings(s, r))
                if (b.get("MH06").equals(kind)) mine.add(b);
            String first = day.format(DAY), end = day.plusDays(6).format(DAY);

            if (days.equals("1")) {
                for (Map<String, Object> b : mine) {
                    if (!b.get("MH07").equals(first)) continue;
                    if (b.get("MH11").equals("7")) return "5";
                    cancel(s, b);
                    return "1";
                }
                return buy(s, r, m, kind, day, 1);
            }

            boolean ownSet = false;
            for (Map<String, Object> b : mine) {
                if (b.get("MH11").equals("7") && ((String) b.get("MH07")).compareTo(first) >= 0) {
                    if (!b.get("setStart").equals(first)) return "6";
                    ownSet = true;
                }
            }
            if (ownSet) {
                for (Map<String, Object> b : mine) if (first.equals(b.get("setStart"))) cancel(s, b);
                return "1";
            }
            for (Map<String, Object> b : mine)
                if (((String) b.get("MH07")).compareTo(first) >= 0 && ((String) b.get("MH07")).compareTo(end) <= 0)
                    return "4";
            return buy(s, r, m, kind, day, 7);
        });
    }

    /** Books n days from the first for the listing, when the day limits and the points allow. */
    private static String buy(StandInServer s, StandInServer.Request r, Map<String, Object> m, String kind, LocalDate first, int n) {
        Map<String, Object> settings = settings(s);
        int limit = Integer.parseInt((String) settings.get(kind.equals("1") ? "strongLimit" : "pickLimit"));
        int price = Integer.parseInt((String) settings.get(kind.equals("1") ? "strongPrice" : "pickPrice"));
        for (int i = 0; i < n; i++) {
            String d = first.plusDays(i).format(DAY);
            int taken = 0;
            for (Map<String, Object> b : s.list("adBookings"))
                if (b.get("MH06").equals(kind) && b.get("MH07").equals(d)) taken++;
            if (taken >= limit) return "7";
        }
        int[] points = points(s, m);
        if (points[0] + points[1] < price * n) return "8";
        for (int i = 0; i < n; i++) {
            Map<String, Object> b = new LinkedHashMap<>();
            b.put("type", r.get("type"));
            for (String k : new String[]{"A1", "A2", "A3", "A4"}) b.put(k, r.get(k));
            b.put("USERID", m.get("USERID"));
            b.put("MH06", kind);
            b.put("MH07", first.plusDays(i).format(DAY));
            b.put("MH11", String.valueOf(n));
            b.put("setStart", n == 7 ? first.format(DAY) : "");
            b.put("taken", take(s, m, price));
            s.list("adBookings").add(b);
        }
        return "0";
    }

    /** The member's listing named by the request's type and A1..A4, or null. */
    private static Map<String, Object> listing(StandInServer s, StandInServer.Request r) {
        return r.get("type").matches("HD|HF|HI") ? ListingEndpoints.owned(s, r, r.get("type")) : null;
    }

    /** The bookings of the request's listing. */
    private static List<Map<String, Object>> bookings(StandInServer s, StandInServer.Request r) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> b : s.list("adBookings"))
            if (r.get("type").equals(b.get("type")) && r.get("A1").equals(b.get("A1")) && r.get("A2").equals(b.get("A2"))
                    && r.get("A3").equals(b.get("A3")) && r.get("A4").equals(b.get("A4")))
                list.add(b);
        return list;
    }

    /** The member's unexpired point records, in the order they are spent: free ones first, then the earliest expiry. */
    private static List<Map<String, Object>> pointRecords(StandInServer s, Map<String, Object> m) {
        String today = LocalDate.now().toString();
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> p : s.list("points"))
            if (m.get("USERID").equals(p.get("USERID")) && ((String) p.get("HM05")).compareTo(today) >= 0) list.add(p);
        list.sort(Comparator.comparing((Map<String, Object> p) -> !"0".equals(p.get("HM03"))).thenComparing(p -> (String) p.get("HM05")));
        return list;
    }

    private static int left(Map<String, Object> p) {
        return Integer.parseInt((String) p.get("HM06")) - Integer.parseInt((String) p.get("HM07"));
    }

    private static void use(Map<String, Object> p, int n) {
        p.put("HM07", String.valueOf(Integer.parseInt((String) p.get("HM07")) + n));
    }

    /** Free (HM03 "0") and paid points left in the member's unexpired records. */
    private static int[] points(StandInServer s, Map<String, Object> m) {
        int[] points = new int[2];
        for (Map<String, Object> p : pointRecords(s, m)) points["0".equals(p.get("HM03")) ? 0 : 1] += left(p);
        return points;
    }

    /** Uses n points of the member's records in spending order; returns what it took, by HM01. */
    private static Map<String, Object> take(StandInServer s, Map<String, Object> m, int n) {
        Map<String, Object> taken = new LinkedHashMap<>();
        for (Map<String, Object> p : pointRecords(s, m)) {
            int t = Math.min(n, left(p));
            if (t <= 0) continue;
            use(p, t);
            taken.put((String) p.get("HM01"), String.valueOf(t));
            n -= t;
        }
        return taken;
    }

    /** Removes a booking and gives back to each record what the booking took from it. */
    @SuppressWarnings("unchecked")
    private static void cancel(StandInServer s, Map<String, Object> b) {
        Map<String, Object> taken = (Map<String, Object>) b.get("taken");
        for (Map<String, Object> p : s.list("points"))
            if (taken.containsKey(p.get("HM01"))) use(p, -Integer.parseInt((String) taken.get(p.get("HM01"))));
        s.list("adBookings").remove(b);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> settings(StandInServer s) {
        return (Map<String, Object>) s.data.get("adSettings");
    }
}
