/*
 * Lets a signed-in member create or edit the key fields of a land listing. The mode comes from
 * four keys in the launching intent: when all four are non-empty, LandObjectGetNetwork fetches the
 * listing and onStop later saves it through LandObjectEditNetwork; otherwise the form starts blank
 * and LandObjectAddNetwork creates the listing. The form's values live in the activity's fields.
 * initObjectValue or setObjectValue fills them, displayObjectValue copies them into the views and
 * then keeps them in step through listeners, and the picker screens change them through
 * onActivityResult. Every request posts USERID and USERPASSWORD from the decrypted "login_member"
 * preferences as its body, while listing values and keys travel in the URL query. Deletes, and
 * saves that change name, price, ground or townshipCode, wrap their request in
 * ObjectAutoSaveCompleteModel's needWait and complete.
 */
package com.jalririo.taipingshan.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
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
import com.jalririo.taipingshan.tools.ObjectAutoSaveCompleteModel;
import com.jalririo.taipingshan.tools.OfficialMember;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The listing lives in the plain fields below, not in the views. The network tasks build their
 * URLs from these fields, so any new input must update its field through a listener or it is never
 * sent. Listeners, lifecycle callbacks and onPostExecute touch the fields on the main thread, but
 * each setURL runs inside doInBackground and reads them there.
 */
public class RealtyLandObjectEditCrucialActivity extends AppCompatActivity {

    /**
     * In edit mode this button returns to the caller with result 98; in add mode it is relabelled
     * and starts the add request.
     */
    Button nextButton ;
    // 土地物件修改界面變數
    EditText nameEdit, selfIdEdit, priceEdit, addressEdit, realAddressEdit,
            landNumberEdit, realLandNumberEdit, lngEdit, latEdit,  groundEdit, startDate, endDate ;
    /**
     * These three buttons show the chosen values and open picker screens; roadButton is enabled
     * only once both the county and township codes are set.
     */
    Button typeButton, countyButton, roadButton,  mapButton ;
    /**
     * groundPriceText shows the value groundPriceCount derives from price and ground, and
     * groundTitleTextView switches between two string resources with the foreclose choice.
     */
    TextView groundPriceText, groundTitleTextView ;
    CheckBox bargainCheck ;
    /**
     * In the foreclose, aboriginesLand and openSell groups, and in the on/off pair, the checked
     * button gets white text and the other black, both when displayObjectValue draws them and when
     * the user changes them.
     */
    RadioGroup forecloseGroup, aboriginesLandGroup, openSellGroup, newHouseGroup, rentInvestmentGroup ;
    RadioButton forecloseYes, forecloseNo, aboriginesLandYes, aboriginesLandNo, sellOpen, sellClose, on, off ;
    /**
     * The three YesNo/OpenClose flags hold "Y" or "N" and onOff holds "1" or "0"; the drawing code
     * treats any value other than "Y" (or "1") as the No side, while the field itself changes only
     * when a listener runs.
     */
    String name, selfId, price, groundPrice, forecloseYesNo, aboriginesLandYesNo, sellOpenClose, onOff ;
    /**
     * Type codes stay in the order the picker returned them; they are joined with commas for the
     * button text and for HF09, and an empty list fails the required-field check.
     */
    ArrayList<String> landType ;
    /**
     * bargain is sent as HF119 "Y" or "N" and reads back as true only for "Y".
     */
    boolean bargain, roomOpen ;
    /**
     * Kept as text exactly as typed or received; ground, lat and lng are not checked as numbers
     * before they are sent.
     */
    String countyCode, townshipCode, road, address, realAddress, landNumber, realLandNumber, lng, lat, ground ;
    /**
     * Both are passed by reference to DateDialogFragment together with the two date boxes.
     * setObjectValue replaces them with new instances, and the click listeners read the fields at
     * click time, so the dialog always receives the current pair.
     */
    DateTimeObject start, end ;

    // 分頁按鈕
    Button  imageText, baseText, otherText  ;

    // 點選後傳送需要的變數
    String A1, A2, A3, A4 ;
    // 一些參數
    Bundle bundle_come ;
    Intent intent_come ;
    /**
     * The record last parsed from the server: the fetched listing in edit mode, which isNeedToWait
     * compares against, or the add reply in add mode. It stays null until a reply parses.
     */
    JSONObject object ;
    /**
     * The fragment manager of this instance; not static, so a finished screen is not kept.
     */
    public FragmentManager fragmentManager ;

    Button deleteButton ;
    LinearLayout deleteArea ;

