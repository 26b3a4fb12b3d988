/*
 * Lets the user pick a county and township, rental, house or land type codes, or a road, and
 * returns the pick to the caller through an activity result. onCreate reads the "type" extra and
 * builds one of several list screens; each screen's click or send handler packs the result into a
 * Bundle, calls setResult with RESULT_OK and finishes. A county pick opens a second instance of
 * this activity for the township step, and onActivityResult passes that instance's result back up.
 * Township name and code arrays are paired with a county by its list position through two parallel
 * switch tables.
 */
package com.jalririo.taipingshan.activity;

import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.jalririo.taipingshan.R;
import com.jalririo.taipingshan.tools.DownloadRoadListTask;
import com.jalririo.taipingshan.views.CountyListAdapter;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One class serves every picker screen, and the mode is fixed per instance by the "type" extra.
 * Callers read the returned extras ("countyCode"/"townshipCode", "typeCodes" or "roadName")
 * according to the mode they requested.
 */
public class ChooseActivity extends AppCompatActivity {

    /**
     * The launching intent and its extras, kept so click handlers created in onCreate can read
     * "countyCode" and array IDs after setup.
     */
    Intent intentCome;
    Bundle bundleCome;
    /**
     * Every mode binds the same list view id, and the road mode fills it only once its download
     * finishes.
     */
    ListView mainList;

    /**
     * Request modes passed in the "type" extra; 1 is also the fallback when "type" is absent.
     */
    public static final int OBJECT_EDIT_COUNTY_CHOOSE = 1;
    public static final int OBJECT_EDIT_RENT_TYPE_CHOOSE = 2;
    public static final int OBJECT_EDIT_HOUSE_TYPE_CHOOSE = 3;
    public static final int OBJECT_EDIT_LAND_TYPE_CHOOSE = 4;
    public static final int OBJECT_EDIT_ROAD_CHOOSE = 5;
    /**
     * Used only between two instances of this activity, as both the "type" of the child township
     * screen and its request code. That lets onActivityResult tell the child's result apart.
     */
    private static final int OBJECT_EDIT_TOWNSHIP_CHOOSE = 18;
    /**
     * Township-only mode for callers that already know the county: they pass "countyCode" and get
     * countyCode and townshipCode back without seeing the county list.
     */
    public static final int OBJECT_EDIT_TOWNSHIP_CHOOSE_PASS_COUNTY = 19;
    /**
     * Read once in onCreate and not changed afterwards, so at most one of the mode branches below
     * runs.
     */
    int type;
    /**
     * Type codes currently selected in the multi-select modes. The send button returns this list
     * as "typeCodes".
     */
    ArrayList<String> actionList;

    public ChooseActivity() {
    }

