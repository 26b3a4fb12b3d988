// Stand-in for the app's server (not the real server): the map of an agent's house listings.
package standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class HouseEndpoints {
    private static final String[] MAP_KEYS = {"HD05", "HD12", "HD31", "HD01", "HD02", "HD03", "HD93", "HD92"};

    private HouseEndpoints() {
    }

    static void register(StandInServer s) {
        // GET ?A1=&companyCode=&sellerCode=&ID=: the agent's house listings that have coordinates;
        // only the listing A1 / ID when an ID is given.
        s.route("app/house_map", r -> {
            List<Object> found = new ArrayList<>();
            for (Map<String, Object> stored : s.records("HD")) {
                Map<String, Object> rec = ListingEndpoints.full(s, "HD", stored);
                if (!rec.get("HD02").equals(r.get("companyCode")) || !rec.get("HD03").equals(r.get("sellerCode"))) continue;
                if (!r.get("ID").isEmpty() && (!rec.get("HD04").equals(r.get("ID")) || !rec.get("HD01").equals(r.get("A1")))) continue;
                if (rec.get("HD92").toString().isEmpty() || rec.get("HD93").toString().isEmpty()) continue;
                Map<String, Object> one = new LinkedHashMap<>();
                for (String k : MAP_KEYS) one.put(k, rec.get(k));
                found.add(one);
            }
            return found;
        });
    }
}