    /**
     * The view lookups, the key reads and initObjectValue all come before the mode branch, because
     * both branches install listeners and the add branch calls displayObjectValue, which reads
     * every view and field.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState) ;
        setContentView(R.layout.object_edit_land_crucial);

        //toolbar
        Toolbar toolbar = findViewById(R.id.toolbar) ;
        setSupportActionBar(toolbar) ;
        // Depends on setSupportActionBar having run first, since it works on
        // getSupportActionBar().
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
        landNumberEdit = findViewById(R.id.landNumberEdit) ;
        realLandNumberEdit = findViewById(R.id.realLandNumberEdit) ;
        lngEdit = findViewById(R.id.lngEdit) ;
        latEdit = findViewById(R.id.latEdit) ;
        mapButton = findViewById(R.id.mapButton) ;
        groundTitleTextView = findViewById(R.id.groundTitleTextView) ;
        groundEdit = findViewById(R.id.groundEdit) ;
        groundPriceText = findViewById(R.id.groundPriceText) ;
        bargainCheck = findViewById(R.id.bargainCheck) ;

        forecloseGroup = findViewById(R.id.forecloseGroup) ;
        aboriginesLandGroup = findViewById(R.id.aboriginesLandGroup) ;
        openSellGroup = findViewById(R.id.openSellGroup) ;
        newHouseGroup = findViewById(R.id.newHouseGroup) ;
        rentInvestmentGroup = findViewById(R.id.rentInvestmentGroup) ;
        forecloseYes = findViewById(R.id.forecloseYes) ;
        forecloseNo = findViewById(R.id.forecloseNo) ;
        aboriginesLandYes = findViewById(R.id.aboriginesLandYes) ;
        aboriginesLandNo = findViewById(R.id.aboriginesLandNo) ;
        sellOpen = findViewById(R.id.sellOpen) ;
        sellClose = findViewById(R.id.sellClose) ;
        on = findViewById(R.id.on) ;
        off = findViewById(R.id.off) ;

        imageText = findViewById(R.id.imageText) ;
        baseText = findViewById(R.id.baseText) ;
        otherText = findViewById(R.id.otherText) ;

        deleteArea = findViewById(R.id.deleteArea) ;
        deleteButton = findViewById(R.id.deleteButton) ;

        // 取得四個id
        intent_come = getIntent() ;
        // The four keys default to "", so a missing key selects add mode; the extras bundle itself
        // must be present, because getExtras() is dereferenced directly.
        bundle_come = intent_come.getExtras() ;
        A1 = bundle_come.getString("01", "") ;
        A2 = bundle_come.getString("02", "") ;
        A3 = bundle_come.getString("03", "") ;
        A4 = bundle_come.getString("04", "") ;

        // 初始化物件相關變數
        initObjectValue() ;

        // 開始結束時間
        startDate = findViewById(R.id.startDate) ;
        endDate = findViewById(R.id.endDate) ;
        // Not focusable but clickable, so a tap opens the date dialog instead of bringing up the
        // keyboard.
        startDate.setFocusable(false) ;
        startDate.setClickable(true) ;
        endDate.setFocusable(false) ;
        endDate.setClickable(true) ;
        startDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The start field passes DATE_CHOOSE_TYPE_ADDED and the end field passes
                // DATE_CHOOSE_TYPE_SHELVES. Both fields and both DateTimeObjects are passed either way.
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
            // Edit mode needs all four keys, and one empty key is enough to fall to add mode. The
            // same four-key test recurs in onStop, onCreateOptionsMenu and the county picker, so
            // blanking A4 after a delete turns all of them off.
            deleteArea.setVisibility(View.VISIBLE) ;

            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Registers a pending operation before the warning opens; LandDeleteNetwork's
                    // onPostExecute calls complete() for it whatever the reply.
                    ObjectAutoSaveCompleteModel.getInstance().needWait() ;
                    SharedPreferences pref = getSharedPreferences("login_member", MODE_PRIVATE) ;
                    HashMap<String, String> postData = new HashMap<String, String>() ;
                    // The stored member data is decrypted and parsed again on each use; the
                    // resulting USERID and USERPASSWORD pair is the POST body of every request on
                    // this screen.
                    OfficialMember officialMember = OfficialMember.gsonRetrieve(OfficialMember.memberDecryptAES(pref.getString("data", "")));
                    postData.put("USERID", officialMember.getUserID());
                    postData.put("USERPASSWORD", officialMember.getUserEncryption());

                    // The delete task is created but not executed here; it goes to the warning
                    // dialog, which is not cancelable, so back and outside taps do not dismiss it.
                    ObjectDeleteWarningDialogFragment objectDeleteWarningDialogFragment = ObjectDeleteWarningDialogFragment.newInstance(new LandDeleteNetwork(postData)) ;
                    objectDeleteWarningDialogFragment.setCancelable(false);
                    objectDeleteWarningDialogFragment.show(getSupportFragmentManager(), "dialog");
                }
            }) ;

            // Edit-mode next returns the unchanged keys with result 98 and finishes; setResult
            // comes before finish so the caller receives them. Saving is left to onStop, which
            // runs as the screen closes.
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
                    setResult(98, i);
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
            // The fields keep initObjectValue's defaults and the views stay unfilled until this
            // fetch replies and calls displayObjectValue; its wait dialog blocks input meanwhile.
            new LandObjectGetNetwork(postData).execute();

        } else {
            deleteArea.setVisibility(View.GONE) ;

            // In add mode the tab buttons are greyed and get no click listener, since those are
            // installed only when LandObjectGetNetwork replies.
            imageText.setBackgroundResource(R.drawable.mimicry_tab_disable);
            imageText.setTextColor(Color.GRAY);
            baseText.setBackgroundResource(R.drawable.mimicry_tab_disable);
            baseText.setTextColor(Color.GRAY);
            otherText.setBackgroundResource(R.drawable.mimicry_tab_disable);
            otherText.setTextColor(Color.GRAY);

            // The button becomes the add action, and no result reaches the caller until the add
            // request succeeds.
            nextButton.setText("新　增");
            nextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only a form that passes isEmptyExist is sent; the add task then reads every
                    // field when it builds its URL in the background.
                    if (!isEmptyExist()) { // 沒有空值
                        SharedPreferences pref = getSharedPreferences("login_member", MODE_PRIVATE);
                        HashMap<String, String> postData = new HashMap<String, String>();
                        OfficialMember officialMember = OfficialMember.gsonRetrieve(OfficialMember.memberDecryptAES(pref.getString("data", "")));
                        postData.put("USERID", officialMember.getUserID());
                        postData.put("USERPASSWORD", officialMember.getUserEncryption());
                        new LandObjectAddNetwork(postData).execute();
                    } else {
                        Toast.makeText(RealtyLandObjectEditCrucialActivity.this, "必填欄位請確實填寫。", Toast.LENGTH_LONG).show();
                    }
                }
            });

            // Draws the blank defaults and installs every listener; in edit mode the first draw
            // waits for the fetch.
            displayObjectValue();
        }
    }


    /**
     * onStop runs whenever the screen stops being visible, which can include a picker covering it
     * as well as finishing. In edit mode each such moment sends a full save of the current fields.
     */
    @Override
    protected void onStop() {
        super.onStop() ;
        if (!A1.equals("") && !A2.equals("") && !A3.equals("") && !A4.equals("")) {
            if (!isEmptyExist()) { // 沒有空值
                // needWait is registered only when name, price, ground or townshipCode differs
                // from the fetched record, or when the comparison fails. The edit task computes
                // the same answer when it is constructed just below and calls complete() only in
                // that case.
                if (isNeedToWait()) {
                    ObjectAutoSaveCompleteModel.getInstance().needWait();
                }

                SharedPreferences pref = getSharedPreferences("login_member", MODE_PRIVATE);
                HashMap<String, String> postData = new HashMap<String, String>();
                OfficialMember officialMember = OfficialMember.gsonRetrieve(OfficialMember.memberDecryptAES(pref.getString("data", "")));
                postData.put("USERID", officialMember.getUserID());
                postData.put("USERPASSWORD", officialMember.getUserEncryption());
                // The fields are read later, in doInBackground, so the request carries the values
                // present when the task starts running.
                new LandObjectEditNetwork(postData).execute();
            } else {
                // With a required field missing, nothing is sent and the server keeps its previous
                // values.
                Toast.makeText(this, "必填項目缺失，儲存失敗", Toast.LENGTH_SHORT).show() ;
            }
        }
    }