    /**
     * Requires the launching intent to carry extras, because getInt is called on them directly. A
     * "type" value matching none of the constants sets no layout at all.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        intentCome = getIntent();
        bundleCome = intentCome.getExtras();
        type = bundleCome.getInt("type", OBJECT_EDIT_COUNTY_CHOOSE);

        // The county position is recovered from its code so the same township tables as the county
        // screen can be used. An unknown code gives -1, which both switches map to their default
        // arrays.
        if (type == OBJECT_EDIT_TOWNSHIP_CHOOSE_PASS_COUNTY) {
            setContentView(R.layout.object_list);
            Toolbar mToolbar = findViewById(R.id.toolbar);
            setSupportActionBar(mToolbar);
            restoreActionBar("選擇鄉鎮");

            int position = getPositionFromCountyCode(bundleCome.getString("countyCode"));
            int tsID = getTownshipID(position);
            int tsCodeID = getTownshipCodeID(position);

            mainList = findViewById(R.id.listView);
            // The first entry of each township name array is dropped before display. The code
            // array is indexed directly by the clicked position, so code entry p pairs with name
            // entry p+1.
            String[] chooseString = cutHead(getResources().getStringArray(tsID));
            CountyListAdapter chooseadapter = new CountyListAdapter(
                    ChooseActivity.this, new ArrayList<String>(Arrays.asList(chooseString)),
                    null, false);
            mainList.setAdapter(chooseadapter);
            mainList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    String countyCode = bundleCome.getString("countyCode");
                    // tsCodeID is final in effect, which is why the anonymous listener can capture
                    // it. The result carries both codes so the caller gets a full location.
                    String townshipCode = getResources().getStringArray(tsCodeID)[position];
                    Bundle bundle = new Bundle();
                    bundle.putString("countyCode", countyCode);
                    bundle.putString("townshipCode", townshipCode);
                    Intent intent = new Intent();
                    intent.putExtras(bundle);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            });
        }

        // County mode shows every county and, on a click, does not finish. It starts the township
        // step and waits for onActivityResult.
        if (type == OBJECT_EDIT_COUNTY_CHOOSE) {
            setContentView(R.layout.object_list);
            Toolbar mToolbar = findViewById(R.id.toolbar);
            setSupportActionBar(mToolbar);
            restoreActionBar("選擇縣市");

            mainList = findViewById(R.id.listView);
            // Positions in the county array must line up with R.array.countyCode and with the
            // cases of getTownshipID and getTownshipCodeID. For example, position 3 yields
            // countyCode[3], township021 and townshipCode021.
            String[] chooseString = getResources().getStringArray(R.array.county);
            CountyListAdapter chooseadapter = new CountyListAdapter(
                    ChooseActivity.this, new ArrayList<String>(Arrays.asList(chooseString)),
                    null, true);
            mainList.setAdapter(chooseadapter);
            mainList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    String countyCode = getResources().getStringArray(R.array.countyCode)[position];
                    int tsID = getTownshipID(position);
                    int tsCodeID = getTownshipCodeID(position);
                    Bundle bundle = new Bundle();
                    bundle.putString("countyCode", countyCode);
                    bundle.putInt("townshipNameArrayID", tsID);
                    bundle.putInt("townshipCodeArrayID", tsCodeID);
                    // The child needs only resource IDs and the county code, so it skips the
                    // county-to-position lookup used in the pass-county mode.
                    bundle.putInt("type", OBJECT_EDIT_TOWNSHIP_CHOOSE);
                    Intent intent = new Intent();
                    intent.putExtras(bundle);
                    intent.setClass(ChooseActivity.this, com.jalririo.taipingshan.activity.ChooseActivity.class);
                    // The request code equals the child's type, and onActivityResult checks it to
                    // forward the township result.
                    startActivityForResult(intent, OBJECT_EDIT_TOWNSHIP_CHOOSE);
                }
            });

        }

        // Child mode launched from the county screen. It reads the array IDs the parent put in the
        // extras rather than computing them again.
        if (type == OBJECT_EDIT_TOWNSHIP_CHOOSE) {
            setContentView(R.layout.object_list);
            Toolbar mToolbar = findViewById(R.id.toolbar);
            setSupportActionBar(mToolbar);
            restoreActionBar("選擇鄉鎮");

            mainList = findViewById(R.id.listView);
            // The head entry is removed just as in the pass-county mode, so positions shift the
            // same way against the code array.
            String[] chooseString = cutHead(getResources().getStringArray(bundleCome.getInt
                    ("townshipNameArrayID")));
            CountyListAdapter chooseadapter = new CountyListAdapter(
                    ChooseActivity.this, new ArrayList<String>(Arrays.asList(chooseString)),
                    null, false);
            mainList.setAdapter(chooseadapter);
            mainList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    String countyCode = bundleCome.getString("countyCode");
                    String townshipCode = getResources().getStringArray(bundleCome.getInt("townshipCodeArrayID"))[position];
                    Bundle bundle = new Bundle();
                    bundle.putString("countyCode", countyCode);
                    bundle.putString("townshipCode", townshipCode);
                    Intent intent = new Intent();
                    intent.putExtras(bundle);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            });
        }

        // The rental, house and land modes differ only in the name and key arrays they load. Each
        // key array must be index-aligned with its name array, since a click maps a position to
        // typeCodeString[position].
        if (type == OBJECT_EDIT_RENT_TYPE_CHOOSE) {
            setContentView(R.layout.object_list_send);
            Toolbar mToolbar = findViewById(R.id.toolbar);
            setSupportActionBar(mToolbar);
            restoreActionBar("選擇類型");

            mainList = findViewById(R.id.listView);
            // The divider is a horizontal gradient, translucent black in the middle and fading to
            // transparent at both ends, drawn 1 pixel high.
            mainList.setDivider(new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, new int[]{0, 0x8A000000, 0}));
            mainList.setDividerHeight(1);
            // In multiple-choice mode the ListView flips an item's checked state itself on click.
            // The handler below then sets it explicitly so the checks always match actionList.
            mainList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
            Button sendButton = findViewById(R.id.send);
            final String[] typeString = getResources().getStringArray(R.array.rentType);
            final String[] typeCodeString = getResources().getStringArray(R.array.rentType_key);
            CountyListAdapter typeAdapter = new CountyListAdapter(
                    ChooseActivity.this, new ArrayList<String>(Arrays.asList(typeString)), null,
                    false);
            mainList.setAdapter(typeAdapter);
            // Earlier selections come back through "restoreTypeCodes"; without that extra the
            // selection starts empty.
            actionList = bundleCome.getStringArrayList("restoreTypeCodes");
            if (actionList == null) {
                actionList = new ArrayList<>();
            }
            // Re-checks each row whose key appears among the restored codes. Restored codes that
            // match no key are kept in actionList but show no check.
            for (int i = 0; i < typeCodeString.length; i++) {
                for (int j = 0; j < actionList.size(); j++) {
                    if (typeCodeString[i].equals(actionList.get(j))) {
                        mainList.setItemChecked(i, true);
                        break;
                    }
                }
            }
            // A click toggles one code. Adding is refused once three codes are held, so with codes
            // A, B and C selected, a tap on D shows the toast and unchecks D. A tap on B removes
            // it and leaves room for one more.
            mainList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    String choose = typeCodeString[position];

                    if (actionList.contains(choose)) {
                        actionList.remove(choose);
                        mainList.setItemChecked(position, false);
                    } else if (actionList.size() < 3) {
                        actionList.add(choose);
                        mainList.setItemChecked(position, true);
                    } else {
                        // The toast text states the three-item limit enforced by the size check
                        // above.
                        Toast.makeText(ChooseActivity.this, "類別最多選擇三項。", Toast.LENGTH_SHORT).show();
                        mainList.setItemChecked(position, false);
                    }
                }
            });
            // Send returns whatever is selected, including an empty list. Leaving through the home
            // button instead returns RESULT_CANCELED and drops the changes.
            sendButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putStringArrayList("typeCodes", actionList);
                    Intent intent = new Intent();
                    intent.putExtras(bundle);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            });
        }

        // Same multi-select flow as the rental mode, using the house type name and key arrays.
        if (type == OBJECT_EDIT_HOUSE_TYPE_CHOOSE) {
            setContentView(R.layout.object_list_send);
            Toolbar mToolbar = findViewById(R.id.toolbar);
            setSupportActionBar(mToolbar);
            restoreActionBar("選擇類型");

            mainList = findViewById(R.id.listView);
            mainList.setDivider(new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, new int[]{0, 0x8A000000, 0}));
            mainList.setDividerHeight(1);
            mainList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
            Button sendButton = findViewById(R.id.send);
            final String[] typeString = getResources().getStringArray(R.array.houseType);
            final String[] typeCodeString = getResources().getStringArray(R.array.houseType_key);
            CountyListAdapter typeAdapter = new CountyListAdapter(
                    ChooseActivity.this, new ArrayList<String>(Arrays.asList(typeString)), null,
                    false);
            mainList.setAdapter(typeAdapter);
            actionList = bundleCome.getStringArrayList("restoreTypeCodes");
            if (actionList == null) {
                actionList = new ArrayList<>();
            }
            for (int i = 0; i < typeCodeString.length; i++) {
                for (int j = 0; j < actionList.size(); j++) {
                    if (typeCodeString[i].equals(actionList.get(j))) {
                        mainList.setItemChecked(i, true);
                        break;
                    }
                }
            }
            mainList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    String choose = typeCodeString[position];

                    if (actionList.contains(choose)) {
                        actionList.remove(choose);
                        mainList.setItemChecked(position, false);
                    } else if (actionList.size() < 3) {
                        actionList.add(choose);
                        mainList.setItemChecked(position, true);
                    } else {
                        Toast.makeText(ChooseActivity.this, "類別最多選擇三項。", Toast.LENGTH_SHORT).show();
                        mainList.setItemChecked(position, false);
                    }
                }
            });
            sendButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putStringArrayList("typeCodes", actionList);
                    Intent intent = new Intent();
                    intent.putExtras(bundle);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            });
        }

        // Same multi-select flow again, using the land type name and key arrays.
        if (type == OBJECT_EDIT_LAND_TYPE_CHOOSE) {
            setContentView(R.layout.object_list_send);
            Toolbar mToolbar = findViewById(R.id.toolbar);
            setSupportActionBar(mToolbar);
            restoreActionBar("選擇類型");

            mainList = findViewById(R.id.listView);
            mainList.setDivider(new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, new int[]{0, 0x8A000000, 0}));
            mainList.setDividerHeight(1);
            mainList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
            Button sendButton = findViewById(R.id.send);
            final String[] typeString = getResources().getStringArray(R.array.landType);
            final String[] typeCodeString = getResources().getStringArray(R.array.landType_key);
            CountyListAdapter typeAdapter = new CountyListAdapter(
                    ChooseActivity.this, new ArrayList<String>(Arrays.asList(typeString)), null,
                    false);
            mainList.setAdapter(typeAdapter);
            actionList = bundleCome.getStringArrayList("restoreTypeCodes");
            if (actionList == null) {
                actionList = new ArrayList<>();
            }
            for (int i = 0; i < typeCodeString.length; i++) {
                for (int j = 0; j < actionList.size(); j++) {
                    if (typeCodeString[i].equals(actionList.get(j))) {
                        mainList.setItemChecked(i, true);
                        break;
                    }
                }
            }
            mainList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    String choose = typeCodeString[position];
                    if (actionList.contains(choose)) {
                        actionList.remove(choose);
                        mainList.setItemChecked(position, false);
                    } else if (actionList.size() < 3) {
                        actionList.add(choose);
                        mainList.setItemChecked(position, true);
                    } else {
                        Toast.makeText(ChooseActivity.this, "類別最多選擇三項。", Toast.LENGTH_SHORT).show();
                        mainList.setItemChecked(position, false);
                    }
                }
            });
            sendButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putStringArrayList("typeCodes", actionList);
                    Intent intent = new Intent();
                    intent.putExtras(bundle);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            });
        }

        // The road screen starts empty and is filled asynchronously from a download keyed by the
        // county and township codes in the extras.
        if (type == OBJECT_EDIT_ROAD_CHOOSE) {
            setContentView(R.layout.object_list);
            Toolbar mToolbar = findViewById(R.id.toolbar);
            setSupportActionBar(mToolbar);
            restoreActionBar("選擇街路");

            mainList = findViewById(R.id.listView);
            String countyCode = bundleCome.getString("countyCode");
            String townshipCode = bundleCome.getString("townshipCode");
            // The task receives this activity as a Context. The listener must be set before
            // execute so the result has somewhere to go.
            DownloadRoadListTask downloadRoadListTask = new DownloadRoadListTask(this, countyCode, townshipCode);
            downloadRoadListTask.setOnDownloadRoadListTaskCompleteListener(new DownloadRoadListTask.OnDownloadRoadListTaskCompleteListener() {
                @Override
                public void onTaskComplete(JSONObject result) {
                    // A null result, a missing "code" or any value other than "0" leaves the list
                    // empty, with no message shown.
                    if (result != null) {
                        if (result.has("code")) {
                            try {
                                // On success, "content" is an array of objects, and each object's
                                // "RO05" string becomes one row in server order.
                                if (result.getString("code").equals("0")) {
                                    JSONArray content = result.getJSONArray("content");
                                    final String[] roadList = new String[content.length()];
                                    for (int i=0; i < content.length(); i++) {
                                        // If any element lacks "RO05", the JSONException skips the
                                        // whole list rather than just that road.
                                        roadList[i] = content.getJSONObject(i).getString("RO05");
                                    }
                                    CountyListAdapter chooseadapter = new CountyListAdapter(
                                            ChooseActivity.this, new ArrayList<String>(Arrays.asList(roadList)),
                                            null, false);
                                    mainList.setAdapter(chooseadapter);
                                    // The click listener is attached only after the adapter
                                    // exists, so rows can only be picked once data has loaded. The
                                    // road name, not a code, is returned.
                                    mainList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                            Bundle bundle = new Bundle();
                                            bundle.putString("roadName", roadList[position]);
                                            Intent intent = new Intent();
                                            intent.putExtras(bundle);
                                            setResult(RESULT_OK, intent);
                                            finish();
                                        }
                                    });
                                }
                            } catch (JSONException e) {
                                // Parse errors are only logged, and the screen stays empty.
                                e.printStackTrace();
                            }

                        }
                    }
                }
            });
            // Starts the download after the listener is registered, and onCreate returns without
            // waiting for it.
            downloadRoadListTask.execute();
        }
    }

    /**
     * Completes the two-step county and township pick. The child's intent, which holds countyCode
     * and townshipCode, is returned unchanged to this instance's caller.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // If the child was cancelled, this instance stays open on the county list so another
        // county can be chosen.
        if (requestCode == OBJECT_EDIT_TOWNSHIP_CHOOSE && resultCode == RESULT_OK) {
            setResult(RESULT_OK, data);
            finish();
        }
    }

    /**
     * Needs a support action bar, so every branch calls setSupportActionBar before this. It
     * enables the up arrow that onOptionsItemSelected treats as cancel.
     */
    public void restoreActionBar(String title) {
        ActionBar actionBar = getSupportActionBar();
        // Shows the home area and the title so the up arrow and the given title are both visible.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME
                | ActionBar.DISPLAY_SHOW_TITLE);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setTitle(title);
    }

    /**
     * The up arrow counts as cancel in every mode, so no extras are returned. Other items go to
     * the default handling.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            setResult(RESULT_CANCELED);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * A linear search of the county code array. It returns the matching index, or -1 when the code
     * is null or absent, because equals on a real entry is never true for null.
     */
    private int getPositionFromCountyCode(String code) {
        String[] list = getResources().getStringArray(R.array.countyCode);
        for (int i = 0; i < list.length; i++) {
            if (list[i].equals(code)) {
                return i;
            }
        }
        return -1;
    }

    // Returns the array without its first element.
    private String[] cutHead(String[] list) {
        // The input must hold at least one element. A single-element array gives an empty result,
        // which the list shows as empty.
        String[] newList = new String[list.length - 1];
        for (int i = 0; i < newList.length; i++) {
            newList[i] = list[i + 1];
        }
        return newList;
    }

    /**
     * Maps a county position to the resource ID of its township code array. The case order must
     * match R.array.county and getTownshipID, and the number in each ID name does not follow
     * position order.
     */
    public int getTownshipCodeID(int position) {
        // Any position outside 0 to 20, including -1 from a failed county lookup, keeps this
        // default.
        int townshipCode = R.array.townshipCode039;
        switch (position) {
            case 0:
                townshipCode = R.array.townshipCode039;
                break;
            case 1:
                townshipCode = R.array.townshipCode038;
                break;
            case 2:
                townshipCode = R.array.townshipCode089;
                break;
            case 3:
                townshipCode = R.array.townshipCode021;
                break;
            case 4:
                townshipCode = R.array.townshipCode022;
                break;
            case 5:
                townshipCode = R.array.townshipCode024;
                break;
            case 6:
                townshipCode = R.array.townshipCode034;
                break;
            case 7:
                townshipCode = R.array.townshipCode035;
                break;
            case 8:
                townshipCode = R.array.townshipCode036;
                break;
            case 9:
                townshipCode = R.array.townshipCode037;
                break;
            case 10:
                townshipCode = R.array.townshipCode042;
                break;
            case 11:
                townshipCode = R.array.townshipCode047;
                break;
            case 12:
                townshipCode = R.array.townshipCode049;
                break;
            case 13:
                townshipCode = R.array.townshipCode055;
                break;
            case 14:
                townshipCode = R.array.townshipCode052;
                break;
            case 15:
                townshipCode = R.array.townshipCode053;
                break;
            case 16:
                townshipCode = R.array.townshipCode062;
                break;
            case 17:
                townshipCode = R.array.townshipCode072;
                break;
            case 18:
                townshipCode = R.array.townshipCode087;
                break;
            case 19:
                townshipCode = R.array.townshipCode069;
                break;
            case 20:
                townshipCode = R.array.townshipCode082;
                break;
        }
        return townshipCode;
    }

    /**
     * Returns the township name array ID for a county position, mirroring getTownshipCodeID case
     * by case so names and codes come from the same county.
     */
    public int getTownshipID(int position) {
        // This default matches the one in getTownshipCodeID, so an unmatched position still yields
        // a consistent pair of name and code arrays.
        int township = R.array.township039;
        switch (position) {
            case 0:
                township = R.array.township039;
                break;
            case 1:
                township = R.array.township038;
                break;
            case 2:
                township = R.array.township089;
                break;
            case 3:
                township = R.array.township021;
                break;
            case 4:
                township = R.array.township022;
                break;
            case 5:
                township = R.array.township024;
                break;
            case 6:
                township = R.array.township034;
                break;
            case 7:
                township = R.array.township035;
                break;
            case 8:
                township = R.array.township036;
                break;
            case 9:
                township = R.array.township037;
                break;
            case 10:
                township = R.array.township042;
                break;
            case 11:
                township = R.array.township047;
                break;
            case 12:
                township = R.array.township049;
                break;
            case 13:
                township = R.array.township055;
                break;
            case 14:
                township = R.array.township052;
                break;
            case 15:
                township = R.array.township053;
                break;
            case 16:
                township = R.array.township062;
                break;
            case 17:
                township = R.array.township072;
                break;
            case 18:
                township = R.array.township087;
                break;
            case 19:
                township = R.array.township069;
                break;
            case 20:
                township = R.array.township082;
                break;
        }
        return township;
    }

}
