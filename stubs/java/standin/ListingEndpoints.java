// Stand-in for the app's server (not the real server): the agent's listings of the three types
// (HD house, HF land, HI rent): list, raw record, add, edit, on / off the shelf, delete, and the
// mail to a friend. A record is keyed by <type>01..<type>04 (county, company, seller, object id);
// a new one starts from the type's defaults in the seed data ("defaults" -> type -> keys).
package standin;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class ListingEndpoints {
    private static final String[] TYPES = {"HD", "HF", "HI"};
    private static final Map<String, String> NAMES = Map.of("HD", "House", "HF", "Land", "HI", "Rent");

    private ListingEndpoints() {
    }

    /** The record of the type named by A1..A4, when it belongs to the request's member; else null. */
    static Map<String, Object> owned(StandInServer s, StandInServer.Request r, String type) {
        Map<String, Object> m = s.member(r);
        if (m == null) return null;
        for (Map<String, Object> rec : s.records(type))
            if (rec.get(type + "01").equals(r.get("A1")) && rec.get(type + "02").equals(r.get("A2"))
                    && rec.get(type + "03").equals(r.get("A3")) && rec.get(type + "04").equals(r.get("A4"))
                    && rec.get(type + "03").equals(m.get("HC03")))
                return rec;
        return null;
    }

    /** The type's defaults ("defaults" -> type in the seed data): every key its pages read. */
    @SuppressWarnings("unchecked")
    static Map<String, Object> defaults(StandInServer s, String type) {
        Map<String, Object> all = (Map<String, Object>) s.data.getOrDefault("defaults", Map.of());
        return (Map<String, Object>) all.getOrDefault(type, Map.of());
    }

    /** A stored record as the pages read it: the defaults under its own keys, so every key is there. */
    static Map<String, Object> full(StandInServer s, String type, Map<String, Object> rec) {
        Map<String, Object> full = new LinkedHashMap<>(defaults(s, type));
        full.putAll(rec);
        return full;
    }

    static void register(StandInServer s) {
        s.route("app/Realty_Object_List", r -> {
            String denied = s.denied(r);
            if (denied != null) return denied;
            Object seller = s.member(r).get("HC03");
            List<Object> mine = new ArrayList<>();
            for (Map<String, Object> rec : s.records(r.get("type")))
                if (rec.get(r.get("type") + "03").equals(seller)) mine.add(full(s, r.get("type"), rec));
            return mine;
        });

        s.route("app/Realty_Object_Raw", r -> {
            String denied = s.denied(r);
            if (denied != null) return denied;
            Map<String, Object> rec = owned(s, r, r.get("type"));
            return rec == null ? "0" : List.of(full(s, r.get("type"), rec));
        });

        for (String type : TYPES) {
            String name = NAMES.get(type);
            // Add: "1" when the agent's quota of listings is used up, "2" when the record cannot be
            // made (no county), else the new record's keys.
            s.route("app/Realty_" + name + "_Object_Add", r -> {
                String denied = s.denied(r);
                if (denied != null) return denied;
                Map<String, Object> m = s.member(r);
                long count = s.records(type).stream().filter(rec -> rec.get(type + "03").equals(m.get("HC03"))).count();
                if (count >= Integer.parseInt((String) m.get("quota"))) return "1";
                if (r.get(type + "01").isEmpty()) return "2";
                Map<String, Object> rec = new LinkedHashMap<>(defaults(s, type));
                save(rec, r, type);
                int serial = 0;
                for (Map<String, Object> other : s.records(type))
                    serial = Math.max(serial, Integer.parseInt((String) other.get(type + "04")));
                rec.put(type + "01", r.get(type + "01"));
                rec.put(type + "02", m.get("companyCode"));
                rec.put(type + "03", m.get("HC03"));
                rec.put(type + "04", String.format("%06d", serial + 1));
                s.records(type).add(rec);
                Map<String, Object> keys = new LinkedHashMap<>();
                for (String k : new String[]{"01", "02", "03", "04"}) keys.put(type + k, rec.get(type + k));
                return keys;
            });

            // Edit (service 1, 4 or 5: the page's fields): "1" when saved.
            s.route("app/Realty_" + name + "_Object_Edit", r -> {
                String denied = s.denied(r);
                if (denied != null) return denied;
                Map<String, Object> rec = owned(s, r, type);
                if (rec == null) return "0";
                save(rec, r, type);
                return "1";
            });
        }

        // service 1 puts the listing on the shelf, 0 takes it off, 2 deletes it.
        s.route("app/Realty_Objects_up_down", r -> {
            String denied = s.denied(r);
            if (denied != null) return denied;
            String type = r.get("type");
            Map<String, Object> rec = owned(s, r, type);
            if (rec == null) return "0";
            switch (r.get("service")) {
                case "1":
                    rec.put(type + "57", "1");
                    return "物件已上架";
                case "0":
                    rec.put(type + "57", "0");
                    return "物件已下架";
                case "2":
                    s.records(type).remove(rec);
                    return "物件已刪除";
                default:
                    return "未知的操作";
            }
        });

        // Records one mail per address (P4..P7) about the listing and says so.
        s.route("app/friend_msg_send", r -> {
            int sent = 0;
            for (int i = 4; i <= 7; i++) {
                String to = r.get("P" + i);
                if (to.isEmpty()) continue;
                Map<String, Object> mail = new LinkedHashMap<>();
                mail.put("to", to);
                mail.put("from", r.get("P2"));
                mail.put("friend", r.get("P3"));
                mail.put("message", r.get("P1"));
                mail.put("listing", r.get("objtype") + ":" + r.get("A1") + "/" + r.get("A2") + "/" + r.get("A3") + "/" + r.get("A4"));
                s.list("mails").add(mail);
                sent++;
            }
            return sent == 0 ? "沒有可寄送的信箱" : "已寄送物件資訊給 " + sent + " 位朋友";
        });
    }

    /** Stores the request's fields of this type (<type> followed by digits); the house and rent feature texts arrive encoded twice. */
    private static void save(Map<String, Object> rec, StandInServer.Request r, String type) {
        Map<String, String> all = new LinkedHashMap<>(r.form);
        all.putAll(r.query);
        for (Map.Entry<String, String> e : all.entrySet()) {
            if (!e.getKey().matches(type + "\\d+") || e.getKey().matches(type + "0[1-4]")) continue;
            String v = e.getValue();
            if (!type.equals("HF") && e.getKey().equals(type + "07")) v = URLDecoder.decode(v, StandardCharsets.UTF_8);
            rec.put(e.getKey(), v);
        }
    }
}
