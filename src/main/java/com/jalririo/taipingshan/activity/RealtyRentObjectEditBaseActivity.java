/*
 * Loads one rental record's base details from the server into a form, mirrors each widget into a
 * String field, and posts those fields back to save them. onCreate reads the four record keys,
 * seeds defaults through initObjectValue and starts RentObjectGetNetwork. That task's
 * onPostExecute hands the JSON reply to setObjectValue, then displayObjectValue fills the widgets
 * and attaches listeners that write every edit back into the fields. RentObjectEditNetwork builds
 * its query string from those same fields, so the fields are the state that loading, editing and
 * saving share. The build date lives in one packed string that the picker callback and three clear
 * buttons rewrite one part at a time.
 */
package com.jalririo.taipingshan.activity;

import android.app.Dialog;
import android.content.Context;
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
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;

import com.jalririo.taipingshan.R;
import com.jalririo.taipingshan.application.Taipingshan;
import com.jalririo.taipingshan.fragment.NumberDialogFragment;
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
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Edits the base details of one rental record, identified by A1..A4 from the intent. It loads the
 * record on create, saves it on every stop once it has loaded, and finishes with result codes that
 * carry the four keys back to the caller.
 */
public class RealtyRentObjectEditBaseActivity extends AppCompatActivity implements NumberDialogFragment.NumberDialogCompliant {

    public FragmentManager fragmentManager;

    /**
     * Each clear button zeroes one part of the packed build date in houseAgeRaw and blanks its own
     * box. Only the year button also blanks the age label.
     */
    ImageButton buildYearClearButton, buildMonthClearButton, buildDayClearButton;

    /**
     * Quick-fill spinner whose chosen item text is written into adminFeeEdit. Item 0 is a disabled
     * hint, so it can never fill the box.
     */
    Spinner adminFeeSpinner;

    RadioGroup elevatorGroup, statusGroup, compartmentGroup;
    /**
     * In each group the checked button gets white text and the others black. displayObjectValue
     * and the group listeners both repaint every button of a group together, so the colours always
     * follow the checked button.
     */
    RadioButton elevatorYes, elevatorNo, elevatorUnknown, rent, live, rentOut, unknown, compartmentNone, compartmentCement, compartmentWood;

    /**
     * Each box maps to a flag field: checked is "Y", unchecked is the empty string.
     */
    CheckBox waterFee, electricFee, internetFee, adminFee, tvFee, gasFee, parkingFee;

    /**
     * Shows the approximate age, which is the current ROC year minus the build year.
     */
    TextView buildYearsTextView;

    /**
     * prevButton and nextButton are wired in onCreate. crucialText, imageText and otherText are
     * looked up and wired only when the fetch returns, so tapping them while it runs does nothing.
     */
    Button nextButton, prevButton, crucialText, imageText, otherText;

    /**
     * Record keys from the intent extras "01" to "04". They go into both request URLs and into the
     * result bundles handed back to the caller.
     */
    String A1, A2, A3, A4;

    /**
     * Which part of the build date the open picker edits: 0 year, 1 month, 2 day.
     * numberDialogCallBack reads it to decide what to replace. It is 0 until a picker sets it.
     */
    int buildDateFlag;
    /**
     * One String per record value, keyed by the HI codes used in setObjectValue and setURL. The
     * widgets write into these and the save reads only these, never the widgets. houseAgeRaw packs
     * the build date as year, two-digit month and two-digit day, e.g. "1050312".
     */
    String appeal, community, replacePrice, basePrice, adminFeeText, floorNumber, floor, floorRemark, houseAgeRaw, elevator, status, compartment, water, electric, internet, admin, tv, gas, parking, publicRate;
    /**
     * True when the record's HI17 value is one of those listed in setObjectValue. It only decides
     * whether floorRemarkEdit is enabled.
     */
    boolean floorRemarkSwitch;
    /** Set once the fetch has filled the fields and the form; until then onStop saves nothing. */
    boolean loaded;

    /**
     * The year, month and day boxes are made non-focusable in displayObjectValue, so a tap opens a
     * picker instead of the keyboard.
     */
    EditText appealEdit, communityEdit, replacePriceEdit, basePriceEdit, adminFeeEdit, publicRateEdit, floorNumberEdit, floorEdit, floorRemarkEdit, buildYearEdit, buildMonthEdit, buildDayEdit;

    /**
     * Kept only to read the four keys in onCreate.
     */
    Bundle bundle_come;
    Intent intent_come;
    /**
     * The first element of the fetched JSON array, held after setObjectValue has read it.
     */
    JSONObject object;

    @Override
    protected void onStop() {
        super.onStop();
        // Once the record has loaded, this saves on every stop, including the one after finish(), so
        // every way of leaving the screen posts the current field values. The save runs in the
        // background and reports through toasts.
        if (loaded)
            listSave();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.object_edit_rent_base);
        Toolbar toolbar = findViewById(R.id.toolbar);
        // setSupportActionBar must come before restoreActionBar, so that getSupportActionBar there
        // returns this toolbar to configure.
        setSupportActionBar(toolbar);
        restoreActionBar();
        fragmentManager = getSupportFragmentManager();

        intent_come = getIntent();
        // A key missing from the extras comes back as the empty string, which the check below
        // treats as no record.
        bundle_come = intent_come.getExtras();
        A1 = bundle_come.getString("01", "");
        A2 = bundle_come.getString("02", "");
        A3 = bundle_come.getString("03", "");
        A4 = bundle_come.getString("04", "");

