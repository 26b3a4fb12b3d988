/*
 * Shows and edits a rent object's key fields: name, own id, rent, types, county and township,
 * road, address, coordinates, area, listing dates and shelf state. When it finishes, a result code
 * tells the caller which page to open next. Form state lives in the String and list fields;
 * displayObjectValue copies them into the views and adds text watchers that copy edits back. In
 * edit mode RentObjectGetNetwork fetches the object and wires the tabs, each onStop saves through
 * RentObjectEditNetwork, and the delete button runs RentDeleteNetwork behind a warning dialog. In
 * add mode the form starts from initObjectValue defaults and the next button posts
 * RentObjectAddNetwork. Both saves build their fields with objectQuery, and
 * ObjectAutoSaveCompleteModel is told needWait before and complete after the deletes and
 * list-affecting saves.
 */
package com.jalririo.taipingshan.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;

import com.jalririo.taipingshan.R;
import com.jalririo.taipingshan.application.Taipingshan;
import com.jalririo.taipingshan.fragment.DateDialogFragment;
import com.jalririo.taipingshan.fragment.ObjectDeleteWarningDialogFragment;
import com.jalririo.taipingshan.tools.DateTimeObject;
import com.jalririo.taipingshan.tools.MemberPost;
import com.jalririo.taipingshan.tools.ObjectAutoSaveCompleteModel;
import com.jalririo.taipingshan.tools.OfficialMember;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Edit and add screen for a rent object's key fields, the rent counterpart of
 * RealtyLandObjectEditCrucialActivity. Which mode it runs in depends on whether all four keys
 * "01" to "04" arrive in the intent extras.
 */
public class RealtyRentObjectEditCrucialActivity extends AppCompatActivity {

    Button nextButton ;
    // 租屋物件修改界面變數
    EditText nameEdit, selfIdEdit, priceEdit, addressEdit, realAddressEdit, lngEdit, latEdit, groundEdit, startDate, endDate ;
    /**
     * typeButton and countyButton open choosers, roadButton opens the road filter, and mapButton
     * opens the map picker; all reply through onActivityResult.
     */
    Button typeButton, countyButton, roadButton, mapButton ;
    RadioButton on, off ;
    /**
     * onOff is sent as HI57. Tapping the On button sets it to "1" or "0", and a fetched object may
     * bring any value.
     */
    String name, selfId, price, onOff ;
    /**
     * Holds type codes, not names. setObjectValue appends the comma-split HI17 to it, and the type
     * chooser's reply replaces it.
     */
    ArrayList<String> rentType ;
    /**
     * countyCode goes out as HI01 only when adding. The edit request names the object through A1
     * to A4 and sends only the township.
     */
    String countyCode, townshipCode, road, address, realAddress, lng, lat, ground ;
    /**
     * Both go to DateDialogFragment along with the two date fields, and their getDateString values
     * are sent as HI81 and HI82.
     */
    DateTimeObject start, end ;

    // 分頁按鈕
    Button imageText, baseText, otherText ;

    // 點選後傳送需要的變數
    String A1, A2, A3, A4 ;
    // 一些參數
    Bundle bundle_come ;
    Intent intent_come ;
    /**
     * In edit mode this holds the fetched record, which isNeedToWait compares against. After an
     * add it holds the reply with the new keys.
     */
    JSONObject object ;
    public FragmentManager fragmentManager ;

