// Stand-in for the app's server (not the real server): the home screen's announcements, the
// agent's web page, the update check, and the agent's points, push messages and messages.
package standin;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class HomeEndpoints {
    private HomeEndpoints() {
    }

    static void register(StandInServer s) {
        // POST credentials: [{"MK01","MK06"}], newest (MK02) first; with ?ID= that one with its text MK07.
        s.route("app/Realty_Announcement", r -> {
            String denied = s.denied(r);
            if (denied != null) return denied;
            List<Map<String, Object>> all = new ArrayList<>(s.list("announcements"));
            all.sort((a, b) -> ((String) b.get("MK02")).compareTo((String) a.get("MK02")));
            List<Object> reply = new ArrayList<>();
            for (Map<String, Object> a : all) {
                if (!r.get("ID").isEmpty() && !r.get("ID").equals(a.get("MK01"))) continue;
                Map<String, Object> one = new LinkedHashMap<>();
                for (String k : r.get("ID").isEmpty() ? new String[]{"MK01", "MK06"} : new String[]{"MK01", "MK06", "MK07"})
                    one.put(k, a.get(k));
                reply.add(one);
            }
            return reply;
        });

        // GET ?ID=<HC03>: an HTML page of that agent's listings (<type>03 is the seller code).
        s.route("app/Realty_Web", r -> {
            String id = r.get("ID");
            String name = "";
            for (Map<String, Object> m : s.list("members"))
                if (id.equals(m.get("HC03"))) name = (String) m.get("HC04");
            StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>")
                    .append(esc(name)).append("</title></head><body><h1>").append(esc(name)).append("</h1>");
            String[][] kinds = {{"HD", "售屋", "HD12", "萬"}, {"HF", "土地", "", ""}, {"HI", "租屋", "HI63", "元"}};
            for (String[] k : kinds) {
                StringBuilder items = new StringBuilder();
                for (Map<String, Object> rec : s.records(k[0])) {
                    if (!id.equals(rec.get(k[0] + "03"))) continue;
                    items.append("<li>").append(esc(String.valueOf(rec.getOrDefault(k[0] + "05", ""))));
                    if (!k[2].isEmpty() && rec.get(k[2]) != null) items.append(" ").append(esc((String) rec.get(k[2]))).append(k[3]);
                    items.append("</li>");
                }
                if (items.length() > 0) html.append("<h2>").append(k[1]).append("</h2><ul>").append(items).append("</ul>");
            }
            return html.append("</body></html>").toString();
        });

        // GET ?platform&package&build&version: result "1" when the latest build is newer than the one sent.
        s.route("app/check_update", r -> {
            @SuppressWarnings("unchecked")
            Map<String, Object> service = (Map<String, Object>) s.data.get("service");
            boolean newer = Integer.parseInt((String) service.get("latestVersion")) > Integer.parseInt(r.get("build"));
            Map<String, Object> reply = new LinkedHashMap<>();
            reply.put("result", newer ? "1" : "0");
            reply.put("message", newer ? service.get("updateLog") : "目前已是最新版本。");
            return reply;
        });

        // POST credentials: the member's point records, newest first. Remaining HM07a = HM06 - HM07;
        // HM07b "c" none left, "b" a fifth or less left; HM05a "expired" past HM05, "near" within 30 days.
        s.route("app/Realty_Point", r -> {
            String denied = s.denied(r);
            if (denied != null) return denied;
            LocalDate today = LocalDate.now();
            List<Object> reply = new ArrayList<>();
            for (Map<String, Object> p : mine(s, "points", r, "HM04")) {
                Map<String, Object> one = new LinkedHashMap<>();
                for (String k : new String[]{"HM01", "HM03", "HM04", "HM05", "HM06", "HM07", "HM09"}) one.put(k, p.get(k));
                int origin = Integer.parseInt((String) p.get("HM06"));
                int left = origin - Integer.parseInt((String) p.get("HM07"));
                one.put("HM07a", String.valueOf(left));
                one.put("HM07b", left <= 0 ? "c" : left * 5 <= origin ? "b" : "a");
                LocalDate expiry = LocalDate.parse((String) p.get("HM05"));
                one.put("HM05a", expiry.isBefore(today) ? "expired" : expiry.isBefore(today.plusDays(31)) ? "near" : "");
                reply.add(one);
            }
            return reply;
        });

        // POST credentials: the member's push messages, newest first; CP06 "0" unread, "1" read.
        s.route("app/Realty_Push", r -> {
            String denied = s.denied(r);
            if (denied != null) return denied;
            return pick(mine(s, "pushes", r, "CRTDT"), "CP01", "CP06", "CP08", "CP09", "CRTDT");
        });

        // POST credentials and ID=<CP01>: marks that message of the member read ("1"; "2" no such message).
        s.route("app/Realty_Push_Read", r -> {
            String denied = s.denied(r);
            if (denied != null) return denied;
            for (Map<String, Object> p : mine(s, "pushes", r, "CRTDT"))
                if (p.get("CP01").equals(r.get("ID"))) {
                    p.put("CP06", "1");
                    return "1";
                }
            return "2";
        });

        // POST credentials: the member's messages, newest first (MS03 sender, MS05 subject, MS06 text).
        s.route("app/Realty_Msg", r -> {
            String denied = s.denied(r);
            if (denied != null) return denied;
            return pick(mine(s, "messages", r, "CRTDT"), "MS01", "MS03", "MS05", "MS06", "CRTDT");
        });
    }

    /** The entries of the list that belong to the request's member, newest (by dateKey) first. */
    private static List<Map<String, Object>> mine(StandInServer s, String list, StandInServer.Request r, String dateKey) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> e : s.list(list))
            if (r.get("USERID").equals(e.get("USERID"))) out.add(e);
        out.sort((a, b) -> ((String) b.get(dateKey)).compareTo((String) a.get(dateKey)));
        return out;
    }

    private static List<Object> pick(List<Map<String, Object>> entries, String... keys) {
        List<Object> reply = new ArrayList<>();
        for (Map<String, Object> e : entries) {
            Map<String, Object> one = new LinkedHashMap<>();
            for (String k : keys) one.put(k, e.get(k));
            reply.add(one);
        }
        return reply;
    }

    private static String esc(String t) {
        return t.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
