// Stand-in for the app's server (not the real server): image upload for the profile and the
// listings, and the image files it stores, served over GET as the web server would.
package standin;

import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

final class ImageEndpoints {
    private ImageEndpoints() {
    }

    /** A grey "no photo" picture, 4x3 pixels, as the web server's images/left/no_photo_1.png. */
    private static final String NO_PHOTO = "iVBORw0KGgoAAAANSUhEUgAAAAQAAAADCAYAAAC09K7GAAAAEklEQVR42mPYu3fvf2TMQFAAANJIJokQIVE3AAAAAElFTkSuQmCC";

    @SuppressWarnings("unchecked")
    static void register(StandInServer s) {
        s.files.put("images/left/no_photo_1.png", Base64.getDecoder().decode(NO_PHOTO));

        // POST type (0 personal, 1 company + number 1..3, 2 staff + number 1..10, 3 listing +
        // objectType and A1..A4) and image (base64): stores the file where the app's readers
        // look for it and puts its name in the field that names that image.
        s.route("app/Realty_Image_Upload", r -> {
            String denied = s.denied(r);
            if (denied != null) return denied;
            byte[] image = Base64.getMimeDecoder().decode(r.get("image"));
            if (image.length == 0) return "0";
            int number = r.get("number").matches("\\d+") ? Integer.parseInt(r.get("number")) : 0;
            Map<String, Object> owner;
            String field, dir;
            if (r.get("type").equals("3")) {
                String t = r.get("objectType");
                owner = ListingEndpoints.owned(s, r, t);
                if (owner == null) return "0";
                field = t + "31";
                dir = owner.get(t + "01") + "/" + owner.get(t + "02") + "/" + owner.get(t + "03");
            } else {
                Map<String, Object> member = s.member(r);
                Map<String, Object> profiles = (Map<String, Object>) s.data.computeIfAbsent("profiles", k -> new HashMap<>());
                owner = (Map<String, Object>) profiles.computeIfAbsent((String) member.get("USERID"), k -> new HashMap<>());
                if (r.get("type").equals("0")) field = "HC103";
                else if (r.get("type").equals("1") && number >= 1 && number <= 3) field = "HC" + (13 + number);
                else if (r.get("type").equals("2") && number >= 1 && number <= 10) field = "HC" + (19 + 2 * number);
                else return "0";
                dir = owner.getOrDefault("HC01", member.getOrDefault("HC01", "")) + "/"
                        + owner.getOrDefault("HC03", member.getOrDefault("HC03", "")) + "/m6";
            }
            boolean png = image.length > 3 && image[1] == 'P' && image[2] == 'N' && image[3] == 'G';
            String name = field + "_" + System.currentTimeMillis() + (png ? ".png" : ".jpg");
            s.files.put(("upload/IHOUSE/" + dir + "/" + name).replaceAll("/+", "/"), image);
            owner.put(field, name);
            return "1";
        });

        // GET of a stored file (a doubled slash in the path is accepted, as the readers make one).
        StandInServer.Endpoint file = r -> {
            byte[] data = s.files.get(r.path);
            if (data == null) return null;
            return new StandInServer.Bytes(data, r.path.endsWith(".png") ? "image/png" : "image/jpeg");
        };
        s.route("upload/", file);
        s.route("images/", file);
    }
}
