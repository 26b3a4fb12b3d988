// Stand-in for the app's server (not the real server): the rent map, the rentals to show as
// markers, read from the stored HI records.
package standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class RentEndpoints {
    private RentEndpoints() {
    }

    static void register(StandInServer s) {
        // GET ?A1=&companyCode=&sellerCode=&ID=: the rentals that match every non-empty code and
        // have coordinates, each with the keys a marker needs.
        s.route("app/rent_map", r -> {
            List<Object> found = new ArrayList<>();
            for (Map<String, Object> rec : s.records("HI")) {
                if (!matches(rec.get("HI01"), r.get("A1")) || !matches(rec.get("HI02"), r.get("companyCode"))
                        || !matches(rec.get("HI03"), r.get("sellerCode")) || !matches(rec.get("HI04"), r.get("ID")))
                    continue;
                if (!isNumber(rec.get("HI93")) || !isNumber(rec.get("HI92"))) continue;
                Map<String, Object> marker = new LinkedHashMap<>();
                for (String k : new String[]{"HI05", "HI63", "HI31", "HI01", "HI02", "HI03", "HI93", "HI92"})
                    marker.put(k, rec.get(k));
                found.add(marker);
            }
            return found;
        });
    }

    private static boolean matches(Object value, String wanted) {
        return wanted.isEmpty() || wanted.equals(value);
    }

    private static boolean isNumber(Object value) {
        try {
            Double.parseDouble((String) value);
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }
}