        appealEdit = findViewById(R.id.appealEdit);
        communityEdit = findViewById(R.id.communityEdit);
        replacePriceEdit = findViewById(R.id.replacePriceEdit);
        basePriceEdit = findViewById(R.id.basePriceEdit);
        adminFeeEdit = findViewById(R.id.adminFeeEdit);
        publicRateEdit = findViewById(R.id.publicRateEdit);
        floorNumberEdit = findViewById(R.id.floorNumberEdit);
        floorEdit = findViewById(R.id.floorEdit);
        floorRemarkEdit = findViewById(R.id.floorRemarkEdit);
        buildYearEdit = findViewById(R.id.buildYearEdit);
        buildYearClearButton = findViewById(R.id.buildYearClearButton);
        buildMonthEdit = findViewById(R.id.buildMonthEdit);
        buildMonthClearButton = findViewById(R.id.buildMonthClearButton);
        buildDayEdit = findViewById(R.id.buildDayEdit);
        buildDayClearButton = findViewById(R.id.buildDayClearButton);
        buildYearsTextView = findViewById(R.id.buildYearsTextView);
        elevatorGroup = findViewById(R.id.elevatorGroup);
        statusGroup = findViewById(R.id.statusGroup);
        compartmentGroup = findViewById(R.id.compartmentGroup);

        elevatorYes = findViewById(R.id.elevatorYes);
        elevatorNo = findViewById(R.id.elevatorNo);
        elevatorUnknown = findViewById(R.id.elevatorUnknown);
        rent = findViewById(R.id.rent);
        live = findViewById(R.id.live);
        rentOut = findViewById(R.id.rentOut);
        unknown = findViewById(R.id.unknown);
        compartmentNone = findViewById(R.id.compartmentNone);
        compartmentCement = findViewById(R.id.compartmentCement);
        compartmentWood = findViewById(R.id.compartmentWood);

        waterFee = findViewById(R.id.waterFee);
        electricFee = findViewById(R.id.electricFee);
        internetFee = findViewById(R.id.internetFee);
        adminFee = findViewById(R.id.adminFee);
        tvFee = findViewById(R.id.tvFee);
        gasFee = findViewById(R.id.gasFee);
        parkingFee = findViewById(R.id.parkingFee);

        adminFeeSpinner = findViewById(R.id.adminFeeSpinner);

        // This must run before the fetch below fills the fields.
        initObjectValue();