    @Override
    protected void onActivityResult (int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data) ;
        // The county request code is also used for the township-only picker launched in edit mode,
        // so both replies arrive here.
        if (requestCode == ChooseActivity.OBJECT_EDIT_COUNTY_CHOOSE && resultCode == RESULT_OK) {
            Bundle bundle = data.getExtras() ;
            // Coordinates are cleared only when all four keys are empty, a stricter test than the
            // one that chose add mode, and only when the county or township code actually differs
            // from the reply.
            if (A1.equals("") && A2.equals("") && A3.equals("") && A4.equals("")) {
                if ((!countyCode.equals(bundle.getString("countyCode"))) || (!townshipCode.equals(bundle.getString("townshipCode")))) {
                    // Coordinates that are both "" or both "0" count as unset and are left alone;
                    // anything else is cleared. Example: lat "25.1" and lng "121.5" with a new
                    // township both become "" and the toast asks for a new fix, while "0" and "0"
                    // stay as they are with no toast.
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
            // Every county or township reply clears road, even when the same area was picked
            // again, so the map button stays blocked until a road is chosen.
            road = "" ;
            displayObjectValue();
        }
        if (requestCode == ChooseFilterActivity.OBJECT_EDIT_ROAD_CHOOSE && resultCode == (RESULT_OK)) {
            Bundle bundle = data.getExtras();
            // A reply without roadName sets road to "", which draws the choose-road label.
            road = bundle.getString("roadName", "");
            displayObjectValue();
        }
        if (requestCode == ChooseActivity.OBJECT_EDIT_LAND_TYPE_CHOOSE && resultCode == RESULT_OK) {
            Bundle bundle = data.getExtras() ;
            // The picker's list replaces landType entirely; the picker received the old list as
            // restoreTypeCodes.
            landType = bundle.getStringArrayList("typeCodes") ;
            displayObjectValue();
        }

        if (requestCode == MapChooseActivity.OBJECT_EDIT_MAP_POINT_CHOOSE && resultCode == RESULT_OK) { // 地圖
            Bundle bundle = data.getExtras();
            // The coordinates come back as strings and go out unencoded, lat as HF93 and lng as
            // HF92.
            lat = bundle.getString("lat");
            lng = bundle.getString("lng");
            displayObjectValue();
        }
    }


    //----------↓↓↓↓↓menu↓↓↓↓↓----------//
    public void restoreActionBar() {
        // Shows the title and the up arrow; the up arrow arrives in onOptionsItemSelected as
        // android.R.id.home.
        ActionBar actionBar = getSupportActionBar() ;
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_HOME);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setTitle("土地物件");
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        if (!A1.equals("") && !A2.equals("") && !A3.equals("") && !A4.equals("")) {
            // The done item exists only in edit mode; add mode offers just the up arrow.
            getMenuInflater().inflate(R.menu.menu_done, menu);
        }
        return true ;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId() ;
        // Up and done both close with result 0 and no keys; in edit mode the save still goes out
        // from onStop as the screen finishes.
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
        // Returns true when something required is missing: a name, a price that parses to a number
        // above 0, at least one land type, a county code, and a non-empty ground. A price that
        // does not parse leaves pri at 0.0, so "abc" and "-5" both count as missing.
        double pri = 0.0 ;
        if (!price.equals("")) {
            try {
                pri = Double.parseDouble(price);
            } catch (Exception e) {
                Log.e("sdd", "not number.");
            }
        }
        // The checks stop at the first gap. townshipCode, road and the address fields are not
        // required, and ground is only tested for being non-empty, so "0" passes.
        if (name.equals("")) {
            return true ;
        } else if (price.equals("") || pri <= 0.0) {
            return true ;
        } else if (landType.isEmpty()) {
            return true ;
        } else if (countyCode.equals("")) {
            return true ;
        } else if (ground.equals("")) {
            return true ;
        } else {
            return false ;
        }
    }


    // 判斷是否有空值
    private boolean isEmptyExistAutoFill() {
        // Fills a default into the first gap it finds and returns true at once, so one call fixes
        // at most one value. Name becomes "未命名", price becomes "0", an empty address stays "", and
        // an empty road returns true without filling anything. It returns false only when name,
        // price, address, road, ground and groundPrice are all non-empty.
        if (name.equals(""))          { name = "未命名" ;          return true ; }
        else if (price.equals(""))    { price = "0" ;              return true ; }
        else if (address.equals(""))  { address = "" ;             return true ; }
        else if (!road.equals("")) {
            // With a road set, a blank ground becomes "0" and a blank groundPrice is derived from
            // price and ground; ground "0" makes the derived value "0".
            if (ground.equals(""))    { ground = "0" ;             return true ; }
            else if (groundPrice.equals(""))  { groundPrice = groundPriceCount(price, ground) ; return true ; }
            else {
                return false ;
            }
        } else {
            return true ;
        }
    }

    /**
     * Tells whether the save changes one of four values against the fetched record: name against
     * HF05, price against HF15, ground against HF16, townshipCode against HF63. Example: price
     * fetched as "1500" and typed as "1600" gives true. A missing key throws JSONException, which
     * is logged and also gives true.
     */
    private boolean isNeedToWait() {
        try {
            if (!name.equals(object.getString("HF05"))) { return true; }
            else if (!price.equals(object.getString("HF15"))) { return true; }
            else if (!ground.equals(object.getString("HF16"))) { return true; }
            else if (!townshipCode.equals(object.getString("HF63"))) { return true; }
            else { return false; }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return true ;
    }



    // 取得土地物件資料
    private void setObjectValue(JSONObject object) throws JSONException {
        // getString throws JSONException for any missing key, which sends the fetch task to its
        // reset path.
        name = object.getString("HF05") ;
        selfId = object.getString("HF84") ;
        price = object.getString("HF15") ;
        road = object.getString("HF194") ;
        // Only an exact "Y" means bargain is true; any other value, lower case "y" included, reads
        // as false.
        if (object.getString("HF119").equals("Y")) {
            bargain = true ;
        } else {
            bargain = false;
        }
        groundPrice = object.getString("HF94") ;

        forecloseYesNo = object.getString("HF60") ;
        aboriginesLandYesNo = object.getString("HF69") ;
        sellOpenClose = object.getString("HF52") ;

        // landType is appended to, not replaced, so it must be empty beforehand, as
        // initObjectValue leaves it. An empty HF09 still adds one empty code, because splitting ""
        // returns a one-element array, and that entry makes landType non-empty.
        String[] type = object.getString("HF09").split(",");
        for (int i = 0; i < type.length; i++) {
            landType.add(type[i]);
        }
        countyCode = object.getString("HF01") ;
        townshipCode = object.getString("HF63") ;
        address = object.getString("HF07") ;
        realAddress = object.getString("HF83") ;
        landNumber = object.getString("HF06") ;
        realLandNumber = object.getString("HF13") ;
        lng = object.getString("HF92") ;
        lat = object.getString("HF93") ;
        ground = object.getString("HF16") ;

        // New DateTimeObjects replace the defaults, and from now on the date dialogs, the date
        // boxes and both URLs use these.
        start = DateTimeObject.newInstance(object.getString("HF81")) ;
        end = DateTimeObject.newInstance(object.getString("HF82")) ;

        onOff = object.getString("HF57") ;
    }
    // 土地物件初始
    private void initObjectValue() {
        // Sets the blank-form defaults: empty text, "N" for the three yes/no flags, "0" for onOff,
        // an empty type list, and end one year after start. It also runs after a failed fetch,
        // where it resets only the fields and leaves the views as they are.
        name = "";
        selfId = "";
        price = "";
        groundPrice = "";
        bargain = false ;

        forecloseYesNo = "N" ;
        aboriginesLandYesNo = "N" ;
        sellOpenClose = "N" ;

        // A new list on every reset, so codes from an earlier fetch cannot reach setObjectValue's
        // appends.
        landType = new ArrayList<>() ;
        countyCode = "" ;
        townshipCode = "" ;
        road = "" ;
        address = "" ;
        realAddress = "" ;
        landNumber = "" ;
        realLandNumber = "" ;
        lng = "" ;
        lat = "" ;
        ground = "" ;
        roomOpen = true ;

        onOff = "0" ;
        start = DateTimeObject.newInstance() ;
        end = DateTimeObject.newInstance() ;
        // end is its own instance and is moved one year forward; start is unchanged.
        end.addYears(1) ;
    }
    // 土地物件顯示
    private void displayObjectValue() {
        // Runs after every change to the fields that does not come from the views (fetch, pickers,
        // the add-mode start); it rewrites every view from the fields and reattaches the
        // listeners. Click and check listeners are first cleared with null and then replaced, but
        // text watchers are added on each call, so several watchers can end up writing the same
        // field from the view's text.
        nameEdit.setText(name);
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

        // From the second call on, this setText runs the price watchers added by earlier calls,
        // which recompute groundPrice from price and ground, so a fetched HF94 value can be
        // replaced here by the derived one.
        priceEdit.setText(price);
        priceEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override
            public void afterTextChanged(Editable s) {
                price = priceEdit.getText().toString() ;
                // A change to price or to ground recomputes groundPrice: price "800" with ground
                // "200" gives 800 × 10000 / 200 = "40000".
                groundPrice = groundPriceCount(price, ground);
                groundPriceText.setText(groundPrice);
            }
        }) ;

