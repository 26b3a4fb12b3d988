// Stand-in for the app's server (not the real server): the start-up check, login, password reset
// mail and FCM token binding.
package standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class LoginEndpoints {
    private LoginEndpoints() {
    }

    @SuppressWarnings("unchecked")
    static void register(StandInServer s) {
        // check/common/json/name=<package>&version=<build>&platform=android: the parameters sit in the path
        s.route("api/check/common/json/", r -> {
            Map<String, String> p = StandInServer.params(r.path.substring("api/check/common/json/".length()));
            Map<String, Object> service = (Map<String, Object>) s.data.get("service");
            int version = Integer.parseInt(p.getOrDefault("version", "0"));
            Map<String, Object> reply = new LinkedHashMap<>();
            if (version < Integer.parseInt((String) service.get("minVersion"))) {
                reply.put("status", "false");
                reply.put("need-update", "true");
                reply.put("type", "version");
                reply.put("log", service.get("updateLog"));
            } else {
                boolean up = !"true".equals(service.get("maintenance"));
                reply.put("status", String.valueOf(up));
                reply.put("need-update", String.valueOf(version < Integer.parseInt((String) service.get("latestVersion"))));
                reply.put("type", up ? "" : "maintain");
                reply.put("log", up ? service.get("updateLog") : service.get("maintainLog"));
            }
            return reply;
        });

        s.route("app/Realty_Login", r -> {
            String denied = s.denied(r);
            if (denied != null) return denied;
            Map<String, Object> m = s.member(r);
            if (!r.get("oldToken").isEmpty()) bindToken(s, r.get("oldToken"), (String) m.get("USERID"));
            Map<String, Object> member = new LinkedHashMap<>();
            for (String k : new String[]{"USERID", "USERPASSWORD", "AD05", "HC03", "HC04"}) member.put(k, m.get(k));
            List<Object> array = new ArrayList<>();
            array.add(member);
            Map<String, Object> reply = new LinkedHashMap<>();
            if ("true".equals(r.get("dialog")) && m.get("notice") instanceof Map) reply.put("dialog", m.get("notice"));
            reply.put("member", array);
            return reply;
        });

        s.route("app/Realty_Forget_Password", r -> {
            for (Map<String, Object> m : s.list("members")) {
                if (!m.get("USERID").equals(r.get("USERID"))) continue;
                if ("Y".equals(m.get("suspended"))) return "9";
                String mail = (String) m.getOrDefault("email", "");
                if (mail.isEmpty()) return "8";
                if (!mail.contains("@")) return "7";
                Map<String, Object> sent = new LinkedHashMap<>();
                sent.put("to", mail);
                sent.put("subject", "密碼重設");
                sent.put("USERID", m.get("USERID"));
                s.list("mails").add(sent);
                return "1";
            }
            return "0";
        });

        // GET with oldToken: the device logged out, so the token is bound to no member ("0").
        // POST with newToken (and userID when logged in): the token replaces oldToken.
        s.route("app/FCM_register", r -> {
            if (r.method.equals("GET")) {
                s.list("tokens").removeIf(t -> t.get("token").equals(r.get("oldToken")));
                return "0";
            }
            s.list("tokens").removeIf(t -> t.get("token").equals(r.get("oldToken")));
            bindToken(s, r.get("newToken"), r.get("userID"));
            return "0";
        });
    }

    private static void bindToken(StandInServer s, String token, String userID) {
        s.list("tokens").removeIf(t -> t.get("token").equals(token));
        Map<String, Object> t = new LinkedHashMap<>();
        t.put("token", token);
        t.put("userID", userID);
        s.list("tokens").add(t);
    }
}
