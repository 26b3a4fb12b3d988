// Stand-in for the app's server (not the real server): the agent's profile (one record of HC
// fields per member, in data "profiles" by USERID), its edits and the password change.
package standin;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class ProfileEndpoints {
    private ProfileEndpoints() {
    }

    /**
     * The fields the profile screens read: HC01 (image folder), HC03 (the member's ID), HC04 name,
     * HC05..HC11 phones, fax, cellphones, address, e-mail, HC14..HC16 company photos, HC19 service
     * time ("1" full day, "2" work time), HC21..HC40 staff 1..10 (photo HC(19+2n), name HC(20+2n)),
     * HC90 company, HC103 personal photo, HC109/HC115 SMS cellphones, HC121 business number, HC150
     * brand, HC204 login mail ("Y"/"N"), HC205 LINE ID.
     */
    static final String[] KEYS;

    static {
        List<String> keys = new ArrayList<>(List.of("HC01", "HC03", "HC04", "HC05", "HC06", "HC07", "HC08", "HC09",
                "HC10", "HC11", "HC14", "HC15", "HC16", "HC19"));
        for (int n = 21; n <= 40; n++) keys.add("HC" + n);
        keys.addAll(List.of("HC90", "HC103", "HC109", "HC115", "HC121", "HC150", "HC204", "HC205"));
        KEYS = keys.toArray(new String[0]);
    }

    @SuppressWarnings("unchecked")
    static void register(StandInServer s) throws IOException {
        // The seeded profiles' photos, stored where Realty_Image_Upload stores uploads: one colour each.
        Map<String, Object> profiles = (Map<String, Object>) s.data.getOrDefault("profiles", new HashMap<>());
        for (Object o : profiles.values()) {
            Map<String, Object> p = (Map<String, Object>) o;
            for (String k : new String[]{"HC103", "HC14", "HC15", "HC16", "HC21", "HC23", "HC25", "HC27", "HC29",
                    "HC31", "HC33", "HC35", "HC37", "HC39"})
                if (!p.getOrDefault(k, "").equals(""))
                    s.files.put("upload/IHOUSE/" + p.get("HC01") + "/" + p.get("HC03") + "/m6/" + p.get(k), photo(p.get(k).hashCode()));
        }

        s.route("app/Realty_Base_Data", r -> {
            String denied = s.denied(r);
            if (denied != null) return denied;
            List<Object> array = new ArrayList<>();
            array.add(profile(s, s.member(r)));
            return array;
        });

        // The changed HC fields arrive in the form; HC01 and HC03 identify the agent and stay.
        s.route("app/Realty_Base_Data_Edit", r -> {
            String denied = s.denied(r);
            if (denied != null) return denied;
            Map<String, Object> m = s.member(r);
            Map<String, Object> p = profile(s, m);
            for (Map.Entry<String, String> e : r.form.entrySet())
                if (p.containsKey(e.getKey()) && !e.getKey().equals("HC01") && !e.getKey().equals("HC03"))
                    p.put(e.getKey(), e.getValue());
            m.put("HC04", p.get("HC04"));
            return "1";
        });

        // USERPASSWORD is the MD5 of the old password the user typed, NEWPASSWORD the MD5 of the new one.
        s.route("app/Realty_Change_Password", r -> {
            String denied = s.denied(r);
            if (denied != null) return denied;
            s.member(r).put("USERPASSWORD", r.get("NEWPASSWORD"));
            return "1";
        });
    }

    private static byte[] photo(int rgb) throws IOException {
        BufferedImage image = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 8; x++)
            for (int y = 0; y < 8; y++) image.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        javax.imageio.ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** The member's profile, made with empty fields (work time, no login mail) when none is stored. */
    @SuppressWarnings("unchecked")
    static Map<String, Object> profile(StandInServer s, Map<String, Object> member) {
        Map<String, Object> all = (Map<String, Object>) s.data.computeIfAbsent("profiles", k -> new HashMap<>());
        Map<String, Object> p = (Map<String, Object>) all.computeIfAbsent((String) member.get("USERID"), k -> new LinkedHashMap<>());
        p.put("HC03", member.get("HC03"));
        p.putIfAbsent("HC04", member.get("HC04"));
        p.putIfAbsent("HC19", "2");
        p.putIfAbsent("HC204", "N");
        for (String k : KEYS) p.putIfAbsent(k, "");
        return p;
    }
}
