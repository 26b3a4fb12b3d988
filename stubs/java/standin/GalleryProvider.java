// Stand-in for the device gallery (not Android's MediaStore, which Robolectric lacks): a content
// provider under the "media" authority whose images are the files in stubs/gallery/. A file named
// IMG_yyyyMMdd_HHmmss.ext was taken at that time. Tests and Start register it with register(). The
// files are opened through Robolectric's content resolver (openInputStream), as file descriptors
// cannot be made here.
package standin;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.UncheckedIOException;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Arrays;

public class GalleryProvider extends ContentProvider {
    private SQLiteDatabase db;

    /** Makes the gallery answer MediaStore queries in the running Robolectric app. */
    public static void register() {
        GalleryProvider gallery = Robolectric.setupContentProvider(GalleryProvider.class, MediaStore.AUTHORITY);
        try (Cursor c = gallery.db.query("images", new String[]{"_id", "_data"}, null, null, null, null, null)) {
            while (c.moveToNext()) {
                File file = new File(c.getString(1));
                Shadows.shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStreamSupplier(
                        ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, c.getLong(0)), () -> {
                            try {
                                return new FileInputStream(file);
                            } catch (FileNotFoundException e) {
                                throw new UncheckedIOException(e);
                            }
                        });
            }
        }
    }

    @Override
    public boolean onCreate() {
        File dir = new File("stubs/gallery").isDirectory() ? new File("stubs/gallery") : new File("../stubs/gallery");
        File[] files = dir.listFiles();
        Arrays.sort(files);
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY, _data TEXT, _display_name TEXT,"
                + " bucket_display_name TEXT, mime_type TEXT, datetaken INTEGER, date_added INTEGER)");
        for (File f : files) {
            long taken = f.lastModified();
            try {
                taken = new SimpleDateFormat("'IMG_'yyyyMMdd_HHmmss").parse(f.getName()).getTime();
            } catch (java.text.ParseException ignored) {
            }
            ContentValues v = new ContentValues();
            v.put(MediaStore.Images.Media.DATA, f.getAbsolutePath());
            v.put(MediaStore.Images.Media.DISPLAY_NAME, f.getName());
            v.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, "Camera");
            v.put(MediaStore.Images.Media.MIME_TYPE, URLConnection.guessContentTypeFromName(f.getName()));
            v.put(MediaStore.Images.Media.DATE_TAKEN, taken);
            v.put(MediaStore.Images.Media.DATE_ADDED, taken / 1000);
            db.insert("images", null, v);
        }
        return true;
    }

    /** Answers queries of the images (not of thumbnails or other media). */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (!uri.getPath().startsWith("/external/images/media")) return null;
        return db.query("images", projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
