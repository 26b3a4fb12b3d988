/*
 * Shows the device's images from MediaStore in a grid and returns the chosen ones to the caller as
 * a list of strings. onCreate reads the "multiple" and "mimeTypes" extras, loads the images once
 * through getAllShownImagesPath and backs the grid with them. In single mode the first tap ends
 * the activity; in multiple mode taps toggle each image's check mark and the upload menu item ends
 * it. Both paths go through returnResult, which puts content URIs under "uris" on Android Q and
 * later and file paths under "paths" before that.
 */
package com.jalririo.taipingshan.activity;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.GridView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.jalririo.taipingshan.R;
import com.jalririo.taipingshan.tools.CheckableImage;
import com.jalririo.taipingshan.views.ImagePickerAdapter;

import java.util.ArrayList;

public class ImagePickerActivity extends AppCompatActivity {

    GridView gridView;
    /**
     * False unless the caller sets the "multiple" extra; also decides whether onCreateOptionsMenu
     * adds the upload item.
     */
    boolean multiple;
    ImagePickerAdapter adapter;
    /**
     * Image strings in the order the user picked them; shared by the click handler, the upload
     * item and returnResult.
     */
    private ArrayList<String> selected;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.object_grid);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        restoreActionBar();

        gridView = findViewById(R.id.gridView);

        Bundle extras = getIntent().getExtras();
        multiple = extras.getBoolean("multiple", false);

        // The "mimeTypes" extra holds file extensions, which getAllShownImagesPath maps to MIME
        // types; when the extra is absent every image is listed.
        ArrayList<CheckableImage> list = getAllShownImagesPath(extras.getStringArrayList("mimeTypes"));

        selected = new ArrayList<>();

        adapter = new ImagePickerAdapter(this, list);
        gridView.setAdapter(adapter);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                if (adapter != null) {
                    CheckableImage image = adapter.getItem(position);
                    // In multiple mode the adapter item's checked flag and the selected list are
                    // kept in step, so unchecking removes the same string that checking added.
                    if (multiple) {
                        image.checked = !image.checked;
                        if (image.checked) {
                            selected.add(image.pathOfImage);
                        } else {
                            selected.remove(image.pathOfImage);
                        }
                        adapter.notifyDataSetChanged();
                    } else {
                        // Single mode returns right after the first tap, so selected holds exactly
                        // one entry.
                        selected.add(image.pathOfImage);
                        returnResult();
                    }
                }
            }
        });


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        if (multiple) {
            // The upload item exists only in multiple mode, so onOptionsItemSelected sees
            // action_upload only then.
            getMenuInflater().inflate(R.menu.menu_upload, menu);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_upload: {

                // Pressing upload with nothing checked is treated as a cancel.
                if (!selected.isEmpty()) {
                    returnResult();
                } else {
                    setResult(Activity.RESULT_CANCELED);
                    finish();
                }

                return true;
            }
            case android.R.id.home: {

                setResult(Activity.RESULT_CANCELED);
                finish();
                return true;
            }
            default: {
                return super.onOptionsItemSelected(item);
            }
        }
    }

    private void restoreActionBar() {

        ActionBar actionBar = getSupportActionBar();

        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setTitle("上傳圖片");
    }

    /**
     * Returns every matching image, newest first, as unchecked CheckableImage entries; on Q and
     * later each string is a content URI, before that a file path.
     */
    private ArrayList<CheckableImage> getAllShownImagesPath(ArrayList<String> mimeExtensions) {

        ArrayList<String> mimeTypes = new ArrayList<>();

        if(mimeExtensions!=null) {
            // Consumes the passed list from its end, so the caller's list is left empty and the
            // MIME types come out in reverse order; extensions MimeTypeMap does not know are
            // dropped. For example jpg, png gives image/png then image/jpeg.
            while (!mimeExtensions.isEmpty()) {
                String mimeExt = mimeExtensions.get(mimeExtensions.size() - 1);
                String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(mimeExt);

                if (mime != null) {
                    mimeTypes.add(mime);
                }
                mimeExtensions.remove(mimeExt);
            }
        }

        ArrayList<CheckableImage> listOfAllImages = new ArrayList<>();

        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

        // From Android Q on, images are referenced by content URI instead of file path
        String[] projection;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            projection = new String[]{
                    MediaStore.Images.Media._ID,
                    MediaStore.Images.Media.BUCKET_DISPLAY_NAME};
        } else {
            projection = new String[]{
                    MediaStore.Images.Media.DATA,
                    MediaStore.Images.Media.DISPLAY_NAME};
        }

        String selection = null;
        // Builds one MIME_TYPE =? test per type, joined with or, so the placeholder count always
        // equals the number of selection arguments; two types give MIME_TYPE =? or MIME_TYPE =? .
        // With no known types selection stays null and the empty argument array leaves the query
        // unfiltered.
        for(int i=0; i<mimeTypes.size(); i++) {
            if(selection==null) {
                selection =  MediaStore.Images.Media.MIME_TYPE + " =? ";
            } else {
                selection = MediaStore.Images.Media.MIME_TYPE + " =? or " + selection;
            }
        }

        String sortOrder;
        // Newest first: by date taken on Q and later, by date added before that.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            sortOrder = MediaStore.Images.Media.DATE_TAKEN + " DESC";
        } else {
            sortOrder = MediaStore.Images.Media.DATE_ADDED + " DESC";
        }

        Cursor cursor = getContentResolver().query(uri, projection, selection, mimeTypes.toArray(new String[mimeTypes.size()]), sortOrder);

        int columnIndexData;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            columnIndexData = cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID);
            cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
        } else {
            columnIndexData = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME);
        }

        while (cursor.moveToNext()) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // Appends the row's _ID to the images content URI to form the string kept for this
                // image.
                Uri item = ContentUris.withAppendedId(uri, cursor.getLong(columnIndexData));
                listOfAllImages.add(new CheckableImage(item.toString(), false));
            } else {
                String pathOfImage = cursor.getString(columnIndexData);
                listOfAllImages.add(new CheckableImage(pathOfImage, false));
            }
        }
        cursor.close();

        return listOfAllImages;
    }

    private void returnResult() {

        Intent returnIntent = new Intent();
        Bundle bundle = new Bundle();

        // The key tells the caller which form the strings have; it uses the same SDK check that
        // chose URIs or paths when the list was built.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            bundle.putStringArrayList("uris", selected);
        } else {
            bundle.putStringArrayList("paths", selected);
        }

        returnIntent.putExtras(bundle);
        setResult(Activity.RESULT_OK, returnIntent);
        finish();
    }

}