    Button deleteButton ;
    LinearLayout deleteArea ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState) ;
        setContentView(R.layout.object_edit_rent_crucial);

        //toolbar
        Toolbar toolbar = findViewById(R.id.toolbar) ;
        setSupportActionBar(toolbar) ;
        // Must follow setSupportActionBar, since restoreActionBar reads getSupportActionBar.
        restoreActionBar() ;

        fragmentManager = getSupportFragmentManager() ;

        // 取得view
        nameEdit = findViewById(R.id.nameEdit) ;
        selfIdEdit = findViewById(R.id.selfIdEdit) ;
        priceEdit = findViewById(R.id.priceEdit) ;
        typeButton = findViewById(R.id.typeButton) ;
        countyButton = findViewById(R.id.countyButton) ;
        roadButton = findViewById(R.id.roadButton) ;
        addressEdit = findViewById(R.id.addressEdit) ;
        realAddressEdit = findViewById(R.id.realAddressEdit) ;
        lngEdit = findViewById(R.id.lngEdit) ;
        latEdit = findViewById(R.id.latEdit) ;
        mapButton = findViewById(R.id.mapButton) ;
        groundEdit = findViewById(R.id.groundEdit) ;
        on = findViewById(R.id.on) ;
        off = findViewById(R.id.off) ;

        imageText = findViewById(R.id.imageText) ;
        baseText = findViewById(R.id.baseText) ;
        otherText = findViewById(R.id.otherText) ;

        deleteArea = findViewById(R.id.deleteArea) ;
        deleteButton = findViewById(R.id.deleteButton) ;

        // 取得四個id
        intent_come = getIntent() ;
        bundle_come = intent_come.getExtras() ;
        // A missing key reads as "". The screen is in edit mode only when all four keys are
        // non-empty, and onStop, onCreateOptionsMenu and the county chooser repeat that check.
        // RentDeleteNetwork later clears A4, so the edit-mode checks fail after a delete.
        A1 = bundle_come.getString("01", "") ;
        A2 = bundle_come.getString("02", "") ;
        A3 = bundle_come.getString("03", "") ;
        A4 = bundle_come.getString("04", "") ;

        // 初始化物件相關變數
        initObjectValue() ;

        // 開始結束時間
        startDate = findViewById(R.id.startDate) ;
        endDate = findViewById(R.id.endDate) ;
        // Not focusable, so a tap opens the date dialog instead of the keyboard.
        startDate.setFocusable(false) ;
        startDate.setClickable(true) ;
        endDate.setFocusable(false) ;
        endDate.setClickable(true) ;
        startDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Either tap passes both date fields and both date objects; only the type constant
                // tells the dialog which date is being set.
                DateDialogFragment dateFragment = DateDialogFragment.newInstance(DateDialogFragment.DATE_CHOOSE_TYPE_ADDED, startDate, endDate, start, end);
                dateFragment.setCancelable(true);
                dateFragment.show(getSupportFragmentManager(), "Dialog");
            }
        });
        endDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DateDialogFragment dateFragment = DateDialogFragment.newInstance(DateDialogFragment.DATE_CHOOSE_TYPE_SHELVES, startDate, endDate, start, end);
                dateFragment.setCancelable(true);
                dateFragment.show(getSupportFragmentManager(), "Dialog");
            }
        });

        // 下一步按鈕
        nextButton = findViewById(R.id.nextButton);

        // 初始化物件編號相關
        if (!A1.equals("") && !A2.equals("") && !A3.equals("") && !A4.equals("")) {
            // An existing object: the delete area shows, next returns the keys, and the object is
            // fetched.
            deleteArea.setVisibility(View.VISIBLE) ;

            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // RentDeleteNetwork calls complete() whenever its reply arrives.
                    ObjectAutoSaveCompleteModel.getInstance().needWait() ;
                    // The credentials are read from the stored login and decrypted on each
                    // request, here and in every other network call on this screen.
                    SharedPreferences pref = getSharedPreferences("login_member", MODE_PRIVATE) ;
                    HashMap<String, String> postData = new HashMap<String, String>() ;
                    OfficialMember officialMember = OfficialMember.gsonRetrieve(OfficialMember.memberDecryptAES(pref.getString("data", "")));
                    postData.put("USERID", officialMember.getUserID());
                    postData.put("USERPASSWORD", officialMember.getUserEncryption());

                    // The delete task is only handed to the dialog here. The dialog cannot be
                    // cancelled by tapping outside or Back, so the user must answer it with its
                    // own buttons.
                    ObjectDeleteWarningDialogFragment objectDeleteWarningDialogFragment = ObjectDeleteWarningDialogFragment.newInstance(new RentDeleteNetwork(postData)) ;
                    objectDeleteWarningDialogFragment.setCancelable(false);
                    objectDeleteWarningDialogFragment.show(getSupportFragmentManager(), "dialog");
                }
            }) ;

            nextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putString("01", A1);
                    bundle.putString("02", A2);
                    bundle.putString("03", A3);
                    bundle.putString("04", A4);
                    Intent i = new Intent();
                    i.putExtras(bundle);
                    // 98 opens the image page, the next one.
                    setResult(98, i);
                    // The keys go back unchanged; the save of any edits happens in onStop as the
                    // screen closes.
                    overridePendingTransition(R.anim.object_edit_transition_anime_into, R.anim.object_edit_transition_anime_out);
                    finish();
                }
            });

            // 顯示物件
            SharedPreferences pref = getSharedPreferences("login_member", MODE_PRIVATE);
            HashMap<String, String> postData = new HashMap<String, String>();
            OfficialMember officialMember = OfficialMember.gsonRetrieve(OfficialMember.memberDecryptAES(pref.getString("data", "")));
            postData.put("USERID", officialMember.getUserID());
            postData.put("USERPASSWORD", officialMember.getUserEncryption());
            new RentObjectGetNetwork(postData).execute();

        } else {
            deleteArea.setVisibility(View.GONE) ;

            // In add mode the tabs are greyed out and get no click listener.
            imageText.setBackgroundResource(R.drawable.mimicry_tab_disable);
            // Grey text and the disabled background only mark the tabs; they still have no
            // listener.
            imageText.setTextColor(Color.GRAY);
            baseText.setBackgroundResource(R.drawable.mimicry_tab_disable);
            baseText.setTextColor(Color.GRAY);
            otherText.setBackgroundResource(R.drawable.mimicry_tab_disable);
            otherText.setTextColor(Color.GRAY);

            // In add mode this button posts the new object instead of moving to the next page.
            nextButton.setText("新　增");
            nextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isEmptyExist reads the fields that the text watchers keep current, not the
                    // views.
                    if (!isEmptyExist()) { // 沒有空值
                        SharedPreferences pref = getSharedPreferences("login_member", MODE_PRIVATE);
                        HashMap<String, String> postData = new HashMap<String, String>();
                        OfficialMember officialMember = OfficialMember.gsonRetrieve(OfficialMember.memberDecryptAES(pref.getString("data", "")));
                        postData.put("USERID", officialMember.getUserID());
                        postData.put("USERPASSWORD", officialMember.getUserEncryption());
                        new RentObjectAddNetwork(postData).execute();
                    } else {
                        Toast.makeText(RealtyRentObjectEditCrucialActivity.this, "必填欄位請確實填寫。", Toast.LENGTH_LONG).show();
                    }
                }
            });

            displayObjectValue();
        }
    }


    @Override
    protected void onStop() {
        super.onStop() ;
        // Auto-save runs only in edit mode, each time the screen stops. An incomplete form is not
        // sent.
        if (!A1.equals("") && !A2.equals("") && !A3.equals("") && !A4.equals("")) {
            // An incomplete form is not sent, so edits made since the last save are not kept.
            if (!isEmptyExist()) { // 沒有空值
                // The list waits only when a field it shows has changed. RentObjectEditNetwork
                // calls complete() under the same check.
                if (isNeedToWait()) {
                    ObjectAutoSaveCompleteModel.getInstance().needWait();
                }

                // The save posts whatever the fields hold when the screen stops, including after
                // leaving through the next button or a tab.
                SharedPreferences pref = getSharedPreferences("login_member", MODE_PRIVATE);
                HashMap<String, String> postData = new HashMap<String, String>();
                OfficialMember officialMember = OfficialMember.gsonRetrieve(OfficialMember.memberDecryptAES(pref.getString("data", "")));
                postData.put("USERID", officialMember.getUserID());
                postData.put("USERPASSWORD", officialMember.getUserEncryption());
                new RentObjectEditNetwork(postData).execute();
            } else {
                // The toast is shown each time an incomplete form stops, even though nothing is
                // sent.
                Toast.makeText(this, "必填項目缺失，儲存失敗", Toast.LENGTH_SHORT).show() ;
            }
        }
    }


    @Override
    protected void onActivityResult (int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data) ;
        // In edit mode the township-only chooser also replies under this request code, so both
        // modes land here.
        if (requestCode == ChooseActivity.OBJECT_EDIT_COUNTY_CHOOSE && resultCode == RESULT_OK) {
            Bundle bundle = data.getExtras() ;
            // In add mode a changed county or township clears coordinates already set.
            if (A1.equals("") && A2.equals("") && A3.equals("") && A4.equals("")) {
                // A coordinate pair of "" and "" or "0" and "0" counts as unset, so only a real
                // point is cleared. Example: the township changes while lat is "25.03" and lng is
                // "121.5"; both become "" and the toast asks for a new point. In edit mode the
                // coordinates stay as they are.
                if ((!countyCode.equals(bundle.getString("countyCode"))) || (!townshipCode.equals(bundle.getString("townshipCode")))) {
                    if (!(lat.equals("") && lng.equals(""))
                            && !(lat.equals("0") && lng.equals("0"))) {
                        lat = "";
                        lng = "";
                        Toast.makeText(this, "定位座標已清除，請重新定位。", Toast.LENGTH_SHORT).show();
                    }
                }
            }
            countyCode = bundle.getString("countyCode") ;
            townshipCode = bundle.getString("townshipCode") ;
            // The road belongs to the old township, so it is reset even when the same township is
            // chosen again.
            road = "" ;
            displayObjectValue();
        }
        if (requestCode == ChooseFilterActivity.OBJECT_EDIT_ROAD_CHOOSE && resultCode == (RESULT_OK)) {
            Bundle bundle = data.getExtras();
            // A reply without roadName sets road to "".
            road = bundle.getString("roadName", "");
            displayObjectValue();
        }
        // The rent type chooser result replaces the whole list.
        if (requestCode == ChooseActivity.OBJECT_EDIT_RENT_TYPE_CHOOSE && resultCode == RESULT_OK) {
            Bundle bundle = data.getExtras() ;
            // The chooser is started with the current codes in restoreTypeCodes, so its reply is
            // the complete new selection.
            rentType = bundle.getStringArrayList("typeCodes") ;
            displayObjectValue();
        }

        if (requestCode == MapChooseActivity.OBJECT_EDIT_MAP_POINT_CHOOSE && resultCode == RESULT_OK) { // 地圖
            Bundle bundle = data.getExtras();
            // The coordinates stay as the strings the map returns and are sent unchanged as HI92
            // and HI93.
            lat = bundle.getString("lat");
            lng = bundle.getString("lng");
            displayObjectValue();
        }
    }


    //----------↓↓↓↓↓menu↓↓↓↓↓----------//
    public void restoreActionBar() {
        ActionBar actionBar = getSupportActionBar() ;
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_HOME);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setTitle("租屋物件");
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (!A1.equals("") && !A2.equals("") && !A3.equals("") && !A4.equals("")) {
            // The done item exists only in edit mode.
            getMenuInflater().inflate(R.menu.menu_done, menu);
        }
        return true ;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId() ;
        // Up and done both finish with result 0. The edit-mode save happens in onStop, not here.
        if (id == android.R.id.home || id == R.id.action_done) {
            setResult(0) ;
            finish() ;
            return true ;
        }
        return super.onOptionsItemSelected(item) ;
    }
    //----------↑↑↑↑↑menu↑↑↑↑↑----------//


    // 判斷是否有空值
    private boolean isEmptyExist() {
        // The required fields are name, a rent that parses to more than 0, at least one type,
        // county, and area.
        double pri = 0.0 ;
        // If price does not parse, pri stays 0.0 and the form counts as incomplete. Example:
        // "abc", "0" and "-5" all fail the rent check. Township, road, address and coordinates are
        // not checked here.
        if (!price.equals("")) {
            try {
                pri = Double.parseDouble(price);
            } catch (Exception e) {
                Log.e("sdd", "not number.");
            }
        }
        if (name.equals("")) {
            return true ;
        } else if (price.equals("") || pri <= 0.0) {
            return true ;
        } else if (rentType.isEmpty()) {
            return true ;
        } else if (countyCode.equals("")) {
            return true ;
        } else if (ground.equals("")) {
            return true ;
        } else {
            return false ;
        }
    }

    /**
     * Returns true when name, rent, area or township differs from the fetched object, or when the
     * object cannot be read.
     */
    private boolean isNeedToWait() {
        // The comparison uses exact string equality, so a rent of "15000" against a stored
        // "15000.0" counts as a change.
        try {
            if (!name.equals(object.getString("HI05"))) { return true; }
            else if (!price.equals(object.getString("HI63"))) { return true; }
            else if (!ground.equals(object.getString("HI08"))) { return true; }
            else if (!townshipCode.equals(object.getString("HI65"))) { return true; }
            else { return false; }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Reached only after a JSONException, for example when a compared key is missing from
        // object.
        return true ;
    }



    // 取得租屋物件資料
    private void setObjectValue(JSONObject object) throws JSONException {
        name = object.getString("HI05") ;
        selfId = object.getString("HI84") ;
        price = object.getString("HI63") ;
        road = object.getString("HI194") ;

        // The codes are appended to the list as it stands, and initObjectValue is what empties it
        // beforehand. An empty HI17 splits into one "" element, so rentType is then not empty.
        String[] type = object.getString("HI17").split(",");
        for (int i = 0; i < type.length; i++) {
            rentType.add(type[i]);
        }
        countyCode = object.getString("HI01") ;
        townshipCode = object.getString("HI65") ;
        address = object.getString("HI06") ;
        realAddress = object.getString("HI83") ;
        lng = object.getString("HI92") ;
        lat = object.getString("HI93") ;
        ground = object.getString("HI08") ;

        // The fetched listing dates replace the one-year defaults set by initObjectValue.
        start = DateTimeObject.newInstance(object.getString("HI81")) ;
        end = DateTimeObject.newInstance(object.getString("HI82")) ;

        onOff = object.getString("HI57") ;
    }
    // 租屋物件初始
    private void initObjectValue() {
        // Defaults for a new object: off the shelf, listed for one year from today.
        name = "";
        selfId = "";
        price = "";

        rentType = new ArrayList<>() ;
        countyCode = "" ;
        townshipCode = "" ;
        road = "" ;
        address = "" ;
        realAddress = "" ;
        lng = "" ;
        lat = "" ;
        ground = "" ;

        // A new object starts off the shelf unless the user checks On.
        onOff = "0" ;
        start = DateTimeObject.newInstance() ;
        end = DateTimeObject.newInstance() ;
        end.addYears(1) ;
    }
    // 租屋物件顯示
    private void displayObjectValue() {
        // This runs again after every chooser and map result.
        nameEdit.setText(name);
        // Each field's watcher writes the edited text straight back into its field, so
        // isEmptyExist, isNeedToWait and objectQuery see it without reading the views.
        nameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override
            public void afterTextChanged(Editable s) {
                name = nameEdit.getText().toString() ;
            }
        }) ;

        selfIdEdit.setText(selfId);
        selfIdEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override
            public void afterTextChanged(Editable s) {
                selfId = selfIdEdit.getText().toString() ;
            }
        }) ;

        priceEdit.setText(price);
        priceEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override
            public void afterTextChanged(Editable s) {
                price = priceEdit.getText().toString() ;
            }
        }) ;

        // Type codes are shown by name, comma-joined in list order. An empty list shows "未選擇".
        if (!rentType.isEmpty()) {
            String typeNames = "";
            for (int i = 0; i < rentType.size(); i++) {
                if (i > 0) {
                    typeNames = typeNames + ",";
                }
                // Example: for codes [a, b], the button shows name(a) + "," + name(b), where each
                // name comes from rentObjectTypeCodeToName.
                typeNames = typeNames + Taipingshan.rentObjectTypeCodeToName(rentType.get(i));
            }
            typeButton.setText(typeNames);
        } else {
            typeButton.setText("未選擇");
        }


        // Without both county and township, address and realAddress are cleared and the road
        // button is disabled.
        if (!countyCode.equals("") && !townshipCode.equals("")) {
            // The button shows the county name and township name with one space between them.
            String countyName = Taipingshan.countyCodeToName(countyCode);
            String townshipName = Taipingshan.townshipCodeToName(townshipCode);
            countyButton.setText(countyName + " " + townshipName);

            roadButton.setEnabled(true);
            if (!road.equals("")) {
                roadButton.setText(road);
            } else {
                roadButton.setText("請選擇街路");
            }
        } else {
            // The fields are cleared before addressEdit and realAddressEdit are set below, so
            // those views empty too.
            address = "";
            realAddress = "";

            roadButton.setEnabled(false);
            roadButton.setText("請選擇鄉鎮");
            countyButton.setText("未選擇");
        }
        addressEdit.setText(address);
        addressEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override
            public void afterTextChanged(Editable s) {
                address = addressEdit.getText().toString() ;
            }
        }) ;

        realAddressEdit.setText(realAddress);
        realAddressEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override
            public void afterTextChanged(Editable s) {
                realAddress = realAddressEdit.getText().toString() ;
            }
        }) ;

        lngEdit.setText(lng);
        latEdit.setText(lat);
        // Each run replaces this listener and the other button listeners. They read the fields
        // when tapped, so the current values are used either way.
        mapButton.setOnClickListener(null);
        mapButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The address may still be empty; road is the least the map picker gets.
                if (countyCode.equals("") || townshipCode.equals("") || road.equals("")) {
                    Toast.makeText(RealtyRentObjectEditCrucialActivity.this, "請先選擇縣市鄉鎮且填妥地址。", Toast.LENGTH_SHORT).show();
                } else {
                    // The search text is county name + township name + road + address, joined with
                    // no separators.
                    String addr = Taipingshan.countyCodeToName(countyCode) + Taipingshan.townshipCodeToName(townshipCode);
                    addr += road + address;
                    Bundle bundle = new Bundle();
                    bundle.putString("countyCode", countyCode);
                    bundle.putString("townshipCode", townshipCode);
                    bundle.putString("lng", lng);
                    bundle.putString("lat", lat);
                    bundle.putString("address", addr);
                    Intent in = new Intent();
                    in.putExtras(bundle);
                    in.setClass(RealtyRentObjectEditCrucialActivity.this, MapChooseActivity.class);
                    startActivityForResult(in, MapChooseActivity.OBJECT_EDIT_MAP_POINT_CHOOSE);
                }
            }
        }) ;

        typeButton.setOnClickListener(null);
        typeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle() ;
                // The rent type chooser's reply replaces rentType in onActivityResult.
                bundle.putInt("type", ChooseActivity.OBJECT_EDIT_RENT_TYPE_CHOOSE) ;
                // The current codes go along so the chooser can start from the existing selection.
                bundle.putStringArrayList("restoreTypeCodes", rentType) ;
                Intent in = new Intent() ;
                in.putExtras(bundle) ;
                in.setClass(RealtyRentObjectEditCrucialActivity.this, ChooseActivity.class) ;
                startActivityForResult(in, ChooseActivity.OBJECT_EDIT_RENT_TYPE_CHOOSE) ;
            }
        }) ;

        countyButton.setOnClickListener(null);
        countyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle() ;
                // In edit mode the county stays A1 and only the township is chosen.
                if (!A1.equals("") && !A2.equals("") && !A3.equals("") && !A4.equals("")) {
                    bundle.putInt("type", ChooseActivity.OBJECT_EDIT_TOWNSHIP_CHOOSE_PASS_COUNTY) ;
                    bundle.putString("countyCode", A1) ;
                } else {
                    bundle.putInt("type", ChooseActivity.OBJECT_EDIT_COUNTY_CHOOSE) ;
                }
                Intent in = new Intent() ;
                in.putExtras(bundle) ;
                in.setClass(RealtyRentObjectEditCrucialActivity.this, ChooseActivity.class) ;
                // Both chooser types use OBJECT_EDIT_COUNTY_CHOOSE as the request code, and
                // onActivityResult reads countyCode and townshipCode from either reply.
                startActivityForResult(in, ChooseActivity.OBJECT_EDIT_COUNTY_CHOOSE) ;
            }
        }) ;

        roadButton.setOnClickListener(null);
        roadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle() ;
                // The button is disabled without county and township, and this check also makes a
                // tap do nothing in that case.
                if (!countyCode.equals("") && !townshipCode.equals("")) {
                    bundle.putInt("type", ChooseFilterActivity.OBJECT_EDIT_ROAD_CHOOSE) ;
                    bundle.putString("countyCode", countyCode) ;
                    bundle.putString("townshipCode", townshipCode) ;
                    bundle.putBoolean("clearCode", true) ;
                    Intent in = new Intent() ;
                    in.putExtras(bundle) ;
                    in.setClass(RealtyRentObjectEditCrucialActivity.this, ChooseFilterActivity.class) ;
                    startActivityForResult(in, ChooseFilterActivity.OBJECT_EDIT_ROAD_CHOOSE) ;
                }
            }
        }) ;

        groundEdit.setText(ground);
        groundEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override
            public void afterTextChanged(Editable s) {
                ground = groundEdit.getText().toString() ;
            }
        }) ;

        startDate.setText(start.getDateString());
        endDate.setText(end.getDateString());

        // Only "1" shows On checked; any other value shows Off.
        if (onOff.equals("1")) {
            // The text colours follow the checked button: white for the checked one, black for the
            // other.
            on.setChecked(true);
            on.setTextColor(Color.parseColor("#FFFFFF"));
            off.setTextColor(Color.parseColor("#000000"));
        } else {
            off.setChecked(true);
            off.setTextColor(Color.parseColor("#FFFFFF"));
            on.setTextColor(Color.parseColor("#000000"));
        }
        on.setOnCheckedChangeListener(null);
        // Only On has a listener, so onOff changes only when On's checked state changes.
        on.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    onOff = "1";
                    on.setTextColor(Color.parseColor("#FFFFFF"));
                    off.setTextColor(Color.parseColor("#000000"));
                } else {
                    onOff = "0";
                    off.setTextColor(Color.parseColor("#FFFFFF"));
                    on.setTextColor(Color.parseColor("#000000"));
                }
            }
        }) ;
    }


    /** The object's fields as query parameters, shared by add and edit. */
    private String objectQuery() throws UnsupportedEncodingException {
        // Name, own id, address, real address and road are URL-encoded; for example, a space in
        // the name becomes "+". Rent, type codes, township, coordinates, area, dates and shelf
        // state are appended as they stand.
        String url = "&HI05=" + URLEncoder.encode(name, "UTF-8");
        url += "&HI84=" + URLEncoder.encode(selfId, "UTF-8");
        url += "&HI63=" + price;
        // With no type codes, HI17 is left out rather than sent empty. Example: codes ["1", "3"]
        // give "&HI17=1,3".
        if (!rentType.isEmpty()) {
            String typeCodes = "";
            for (int i = 0; i < rentType.size(); i++) {
                if (i > 0) {
                    typeCodes += ",";
                }
                typeCodes += rentType.get(i);
            }
            url += "&HI17=" + typeCodes;
        }
        // HI65 is always sent, including "" when no township has been chosen.
        url += "&HI65=" + townshipCode;

        url += "&HI06=" + URLEncoder.encode(address, "UTF-8");
        url += "&HI83=" + URLEncoder.encode(realAddress, "UTF-8");
        url += "&HI194=" + URLEncoder.encode(road, "UTF-8");

        url += "&HI92=" + lng;
        url += "&HI93=" + lat;

        url += "&HI08=" + ground;

        url += "&HI81=" + start.getDateString();
        url += "&HI82=" + end.getDateString();

        url += "&HI57=" + onOff;
        return url;
    }

    //----------↓↓↓↓↓http↓↓↓↓↓----------//
    public class RentObjectAddNetwork extends AsyncTask<String, String, String> {
        private HashMap<String, String> mData = null;// post data
        private Dialog dialog ;
        private String url ;

        public RentObjectAddNetwork(HashMap<String, String> data) {
            mData = data;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute() ;
            dialog = MemberPost.showWaitDialog(RealtyRentObjectEditCrucialActivity.this);
            // The URL is built from the fields on the UI thread before the request starts, so
            // edits made after execute() are not part of this request.
            url = getResources().getString(R.string.Server_URL) + getResources().getString(R.string.Realty_Rent_Object_Add);
            // Only the add request sends the county as HI01; it is followed by the shared fields
            // from objectQuery.
            url += "?HI01=" + countyCode;
            try {
                url += objectQuery();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        @Override
        protected String doInBackground(String... params) {
            return MemberPost.post(url, mData);
        }

        @Override
        protected void onPostExecute(String result_str) {

            // "0", "1" and "9" close the screen. "2" keeps it open with the entered values. Any
            // other reply is parsed as the created object's keys.
            if (result_str.equals("0")) {
                Toast.makeText(RealtyRentObjectEditCrucialActivity.this, "資料驗證失敗", Toast.LENGTH_LONG).show();
                finish();
            } else if (result_str.equals("1")) {
                Toast.makeText(RealtyRentObjectEditCrucialActivity.this, "可用筆數不足", Toast.LENGTH_LONG).show();
                finish();
            } else if (result_str.equals("9")) {
                Toast.makeText(RealtyRentObjectEditCrucialActivity.this, "使用者已被設定為暫停使用狀態", Toast.LENGTH_LONG).show();
                finish();
            } else if (result_str.equals("2")) {
                Toast.makeText(RealtyRentObjectEditCrucialActivity.this, "新增失敗", Toast.LENGTH_LONG).show();
            } else {
                // The new object's keys go back with result 98, which opens the image page.
                try {
                    // The reply's HI01 to HI04 are the new object's keys, which the calling screen
                    // receives as "01" to "04".
                    object = new JSONObject(result_str);
                    Bundle bundle = new Bundle();
                    bundle.putString("01", object.getString("HI01"));
                    bundle.putString("02", object.getString("HI02"));
                    bundle.putString("03", object.getString("HI03"));
                    bundle.putString("04", object.getString("HI04"));
                    Intent i = new Intent();
                    i.putExtras(bundle);
                    setResult(98, i);
                    Toast.makeText(RealtyRentObjectEditCrucialActivity.this, "新增成功", Toast.LENGTH_LONG).show();
                    overridePendingTransition(R.anim.object_edit_transition_anime_into, R.anim.object_edit_transition_anime_out);
                    finish();
                } catch (JSONException e) {
                    // A reply that does not parse, including "" (a failed request), keeps what was
                    // entered.
                    Toast.makeText(RealtyRentObjectEditCrucialActivity.this, "新增失敗，請稍後再試", Toast.LENGTH_LONG).show();
                    Log.e("asdrdddr", result_str);
                    e.printStackTrace();
                }
            }
            // The dialog is dismissed on every path, after finish() where one is called.
            dialog.dismiss() ;
        }
    }

    // 租屋物件網路編輯
    public class RentObjectEditNetwork extends AsyncTask<String, String, String> {
        private HashMap<String, String> mData = null;// post data
        private String url ;

        public RentObjectEditNetwork(HashMap<String, String> data) {
            mData = data;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // service=1 plus A1 to A4 names the object; the county (A1) is not changed.
            url = getResources().getString(R.string.Server_URL) + getResources().getString(R.string.Realty_Rent_Object_Edit);
            // The keys are sent as they are, without encoding, like the other code fields.
            url += "?service=1";
            url += "&A1=" + A1;
            url += "&A2=" + A2;
            url += "&A3=" + A3;
            url += "&A4=" + A4;
            try {
                url += objectQuery();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        @Override
        protected String doInBackground(String... params) {
            return MemberPost.post(url, mData);
        }

        @Override
        protected void onPostExecute(String result_str) {
            // Only "0" and "9" finish the screen. "1" confirms the save, and any other reply,
            // including "", is logged and reported as a failed save.
            if (result_str.equals("0")) {
                Toast.makeText(RealtyRentObjectEditCrucialActivity.this, "資料驗證失敗", Toast.LENGTH_LONG).show();
                finish();
            } else if (result_str.equals("9")) {
                Toast.makeText(RealtyRentObjectEditCrucialActivity.this, "使用者已被設定為暫停使用狀態", Toast.LENGTH_LONG).show();
                finish();
            } else if (result_str.equals("1")) {
                Toast.makeText(RealtyRentObjectEditCrucialActivity.this, "儲存完成", Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(RealtyRentObjectEditCrucialActivity.this, "儲存失敗，請稍後再試", Toast.LENGTH_LONG).show();
                Log.e("MYAPA", result_str);
            }

            // Pairs with the needWait() in onStop, which was gated by the same check.
            if (isNeedToWait()) {
                // The fields and object are unchanged since onStop, so this check gives the same
                // answer it gave there.
                ObjectAutoSaveCompleteModel.getInstance().complete();
            }
        }
    }

    // 租屋物件刪除網路訪問類別
    public class RentDeleteNetwork extends AsyncTask<String, String, String> {
        private HashMap<String, String> mData = null;// post data
        private Dialog dialog ;
        private String url ;

        public RentDeleteNetwork(HashMap<String, String> data) {
            mData = data;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute() ;
            dialog = MemberPost.showWaitDialog(RealtyRentObjectEditCrucialActivity.this);
            // The delete runs on the shared shelf up/down endpoint, with type HI and the four keys
            // naming the object.
            url = getResources().getString(R.string.Server_URL) + getResources().getString(R.string.Realty_Objects_up_down)
                    + "?service=2&type=HI&A1=" + A1 + "&A2=" + A2 + "&A3=" + A3 + "&A4=" + A4;
        }

        @Override
        protected String doInBackground(String... params) {
            return MemberPost.post(url, mData);
        }

        @Override
        protected void onPostExecute(String result_str) {
            // An empty reply (a network error) keeps the screen open. Any other reply than "0" or
            // "9" is shown as the toast text and closes the screen with result 0.
            if (result_str.equals("0")) {
                Toast.makeText(RealtyRentObjectEditCrucialActivity.this, "資料驗證失敗", Toast.LENGTH_LONG).show();
            } else if (result_str.equals("9")) {
                Toast.makeText(RealtyRentObjectEditCrucialActivity.this, "使用者已被設定為暫停使用狀態", Toast.LENGTH_LONG).show();
            } else if (result_str.equals("")) {
                Toast.makeText(RealtyRentObjectEditCrucialActivity.this, "刪除失敗，請稍後再試", Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(RealtyRentObjectEditCrucialActivity.this, result_str, Toast.LENGTH_LONG).show();
                // The object is gone: without its keys, onStop saves nothing for it.
                A4 = "" ;
                // Result 0 is the same code the Up and done buttons use.
                setResult(0) ;
                finish() ;
            }
            dialog.dismiss() ;
            // complete() runs for every reply, matching the needWait() that the delete button
            // calls before the dialog.
            ObjectAutoSaveCompleteModel.getInstance().complete() ;
        }
    }

    // 租屋物件網路訪問類別
    public class RentObjectGetNetwork extends AsyncTask<String, String, String> {
        private HashMap<String, String> mData = null;// post data
        private Dialog dialog ;
        private String url ;

        public RentObjectGetNetwork(HashMap<String, String> data) {
            mData = data;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute() ;
            dialog = MemberPost.showWaitDialog(RealtyRentObjectEditCrucialActivity.this);
            // The raw object fetch names the object by type HI and the four keys taken from the
            // intent.
            url = getResources().getString(R.string.Server_URL) + getResources().getString(R.string.Realty_Object_Raw)
                    + "?type=HI&A1=" + A1 + "&A2=" + A2 + "&A3=" + A3 + "&A4=" + A4;
        }

        @Override
        protected String doInBackground(String... params) {
            return MemberPost.post(url, mData);
        }

        @Override
        protected void onPostExecute(String result_str) {
            // Each tab maps to a result code that opens its page: 98 image, 97 base, 96 other.
            View.OnClickListener buttonListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int resultCode = 0 ;
                    switch (v.getId()) {
                        case R.id.imageText:
                            resultCode = 98 ;
                            break ;
                        case R.id.baseText:
                            resultCode = 97 ;
                            break ;
                        case R.id.crucialText:
                            resultCode = 99 ;
                            break ;
                        case R.id.otherText:
                            resultCode = 96 ;
                            break ;
                        default:
                            Log.e("dvt55", "RentObjectEditLabelError");
                    }
                    Bundle bundle = new Bundle();
                    bundle.putString("01", A1);
                    bundle.putString("02", A2);
                    bundle.putString("03", A3);
                    bundle.putString("04", A4);
                    Intent i = new Intent();
                    i.putExtras(bundle);
                    // Example: tapping baseText finishes with 97 and the four keys, so the caller
                    // opens the base page. The onStop save still runs as this screen stops.
                    setResult(resultCode, i) ;
                    overridePendingTransition(R.anim.object_edit_transition_anime_into, R.anim.object_edit_transition_anime_out);
                    finish();
                }
            };
            // The tabs are wired whatever the reply is, including replies that then finish the
            // screen or fail to parse.
            imageText.setOnClickListener(buttonListener);
            baseText.setOnClickListener(buttonListener);
            otherText.setOnClickListener(buttonListener);

            if (result_str.equals("0")) {
                Toast.makeText(RealtyRentObjectEditCrucialActivity.this, "資料驗證失敗", Toast.LENGTH_LONG).show();
                finish();
            } else if (result_str.equals("9")) {
                Toast.makeText(RealtyRentObjectEditCrucialActivity.this, "使用者已被設定為暫停使用狀態", Toast.LENGTH_LONG).show();
                finish();
            } else {
                try {
                    JSONArray jsonArray = new JSONArray(result_str);
                    // Only the first element is used. An empty array throws here and goes to the
                    // catch block.
                    object = jsonArray.getJSONObject(0);
                    setObjectValue(object);
                    displayObjectValue();
                } catch (JSONException e) {
                    // On a reply that cannot be read, the fields go back to the add-mode defaults,
                    // and the views are not redrawn here.
                    initObjectValue();
                    e.printStackTrace();
                    Log.e("ee3", result_str);
                }
            }
            dialog.dismiss() ;
        }
    }
    // ---------- ↑↑↑↑↑網路訪問類別↑↑↑↑↑ ----------//
}