        groundPriceText.setText(groundPrice);
        // setChecked runs before the old listener is removed, so an earlier listener may fire; it
        // writes the same value that is being drawn.
        bargainCheck.setChecked(bargain);
        bargainCheck.setOnCheckedChangeListener(null);
        bargainCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                bargain = isChecked;
            }
        }) ;

        // Any value but "Y" draws the No side, and the ground title follows the choice:
        // object_ground_law for Yes, object_ground_land for No.
        if (forecloseYesNo.equals("Y")) {
            forecloseYes.setChecked(true);
            forecloseYes.setTextColor(Color.parseColor("#FFFFFF"));
            forecloseNo.setTextColor(Color.parseColor("#000000"));
            groundTitleTextView.setText(R.string.object_ground_law);
        } else {
            forecloseNo.setChecked(true);
            forecloseNo.setTextColor(Color.parseColor("#FFFFFF"));
            forecloseYes.setTextColor(Color.parseColor("#000000"));
            groundTitleTextView.setText(R.string.object_ground_land);
        }
        forecloseGroup.setOnCheckedChangeListener(null);
        forecloseGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Only the two known ids change the flag; any other id is logged and the flag
                // keeps its value.
                switch (checkedId) {
                    case R.id.forecloseYes:
                        forecloseYesNo = "Y";
                        forecloseYes.setTextColor(Color.parseColor("#FFFFFF"));
                        forecloseNo.setTextColor(Color.parseColor("#000000"));
                        groundTitleTextView.setText(R.string.object_ground_law);
                        break;
                    case R.id.forecloseNo:
                        forecloseYesNo = "N";
                        forecloseNo.setTextColor(Color.parseColor("#FFFFFF"));
                        forecloseYes.setTextColor(Color.parseColor("#000000"));
                        groundTitleTextView.setText(R.string.object_ground_land);
                        break;
                    default:
                        Log.e("asfeg", "forecloseYesNoError");
                }
            }
        }) ;

        if (aboriginesLandYesNo.equals("Y")) {
            aboriginesLandYes.setChecked(true);
            aboriginesLandYes.setTextColor(Color.parseColor("#FFFFFF"));
            aboriginesLandNo.setTextColor(Color.parseColor("#000000"));
        } else {
            aboriginesLandNo.setChecked(true);
            aboriginesLandNo.setTextColor(Color.parseColor("#FFFFFF"));
            aboriginesLandYes.setTextColor(Color.parseColor("#000000"));
        }
        aboriginesLandGroup.setOnCheckedChangeListener(null);
        aboriginesLandGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.aboriginesLandYes:
                        aboriginesLandYesNo = "Y";
                        aboriginesLandYes.setTextColor(Color.parseColor("#FFFFFF"));
                        aboriginesLandNo.setTextColor(Color.parseColor("#000000"));
                        break;
                    case R.id.aboriginesLandNo:
                        aboriginesLandYesNo = "N";
                        aboriginesLandNo.setTextColor(Color.parseColor("#FFFFFF"));
                        aboriginesLandYes.setTextColor(Color.parseColor("#000000"));
                        break;
                    default:
                        Log.e("asfeg", "aboriginesLandYesNoError");
                }
            }
        }) ;

        if (sellOpenClose.equals("Y")) {
            sellOpen.setChecked(true);
            sellOpen.setTextColor(Color.parseColor("#FFFFFF"));
            sellClose.setTextColor(Color.parseColor("#000000"));
        } else {
            sellClose.setChecked(true);
            sellClose.setTextColor(Color.parseColor("#FFFFFF"));
            sellOpen.setTextColor(Color.parseColor("#000000"));
        }
        openSellGroup.setOnCheckedChangeListener(null);
        openSellGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.sellOpen:
                        sellOpenClose = "Y";
                        sellOpen.setTextColor(Color.parseColor("#FFFFFF"));
                        sellClose.setTextColor(Color.parseColor("#000000"));
                        break;
                    case R.id.sellClose:
                        sellOpenClose = "N";
                        sellOpen.setTextColor(Color.parseColor("#000000"));
                        sellClose.setTextColor(Color.parseColor("#FFFFFF"));
                        break;
                    default:
                        Log.e("asfeg", "sellOpenCloseError");
                }
            }
        }) ;

        // Codes become names through Taipingshan and are joined with commas, so two codes give
        // "name1,name2"; an empty list shows the not-chosen label.
        if (!landType.isEmpty()) {
            String typeNames = "";
            for (int i = 0; i < landType.size(); i++) {
                if (i > 0) {
                    typeNames = typeNames + ",";
                }
                typeNames = typeNames + Taipingshan.landObjectTypeCodeToName(landType.get(i));
            }
            typeButton.setText(typeNames);
        } else {
            typeButton.setText("未選擇");
        }


        // Both codes are needed to enable the road picker. If either is empty, address and
        // realAddress are wiped before their boxes are filled below, so the boxes come out empty
        // too.
        if (!countyCode.equals("") && !townshipCode.equals("")) {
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

        landNumberEdit.setText(landNumber);
        landNumberEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override
            public void afterTextChanged(Editable s) {
                landNumber = landNumberEdit.getText().toString() ;
            }
        }) ;

        realLandNumberEdit.setText(realLandNumber);
        realLandNumberEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override
            public void afterTextChanged(Editable s) {
                realLandNumber = realLandNumberEdit.getText().toString() ;
            }
        }) ;

        // These two boxes get no watchers, so typing in them does not change lat or lng; only the
        // map picker changes them.
        lngEdit.setText(lng);
        latEdit.setText(lat);
        mapButton.setOnClickListener(null);
        mapButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The map needs county, township and road, while address may be empty. The search
                // text is county name, township name, road and address run together with no
                // separators, and the current lat and lng are passed along.
                if (countyCode.equals("") || townshipCode.equals("") || road.equals("")) {
                    Toast.makeText(RealtyLandObjectEditCrucialActivity.this, "請先選擇縣市鄉鎮且填妥地址。", Toast.LENGTH_SHORT).show();
                } else {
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
                    in.setClass(RealtyLandObjectEditCrucialActivity.this, MapChooseActivity.class);
                    startActivityForResult(in, MapChooseActivity.OBJECT_EDIT_MAP_POINT_CHOOSE);
                }
            }
        }) ;

        typeButton.setOnClickListener(null);
        typeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle() ;
                bundle.putInt("type", ChooseActivity.OBJECT_EDIT_LAND_TYPE_CHOOSE) ;
                // The current list goes out as restoreTypeCodes; the reply replaces landType in
                // onActivityResult.
                bundle.putStringArrayList("restoreTypeCodes", landType) ;
                Intent in = new Intent() ;
                in.putExtras(bundle) ;
                in.setClass(RealtyLandObjectEditCrucialActivity.this, ChooseActivity.class) ;
                startActivityForResult(in, ChooseActivity.OBJECT_EDIT_LAND_TYPE_CHOOSE) ;
            }
        }) ;

        countyButton.setOnClickListener(null);
        countyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle() ;
                // In edit mode the picker gets OBJECT_EDIT_TOWNSHIP_CHOOSE_PASS_COUNTY with A1 as
                // countyCode; A1 is the key the add reply fills from HF01, the field the add URL
                // sends countyCode in. In add mode it gets the full county choice. Both use one
                // request code, so one branch of onActivityResult handles them.
                if (!A1.equals("") && !A2.equals("") && !A3.equals("") && !A4.equals("")) {
                    bundle.putInt("type", ChooseActivity.OBJECT_EDIT_TOWNSHIP_CHOOSE_PASS_COUNTY) ;
                    bundle.putString("countyCode", A1) ;
                } else {
                    bundle.putInt("type", ChooseActivity.OBJECT_EDIT_COUNTY_CHOOSE) ;
                }
                Intent in = new Intent() ;
                in.putExtras(bundle) ;
                in.setClass(RealtyLandObjectEditCrucialActivity.this, ChooseActivity.class) ;
                startActivityForResult(in, ChooseActivity.OBJECT_EDIT_COUNTY_CHOOSE) ;
            }
        }) ;

        roadButton.setOnClickListener(null);
        roadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle() ;
                // Repeats the enabled test, so a click cannot open the road list without a county
                // and a township; clearCode is passed as true.
                if (!countyCode.equals("") && !townshipCode.equals("")) {
                    bundle.putInt("type", ChooseFilterActivity.OBJECT_EDIT_ROAD_CHOOSE) ;
                    bundle.putString("countyCode", countyCode) ;
                    bundle.putString("townshipCode", townshipCode) ;
                    bundle.putBoolean("clearCode", true) ;
                    Intent in = new Intent() ;
                    in.putExtras(bundle) ;
                    in.setClass(RealtyLandObjectEditCrucialActivity.this, ChooseFilterActivity.class) ;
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
                // Ground is the divisor, so ground "0" or "" shows "0" instead of dividing by
                // zero.
                groundPrice = groundPriceCount(price, ground);
                groundPriceText.setText(groundPrice);
            }
        }) ;

        // The date boxes are redrawn from start and end on every call.
        startDate.setText(start.getDateString());
        endDate.setText(end.getDateString());

        // Only "1" draws the on side; any other onOff value draws off.
        if (onOff.equals("1")) {
            on.setChecked(true);
            on.setTextColor(Color.parseColor("#FFFFFF"));
            off.setTextColor(Color.parseColor("#000000"));
        } else {
            off.setChecked(true);
            off.setTextColor(Color.parseColor("#FFFFFF"));
            on.setTextColor(Color.parseColor("#000000"));
        }
        on.setOnCheckedChangeListener(null);
        // Only the on button has a listener, so onOff changes only when on changes: checked gives
        // "1", unchecked gives "0".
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

    // 日期處理
    private String dateFormat(String rawDate) {
        // Turns a text of at least 8 characters into a slashed form: "12345678" gives
        // "1234/56/78". Any extra characters all join the last part, so "123456789" gives
        // "1234/56/789". Shorter input gives "".
        String date = "" ;
        if (rawDate.length() >= 8) {
            date += rawDate.substring(0, 4) + "/" ;
            date += rawDate.substring(4, 6) + "/" ;
            date += rawDate.substring(6) ;
        }
        return date ;
    }

    /**
     * Computes price times 10000 divided by ground, rounded to a whole number by
     * DecimalFormat("#"). Price "1500" and ground "300" give 1500 × 10000 / 300 = "50000". Price
     * "10" and ground "3" give 33333.33, shown as "33333". Empty input counts as 0, and ground of
     * 0 or less gives "0". Input that is not yet a number, such as "." or "-", also gives "0".
     */
    private String groundPriceCount(String price, String ground) {
        if (price.equals("")) { price = "0" ; }
        if (ground.equals("")) { ground = "0" ; }

        // DecimalFormat rounds half to even by default, so a quotient of 2.5 formats as "2" and
        // 3.5 as "4".
        DecimalFormat df = new DecimalFormat("#");
        double d = 0, g = 0;
        try {
            d = Double.valueOf(price) * 10000.0;
            g = Double.valueOf(ground);
        } catch (NumberFormatException e) {
            // Not a number yet: the ground price shows "0".
        }
        if (g > 0) {
            d = d / g;
        } else {
            d = 0;
        }
        return df.format(d) ;
    }


    //----------↓↓↓↓↓http↓↓↓↓↓----------//
    public class LandObjectAddNetwork extends AsyncTask<String, String, String> {
        /**
         * Creates the listing. A wait dialog blocks the screen, doInBackground posts the
         * credentials to the add URL built from the fields, and onPostExecute either returns the
         * new keys or reports the failure.
         */
        private static final String TAG = "MYAPA";
        private HashMap<String, String> mData = null;// post data
        private Dialog dialog ;

        /**
         * constructor
         */
        public LandObjectAddNetwork(HashMap<String, String> data) {
            mData = data;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute() ;
            // The dialog is modal and not cancelable; onPostExecute dismisses it on every path,
            // including those that finish the activity.
            dialog = new Dialog(RealtyLandObjectEditCrucialActivity.this) ;
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.wait_dialog) ;
            dialog.setCancelable(false) ;
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.show() ;
        }

        /**
         * background
         */
        @Override
        protected String doInBackground(String... params) {
            // Stays "" whenever anything throws or the status is not 200; body lines are joined
            // without line breaks.
            String result = "";

            try {
                // setURL reads the activity's fields here, on the background thread.
                URL url = new URL(setURL()) ;
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setReadTimeout(15000);
                conn.setConnectTimeout(15000);
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);
                conn.setUseCaches(false);


                // The body holds only the credential map; all listing values are in the query
                // string.
                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));
                writer.write(getPostDataString(mData));

                writer.flush();
                writer.close();
                os.close();

                int responseCode = conn.getResponseCode();

                if (responseCode == HttpURLConnection.HTTP_OK) {
                    String line;
                    BufferedReader br = new BufferedReader(new InputStreamReader(
                            conn.getInputStream()));
                    while ((line = br.readLine()) != null) {
                        result += line;
                    }
                    br.close();
                }
                conn.disconnect();

            } catch (Exception e) {
                Log.e(TAG, result, e);
            }
            return result;
        }

        /**
         * result
         */
        @Override
        protected void onPostExecute(String result_str) {

            // "0", "1" and "9" close the screen without setting a result, so the caller gets
            // RESULT_CANCELED, while "2" keeps the form for another try. Any other reply must be a
            // JSON object that carries HF01 to HF04.
            if (result_str.equals("0")) {
                Toast.makeText(RealtyLandObjectEditCrucialActivity.this, "資料驗證失敗", Toast.LENGTH_LONG).show();
                finish();
            } else if (result_str.equals("1")) {
                Toast.makeText(RealtyLandObjectEditCrucialActivity.this, "可用筆數不足", Toast.LENGTH_LONG).show();
                finish();
            } else if (result_str.equals("9")) {
                Toast.makeText(RealtyLandObjectEditCrucialActivity.this, "使用者已被設定為暫停使用狀態", Toast.LENGTH_LONG).show();
                finish();
            } else if (result_str.equals("2")) {
                Toast.makeText(RealtyLandObjectEditCrucialActivity.this, "新增失敗", Toast.LENGTH_LONG).show();
            } else {
                try {
                    object = new JSONObject(result_str);
                    Bundle bundle = new Bundle();
                    // The new keys come back as HF01 to HF04 and are returned under "01" to "04"
                    // with result 98, the same shape and code that edit mode's next button
                    // returns.
                    bundle.putString("01", object.getString("HF01"));
                    bundle.putString("02", object.getString("HF02"));
                    bundle.putString("03", object.getString("HF03"));
                    bundle.putString("04", object.getString("HF04"));
                    Intent i = new Intent();
                    i.putExtras(bundle);
                    setResult(98, i);
                    Toast.makeText(RealtyLandObjectEditCrucialActivity.this, "新增成功", Toast.LENGTH_LONG).show();
                    overridePendingTransition(R.anim.object_edit_transition_anime_into, R.anim.object_edit_transition_anime_out);
                    finish();
                } catch (JSONException e) {
                    // A reply that does not parse, including "" (a failed request), keeps what was
                    // entered.
                    Toast.makeText(RealtyLandObjectEditCrucialActivity.this, "新增失敗，請稍後再試", Toast.LENGTH_LONG).show();
                    Log.e("asdrdddr", result_str);
                    e.printStackTrace();
                }
            }
            dialog.dismiss() ;
        }
        /**
         * post data
         */
        private String getPostDataString(HashMap<String, String> params) throws UnsupportedEncodingException {
            // Builds a form-encoded body in which each key and value is URL-encoded and pairs are
            // joined by "&", so USERID "a b" becomes "USERID=a+b". HashMap iteration decides the
            // pair order.
            StringBuilder result = new StringBuilder();
            boolean first = true;
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (first)
                    first = false;
                else
                    result.append("&");
                result.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
                result.append("=");
                result.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            }
            return result.toString();
        }
        /**
         * set url
         */
        private String setURL() {
            // The URL is the Server_URL resource followed by the endpoint path, then the listing
            // as query parameters.
            String url = getResources().getString(R.string.Server_URL);
            url += getResources().getString(R.string.Realty_Land_Object_Add);

            // The free-text fields (name, selfId, address, realAddress, road, landNumber,
            // realLandNumber) are URL-encoded; codes, numbers, coordinates, dates and flags are
            // appended as they are.
            url += "?HF01=" + countyCode;
            try {
                url += "&HF05=" + URLEncoder.encode(name, "UTF-8");
                url += "&HF84=" + URLEncoder.encode(selfId, "UTF-8");
                url += "&HF15=" + price;

                if (bargain)
                    url += "&HF119=" + "Y";
                else
                    url += "&HF119=" + "N";
                url += "&HF94=" + groundPrice;

                url += "&HF60=" + forecloseYesNo;
                url += "&HF69=" + aboriginesLandYesNo;
                url += "&HF52=" + sellOpenClose;
                // HF09 is left out when no type is chosen; otherwise the codes are joined with
                // commas, so "A" and "B" give "A,B".
                if (!landType.isEmpty()) {
                    String typeCodes = "";
                    for (int i = 0; i < landType.size(); i++) {
                        if (i > 0) {
                            typeCodes += ",";
                        }
                        typeCodes += landType.get(i);
                    }
                    url += "&HF09=" + typeCodes;
                }
                url += "&HF63=" + townshipCode;

                url += "&HF07=" + URLEncoder.encode(address, "UTF-8");
                url += "&HF83=" + URLEncoder.encode(realAddress, "UTF-8");
                url += "&HF194=" + URLEncoder.encode(road, "UTF-8");

                url += "&HF06=" + URLEncoder.encode(landNumber, "UTF-8");
                url += "&HF13=" + URLEncoder.encode(realLandNumber, "UTF-8");

                url += "&HF92=" + lng;
                url += "&HF93=" + lat;

                url += "&HF16=" + ground;

                // Dates go out as getDateString() text, the same text the date boxes show.
                url += "&HF81=" + start.getDateString();
                url += "&HF82=" + end.getDateString();

                url += "&HF57=" + onOff;
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            return url ;
        }
    }

    // 土地物件網路編輯
    public class LandObjectEditNetwork extends AsyncTask<String, String, String> {
            /**
             * Saves the current fields over the listing named by A1 to A4. It runs from onStop and
             * shows no wait dialog, so its toast can appear after the screen is gone.
             */
            private static final String TAG = "MYAPA";
            private HashMap<String, String> mData = null;// post data
            // onStop's check, kept: a township picked before the reply must not change it.
            private final boolean waiting = isNeedToWait();
            /**
             *  constructor
             */
            public LandObjectEditNetwork(HashMap<String, String> data) {
                mData = data;
            }
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }
            /**
             *  background
             */
            @Override
            protected String doInBackground(String... params) {
                // The request has the same shape as the add task's: 15-second timeouts,
                // credentials in the body, and "" on any failure.
                String result = "";
                try {
                    URL url = new URL(setURL());
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.setReadTimeout(15000);
                    conn.setConnectTimeout(15000);
                    conn.setRequestMethod("POST");
                    conn.setDoInput(true);
                    conn.setDoOutput(true);
                    conn.setUseCaches(false);

                    OutputStream os = conn.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(
                            new OutputStreamWriter(os, "UTF-8"));
                    writer.write(getPostDataString(mData));

                    writer.flush();
                    writer.close();
                    os.close();

                    int responseCode = conn.getResponseCode();

                    if (responseCode == HttpURLConnection.HTTP_OK) {
                        String line;
                        BufferedReader br = new BufferedReader(new InputStreamReader(
                                conn.getInputStream()));
                        while ((line = br.readLine()) != null) {
                            result += line;
                        }
                        br.close();
                    }
                    conn.disconnect();

                } catch (Exception e) {
                    Log.e(TAG, result, e);
                }
                return result;
            }
            /**
             *  result
             */
            @Override
            protected void onPostExecute(String result_str) {

                // "0" and "9" close the screen, and "1" shows the saved toast. Anything else,
                // including "" (a failed request), shows the failure toast.
                if (result_str.equals("0")) {
                    Toast.makeText(RealtyLandObjectEditCrucialActivity.this, "資料驗證失敗", Toast.LENGTH_LONG).show();
                    finish();
                } else if (result_str.equals("9")) {
                    Toast.makeText(RealtyLandObjectEditCrucialActivity.this, "使用者已被設定為暫停使用狀態", Toast.LENGTH_LONG).show();
                    finish();
                } else if (result_str.equals("1")) {
                    Toast.makeText(RealtyLandObjectEditCrucialActivity.this, "儲存完成", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(RealtyLandObjectEditCrucialActivity.this, "儲存失敗，請稍後再試", Toast.LENGTH_LONG).show();
                    Log.e(TAG, result_str);
                }

                // Pairs with the needWait() in onStop, which was gated by the same check when
                // this task was made.
                if (waiting) {
                    ObjectAutoSaveCompleteModel.getInstance().complete();
                }
            }
            /**
             * post data
             */
            private String getPostDataString(HashMap<String, String> params) throws UnsupportedEncodingException {
                StringBuilder result = new StringBuilder();
                boolean first = true;
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    if (first)
                        first = false;
                    else
                        result.append("&");
                    result.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
                    result.append("=");
                    result.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
                }
                return result.toString();
            }
            /**
             * set url
             */
            private String setURL() {
                // service=1 and the four keys identify the record; the remaining parameters match
                // the add URL, except that countyCode (HF01) is not sent.
                String url = getResources().getString(R.string.Server_URL);
                url += getResources().getString(R.string.Realty_Land_Object_Edit);
                url += "?service=1";
                url += "&A1=" + A1;
                url += "&A2=" + A2;
                url += "&A3=" + A3;
                url += "&A4=" + A4;

                try {
                    url += "&HF05=" + URLEncoder.encode(name, "UTF-8");
                    url += "&HF84=" + URLEncoder.encode(selfId, "UTF-8");

                    url += "&HF15=" + price;

                    if (bargain)
                        url += "&HF119=" + "Y";
                    else
                        url += "&HF119=" + "N";
                    url += "&HF94=" + groundPrice;

                    url += "&HF60=" + forecloseYesNo;
                    url += "&HF69=" + aboriginesLandYesNo;
                    url += "&HF52=" + sellOpenClose;
                    if (!landType.isEmpty()) {
                        String typeCodes = "";
                        for (int i = 0; i < landType.size(); i++) {
                            if (i > 0) {
                                typeCodes += ",";
                            }
                            typeCodes += landType.get(i);
                        }
                        url += "&HF09=" + typeCodes;
                    }
                    url += "&HF63=" + townshipCode;

                    url += "&HF07=" + URLEncoder.encode(address, "UTF-8");
                    url += "&HF83=" + URLEncoder.encode(realAddress, "UTF-8");
                    url += "&HF194=" + URLEncoder.encode(road, "UTF-8");

                    url += "&HF06=" + URLEncoder.encode(landNumber, "UTF-8");
                    url += "&HF13=" + URLEncoder.encode(realLandNumber, "UTF-8");

                    url += "&HF92=" + lng;
                    url += "&HF93=" + lat;

                    url += "&HF16=" + ground;

                    url += "&HF81=" + start.getDateString();
                    url += "&HF82=" + end.getDateString();

                    url += "&HF57=" + onOff;

                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                return url ;
            }
        }

    // 土地物件刪除網路訪問類別
    public class LandDeleteNetwork extends AsyncTask<String, String, String> {
        /**
         * Deletes the listing named by A1 to A4, with a modal wait dialog shown until the reply
         * arrives.
         */
        private static final String TAG = "MYAPA";
        private HashMap<String, String> mData = null;// post data
        private Dialog dialog ;
        /**
         * constructor
         */
        public LandDeleteNetwork(HashMap<String, String> data) {
            mData = data;
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute() ;
            dialog = new Dialog(RealtyLandObjectEditCrucialActivity.this) ;
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.wait_dialog);
            dialog.setCancelable(false) ;
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.show() ;
        }
        /**
         * background
         */
        @Override
        protected String doInBackground(String... params) {
            String result = "";
            try {
                String server = getResources().getString(R.string.Server_URL) ;
                String subDir = getResources().getString(R.string.Realty_Objects_up_down) ;
                // This URL carries only the service, the type and the keys; the body is the same
                // credential map as in the other tasks.
                String url = server + subDir + "?service=2&type=HF&A1=" + A1
                        + "&A2=" + A2 + "&A3=" + A3 + "&A4=" + A4;
                URL newUrl = new URL(url);
                HttpURLConnection conn = (HttpURLConnection) newUrl.openConnection();
                conn.setReadTimeout(15000);
                conn.setConnectTimeout(15000);
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);
                conn.setUseCaches(false);

                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));
                writer.write(getPostDataString(mData));

                writer.flush();
                writer.close();
                os.close();

                int responseCode = conn.getResponseCode();

                if (responseCode == HttpURLConnection.HTTP_OK) {
                    String line;
                    BufferedReader br = new BufferedReader(new InputStreamReader(
                            conn.getInputStream()));
                    while ((line = br.readLine()) != null) {
                        result += line;
                    }
                    br.close();
                }
                conn.disconnect();

            } catch (Exception e) {
                Log.e(TAG, result, e);
            }
            return result;
        }
        /**
         * result
         */
        @Override
        protected void onPostExecute(String result_str) {

            // Any reply other than "0", "9" or "" (a failed request) is shown as the toast text and
            // closes the screen with result 0.
            if (result_str.equals("0")) {
                Toast.makeText(RealtyLandObjectEditCrucialActivity.this, "資料驗證失敗", Toast.LENGTH_LONG).show();
            } else if (result_str.equals("9")) {
                Toast.makeText(RealtyLandObjectEditCrucialActivity.this, "使用者已被設定為暫停使用狀態", Toast.LENGTH_LONG).show();
            } else if (result_str.equals("")) {
                Toast.makeText(RealtyLandObjectEditCrucialActivity.this, "刪除失敗，請稍後再試", Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(RealtyLandObjectEditCrucialActivity.this, result_str, Toast.LENGTH_LONG).show();
                // The object is gone: without its keys, onStop saves nothing for it.
                A4 = "" ;
                // Result 0 carries no keys, as with the up button.
                setResult(0) ;
                finish() ;
            }
            dialog.dismiss() ;
            // complete() runs for every reply, matching the needWait() that the delete button
            // registers every time; the screen may already be finishing at this point.
            ObjectAutoSaveCompleteModel.getInstance().complete() ;
        }

        /**
         * post data
         */
        private String getPostDataString(HashMap<String, String> params) throws UnsupportedEncodingException {
            StringBuilder result = new StringBuilder();
            boolean first = true;
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (first)
                    first = false;
                else
                    result.append("&");
                result.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
                result.append("=");
                result.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            }
            return result.toString();
        }
    }
    // 土地物件網路訪問類別
    public class LandObjectGetNetwork extends AsyncTask<String, String, String> {
        /**
         * Fetches the listing for A1 to A4 and fills the form; its onPostExecute also arms the tab
         * buttons, so the tabs do nothing until the fetch replies.
         */
        private static final String TAG = "MYAPA";
        private HashMap<String, String> mData = null;// post data
        private Dialog dialog ;
        /**
         * constructor
         */
        public LandObjectGetNetwork(HashMap<String, String> data) {
            mData = data;
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute() ;
            dialog = new Dialog(RealtyLandObjectEditCrucialActivity.this) ;
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.wait_dialog) ;
            dialog.setCancelable(false) ;
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.show() ;
        }
        /**
         * background
         */
        @Override
        protected String doInBackground(String... params) {
            String result = "";
            try {
                String server = getResources().getString(R.string.Server_URL);
                String subDir = getResources().getString(R.string.Realty_Object_Raw);
                // type=HF and the four keys go in the query; the credentials go in the body.
                URL url = new URL(server + subDir + "?type=HF&A1=" + A1
                        + "&A2=" + A2 + "&A3=" + A3 + "&A4=" + A4);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setReadTimeout(15000);
                conn.setConnectTimeout(15000);
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);
                conn.setUseCaches(false);

                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));
                writer.write(getPostDataString(mData));

                writer.flush();
                writer.close();
                os.close();

                int responseCode = conn.getResponseCode();

                if (responseCode == HttpURLConnection.HTTP_OK) {
                    String line;
                    BufferedReader br = new BufferedReader(new InputStreamReader(
                            conn.getInputStream()));
                    while ((line = br.readLine()) != null) {
                        result += line;
                    }
                    br.close();
                }
                conn.disconnect();

            } catch (Exception e) {
                Log.e(TAG, result, e);
            }
            return result;
        }
        /**
         * result
         */
        @Override
        protected void onPostExecute(String result_str) {
            View.OnClickListener buttonListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each tab maps to a result code: image 98, base 97, other 96, and crucialText
                    // 99; any other id keeps 0 and is logged. The keys go back with the code, and
                    // onStop saves the current fields as the screen finishes.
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
                            Log.e("dvt55", "HouseObjectEditLabelError");
                    }
                    Bundle bundle = new Bundle();
                    bundle.putString("01", A1);
                    bundle.putString("02", A2);
                    bundle.putString("03", A3);
                    bundle.putString("04", A4);
                    Intent i = new Intent();
                    i.putExtras(bundle);
                    setResult(resultCode, i) ;
                    overridePendingTransition(R.anim.object_edit_transition_anime_into, R.anim.object_edit_transition_anime_out);
                    finish();
                }
            };
            // The tab listener is attached before the reply is checked, so the tabs work even when
            // the fetch fails.
            imageText.setOnClickListener(buttonListener);
            baseText.setOnClickListener(buttonListener);
            otherText.setOnClickListener(buttonListener);

            if (result_str.equals("0")) {
                Toast.makeText(RealtyLandObjectEditCrucialActivity.this, "資料驗證失敗", Toast.LENGTH_LONG).show();
                finish();
            } else if (result_str.equals("9")) {
                Toast.makeText(RealtyLandObjectEditCrucialActivity.this, "使用者已被設定為暫停使用狀態", Toast.LENGTH_LONG).show();
                finish();
            } else {
                try {
                    // A good reply is a JSON array whose first element is the listing. An empty
                    // array, "" from a failed request, or a listing missing a key all throw
                    // JSONException and reset the fields, which leaves the form without values or
                    // text listeners.
                    JSONArray jsonArray = new JSONArray(result_str);
                    object = jsonArray.getJSONObject(0);
                    // setObjectValue must run first, because displayObjectValue draws from the
                    // fields it fills; the object stored just before is the baseline isNeedToWait
                    // compares against.
                    setObjectValue(object);
                    displayObjectValue();
                } catch (JSONException e) {
                    initObjectValue();
                    e.printStackTrace();
                    Log.e("ee3", result_str);
                }
            }
            dialog.dismiss() ;
        }

        /**
         * post data
         */
        private String getPostDataString(HashMap<String, String> params) throws UnsupportedEncodingException {
            StringBuilder result = new StringBuilder();
            boolean first = true;
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (first)
                    first = false;
                else
                    result.append("&");
                result.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
                result.append("=");
                result.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            }
            return result.toString();
        }
    }
    // ---------- ↑↑↑↑↑網路訪問類別↑↑↑↑↑ ----------//
}