        // With any key empty, no fetch starts and the buttons stay unwired. loaded then stays
        // false, so onStop never saves.
        if (!A1.equals("") && !A2.equals("") && !A3.equals("") && !A4.equals("")){

            prevButton = findViewById(R.id.prevButton);
            nextButton = findViewById(R.id.nextButton);

            // Both buttons hand the four keys back. nextButton returns result code 96 and
            // prevButton 98, and then the screen finishes, which also triggers the save in onStop.
            View.OnClickListener buttonListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putString("01", A1);
                    bundle.putString("02", A2);
                    bundle.putString("03", A3);
                    bundle.putString("04", A4);
                    Intent intent = new Intent();
                    intent.putExtras(bundle);
                    switch (v.getId()) {
                        case R.id.nextButton:
                            setResult(96, intent);
                            break;
                        case R.id.prevButton:
                            setResult(98, intent);
                            break;
                    }
                    overridePendingTransition(R.anim.object_edit_transition_anime_into, R.anim.object_edit_transition_anime_out);
                    finish();
                }
            };

            prevButton.setOnClickListener(buttonListener);
            nextButton.setOnClickListener(buttonListener);

            // The fetch starts only after every widget has been looked up, because its
            // onPostExecute fills them.
            listRefresh();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_done, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.

        switch (item.getItemId()) {

            // Done and home both return result code 0 without the keys. The record is still saved,
            // by onStop after finish().
            case R.id.action_done:
                setResult(0);
                finish();
                return true;

            case android.R.id.home:
                setResult(0);
                finish();
                return true;

            // An item matched by the literal id 3248144 returns the same code 96 and the same keys
            // as nextButton.
            case 3248144:
                Bundle bundle = new Bundle();
                bundle.putString("01", A1);
                bundle.putString("02", A2);
                bundle.putString("03", A3);
                bundle.putString("04", A4);
                Intent intent = new Intent();
                intent.putExtras(bundle);
                setResult(96, intent);
                overridePendingTransition(R.anim.object_edit_transition_anime_into, R.anim.object_edit_transition_anime_out);
                finish();
                return true;

            // An item matched by the literal id 3248160 returns result code 90 with no data.
            case 3248160:
                setResult(90);
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows the title and an up arrow. The up arrow arrives in onOptionsItemSelected as
     * android.R.id.home.
     */
    public void restoreActionBar() {

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setTitle("租屋物件");
    }

    /**
     * Builds the two login parameters sent in the POST body of both requests. The stored "data"
     * string from the "login_member" preferences goes through OfficialMember.memberDecryptAES,
     * then OfficialMember.gsonRetrieve, and the member's user id and user encryption value become
     * USERID and USERPASSWORD.
     */
    private HashMap<String, String> getMemberParams() {
        SharedPreferences preferences = getSharedPreferences("login_member", MODE_PRIVATE);
        HashMap<String, String> params = new HashMap<String, String>();
        OfficialMember mOfficialMember = OfficialMember.gsonRetrieve(OfficialMember.memberDecryptAES(preferences.getString("data", "")));
        params.put("USERID", mOfficialMember.getUserID());
        params.put("USERPASSWORD", mOfficialMember.getUserEncryption());
        return params;
    }

    private void listRefresh(){
        HashMap<String,String> params = getMemberParams();
        new RentObjectGetNetwork(params).execute();
    }

    /**
     * Each call starts a new save task, so two stops in a row post the record twice.
     */
    private void listSave(){
        HashMap<String,String> params = getMemberParams();
        new RentObjectEditNetwork(params).execute();
    }

    /**
     * Fetches the record. The credentials go in a URL-encoded POST body and the record keys in the
     * query string, and the reply is handled on the UI thread in onPostExecute.
     */
    public class RentObjectGetNetwork extends AsyncTask<String, String, String> {

        /**
         * Holds the credential map from getMemberParams. The arguments passed to execute() are
         * ignored.
         */
        private HashMap<String,String> mData = null;
        private Dialog dialog;

        public RentObjectGetNetwork(HashMap<String, String> data) {
            mData = data;
        }

        /**
         * A non-cancelable wait dialog covers the form until onPostExecute dismisses it, so the
         * user cannot edit before the fields are filled.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = new Dialog(RealtyRentObjectEditBaseActivity.this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.wait_dialog);
            dialog.setCancelable(false);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.show();
        }

        @Override
        protected String doInBackground(String... params) {

            // The four keys are appended without URL encoding. type=HI is a fixed parameter of
            // this request.
            String Url = (getResources().getString(R.string.Server_URL)
                    + getResources().getString(R.string.Realty_Object_Raw)
                    + "?type=HI&A1=" + A1
                    + "&A2=" + A2
                    + "&A3=" + A3
                    + "&A4=" + A4);
            // Stays empty unless the server answers 200, so a network error or any other status
            // reaches onPostExecute as the empty string.
            String result = "";

            try {
                URL url = new URL(Url);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                // Both timeouts are 15000 ms: 15 seconds for connecting and 15 for each read.
                conn.setReadTimeout(15000);
                conn.setConnectTimeout(15000);
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);
                conn.setUseCaches(false);

                // The body must be written and closed before getResponseCode, which sends the
                // request if needed and waits for the reply.
                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write(getPostDataString(mData));
                writer.flush();
                writer.close();
                os.close();
                int responseCode = conn.getResponseCode();

                if (responseCode == HttpURLConnection.HTTP_OK) {
                    String line;
                    BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    // Lines are joined with no separator, so a reply that spans several lines
                    // reaches the JSON parser as one line.
                    while ((line = br.readLine()) != null) {
                        result += line;
                    }
                    br.close();
                }
                conn.disconnect();
            } catch (Exception e) {
                // Any failure is only logged. result keeps whatever was read so far and is still
                // returned.
                Log.e("MYAPA", result, e);
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {

            // These three buttons are wired on every reply, including the status replies that
            // finish the screen right after.
            crucialText = findViewById(R.id.crucialText);
            imageText = findViewById(R.id.imageText);
            otherText = findViewById(R.id.otherText);

            View.OnClickListener buttonListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Stays 0 for an id not listed below. crucialText gives 99, imageText 98,
                    // otherText 96 and baseText 97, each with the four keys.
                    int resultCode = 0;

                    switch (v.getId()) {
                        case R.id.crucialText:
                            resultCode = 99;
                            break;
                        case R.id.imageText:
                            resultCode = 98;
                            break;
                        case R.id.otherText:
                            resultCode = 96;
                            break;
                        case R.id.baseText:
                            resultCode = 97;
                            break;
                        default:
                            Log.e("dvt55", "RentObjectEditLabelError");
                            break;
                    }
                    Bundle bundle = new Bundle();
                    bundle.putString("01", A1);
                    bundle.putString("02", A2);
                    bundle.putString("03", A3);
                    bundle.putString("04", A4);
                    Intent intent = new Intent();
                    intent.putExtras(bundle);
                    setResult(resultCode, intent);
                    overridePendingTransition(R.anim.object_edit_transition_anime_into, R.anim.object_edit_transition_anime_out);
                    finish();
                }
            };

            crucialText.setOnClickListener(buttonListener);
            imageText.setOnClickListener(buttonListener);
            otherText.setOnClickListener(buttonListener);

            // The server answers "0" or "9" as a status instead of data. Both show a toast and
            // finish, and since loaded is still false, onStop saves nothing.
            if (result.equals("0")) {
                Toast.makeText(RealtyRentObjectEditBaseActivity.this, "資料驗證失敗", Toast.LENGTH_LONG).show();
                finish();
            } else if (result.equals("9")) {
                Toast.makeText(RealtyRentObjectEditBaseActivity.this, "使用者已被設定為暫停使用狀態", Toast.LENGTH_LONG).show();
                finish();
            } else {
                // Any other reply is parsed as a JSON array, and only its first object is used. An
                // empty or non-JSON reply, or a key missing in setObjectValue, lands in the catch:
                // the form stays unfilled and loaded stays false, so nothing is saved later.
                try {
                    JSONArray array = new JSONArray(result);
                    object = array.getJSONObject(0);
                    setObjectValue(object);
                    displayObjectValue();
                    // loaded is set last, so onStop cannot save until setObjectValue and
                    // displayObjectValue have both finished.
                    loaded = true;
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e("ee3", result);
                }
            }
            // Dismissed on every path, including the ones that called finish().
            dialog.dismiss();
        }

        /**
         * Joins the map as key=value pairs separated by &, URL-encoding both sides as UTF-8.
         * HashMap has no fixed order, so the pair order can vary. Example: USERID "a b" becomes
         * USERID=a+b. An empty map gives the empty string.
         */
        private String getPostDataString(HashMap<String, String> params) throws UnsupportedEncodingException {
            StringBuilder result = new StringBuilder();
            boolean first = true;
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (first) {
                    first = false;
                } else {
                    result.append("&");
                }
                result.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
                result.append("=");
                result.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            }
            return result.toString();
        }
    }

    /**
     * Saves the record. Every edited value travels in the query string built by setURL, while the
     * POST body carries only the credentials. It shows no wait dialog, so it can still be running
     * after the screen has finished.
     */
    public class RentObjectEditNetwork extends AsyncTask<String, String, String> {

        private HashMap<String, String> mData = null;

        public RentObjectEditNetwork(HashMap<String, String> mData) {
            this.mData = mData;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {

            // setURL runs on the background thread and reads the fields as they are at that
            // moment.
            String Url = setURL();
            // Stays empty unless the server answers 200, and onPostExecute reports the empty
            // string as a failed save.
            String result = "";

            try {
                URL url = new URL(Url);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setReadTimeout(15000);
                conn.setConnectTimeout(15000);
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);
                conn.setUseCaches(false);

                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write(getPostDataString(mData));
                writer.flush();
                writer.close();
                os.close();
                // Waits for the reply, up to the 15-second read timeout.
                int responseCode = conn.getResponseCode();

                if (responseCode == HttpURLConnection.HTTP_OK) {
                    String line;
                    BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    while ((line = br.readLine()) != null) {
                        result += line;
                    }
                    br.close();
                }
                conn.disconnect();
            } catch (Exception e) {
                // Failures are only logged, and the partial or empty result goes on to
                // onPostExecute.
                Log.e("MYAPA", result, e);
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            // These are the same status codes as the fetch, plus "1" for a completed save. Any
            // other reply, such as the empty one after a network error, is a failed save.
            if (result.equals("0")) {
                Toast.makeText(RealtyRentObjectEditBaseActivity.this, "資料驗證失敗", Toast.LENGTH_LONG).show();
                finish();
            } else if (result.equals("9")) {
                Toast.makeText(RealtyRentObjectEditBaseActivity.this, "使用者已被設定為暫停使用狀態", Toast.LENGTH_LONG).show();
                finish();
            } else if (result.equals("1")) {
                Toast.makeText(RealtyRentObjectEditBaseActivity.this, "儲存完成", Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(RealtyRentObjectEditBaseActivity.this, "儲存失敗，請稍後再試", Toast.LENGTH_LONG).show();
                Log.e("sdwwt", result);
            }
        }

        /**
         * Same joining as the fetch task: URL-encoded key=value pairs separated by &, in HashMap
         * order.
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
         * Appends the keys and every field to the save URL. The free-text values (appeal,
         * community, both prices, admin fee text, floor, floor number, floor remark and public
         * rate) are URL-encoded. houseAgeRaw and the flag and code fields are appended unencoded.
         * Example: appeal "a&b" is sent as HI90=a%26b, and an elevator value of "" is sent as
         * HI150=.
         */
        private String setURL() {
            String url = (getResources().getString(R.string.Server_URL)
                    + getResources().getString(R.string.Realty_Rent_Object_Edit)
                    + "?service=4");
            url = url + "&A1=" + A1;
            url = url + "&A2=" + A2;
            url = url + "&A3=" + A3;
            url = url + "&A4=" + A4;

            try {
                url = url + "&HI90=" + URLEncoder.encode(appeal, "UTF-8");
                url = url + "&HI66=" + URLEncoder.encode(community, "UTF-8");
                url = url + "&HI22=" + URLEncoder.encode(replacePrice, "UTF-8");
                url = url + "&HI52=" + URLEncoder.encode(basePrice, "UTF-8");
                url = url + "&HI19=" + URLEncoder.encode(adminFeeText, "UTF-8");
                url = url + "&HI15=" + URLEncoder.encode(floor, "UTF-8");
                url = url + "&HI18=" + URLEncoder.encode(floorNumber, "UTF-8");
                url = url + "&HI130=" + URLEncoder.encode(floorRemark, "UTF-8");
                url = url + "&HI16=" + houseAgeRaw;
                url = url + "&HI150=" + elevator;
                url = url + "&HI61=" + status;
                url = url + "&HI53=" + compartment;
                url = url + "&HI69=" + water;
                url = url + "&HI70=" + electric;
                url = url + "&HI71=" + internet;
                url = url + "&HI72=" + admin;
                url = url + "&HI73=" + tv;
                url = url + "&HI74=" + gas;
                url = url + "&HI75=" + parking;
                url = url + "&HI195=" + URLEncoder.encode(publicRate, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            return url;
        }
    }

    /**
     * Copies the HI values of the fetched object into the fields. getString throws JSONException
     * for a missing key, so fields read before it hold new values and later ones keep their
     * initial values. The caller then leaves the form unfilled.
     */
    private void setObjectValue(JSONObject object) throws JSONException {

        // HI17 values 4, 6, 7, D, E and 0 enable the floor remark box. Any other value leaves the
        // switch as initObjectValue set it, false.
        String type = object.getString("HI17");
        if (type.equals("4") || type.equals("6") || type.equals("7") || type.equals("D") || type.equals("E") || type.equals("0"))
            floorRemarkSwitch = true;

        appeal = object.getString("HI90");
        community = object.getString("HI66");
        replacePrice = object.getString("HI22");
        basePrice = object.getString("HI52");
        adminFeeText = object.getString("HI19");
        floorNumber = object.getString("HI18");
        floor = object.getString("HI15");
        floorRemark = object.getString("HI130");
        // HI16 replaces the build date only when it parses as a non-zero integer of 6 or 7
        // characters, the two lengths displayObjectValue can split. Example: "1050312" is taken,
        // while "0" or "20160312" is not, and houseAgeRaw then keeps "000000".
        if (Taipingshan.isStringToIntegerParsable(object.getString("HI16"))) {
            if ((Integer.parseInt(object.getString("HI16")) != 0) && ((object.getString("HI16").length() == 6) || (object.getString("HI16").length() == 7))) {
                if (Taipingshan.isStringToIntegerParsable(object.getString("HI16")))
                    houseAgeRaw = object.getString("HI16");
            }
        }
        elevator = object.getString("HI150");
        status = object.getString("HI61");
        compartment = object.getString("HI53");
        water = object.getString("HI69");
        electric = object.getString("HI70");
        internet = object.getString("HI71");
        admin = object.getString("HI72");
        tv = object.getString("HI73");
        gas = object.getString("HI74");
        parking = object.getString("HI75");
        publicRate = object.getString("HI195");
    }

    /**
     * Every field gets a non-null value because setURL passes most of them to URLEncoder.encode,
     * which throws on null. "000000" is the empty build date, and status "1" and compartment "1"
     * check the rent and cement buttons.
     */
    private void initObjectValue() {
        floorRemarkSwitch = false;
        appeal = "";
        community = "";
        replacePrice = "";
        basePrice = "0";
        adminFeeText = "";
        floorNumber = "";
        floor = "";
        floorRemark = "";
        houseAgeRaw = "000000";
        elevator = "";
        status = "1";
        compartment = "1";
        water = "";
        electric = "";
        internet = "";
        admin = "";
        tv = "";
        gas = "";
        parking = "";
        publicRate = "";
    }

    /**
     * Fills every widget from the fields, then attaches listeners that write each change back into
     * its field. Each value is set before its listener is attached, so filling the form does not
     * fire the listeners. It is called only after a successful fetch.
     */
    private void displayObjectValue() {

        appealEdit.setText(appeal);
        // Each text watcher copies the whole box into its field after every change, so the fields
        // match the boxes whenever setURL reads them.
        appealEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                appeal = appealEdit.getText().toString();
            }
        });

        communityEdit.setText(community);
        communityEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                community = communityEdit.getText().toString();
            }
        });

        replacePriceEdit.setText(replacePrice);
        replacePriceEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                replacePrice = replacePriceEdit.getText().toString();
            }
        });

        basePriceEdit.setText(basePrice);
        basePriceEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                basePrice = basePriceEdit.getText().toString();
            }
        });

        adminFeeEdit.setText(adminFeeText);
        adminFeeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                adminFeeText = adminFeeEdit.getText().toString();
            }
        });

        // Item 0 is the hint. Every other entry is written into adminFeeEdit as it is, and that
        // box's watcher then updates adminFeeText.
        final String[] adminFeeStringArray = new String[]{"快速填寫", "無", "含", "元/坪(月)", "元/月", "元/二個月"};

        final HintSpinnerAdapter adminAdapter = new HintSpinnerAdapter(this, android.R.layout.simple_spinner_item, adminFeeStringArray);
        adminFeeSpinner.setAdapter(adminAdapter);
        // A Spinner reports its initial selection, position 0, once it is laid out. Ignoring
        // position 0 keeps that report from overwriting the loaded admin fee text.
        adminFeeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Item 0 is only a hint
                if (position != 0) {
                    adminFeeEdit.setText(adminAdapter.getItem(position));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        publicRateEdit.setText(publicRate);
        publicRateEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                publicRate = publicRateEdit.getText().toString();
            }
        });

        floorNumberEdit.setText(floorNumber);
        floorNumberEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                floorNumber = floorNumberEdit.getText().toString();
            }
        });

        floorEdit.setText(floor);
        floorEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                floor = floorEdit.getText().toString();
            }
        });

        floorRemarkEdit.setText(floorRemark);
        floorRemarkEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                floorRemark = floorRemarkEdit.getText().toString();
            }
        });

        // Only the record types flagged in setObjectValue allow editing the remark. The loaded
        // text is shown either way.
        floorRemarkEdit.setEnabled(floorRemarkSwitch);

        // Current year in the ROC calendar
        int todayIntegerYear = Calendar.getInstance().get(Calendar.YEAR) - 1911;

        // A part left at "00" is the unset marker and leaves its box empty.
        String year = "00", month = "00", day = "00";

        // houseAgeRaw is the build date as yyMMdd or yyyMMdd (ROC year)
        if (!houseAgeRaw.equals("")) {
            // The length decides how many year digits there are: 7 characters give a three-digit
            // year, otherwise two. Example: "1050312" splits into 105, 03 and 12, and "990101"
            // into 99, 01 and 01.
            if (houseAgeRaw.length() > 6) {
                year = houseAgeRaw.substring(0, 3);
                month = houseAgeRaw.substring(3, 5);
                day = houseAgeRaw.substring(5);
            } else {
                year = houseAgeRaw.substring(0, 2);
                month = houseAgeRaw.substring(2, 4);
                day = houseAgeRaw.substring(4);
            }
            if (!year.equals("00") && !year.equals("000")) buildYearEdit.setText(year);
            if (!month.equals("00")) buildMonthEdit.setText(month);
            if (!day.equals("00")) buildDayEdit.setText(day);
            // Example: in ROC year 113, a build year of 105 shows an age of 8. Integer.valueOf
            // reads a padded year such as "099" as 99.
            if (!(year.equals("00") || year.equals("000")))
                buildYearsTextView.setText("屋齡約(" + String.valueOf(todayIntegerYear - Integer.valueOf(year)) + ")年");
        }

        buildYearEdit.setFocusable(false);
        buildYearEdit.setClickable(true);
        buildYearEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                buildDateFlag = 0;
                // Offers 91 years, from 85 before to 5 after the current ROC year. The two loops
                // add the same kind of entry and split only at the current year. Years below 100
                // are two-digit strings, so the packed date comes out at 6 or 7 characters to
                // match the split rule.
                int fYear = todayIntegerYear - 85, lYear = todayIntegerYear + 5;
                ArrayList<String> options = new ArrayList<>();
                ArrayList<String> values = new ArrayList<>();
                while (fYear < todayIntegerYear) {
                    options.add("民國" + String.valueOf(fYear) + "年");
                    values.add(String.valueOf(fYear));
                    fYear++;
                }

                while (fYear <= lYear) {
                    options.add("民國" + String.valueOf(fYear) + "年");
                    values.add(String.valueOf(fYear));
                    fYear++;
                }

                // Preselects the stored year part, which is "00" for the default date. The current
                // year is used only when houseAgeRaw is empty.
                String selectValue = Integer.toString(todayIntegerYear);

                if (!houseAgeRaw.equals("")) {
                    if (houseAgeRaw.length() > 6)
                        selectValue = houseAgeRaw.substring(0, 3);
                    else
                        selectValue = houseAgeRaw.substring(0, 2);
                }

                // The chosen value comes back through numberDialogCallBack, which knows from
                // buildDateFlag that it is the year.
                NumberDialogFragment compactNumberDialogFragment = NumberDialogFragment.newInstance(options, values, "建成年份", selectValue);
                compactNumberDialogFragment.setCancelable(true);
                compactNumberDialogFragment.show(getSupportFragmentManager(), "Dialog");
            }
        });

        buildYearClearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String cYear = "00", cMonth = "00", cDay = "00";
                if (!houseAgeRaw.equals("")) {
                    if (houseAgeRaw.length() > 6) {
                        cYear = houseAgeRaw.substring(0, 3);
                        cMonth = houseAgeRaw.substring(3, 5);
                        cDay = houseAgeRaw.substring(5);
                    } else {
                        cYear = houseAgeRaw.substring(0, 2);
                        cMonth = houseAgeRaw.substring(2, 4);
                        cDay = houseAgeRaw.substring(4);
                    }
                }
                // Rebuilds the date with a "00" year. For a 6- or 7-character input the result has
                // six characters, so "1050312" becomes "000312" and is split with a two-digit year
                // from then on.
                houseAgeRaw = "00" + cMonth + cDay;
                buildYearEdit.setText("");
                buildYearsTextView.setText("");
            }
        });

        buildMonthEdit.setFocusable(false);
        buildMonthEdit.setClickable(true);
        buildMonthEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Month values are zero-padded to two digits, which the fixed split positions
                // need. Example: March is "03".
                buildDateFlag = 1;
                ArrayList<String> options = new ArrayList<>();
                ArrayList<String> values = new ArrayList<>();
                for (int i = 1; i <= 12; i++) {
                    options.add(String.valueOf(i) + "月");
                    values.add(String.format("%02d", i));
                }

                // Preselects January when the date is empty, otherwise the stored month, which may
                // be "00".
                String selectValue = "01";

                if (!houseAgeRaw.equals("")) {
                    if (houseAgeRaw.length() > 6)
                        selectValue = houseAgeRaw.substring(3, 5);
                    else
                        selectValue = houseAgeRaw.substring(2, 4);
                }

                NumberDialogFragment compactNumberDialogFragment = NumberDialogFragment.newInstance(options, values, "建成月份", selectValue);
                compactNumberDialogFragment.setCancelable(true);
                compactNumberDialogFragment.show(getSupportFragmentManager(), "Dialog");
            }
        });

        buildMonthClearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String cYear = "00", cMonth = "00", cDay = "00";
                if (!houseAgeRaw.equals("")) {
                    if (houseAgeRaw.length() > 6) {
                        cYear = houseAgeRaw.substring(0, 3);
                        cMonth = houseAgeRaw.substring(3, 5);
                        cDay = houseAgeRaw.substring(5);
                    } else {
                        cYear = houseAgeRaw.substring(0, 2);
                        cMonth = houseAgeRaw.substring(2, 4);
                        cDay = houseAgeRaw.substring(4);
                    }
                }
                // Keeps the year and day and zeroes the month, so "1050312" becomes "1050012". The
                // age label is left as it is.
                houseAgeRaw = cYear + "00" + cDay;
                buildMonthEdit.setText("");
            }
        });


        buildDayEdit.setFocusable(false);
        buildDayEdit.setClickable(true);
        buildDayEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                buildDateFlag = 2;
                ArrayList<String> options = new ArrayList<>();
                ArrayList<String> values = new ArrayList<>();

                // All 31 days are offered for every month. The day is not checked against the
                // month.
                for (int i = 1; i <= 31; i++) {
                    options.add(String.valueOf(i) + "日");
                    values.add(String.format("%02d", i));
                }

                String selectValue = "01";

                if (!houseAgeRaw.equals("")) {
                    if (houseAgeRaw.length() > 6)
                        selectValue = houseAgeRaw.substring(5);
                    else
                        selectValue = houseAgeRaw.substring(4);
                }

                NumberDialogFragment compactNumberDialogFragment = NumberDialogFragment.newInstance(options, values, "建成日期", selectValue);
                compactNumberDialogFragment.setCancelable(true);
                compactNumberDialogFragment.show(getSupportFragmentManager(), "Dialog");
            }
        });

        buildDayClearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String cYear = "00", cMonth = "00", cDay = "00";
                if (!houseAgeRaw.equals("")) {
                    if (houseAgeRaw.length() > 6) {
                        cYear = houseAgeRaw.substring(0, 3);
                        cMonth = houseAgeRaw.substring(3, 5);
                        cDay = houseAgeRaw.substring(5);
                    } else {
                        cYear = houseAgeRaw.substring(0, 2);
                        cMonth = houseAgeRaw.substring(2, 4);
                        cDay = houseAgeRaw.substring(4);
                    }
                }
                // Keeps the year and month and zeroes the day, so "1050312" becomes "1050300".
                houseAgeRaw = cYear + cMonth + "00";
                buildDayEdit.setText("");
            }
        });

        // Any elevator value other than Y or N is shown as unknown but stays in the field, and it
        // is saved unchanged unless a button is picked. Picking unknown stores the empty string.
        if (elevator.equals("Y")) {
            elevatorYes.setChecked(true);
            elevatorYes.setTextColor(Color.parseColor("#FFFFFF"));
            elevatorNo.setTextColor(Color.parseColor("#000000"));
            elevatorUnknown.setTextColor(Color.parseColor("#000000"));
        } else if (elevator.equals("N")) {
            elevatorNo.setChecked(true);
            elevatorYes.setTextColor(Color.parseColor("#000000"));
            elevatorNo.setTextColor(Color.parseColor("#ffffff"));
            elevatorUnknown.setTextColor(Color.parseColor("#000000"));
        } else {
            elevatorUnknown.setChecked(true);
            elevatorYes.setTextColor(Color.parseColor("#000000"));
            elevatorNo.setTextColor(Color.parseColor("#000000"));
            elevatorUnknown.setTextColor(Color.parseColor("#ffffff"));
        }

        // Each case sets the field and repaints all three buttons, keeping white text on the
        // checked one.
        elevatorGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.elevatorYes:
                        elevator = "Y";
                        elevatorYes.setTextColor(Color.parseColor("#FFFFFF"));
                        elevatorNo.setTextColor(Color.parseColor("#000000"));
                        elevatorUnknown.setTextColor(Color.parseColor("#000000"));
                        break;
                    case R.id.elevatorNo:
                        elevator = "N";
                        elevatorYes.setTextColor(Color.parseColor("#000000"));
                        elevatorNo.setTextColor(Color.parseColor("#ffffff"));
                        elevatorUnknown.setTextColor(Color.parseColor("#000000"));
                        break;
                    case R.id.elevatorUnknown:
                        elevator = "";
                        elevatorYes.setTextColor(Color.parseColor("#000000"));
                        elevatorNo.setTextColor(Color.parseColor("#000000"));
                        elevatorUnknown.setTextColor(Color.parseColor("#ffffff"));
                        break;
                    default:
                        Log.e("sdff", "elevatorGroupError");
                        break;
                }
            }
        });

        // Values 1, 2 and 3 check their own buttons. Any other value shows unknown but is saved
        // unchanged until a button is picked, and picking unknown stores "9".
        if (status.equals("1")) {
            rent.setChecked(true);
            rent.setTextColor(Color.parseColor("#FFFFFF"));
            live.setTextColor(Color.parseColor("#000000"));
            rentOut.setTextColor(Color.parseColor("#000000"));
            unknown.setTextColor(Color.parseColor("#000000"));
        } else if (status.equals("2")) {
            live.setChecked(true);
            rent.setTextColor(Color.parseColor("#000000"));
            live.setTextColor(Color.parseColor("#FFFFFF"));
            rentOut.setTextColor(Color.parseColor("#000000"));
            unknown.setTextColor(Color.parseColor("#000000"));
        } else if (status.equals("3")) {
            rentOut.setChecked(true);
            rent.setTextColor(Color.parseColor("#000000"));
            live.setTextColor(Color.parseColor("#000000"));
            rentOut.setTextColor(Color.parseColor("#FFFFFF"));
            unknown.setTextColor(Color.parseColor("#000000"));
        } else {
            unknown.setChecked(true);
            rent.setTextColor(Color.parseColor("#000000"));
            live.setTextColor(Color.parseColor("#000000"));
            rentOut.setTextColor(Color.parseColor("#000000"));
            unknown.setTextColor(Color.parseColor("#FFFFFF"));
        }

        // The status field changes only here, so the value sent by setURL is either the loaded one
        // or the last button picked.
        statusGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rent:
                        status = "1";
                        rent.setTextColor(Color.parseColor("#FFFFFF"));
                        live.setTextColor(Color.parseColor("#000000"));
                        rentOut.setTextColor(Color.parseColor("#000000"));
                        unknown.setTextColor(Color.parseColor("#000000"));
                        break;
                    case R.id.live:
                        status = "2";
                        rent.setTextColor(Color.parseColor("#000000"));
                        live.setTextColor(Color.parseColor("#FFFFFF"));
                        rentOut.setTextColor(Color.parseColor("#000000"));
                        unknown.setTextColor(Color.parseColor("#000000"));
                        break;
                    case R.id.rentOut:
                        status = "3";
                        rent.setTextColor(Color.parseColor("#000000"));
                        live.setTextColor(Color.parseColor("#000000"));
                        rentOut.setTextColor(Color.parseColor("#FFFFFF"));
                        unknown.setTextColor(Color.parseColor("#000000"));
                        break;
                    case R.id.unknown:
                        status = "9";
                        unknown.setChecked(true);
                        rent.setTextColor(Color.parseColor("#000000"));
                        live.setTextColor(Color.parseColor("#000000"));
                        rentOut.setTextColor(Color.parseColor("#000000"));
                        unknown.setTextColor(Color.parseColor("#FFFFFF"));
                        break;
                    default:
                        Log.e("sdff", "statusGroupError");
                }
            }
        });

        // 0 checks none and 1 checks cement. Any other value, including the empty string, shows
        // wood but is saved unchanged until a button is picked, and picking wood stores "2".
        if (compartment.equals("0")) {
            compartmentNone.setChecked(true);
            compartmentNone.setTextColor(Color.parseColor("#FFFFFF"));
            compartmentCement.setTextColor(Color.parseColor("#000000"));
            compartmentWood.setTextColor(Color.parseColor("#000000"));
        } else if (compartment.equals("1")) {
            compartmentCement.setChecked(true);
            compartmentCement.setTextColor(Color.parseColor("#FFFFFF"));
            compartmentNone.setTextColor(Color.parseColor("#000000"));
            compartmentWood.setTextColor(Color.parseColor("#000000"));
        } else {
            compartmentWood.setChecked(true);
            compartmentNone.setTextColor(Color.parseColor("#000000"));
            compartmentCement.setTextColor(Color.parseColor("#000000"));
            compartmentWood.setTextColor(Color.parseColor("#FFFFFF"));
        }

        compartmentGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.compartmentNone:
                        compartment = "0";
                        compartmentNone.setTextColor(Color.parseColor("#FFFFFF"));
                        compartmentCement.setTextColor(Color.parseColor("#000000"));
                        compartmentWood.setTextColor(Color.parseColor("#000000"));
                        break;
                    case R.id.compartmentCement:
                        compartment = "1";
                        compartmentNone.setTextColor(Color.parseColor("#000000"));
                        compartmentCement.setTextColor(Color.parseColor("#FFFFFF"));
                        compartmentWood.setTextColor(Color.parseColor("#000000"));
                        break;
                    case R.id.compartmentWood:
                        compartment = "2";
                        compartmentNone.setTextColor(Color.parseColor("#000000"));
                        compartmentCement.setTextColor(Color.parseColor("#000000"));
                        compartmentWood.setTextColor(Color.parseColor("#FFFFFF"));
                        break;
                    default:
                        Log.e("sdff", "compartmentGroupError");
                        break;
                }
            }
        });

        // Only "Y" checks a box. Unchecking stores the empty string, not a separate negative
        // value. The same rule holds for every fee box below.
        if (water.equals("Y"))
            waterFee.setChecked(true);
        waterFee.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked)
                    water = "Y";
                else
                    water = "";
            }
        });

        if (electric.equals("Y"))
            electricFee.setChecked(true);
        electricFee.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked)
                    electric = "Y";
                else
                    electric = "";
            }
        });

        if (internet.equals("Y"))
            internetFee.setChecked(true);
        internetFee.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked)
                    internet = "Y";
                else
                    internet = "";
            }
        });

        if (admin.equals("Y"))
            adminFee.setChecked(true);
        adminFee.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked)
                    admin = "Y";
                else
                    admin = "";
            }
        });
        if (tv.equals("Y"))
            tvFee.setChecked(true);
        tvFee.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked)
                    tv = "Y";
                else
                    tv = "";
            }
        });

        if (gas.equals("Y"))
            gasFee.setChecked(true);
        gasFee.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked)
                    gas = "Y";
                else
                    gas = "";
            }
        });

        if (parking.equals("Y"))
            parkingFee.setChecked(true);
        parkingFee.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked)
                    parking = "Y";
                else
                    parking = "";
            }
        });
    }

    /**
     * Receives the picker's value and replaces the part of houseAgeRaw named by buildDateFlag,
     * then refreshes the boxes and the age label. Example: with "1050312" and flag 1, choosing
     * "07" gives "1050712". A box whose part is still "00" is left as it was, not cleared.
     */
    @Override
    public void numberDialogCallBack(String number) {

        String year = "00", month = "00", day = "00";
        int todayIntegerYear = Calendar.getInstance().get(Calendar.YEAR) - 1911;

        if (!houseAgeRaw.equals("")) {
            if (houseAgeRaw.length() > 6) {
                year = houseAgeRaw.substring(0, 3);
                month = houseAgeRaw.substring(3, 5);
                day = houseAgeRaw.substring(5);
            } else {
                year = houseAgeRaw.substring(0, 2);
                month = houseAgeRaw.substring(2, 4);
                day = houseAgeRaw.substring(4);
            }
        }

        // Any flag other than 0, 1 or 2 is only logged, and the date is rebuilt unchanged.
        switch (buildDateFlag) {
            case 0:
                year = number;
                break;
            case 1:
                month = number;
                break;
            case 2:
                day = number;
                break;
            default:
                Log.e("dseeoo", "rentBuildDateFlagError");
        }
        // A two-digit year on a three-digit date changes its length: "1050312" with year "99"
        // becomes "990312", which the 6-character split reads back correctly.
        houseAgeRaw = year + month + day;
        if (!year.equals("00") && !year.equals("000")) buildYearEdit.setText(year);
        if (!month.equals("00")) buildMonthEdit.setText(month);
        if (!day.equals("00")) buildDayEdit.setText(day);
        if (!(year.equals("00") || year.equals("000")))
            buildYearsTextView.setText("屋齡約(" + String.valueOf(todayIntegerYear - Integer.valueOf(year)) + ")年");
    }

    /**
     * Turns item 0 into a hint: grey and not selectable in the dropdown. The other items are black
     * and enabled.
     */
    public class HintSpinnerAdapter extends ArrayAdapter<String> {

        public HintSpinnerAdapter(Context context, int resource, String[] objects) {
            super(context, resource, objects);
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            // The cast holds because the dropdown rows use the layout given to the constructor,
            // android.R.layout.simple_spinner_item, whose root is a TextView.
            View v = super.getDropDownView(position, convertView, parent);
            ((TextView) v).setTextColor(position == 0 ? Color.GRAY : Color.BLACK);
            return v;
        }

        @Override
        public boolean isEnabled(int position) {
            // Disabling position 0 stops the user from picking the hint from the dropdown list.
            return (position != 0);
        }
    }
}
