/*
 * Robolectric tests for ImagePickerActivity and ImageUploadActivity over a gallery that
 * GalleryProvider registers before each test, with image-read permission granted. The picker test
 * covers the MIME filter, newest-first order, single choice and multiple choice. upload() joins
 * the real flow by hand: choose button, picker, result fed back, then the upload menu item. The
 * upload tests then check what the StandInServer stored: the photo's bytes and record field, or
 * for a refused check a toast and nothing stored.
 */
package com.jalririo.taipingshan.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.GridView;

import com.jalririo.taipingshan.R;
import com.jalririo.taipingshan.StandInTest;
import com.jalririo.taipingshan.tools.CheckableImage;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import standin.GalleryProvider;

public class ImageUploadActivityTest extends StandInTest {

    @Before
    public void registerGallery() {
        GalleryProvider.register();
        // The permission is granted up front so the picker can query the gallery without a prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
    }

    private static ImagePickerActivity picker(Intent intent) {
        return Robolectric.buildActivity(ImagePickerActivity.class, intent).setup().get();
    }

    private static void tap(ImagePickerActivity picker, int position) {
        GridView grid = picker.findViewById(R.id.gridView);
        grid.performItemClick(null, position, position);
    }

    private static ArrayList<String> paths(ImagePickerActivity picker) {
        ArrayList<String> paths = new ArrayList<>();
        GridView grid = picker.findViewById(R.id.gridView);
        for (int i = 0; i < grid.getAdapter().getCount(); i++)
            paths.add(((CheckableImage) grid.getAdapter().getItem(i)).pathOfImage);
        return paths;
    }

    @Test
    public void pickerListsNewestFirstAndReturnsTheChosenImages() {
        String media = "content://media/external/images/media/";
        // jpg and png only, newest first: the gif is left out.
        ArrayList<String> types = new ArrayList<>(Arrays.asList("jpg", "png"));
        ImagePickerActivity single = picker(new Intent().putExtra("mimeTypes", types));
        // With the jpg/png filter, three images are listed, ids 3, 2, 1; in single mode, tapping
        // position 1 finishes at once with that URI alone.
        assertEquals(Arrays.asList(media + 3, media + 2, media + 1), paths(single));
        tap(single, 1);
        ShadowActivity shadow = shadowOf(single);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals(Arrays.asList(media + 2), shadow.getResultIntent().getStringArrayListExtra("uris"));

        ImagePickerActivity multiple = picker(new Intent().putExtra("multiple", true));
        // Without a type filter, multiple mode lists all four images, ids 4 to 1.
        assertEquals(4, paths(multiple).size());
        tap(multiple, 2);
        tap(multiple, 0);
        tap(multiple, 1);
        // Taps on 2 and 0 pick ids 2 and 4; the two taps on 1 check it and uncheck it again, so
        // the URIs come back in tap order: media/2, media/4.
        tap(multiple, 1);
        multiple.onOptionsItemSelected(new RoboMenuItem(R.id.action_upload));
        assertEquals(Arrays.asList(media + 2, media + 4),
                shadowOf(multiple).getResultIntent().getStringArrayListExtra("uris"));

        ImagePickerActivity none = picker(new Intent().putExtra("multiple", true));
        // Uploading with nothing picked cancels and finishes instead of returning an empty list.
        none.onOptionsItemSelected(new RoboMenuItem(R.id.action_upload));
        assertEquals(Activity.RESULT_CANCELED, shadowOf(none).getResultCode());
        assertTrue(none.isFinishing());
    }

    /** Starts the upload page, chooses the gallery's image at the given position and uploads it. */
    static ImageUploadActivity upload(Intent intent, int position) {
        ImageUploadActivity page = Robolectric.buildActivity(ImageUploadActivity.class, intent).setup().get();
        // The choose button starts the picker; that intent is replayed, and the picker's result is
        // handed back with receiveResult before the upload item is pressed.
        page.findViewById(R.id.chooseButton).performClick();
        Intent started = shadowOf(page).getNextStartedActivity();
        ImagePickerActivity picker = picker(started);
        tap(picker, position);
        shadowOf(page).receiveResult(started, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        page.onOptionsItemSelected(new RoboMenuItem(R.id.action_upload));
        return page;
    }

    private byte[] served(String path) throws Exception {
        // Reads back over HTTP whatever is served at R.string.Server plus the path.
        try (InputStream in = new URL(RuntimeEnvironment.getApplication().getString(R.string.Server) + path).openStream()) {
            return in.readAllBytes();
        }
    }

    private static byte[] galleryFile(String name) throws Exception {
        // The gallery's source file, read from stubs/gallery relative to the working directory,
        // for a byte-for-byte comparison.
        return java.nio.file.Files.readAllBytes(java.nio.file.Paths.get("stubs/gallery", name));
    }

    @Test
    public void uploadsAListingPhoto() throws Exception {
        logIn("agent01");
        Map<String, Object> record = new HashMap<>();
        // The record carries the listing keys HD01 to HD04 and an empty HD31, which the upload
        // fills with the stored file name.
        for (String[] kv : new String[][]{{"HD01", "021"}, {"HD02", "C01"}, {"HD03", "S001"}, {"HD04", "7"}, {"HD31", ""}})
            record.put(kv[0], kv[1]);
        server.records("HD").add(record);
        Bundle keys = new Bundle();
        // type 3 with objectType HD and keys 01 to 04 point the upload at the record just added.
        keys.putInt("type", 3);
        keys.putString("objectType", "HD");
        keys.putString("01", "021");
        keys.putString("02", "C01");
        keys.putString("03", "S001");
        keys.putString("04", "7");
        ImageUploadActivity page = upload(new Intent().putExtras(keys), 0);
        // The page finishes after the upload, so waiting on isFinishing covers the network round
        // trip.
        waitFor(page::isFinishing);

        String name = (String) record.get("HD31");
        assertTrue(name.endsWith(".jpg"));
        // RealtyAdBuyActivity reads Server + "upload/IHOUSE/" + 01 + "/" + 02 + "/" + 03 + "/" + 31.
        assertArrayEquals(galleryFile("IMG_20240622_180000.jpg"), served("upload/IHOUSE/021/C01/S001/" + name));
    }

    @Test
    public void aFailedCheckShowsItsToastAndStoresNothing() throws Exception {
        logIn("agent09");
        // A suspended member's upload is answered by the server check with the suspension toast.
        upload(new Intent().putExtra("type", 2).putExtra("number", "4"), 0);
        waitFor(() -> "使用者已被設定為暫停使用狀態".equals(ShadowToast.getTextOfLatestToast()));

        logIn("agent01");
        // Changing the stored password on the server makes the check fail for the member that
        // logIn saved.
        server.list("members").get(0).put("USERPASSWORD", "changed");
        int files = server.files.size();
        ImageUploadActivity page = upload(new Intent().putExtra("type", 1).putExtra("number", "2"), 0);
        waitFor(() -> "資料驗證失敗".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(page.isFinishing());
        // After the failed check, the profile's HC15 stays empty and the server's file count is
        // unchanged.
        assertEquals("", ((Map<String, Object>) ((Map<String, Object>) server.data.get("profiles")).get("agent01")).get("HC15"));
        assertEquals(files, server.files.size());
    }
}
