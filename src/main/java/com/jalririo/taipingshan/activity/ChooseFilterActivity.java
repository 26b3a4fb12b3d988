/*
 * Lets the user pick one road name from a list downloaded for a county and township, narrowed by
 * the text typed into a filter box, and hands the choice back to the calling activity as the
 * "roadName" extra. onCreate installs the text watcher and starts the download. The download
 * callback creates the adapter that the watcher and the item-click handler then share. A clear
 * menu item, shown only when the caller passes "clearCode" as true, returns an empty name, and the
 * up button returns a cancelled result with no extras.
 */
package com.jalririo.taipingshan.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.jalririo.taipingshan.R;
import com.jalririo.taipingshan.tools.DownloadRoadListTask;
import com.jalririo.taipingshan.views.CountyListFilterAdapter;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChooseFilterActivity extends AppCompatActivity {

    /**
     * Value of the "type" extra that selects the road chooser; it is also the default when the
     * caller sends no type, and it is the only type onCreate builds a screen for.
     */
    public static final int OBJECT_EDIT_ROAD_CHOOSE = 5;
    /**
     * Null until the road list downloads with code "0"; read by the filter watcher and by the
     * item-click handler.
     */
    CountyListFilterAdapter adapter;
    Intent incomingIntent;
    Bundle incomingExtras;
    ListView mainList;
    EditText filterEdit;
    /**
     * Copied from the "clearCode" extra in onCreate and read later by onCreateOptionsMenu to
     * decide whether the clear item shows.
     */
    boolean clearButtonStatus;

    int type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        incomingIntent = getIntent();
        incomingExtras = incomingIntent.getExtras();
        // A type other than OBJECT_EDIT_ROAD_CHOOSE matches no case in the switch below, so no
        // layout, toolbar or download is set up for it.
        type = incomingExtras.getInt("type", OBJECT_EDIT_ROAD_CHOOSE);

        switch (type) {
            case OBJECT_EDIT_ROAD_CHOOSE: {

                setContentView(R.layout.object_list_filter);

                Toolbar toolbar = findViewById(R.id.toolbar);
                setSupportActionBar(toolbar);
                // Must come after setSupportActionBar, because restoreActionBar reads the action
                // bar that call installs.
                restoreActionBar("選擇街路");

                mainList = findViewById(R.id.listView);
                filterEdit = findViewById(R.id.filterEdit);

                String countyCode = incomingExtras.getString("countyCode");
                String townshipCode = incomingExtras.getString("townshipCode");
                clearButtonStatus = incomingExtras.getBoolean("clearCode", false);

                filterEdit.clearFocus();

                filterEdit.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // adapter stays null until the download succeeds; text typed before
                        // then is applied once the list arrives.
                        if (adapter != null) {
                            adapter.getFilter().filter(s.toString());
                        }
                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });

                // The listener is registered before execute so it is in place when the task
                // reports its result.
                DownloadRoadListTask task = new DownloadRoadListTask(this, countyCode, townshipCode);
                task.setOnDownloadRoadListTaskCompleteListener(new DownloadRoadListTask.OnDownloadRoadListTaskCompleteListener() {

                    @Override
                    public void onTaskComplete(JSONObject result) {
                        // Only a result carrying code "0" fills the list; a null result, a missing
                        // code or any other code leaves the list empty and shows no message.
                        if (result != null && result.has("code")) {
                            try {
                                if (result.getString("code").equals("0")) {
                                    // Each element of "content" is an object whose "RO05" string
                                    // becomes one list entry, in array order; for example content
                                    // [{"RO05":"A"},{"RO05":"B"}] gives the entries A then B.
                                    final JSONArray roads = result.getJSONArray("content");

                                    String[] roadNames = new String[roads.length()];
                                    for (int i = 0; i < roads.length(); i++) {
                                        roadNames[i] = roads.getJSONObject(i).getString("RO05");
                                    }

                                    adapter = new CountyListFilterAdapter(ChooseFilterActivity.this, new ArrayList<>(Arrays.asList(roadNames)));
                                    mainList.setAdapter(adapter);
                                    adapter.getFilter().filter(filterEdit.getText().toString());
                                    mainList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                        @Override
                                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                                            Bundle bundle = new Bundle();
                                            // The returned name is read from the adapter at the
                                            // clicked position, not from the roadNames array.
                                            bundle.putString("roadName", adapter.getItemString(position));

                                            Intent returnIntent = new Intent();
                                            returnIntent.putExtras(bundle);
                                            setResult(Activity.RESULT_OK, returnIntent);
                                            finish();
                                        }
                                    });
                                }
                            } catch (JSONException e) {
                                // A malformed element or missing key ends the parsing here; the
                                // error is only logged, and if it happens before the adapter is
                                // built the list stays empty.
                                e.printStackTrace();
                            }
                        }
                    }
                });
                task.execute();

                break;
            }
        }
    }

    /**
     * Shows the given title with the up arrow; getSupportActionBar returns the toolbar here only
     * because onCreate called setSupportActionBar first.
     */
    public void restoreActionBar(String titleString) {

        ActionBar actionBar = getSupportActionBar();

        actionBar.setDisplayOptions(
                ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_HOME);

        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);

        actionBar.setTitle(titleString);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_clear, menu);

        // The clear item is inflated in every case but is visible only when the caller asked for
        // it through "clearCode".
        menu.findItem(R.id.action_clear).setVisible(clearButtonStatus);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_clear: {

                // An empty road name tells the caller to clear its selection
                Bundle bundle = new Bundle();
                bundle.putString("roadName", "");

                Intent returnIntent = new Intent();
                returnIntent.putExtras(bundle);
                setResult(Activity.RESULT_OK, returnIntent);
                finish();

                return true;
            }
            // Up navigation cancels with no extras; after the break the method still returns the
            // superclass result.
            case android.R.id.home: {

                setResult(Activity.RESULT_CANCELED);
                finish();
                break;
            }
            default: {
                return super.onOptionsItemSelected(item);
            }
        }
        return super.onOptionsItemSelected(item);
    }
}
