// Stand-in for the app's server (not the real server): the road list of a county and township,
// answered from the "roads" seed data.
package standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class PickersEndpoints {
    private PickersEndpoints() {
    }

    static void register(StandInServer s) {
        // GET ?countyCode=&townshipCode=: {"code":"0","content":[{"RO05":road name},...]} with the
        // roads stored for that township; both codes are needed, else code "1" and no roads.
        s.route("app/Realty_Road_List", r -> {
            String county = r.get("countyCode");
            String township = r.get("townshipCode");
            List<Object> content = new ArrayList<>();
            for (Map<String, Object> road : s.list("roads")) {
                if (road.get("countyCode").equals(county) && road.get("townshipCode").equals(township)) {
                    Map<String, Object> row = new LinkedHashMap<>();
                    row.put("RO05", road.get("RO05"));
                    content.add(row);
                }
            }
            Map<String, Object> reply = new LinkedHashMap<>();
            reply.put("code", county.isEmpty() || township.isEmpty() ? "1" : "0");
            reply.put("content", content);
            return reply;
        });
    }
}
