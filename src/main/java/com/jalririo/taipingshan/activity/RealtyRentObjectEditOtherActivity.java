/*
 * Edits the remaining detail fields of one rental listing kept on a remote server. onCreate reads
 * four extras and, only when all are non-empty, wires the buttons and starts RentObjectGetNetwork,
 * which posts the stored member credentials and loads the first element of the returned JSON array
 * into the String fields. displayObjectValue then fills the check boxes, text boxes and spinner,
 * and attaches listeners that write every change straight back into those fields, so the fields
 * are what gets sent, not the widgets. When the activity stops after a successful load, onStop
 * starts RentObjectEditNetwork, which builds a URL from the fields and posts the credentials plus
 * the free-text feature. RentDeleteNetwork removes the listing and clears the loaded flag, so the
 * final stop sends no save, and navigation to sibling screens is reported through result codes
 * with the four extras echoed back.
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;

import com.jalririo.taipingshan.R;
import com.jalririo.taipingshan.fragment.ObjectDeleteWarningDialogFragment;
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
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Result codes set before finish: 0 from the next button, the home and done menu items, and a
 * successful delete; 90 from the one menu id compared as a literal number; 97 from the previous
 * button and the baseText label; 99 and 98 from the crucialText and imageText labels. The label
 * and previous-button paths also return the four extras under keys "01" to "04".
 */
public class RealtyRentObjectEditOtherActivity extends AppCompatActivity {

    /**
     * The launch extras are read in onCreate with getExtras() and used at once, so the starting
     * code has to supply a bundle for this screen to open.
     */
    Intent intent_come;
    Bundle bundle_come;
    /**
     * crucialText, baseText and imageText are looked up only when the fetch returns, in
     * RentObjectGetNetwork.onPostExecute, so those three labels do nothing until then; the other
     * three buttons are found in onCreate.
     */
    Button nextButton, deleteButton, prevButton, crucialText, baseText, imageText;
    /**
     * Assigned in onCreate; the delete warning dialog is shown through getSupportFragmentManager()
     * directly rather than through this field.
     */
    public FragmentManager fragmentManager;
    /**
     * Holds the first element of the array returned by the fetch; setObjectValue copies its values
     * into the String fields, and this class does not read it again after that.
     */
    JSONObject object;
    // Set once the fetch has filled the fields and the form; until then onStop saves nothing.
    boolean loaded;
    /**
     * Working copy of the listing. A1 to A4 come from extras "01" to "04" and go unencoded into
     * every request URL. Flag fields hold "Y" when their box is checked and "" otherwise;
     * buildFace holds a one-based spinner position as text, "1" to "9"; the remaining fields hold
     * the raw text of their edit boxes. All are filled by setObjectValue or initObjectValue and
     * then kept current by the listeners from displayObjectValue.
     */
    String A1, A2, A3, A4,
            floorGround, faceRoad, wide, depth, buildFace, parking, parkingWay, metro, bus, train, superMarket, hospital, park, nightMarket, school, police, bank, departmentStore, market,
            male, female, cook, pet, shortTerm,
            registration, census, notarization, specialIndustry, noShrine, family, student, company, noKid, factory,
            landlord, tv, freezer, cooler, washer, gasHot, powerHot, sunHot, phone, naturalGas, dryer, dehydration, centerCooler, powerCooker,
            furniture, beds, bed, desk, teaDesk, sofa, wardrobe,
            internet, cable, drinkingFountains, gasCooker, microwaveCooker, dresser, dinette, flowManagementUnits, crane, elevator, lifts, publicBalcony, privateBalcony, guards, monitoring, emergencyLighting, feature;

    /**
     * Each check box backs exactly one flag field of the same stem, bound in displayObjectValue;
     * shortCheck backs shortTerm.
     */
    CheckBox parkingCheck, metroCheck, busCheck, trainCheck, superMarketCheck, hospitalCheck, parkCheck, nightMarketCheck, schoolCheck, policeCheck, bankCheck, departmentStoreCheck, marketCheck;
    CheckBox maleCheck, femaleCheck, cookCheck, petCheck, shortCheck;
    CheckBox registrationCheck, censusCheck, notarizationCheck, specialIndustryCheck, noShrineCheck, familyCheck, studentCheck, companyCheck, noKidCheck, factoryCheck;
    CheckBox landlordCheck, tvCheck, freezerCheck, coolerCheck, washerCheck, gasHotCheck, powerHotCheck, sunHotCheck, phoneCheck, naturalGasCheck, dryerCheck, dehydrationCheck, centerCoolerCheck, powerCookerCheck;
    CheckBox furnitureCheck, bedsCheck, bedCheck, deskCheck, teaDeskCheck, sofaCheck, wardrobeCheck;
    CheckBox internetCheck, cableCheck, drinkingFountainsCheck, gasCookerCheck, microwaveCookerCheck, dresserCheck, dinetteCheck, flowManagementUnitsCheck, craneCheck, elevatorCheck, liftsCheck, publicBalconyCheck, privateBalconyCheck, guardsCheck, monitoringCheck, emergencyLightingCheck;

    /**
     * parkingEdit backs parkingWay and is enabled only while parkingCheck is checked; featureEdit
     * backs feature, the one value that onStop sends in the request body instead of the URL.
     */
    EditText floorGroundEdit, faceRoadEdit, wideEdit, depthEdit, parkingEdit, featureEdit;
    /**
     * Nine-entry orientation picker; its selected position plus one is what buildFace stores.
     */
    Spinner buildFaceSpinner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout has to be set before any findViewById call below, which would otherwise
        // return null.
        this.setContentView(R.layout.object_edit_rent_other);

        Toolbar toolBar = findViewById(R.id.toolbar);
        // The toolbar must become the support action bar before restoreActionBar runs, because
        // that method configures whatever getSupportActionBar() returns.
        setSupportActionBar(toolBar);
        restoreActionBar();

        fragmentManager = getSupportFragmentManager();

        intent_come = getIntent();
        bundle_come = intent_come.getExtras();
        // A missing extra becomes "", which the nested checks further down treat the same as an
        // absent value.
        A1 = bundle_come.getString("01", "");
        A2 = bundle_come.getString("02", "");
        A3 = bundle_come.getString("03", "");
        A4 = bundle_come.getString("04", "");

        // Every widget is looked up here even when the extras turn out incomplete; in that case
        // the widgets stay unbound and keep their layout defaults.
        floorGroundEdit = findViewById(R.id.floorGroundEdit);
        faceRoadEdit = findViewById(R.id.faceRoadEdit);
        wideEdit = findViewById(R.id.wideEdit);
        depthEdit = findViewById(R.id.depthEdit);
        parkingEdit = findViewById(R.id.parkingEdit);
        parkingCheck = findViewById(R.id.parkingCheck);
        metroCheck = findViewById(R.id.metroCheck);
        busCheck = findViewById(R.id.busCheck);
        trainCheck = findViewById(R.id.trainCheck);
        superMarketCheck = findViewById(R.id.superMarketCheck);
        hospitalCheck = findViewById(R.id.hospitalCheck);
        parkCheck = findViewById(R.id.parkCheck);
        nightMarketCheck = findViewById(R.id.nightMarketCheck);
        schoolCheck = findViewById(R.id.schoolCheck);
        policeCheck = findViewById(R.id.policeCheck);
        bankCheck = findViewById(R.id.bankCheck);
        departmentStoreCheck = findViewById(R.id.departmentStoreCheck);
        marketCheck = findViewById(R.id.marketCheck);
        maleCheck = findViewById(R.id.maleCheck);
        femaleCheck = findViewById(R.id.femaleCheck);
        cookCheck = findViewById(R.id.cookCheck);
        petCheck = findViewById(R.id.petCheck);
        shortCheck = findViewById(R.id.shortCheck);
        registrationCheck = findViewById(R.id.registrationCheck);
        censusCheck = findViewById(R.id.censusCheck);
        notarizationCheck = findViewById(R.id.notarizationCheck);
        specialIndustryCheck = findViewById(R.id.specialIndustryCheck);
        noShrineCheck = findViewById(R.id.noShrineCheck);
        familyCheck = findViewById(R.id.familyCheck);
        studentCheck = findViewById(R.id.studentCheck);
        companyCheck = findViewById(R.id.companyCheck);
        noKidCheck = findViewById(R.id.noKidCheck);
        factoryCheck = findViewById(R.id.factoryCheck);
        landlordCheck = findViewById(R.id.landlordCheck);
        buildFaceSpinner = findViewById(R.id.buildFaceSpinner);
        tvCheck = findViewById(R.id.tvCheck);
        freezerCheck = findViewById(R.id.freezerCheck);
        coolerCheck = findViewById(R.id.coolerCheck);
        washerCheck = findViewById(R.id.washerCheck);
        gasHotCheck = findViewById(R.id.gasHotCheck);
        powerHotCheck = findViewById(R.id.powerHotCheck);
        sunHotCheck = findViewById(R.id.sunHotCheck);
        phoneCheck = findViewById(R.id.phoneCheck);
        naturalGasCheck = findViewById(R.id.naturalGasCheck);
        dryerCheck = findViewById(R.id.dryerCheck);
        dehydrationCheck = findViewById(R.id.dehydrationCheck);
        centerCoolerCheck = findViewById(R.id.centerCoolerCheck);
        powerCookerCheck = findViewById(R.id.powerCookerCheck);
        furnitureCheck = findViewById(R.id.furnitureCheck);
        bedsCheck = findViewById(R.id.bedsCheck);
        bedCheck = findViewById(R.id.bedCheck);
        deskCheck = findViewById(R.id.deskCheck);
        teaDeskCheck = findViewById(R.id.teaDeskCheck);
        sofaCheck = findViewById(R.id.sofaCheck);
        wardrobeCheck = findViewById(R.id.wardrobeCheck);
        internetCheck = findViewById(R.id.internetCheck);
        cableCheck = findViewById(R.id.cableCheck);
        drinkingFountainsCheck = findViewById(R.id.drinkingFountainsCheck);
        gasCookerCheck = findViewById(R.id.gasCookerCheck);
        microwaveCookerCheck = findViewById(R.id.microwaveCookerCheck);
        dresserCheck = findViewById(R.id.dresserCheck);
        dinetteCheck = findViewById(R.id.dinetteCheck);
        flowManagementUnitsCheck = findViewById(R.id.flowManagementUnitsCheck);
        craneCheck = findViewById(R.id.craneCheck);
        elevatorCheck = findViewById(R.id.elevatorCheck);
        liftsCheck = findViewById(R.id.liftsCheck);
        publicBalconyCheck = findViewById(R.id.publicBalconyCheck);
        privateBalconyCheck = findViewById(R.id.privateBalconyCheck);
        guardsCheck = findViewById(R.id.guardsCheck);
        monitoringCheck = findViewById(R.id.monitoringCheck);
        emergencyLightingCheck = findViewById(R.id.emergencyLightingCheck);
        featureEdit = findViewById(R.id.feature);
        deleteButton = findViewById(R.id.deleteButton);

        // Nothing below runs unless all four extras are non-empty. Otherwise no button is wired
        // and no fetch starts, so loaded stays false and onStop sends nothing; for example, a
        // launch that omits "04" shows an inert form whose buttons do nothing.
        if (!A1.equals("")) {
            if (!A2.equals("")) {
                if (!A3.equals("")) {
                    if (!A4.equals("")) {

                        // Sends result 97 with the four extras echoed, the same code and data the
                        // baseText label sends, so the caller gets the listing's values along with
                        // the request to switch screens.
                        prevButton = findViewById(R.id.prevButton);
                        prevButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                Bundle bundle = new Bundle();
                                bundle.putString("01", A1);
                                bundle.putString("02", A2);
                                bundle.putString("03", A3);
                                bundle.putString("04", A4);
                                Intent mIntent = new Intent();
                                mIntent.putExtras(bundle);
                                setResult(97, mIntent);

                                // The custom transition is requested next to finish(); the next
                                // button, the menu items and the delete path finish without it.
                                RealtyRentObjectEditOtherActivity.this.overridePendingTransition(R.anim.object_edit_transition_anime_into, R.anim.object_edit_transition_anime_out);

                                finish();
                            }
                        });


                        nextButton = findViewById(R.id.nextButton);
                        nextButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                // Result 0 with no data. The save itself does not happen here;
                                // finishing leads to onStop, which saves if the listing was
                                // loaded.
                                setResult(0);
                                finish();
                            }
                        });


                        deleteButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                //上鎖
                                ObjectAutoSaveCompleteModel.getInstance().needWait();

                                //SharedPreferences and JSON取全域id
                                SharedPreferences shared = getSharedPreferences("login_member", MODE_PRIVATE);
                                // Builds the same USERID and USERPASSWORD entries that
                                // getMemberParams returns, from the encrypted member record stored
                                // under key "data".
                                String result_App_JSON;
                                OfficialMember member;
                                HashMap<String, String> params;
                                params = new HashMap<>();
                                result_App_JSON = shared.getString("data", "");
                                member = OfficialMember.gsonRetrieve(OfficialMember.memberDecryptAES(result_App_JSON));
                                params.put("USERID", member.getUserID());
                                params.put("USERPASSWORD", member.getUserEncryption());

                                // The delete task is only constructed here and handed to the
                                // warning dialog fragment; this class does not call execute on it,
                                // so starting it is left to that fragment.
                                ObjectDeleteWarningDialogFragment objectDeleteWarning = ObjectDeleteWarningDialogFragment.newInstance(new RentDeleteNetwork(params));
                                objectDeleteWarning.setCancelable(false); //使dialog在點擊虛擬為不取消
                                objectDeleteWarning.show(getSupportFragmentManager(), "dialog");

                            }
                        });

                        // Starts the asynchronous fetch; the widgets are bound and loaded is set
                        // only when the reply comes back and parses.
                        listRefresh();
                    }
                }
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds the done action to the toolbar; returning true makes the menu visible.
        getMenuInflater().inflate(R.menu.menu_done, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The literal id 3248144 is tested first and finishes with result 90; every other id falls
        // through to the home and done checks below.
        if (id != 3248144) {
            // The up arrow and the done item both finish with result 0, leaving the save to onStop
            // like the next button does.
            if (id == android.R.id.home) {
                setResult(0);
                finish();
                return true;
            }
            if (id == R.id.action_done) {
                setResult(0);
                finish();
                return true;
            }
            // Ids this screen does not handle go to the default handling, and its answer is
            // returned unchanged.
            return super.onOptionsItemSelected(item);
        } else {
            setResult(90);
            finish();
            return true;
        }

    }

    public void restoreActionBar() {
        // Configures the bar installed from the toolbar in onCreate, so this has to run after
        // setSupportActionBar; the home button is shown as an up arrow that onOptionsItemSelected
        // handles.
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setTitle("租屋物件");
    }


    /*       取得會員帳號密碼變數      */
    private HashMap<String, String> getMemberParams() {
        //SharedPreferences and JSON取得globalID
        SharedPreferences shared = getSharedPreferences("login_member", MODE_PRIVATE);
        // Reads the member record under "data" in the "login_member" preferences, decrypts and
        // parses it, and returns a new map holding USERID and USERPASSWORD. Each call gives its
        // caller a separate map, so onStop can add HI07 to its copy without touching the one used
        // by the fetch.
        String result_App_JSON;
        OfficialMember member;
        HashMap<String, String> params = new HashMap<>();
        result_App_JSON = shared.getString("data", "");
        member = OfficialMember.gsonRetrieve(OfficialMember.memberDecryptAES(result_App_JSON));
        params.put("USERID", member.getUserID());
        params.put("USERPASSWORD", member.getUserEncryption());

        return params;
    }

    /*      刷新後台資料庫爬下來的資訊      */
    private void listRefresh() {

        /*
         * 會員帳號密碼
         * */
        HashMap<String, String> params = getMemberParams();

        // The map becomes the request body of the fetch, while the listing itself is identified by
        // A1 to A4 in the URL.
        new RentObjectGetNetwork(params).execute();
    }

    /*       對後台資料庫進行(物件)存檔     */
    private void listSave(HashMap<String, String> params) {

        // Runs the save in the background; onStop does not wait for the reply, so the toast from
        // onPostExecute can appear after this screen has gone.
        new RentObjectEditNetwork(params).execute();

    }

    /**
     * Deletes the listing: shows a wait dialog, posts the credentials to the
     * Realty_Objects_up_down path with service=2 and type=HI plus the four extras in the query,
     * and turns the reply into a toast. Any reply other than "0", "9" or "" counts as success, is
     * shown verbatim and closes the screen with result 0.
     */
    public class RentDeleteNetwork extends AsyncTask<String, String, String> {
        /**
         * Created in onPreExecute and dismissed in onPostExecute after every reply branch.
         */
        private Dialog dialog; //搜尋的轉轉圈圈
        /**
         * Form fields for the request body; here USERID and USERPASSWORD from the delete button.
         */
        private HashMap<String, String> mData = null;//post資料

        public RentDeleteNetwork(HashMap<String, String> data) {
            mData = data;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Built in onPreExecute, which runs on the UI thread; with cancel disabled it stays on
            // screen until onPostExecute dismisses it.
            dialog = new Dialog(RealtyRentObjectEditOtherActivity.this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.wait_dialog);
            dialog.setCancelable(false); //使dialog在點擊虛擬為不取消
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)); //這樣背景就會沒顏色
            dialog.show();
        }

        @Override
        protected String doInBackground(String... urls) {

            // Stays "" unless a 200 reply is read, so a non-200 status, a timeout and an I/O error
            // all reach onPostExecute as "" and show the delete-failed message.
            String result = "";     // 回傳的資料
            try {
                // The query carries the four extras unencoded; the credentials travel in the body,
                // not in the URL.
                String urlStr = getResources().getString(R.string.Server_URL) +
                        getResources().getString(R.string.Realty_Objects_up_down) +
                        "?service=2" +
                        "&type=" + "HI" +
                        "&A1=" + A1 +
                        "&A2=" + A2 +
                        "&A3=" + A3 +
                        "&A4=" + A4 ;
                URL url = new URL(urlStr);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                // Fifteen seconds each for connecting and reading; exceeding either throws into
                // the catch below, leaving result as "".
                conn.setReadTimeout(15000 /* milliseconds */);
                conn.setConnectTimeout(15000 /* milliseconds */);
                // setDoOutput(true) is what allows getOutputStream to send a body; the method is
                // also set to POST explicitly.
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);
                conn.setUseCaches(false);
                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));
                // The body is written and the streams closed before the status is read;
                // getResponseCode then completes the request and waits for the reply.
                writer.write(getPostDataString(mData));
                writer.flush();
                writer.close();
                os.close();

                // Only status 200 is read. Lines are concatenated without separators, so a reply
                // of "a" and "b" on two lines arrives as "ab".
                switch (conn.getResponseCode()) {
                    case 200:

                        BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                        String line;
                        while ((line = reader.readLine()) != null) {
                            result += line;
                        }
                        reader.close();

                        break;

                    default:

                        break;
                }
                conn.disconnect();

            } catch (Exception e) {

                // Logs under a fixed tag with whatever was read so far, usually ""; the exception
                // stops here and the partial result is returned.
                Log.e("MYAPA", result, e);
            }

            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            // "0" and "9" are tested before the success branch so they keep the screen open; the
            // toasts say that data verification failed and that the user has been suspended.
            if (result.equals("0")) {
                Toast.makeText(RealtyRentObjectEditOtherActivity.this, "資料驗證失敗", Toast.LENGTH_LONG).show();
            } else if (result.equals("9")) {
                Toast.makeText(RealtyRentObjectEditOtherActivity.this, "使用者已被設定為暫停使用狀態", Toast.LENGTH_LONG).show();
            } else if (result.equals("")) {
                // An empty reply means nothing usable came back, so the user is told the delete
                // failed and to try again later.
                Toast.makeText(RealtyRentObjectEditOtherActivity.this, "刪除失敗，請稍後再試", Toast.LENGTH_LONG).show();
            } else {
                // Any other text, such as a message returned by the server, is treated as success
                // and shown as is.
                Toast.makeText(RealtyRentObjectEditOtherActivity.this, result, Toast.LENGTH_LONG).show();
                // The object is gone, so onStop saves nothing for it.
                loaded = false;
                // Clearing loaded before finish() matters: finishing leads to onStop, which would
                // otherwise post a save for the listing just deleted. Result 0 is the same code
                // the done paths use.
                setResult(0);
                finish();
            }
            // Runs after every branch, including after finish() on success, so the wait dialog
            // does not outlive the reply.
            dialog.dismiss();
            // Releases the lock taken by the delete button, whichever branch ran above.
            ObjectAutoSaveCompleteModel.getInstance().complete();
        }

        /**
         * Form-encodes the map as key=value pairs joined by "&", encoding both sides as UTF-8.
         * HashMap order is unspecified, so the pairs can come out in either order and are
         * identified by name. Example: {USERID=u 1, USERPASSWORD=p&q} gives
         * "USERID=u+1&USERPASSWORD=p%26q" or the reverse; an empty map gives "".
         */
        private String getPostDataString(HashMap<String, String> params) throws UnsupportedEncodingException {
            StringBuilder result = new StringBuilder();
            boolean first = true;
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // first suppresses the leading "&", and each later pair gets exactly one "&" in
                // front of it.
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
     * Saves the listing. setURL puts every field except feature into the query string, the body
     * carries the credentials and HI07, and the reply becomes a toast. It shows no wait dialog and
     * is started from onStop.
     */
    public class RentObjectEditNetwork extends AsyncTask<String, String, String> {

        /**
         * Set by onStop to USERID, USERPASSWORD and HI07.
         */
        private HashMap<String, String> mData = null;//post資料

        public RentObjectEditNetwork(HashMap<String, String> data) {
            mData = data;
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... urls) {

            // Stays "" on a non-200 status or an error, which onPostExecute reports as a failed
            // save.
            String result = "";     // 回傳的資料
            try {
                // setURL runs here on the worker thread, so the query holds the field values as
                // they are when doInBackground starts, not as they were when onStop ran.
                URL url = new URL(setURL());
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setReadTimeout(15000 /* milliseconds */);
                conn.setConnectTimeout(15000 /* milliseconds */);
                // Same connection setup as the other two tasks: 15-second timeouts, POST, and
                // output enabled so the form body can be written.
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);
                conn.setUseCaches(false);

                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));
                // The body is the form encoding of mData, written as UTF-8 and closed before the
                // status is read.
                writer.write(getPostDataString(mData));
                writer.flush();
                writer.close();
                os.close();

                // Only a 200 reply is read; any other status leaves result as "".
                switch (conn.getResponseCode()) {
                    case 200:

                        BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                        String line;
                        while ((line = reader.readLine()) != null) {
                            result += line;
                        }
                        reader.close();

                        break;

                    default:

                        break;
                }
                conn.disconnect();

            } catch (Exception e) {

                // The failure is logged and "" or the partial text is returned, which
                // onPostExecute shows as a failed save.
                Log.e("MYAPA", result, e);
            }

            return result;
        }

        @Override
        protected void onPostExecute(String result) {

            // "0" and "9" also call finish(); since this runs after onStop, the activity may
            // already be finishing by the time the reply arrives.
            if (result.equals("0")) {
                Toast.makeText(RealtyRentObjectEditOtherActivity.this, "資料驗證失敗", Toast.LENGTH_LONG).show();
                finish();
            } else if (result.equals("9")) {
                Toast.makeText(RealtyRentObjectEditOtherActivity.this, "使用者已被設定為暫停使用狀態", Toast.LENGTH_LONG).show();
                finish();
            } else if (result.equals("1")) {
                Toast.makeText(RealtyRentObjectEditOtherActivity.this, "儲存完成", Toast.LENGTH_LONG).show();
            } else {
                // Anything else, including "" from a network error, shows the save-failed toast
                // and logs the raw reply under its own tag.
                Toast.makeText(RealtyRentObjectEditOtherActivity.this, "儲存失敗，請稍後再試", Toast.LENGTH_LONG).show();
                Log.e("sdwwt", result);
            }
        }

        /**
         * Same form encoding as the delete task: UTF-8 key=value pairs joined by "&" in HashMap
         * order.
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

        /**
         * Builds the save URL from the fields: service=5, the four extras, then one HI key per
         * field. Only floorGround, faceRoad, wide, depth and parkingWay are URL-encoded because
         * they hold typed text; the flags hold "Y" or "", and buildFace holds a digit, which pass
         * through encoding unchanged anyway. Example: metro checked and bus not gives
         * "...&HI86=Y&HI158=&...".
         */
        private String setURL() {
            String urlStr = getResources().getString(R.string.Server_URL) + getResources().getString(R.string.Realty_Rent_Object_Edit) +
                    "?service=5";
            urlStr += "&A1=" + A1;
            urlStr += "&A2=" + A2;
            urlStr += "&A3=" + A3;
            urlStr += "&A4=" + A4;
            // The try block is required by the checked exception of URLEncoder.encode; every key
            // after it is appended whatever happens inside.
            try {
                // Encoding turns a space into "+" and non-ASCII text into %XX bytes, so "3 F" is
                // sent as "3+F".
                urlStr += "&HI09=" + URLEncoder.encode(floorGround, "UTF-8");
                urlStr += "&HI27=" + URLEncoder.encode(faceRoad, "UTF-8");
                urlStr += "&HI67=" + URLEncoder.encode(wide, "UTF-8");
                urlStr += "&HI68=" + URLEncoder.encode(depth, "UTF-8");
                // buildFace and parking are appended raw: a digit from "1" to "9" and "Y" or "".
                urlStr += "&HI14=" + buildFace;
                urlStr += "&HI20=" + parking;
                urlStr += "&HI99=" + URLEncoder.encode(parkingWay, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // From here on every value is a flag, "Y" or "", appended without encoding; an
            // unchecked box sends its key with an empty value rather than leaving the key out.
            urlStr += "&HI86=" + metro;
            urlStr += "&HI158=" + bus;
            urlStr += "&HI159=" + train;
            urlStr += "&HI160=" + superMarket;
            urlStr += "&HI161=" + hospital;
            urlStr += "&HI162=" + park;
            urlStr += "&HI163=" + nightMarket;
            urlStr += "&HI164=" + school;
            urlStr += "&HI165=" + police;
            urlStr += "&HI166=" + bank;
            urlStr += "&HI167=" + departmentStore;
            urlStr += "&HI168=" + market;
            urlStr += "&HI153=" + male;
            urlStr += "&HI154=" + female;
            urlStr += "&HI155=" + cook;
            urlStr += "&HI156=" + pet;
            urlStr += "&HI157=" + shortTerm;
            urlStr += "&HI171=" + registration;
            urlStr += "&HI172=" + census;
            urlStr += "&HI173=" + notarization;
            urlStr += "&HI174=" + specialIndustry;
            urlStr += "&HI175=" + noShrine;
            urlStr += "&HI176=" + family;
            urlStr += "&HI177=" + student;
            urlStr += "&HI178=" + company;
            urlStr += "&HI179=" + noKid;
            urlStr += "&HI180=" + factory;
            // The key numbers do not follow field order (landlord is HI151, lifts HI21); each key
            // must match the one setObjectValue reads for the same field, or a save would move a
            // value to another column.
            urlStr += "&HI151=" + landlord;
            urlStr += "&HI76=" + tv;
            urlStr += "&HI77=" + freezer;
            urlStr += "&HI78=" + cooler;
            urlStr += "&HI79=" + washer;
            urlStr += "&HI80=" + gasHot;
            urlStr += "&HI89=" + powerHot;
            urlStr += "&HI96=" + sunHot;
            urlStr += "&HI116=" + phone;
            urlStr += "&HI117=" + naturalGas;
            urlStr += "&HI118=" + dryer;
            urlStr += "&HI120=" + dehydration;
            urlStr += "&HI132=" + centerCooler;
            urlStr += "&HI134=" + powerCooker;
            urlStr += "&HI136=" + furniture;
            urlStr += "&HI137=" + beds;
            urlStr += "&HI138=" + bed;
            urlStr += "&HI139=" + desk;
            urlStr += "&HI140=" + teaDesk;
            urlStr += "&HI141=" + sofa;
            urlStr += "&HI142=" + wardrobe;
            urlStr += "&HI143=" + internet;
            urlStr += "&HI144=" + cable;
            urlStr += "&HI152=" + drinkingFountains;
            urlStr += "&HI169=" + gasCooker;
            urlStr += "&HI170=" + microwaveCooker;
            urlStr += "&HI181=" + dresser;
            urlStr += "&HI182=" + dinette;
            urlStr += "&HI183=" + flowManagementUnits;
            urlStr += "&HI133=" + crane;
            urlStr += "&HI150=" + elevator;
            urlStr += "&HI21=" + lifts;
            urlStr += "&HI145=" + publicBalcony;
            urlStr += "&HI146=" + privateBalcony;
            urlStr += "&HI147=" + guards;
            urlStr += "&HI148=" + monitoring;
            urlStr += "&HI149=" + emergencyLighting;
            return urlStr;
        }
    }

    /**
     * Loads the listing: shows the wait dialog, posts the credentials to the Realty_Object_Raw
     * path with type=HI and the four extras in the query, then in onPostExecute wires the section
     * labels and either binds the first JSON element to the form or falls back to defaults.
     */
    public class RentObjectGetNetwork extends AsyncTask<String, String, String> {

        /**
         * Shown in onPreExecute and dismissed at the end of onPostExecute, whatever the reply.
         */
        private Dialog dialog; //搜尋的轉轉圈圈
        private HashMap<String, String> mData = null;//post資料

        public RentObjectGetNetwork(HashMap<String, String> data) {
            mData = data;
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // The dialog cannot be cancelled, so the form cannot be touched before the fetch has
            // bound it.
            dialog = new Dialog(RealtyRentObjectEditOtherActivity.this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.wait_dialog);
            dialog.setCancelable(false); //使dialog在點擊虛擬為不取消
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)); //這樣背景就會沒顏色
            dialog.show();
        }

        @Override
        protected String doInBackground(String... urls) {

            String result = "";     // 回傳的 JSON 資料
            try {
                // Unlike the delete request, this query has no service parameter; the four extras
                // are appended unencoded.
                String urlStr = getResources().getString(R.string.Server_URL) +
                        getResources().getString(R.string.Realty_Object_Raw) +
                        "?type=" + "HI" +
                        "&A1=" + A1 +
                        "&A2=" + A2 +
                        "&A3=" + A3 +
                        "&A4=" + A4;
                URL url = new URL(urlStr);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                // A timeout here throws into the catch, so the screen shows defaults only in
                // memory and stays unbound.
                conn.setReadTimeout(15000 /* milliseconds */);
                conn.setConnectTimeout(15000 /* milliseconds */);
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);
                conn.setUseCaches(false);

                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));
                // The body carries only USERID and USERPASSWORD from getMemberParams.
                writer.write(getPostDataString(mData));
                writer.flush();
                writer.close();
                os.close();

                // Only a 200 reply is read; any other status leaves result as "", which then fails
                // JSON parsing below.
                switch (conn.getResponseCode()) {
                    case 200:

                        BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                        String line;
                        while ((line = reader.readLine()) != null) {
                            result += line;
                        }
                        reader.close();

                        break;

                    default:

                        break;
                }
                conn.disconnect();

            } catch (Exception e) {

                // The error is logged and "" or the partial reply is returned for onPostExecute to
                // parse.
                Log.e("MYAPA", result, e);
            }

            return result;
        }

        @Override
        protected void onPostExecute(String result) {

            // The labels are wired here rather than in onCreate, so they only respond once the
            // fetch has returned, whatever its outcome.
            crucialText = findViewById(R.id.crucialText);
            baseText = findViewById(R.id.baseText);
            imageText = findViewById(R.id.imageText);

            View.OnClickListener click = new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    int resultCode = 0;

                    // Maps the tapped label to a result code: crucialText 99, baseText 97,
                    // imageText 98. For example, tapping imageText finishes with 98 and a bundle
                    // holding A1 to A4 under "01" to "04".
                    switch (v.getId()) {

                        case R.id.crucialText:

                            resultCode = 99;

                            break;

                        case R.id.baseText:

                            resultCode = 97;


                            break;

                        case R.id.imageText:

                            resultCode = 98;

                            break;
                        case R.id.otherText:

                            resultCode = 96;

                            break;
                        default:
                            // An unmatched id is logged and leaves resultCode at 0, but the extras
                            // are still returned.
                            Log.e("dvt55", "RentObjectEditLabelError");
                            break;
                    }

                    Bundle bundle = new Bundle();
                    bundle.putString("01", A1);
                    bundle.putString("02", A2);
                    bundle.putString("03", A3);
                    bundle.putString("04", A4);
                    Intent mIntent = new Intent();
                    mIntent.putExtras(bundle);
                    setResult(resultCode, mIntent);

                    // Same exit transition as the previous button; it is requested before
                    // finish().
                    RealtyRentObjectEditOtherActivity.this.overridePendingTransition(R.anim.object_edit_transition_anime_into, R.anim.object_edit_transition_anime_out);

                    finish();
                }
            };

            crucialText.setOnClickListener(click);

            baseText.setOnClickListener(click);

            imageText.setOnClickListener(click);

            // Checked after the labels are wired; "0" and "9" close the screen without loading
            // anything, so loaded stays false and no save follows.
            if (result.equals("0")) {
                Toast.makeText(RealtyRentObjectEditOtherActivity.this, "資料驗證失敗", Toast.LENGTH_LONG).show();
                finish();
            } else if (result.equals("9")) {
                Toast.makeText(RealtyRentObjectEditOtherActivity.this, "使用者已被設定為暫停使用狀態", Toast.LENGTH_LONG).show();
                finish();
            } else {

                // An empty reply or any text that is not a JSON array throws JSONException, and so
                // do an empty array at getJSONObject(0) and a missing key in setObjectValue; each
                // of these goes to initObjectValue with the form left unbound.
                try {
                    JSONArray jsonArray = new JSONArray(result);

                    object = jsonArray.getJSONObject(0);
                    // setObjectValue must finish before displayObjectValue, which reads every
                    // field; loaded is set last, so a JSON failure before it keeps onStop from
                    // saving.
                    setObjectValue(object);
                    displayObjectValue();
                    loaded = true;
                } catch (JSONException e) {
                    // Defaults are stored but not shown, and because loaded is still false onStop
                    // does not send them.
                    initObjectValue();
                    e.printStackTrace();
                    Log.e("ee3", result);
                }

            }

            // Dismissed on every branch, including the ones that called finish().
            dialog.dismiss();

        }

        /**
         * Same form encoding as the other two tasks.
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

    @Override
    protected void onStop() {
        // Saves on every stop after a successful load, including when the user switches to another
        // app, not only when the screen closes; the guard below skips unloaded and deleted
        // listings.
        super.onStop();

        // Only a loaded object that has not been deleted is saved.
        if (!loaded) return;

        /*
         * 會員帳號密碼
         * */
        HashMap<String, String> params = getMemberParams();

        // The feature text goes in the POST body as HI07 next to the credentials, while every
        // other field goes into the URL built by setURL. feature is non-null here because loaded
        // is set only after setObjectValue has assigned it.
        try {

            //參數
            params.put("HI07", URLEncoder.encode(feature, "UTF-8"));

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // The task copies no field values; setURL reads them later on its worker thread.
        listSave(params);
    }

    /**
     * Copies one value per field from the listing's JSON object, using the same HI keys that
     * setURL sends back. getString throws on a missing key and leaves the earlier fields already
     * set, but the caller then overwrites all of them with initObjectValue. A JSON number such as
     * 3 comes back as the text "3", which is the form buildFace needs.
     */
    private void setObjectValue(JSONObject object) throws JSONException {

        floorGround = object.getString("HI09");

        faceRoad = object.getString("HI27");

        wide = object.getString("HI67");

        depth = object.getString("HI68");

        // displayObjectValue turns this into a spinner position, so it has to be a number from "1"
        // to "9".
        buildFace = object.getString("HI14");

        // "Y" checks the parking box and enables its text box; any other value leaves both off.
        parking = object.getString("HI20");

        parkingWay = object.getString("HI99");

        metro = object.getString("HI86");

        bus = object.getString("HI158");

        train = object.getString("HI159");

        superMarket = object.getString("HI160");

        hospital = object.getString("HI161");

        park = object.getString("HI162");

        nightMarket = object.getString("HI163");

        school = object.getString("HI164");

        police = object.getString("HI165");

        bank = object.getString("HI166");

        departmentStore = object.getString("HI167");

        market = object.getString("HI168");

        male = object.getString("HI153");

        female = object.getString("HI154");

        cook = object.getString("HI155");

        pet = object.getString("HI156");

        shortTerm = object.getString("HI157");

        registration = object.getString("HI171");

        census = object.getString("HI172");

        notarization = object.getString("HI173");

        specialIndustry = object.getString("HI174");

        noShrine = object.getString("HI175");

        family = object.getString("HI176");

        student = object.getString("HI177");

        company = object.getString("HI178");

        noKid = object.getString("HI179");

        factory = object.getString("HI180");

        landlord = object.getString("HI151");

        tv = object.getString("HI76");

        freezer = object.getString("HI77");

        cooler = object.getString("HI78");

        washer = object.getString("HI79");

        gasHot = object.getString("HI80");

        powerHot = object.getString("HI89");

        sunHot = object.getString("HI96");

        phone = object.getString("HI116");

        naturalGas = object.getString("HI117");

        dryer = object.getString("HI118");

        dehydration = object.getString("HI120");

        centerCooler = object.getString("HI132");

        powerCooker = object.getString("HI134");

        furniture = object.getString("HI136");

        beds = object.getString("HI137");

        bed = object.getString("HI138");

        desk = object.getString("HI139");

        teaDesk = object.getString("HI140");

        sofa = object.getString("HI141");

        wardrobe = object.getString("HI142");

        internet = object.getString("HI143");

        cable = object.getString("HI144");

        drinkingFountains = object.getString("HI152");

        gasCooker = object.getString("HI169");

        microwaveCooker = object.getString("HI170");

        dresser = object.getString("HI181");

        dinette = object.getString("HI182");

        flowManagementUnits = object.getString("HI183");

        crane = object.getString("HI133");

        elevator = object.getString("HI150");

        lifts = object.getString("HI21");

        publicBalcony = object.getString("HI145");

        privateBalcony = object.getString("HI146");

        guards = object.getString("HI147");

        monitoring = object.getString("HI148");

        emergencyLighting = object.getString("HI149");

        // Read last; a reply that lacks only HI07 still fails the whole load.
        feature = object.getString("HI07");


    }

    /**
     * Fallback when the fetch reply cannot be used: text and flag fields become "", faceRoad, wide
     * and depth become "0", and buildFace becomes "9", which is the last spinner entry, "空白"
     * (blank). These values are stored but not displayed, because the caller does not call
     * displayObjectValue on this path.
     */
    private void initObjectValue() {
        floorGround = "";

        faceRoad = "0";

        wide = "0";

        depth = "0";

        // "9" minus one is position 8, the last index of the nine-entry spinner array.
        buildFace = "9";

        parking = "";

        parkingWay = "";

        metro = "";

        bus = "";

        train = "";

        superMarket = "";

        hospital = "";

        park = "";

        nightMarket = "";

        school = "";

        police = "";

        bank = "";

        departmentStore = "";

        market = "";

        male = "";

        female = "";

        cook = "";

        pet = "";

        shortTerm = "";

        registration = "";

        census = "";

        notarization = "";

        specialIndustry = "";

        noShrine = "";

        family = "";

        student = "";

        company = "";

        noKid = "";

        factory = "";

        landlord = "";

        tv = "";

        freezer = "";

        cooler = "";

        washer = "";

        gasHot = "";

        powerHot = "";

        sunHot = "";

        phone = "";

        naturalGas = "";

        dryer = "";

        dehydration = "";

        centerCooler = "";

        powerCooker = "";

        furniture = "";

        beds = "";

        bed = "";

        desk = "";

        teaDesk = "";

        sofa = "";

        wardrobe = "";

        internet = "";

        cable = "";

        drinkingFountains = "";

        gasCooker = "";

        microwaveCooker = "";

        dresser = "";

        dinette = "";

        flowManagementUnits = "";

        crane = "";

        elevator = "";

        lifts = "";

        publicBalcony = "";

        privateBalcony = "";

        guards = "";

        monitoring = "";

        emergencyLighting = "";

        feature = "";

    }

    //更新UI以顯示物件資料
    private void displayObjectValue() {

        // Each widget gets its value before its listener is attached, so filling the form does not
        // fire the listeners; after that every edit writes through to its field. This runs once
        // per successful fetch, so each widget gets one listener.
        floorGroundEdit.setText(floorGround);
        floorGroundEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable edt) {
                // afterTextChanged copies the whole text, so the field matches the box after each
                // keystroke; the other two callbacks are required by the interface and do nothing.
                floorGround = floorGroundEdit.getText().toString();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }

        });

        // faceRoad, wide and depth follow the same pattern; their text is sent URL-encoded as
        // HI27, HI67 and HI68.
        faceRoadEdit.setText(faceRoad);
        faceRoadEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable edt) {
                faceRoad = faceRoadEdit.getText().toString();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }

        });

        wideEdit.setText(wide);
        wideEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable edt) {
                wide = wideEdit.getText().toString();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }

        });


        depthEdit.setText(depth);
        depthEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable edt) {
                depth = depthEdit.getText().toString();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }

        });

        // Index i holds the orientation stored as i+1, from "1" for index 0 up to "9" for the
        // blank entry at index 8.
        final String[] buildFaceArray = {"座西朝東", "座西北朝東南", "座北朝南", "座東北朝西南", "座東朝西", "座東南朝西北", "座南朝北", "座西南朝東北", "空白"};
        ArrayAdapter<String> buildFaceAdapter = new ArrayAdapter<>(this, R.layout.spinner_row_1, buildFaceArray);
        buildFaceSpinner.setAdapter(buildFaceAdapter);
        // buildFace "3" selects position 2. Text that is not a number makes Integer.valueOf throw
        // NumberFormatException.
        buildFaceSpinner.setSelection(Integer.valueOf(buildFace) - 1);
        buildFaceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 2 is stored as "3". The spinner also reports its initial selection once
                // laid out, which writes back the same value.
                buildFace = String.valueOf(position + 1);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        
        // When parking is not "Y", parkingEdit starts disabled, so parkingWay cannot be typed
        // without the parking flag set.
        if (parking.equals("Y")) {
            parkingCheck.setChecked(true);
        } else {
            parkingEdit.setEnabled(false);
        }
        parkingCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checking sets parking to "Y" and re-enables the box; its current text becomes
                // parkingWay only on the next edit.
                if (isChecked) {
                    parking = "Y";
                    parkingEdit.setEnabled(true);
                } else {
                    // Unchecking clears both parking and parkingWay, so a later save sends HI20
                    // and HI99 empty even though the box can still show its old text.
                    parking = "";
                    parkingWay = "";
                    parkingEdit.setEnabled(false);
                }
            }
        });
        // Set after the enable state; setText works on a disabled box, so a stored value is still
        // visible.
        parkingEdit.setText(parkingWay);
        parkingEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable edt) {
                parkingWay = parkingEdit.getText().toString();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }

        });        if (metro.equals("Y")) {
            // Same pattern for every flag below: "Y" checks the box before its listener exists,
            // then checking writes "Y" and unchecking writes "" into the field. A stored value
            // other than "Y", such as "N", shows unchecked and is sent unchanged unless the box is
            // toggled.
            metroCheck.setChecked(true);
        }
        metroCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    metro = "Y";
                } else {
                    metro = "";
                }
            }
        });        if (bus.equals("Y")) {
            busCheck.setChecked(true);
        }
        busCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    bus = "Y";
                } else {
                    bus = "";
                }
            }
        });        if (train.equals("Y")) {
            trainCheck.setChecked(true);
        }
        trainCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    train = "Y";
                } else {
                    train = "";
                }
            }
        });        if (superMarket.equals("Y")) {
            superMarketCheck.setChecked(true);
        }
        superMarketCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    superMarket = "Y";
                } else {
                    superMarket = "";
                }
            }
        });        if (hospital.equals("Y")) {
            hospitalCheck.setChecked(true);
        }
        hospitalCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    hospital = "Y";
                } else {
                    hospital = "";
                }
            }
        });        if (park.equals("Y")) {
            parkCheck.setChecked(true);
        }
        parkCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    park = "Y";
                } else {
                    park = "";
                }
            }
        });        if (nightMarket.equals("Y")) {
            nightMarketCheck.setChecked(true);
        }
        nightMarketCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    nightMarket = "Y";
                } else {
                    nightMarket = "";
                }
            }
        });        if (school.equals("Y")) {
            schoolCheck.setChecked(true);
        }
        schoolCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    school = "Y";
                } else {
                    school = "";
                }
            }
        });        if (police.equals("Y")) {
            policeCheck.setChecked(true);
        }
        policeCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    police = "Y";
                } else {
                    police = "";
                }
            }
        });        if (bank.equals("Y")) {
            bankCheck.setChecked(true);
        }
        bankCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    bank = "Y";
                } else {
                    bank = "";
                }
            }
        });        if (departmentStore.equals("Y")) {
            departmentStoreCheck.setChecked(true);
        }
        departmentStoreCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    departmentStore = "Y";
                } else {
                    departmentStore = "";
                }
            }
        });        if (market.equals("Y")) {
            marketCheck.setChecked(true);
        }
        marketCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    market = "Y";
                } else {
                    market = "";
                }
            }
        });        if (male.equals("Y")) {
            // The five flags from male to shortTerm are sent as HI153 to HI157, in this same
            // order.
            maleCheck.setChecked(true);
        }
        maleCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    male = "Y";
                } else {
                    male = "";
                }
            }
        });        if (female.equals("Y")) {
            femaleCheck.setChecked(true);
        }
        femaleCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    female = "Y";
                } else {
                    female = "";
                }
            }
        });        if (cook.equals("Y")) {
            cookCheck.setChecked(true);
        }
        cookCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    cook = "Y";
                } else {
                    cook = "";
                }
            }
        });        if (pet.equals("Y")) {
            petCheck.setChecked(true);
        }
        petCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    pet = "Y";
                } else {
                    pet = "";
                }
            }
        });        if (shortTerm.equals("Y")) {
            // shortCheck is the box for shortTerm; the field and box names differ here only.
            shortCheck.setChecked(true);
        }
        shortCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    shortTerm = "Y";
                } else {
                    shortTerm = "";
                }
            }
        });        if (registration.equals("Y")) {
            // The ten flags from registration to factory are sent as HI171 to HI180, in this same
            // order.
            registrationCheck.setChecked(true);
        }
        registrationCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    registration = "Y";
                } else {
                    registration = "";
                }
            }
        });        if (census.equals("Y")) {
            censusCheck.setChecked(true);
        }
        censusCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    census = "Y";
                } else {
                    census = "";
                }
            }
        });        if (notarization.equals("Y")) {
            notarizationCheck.setChecked(true);
        }
        notarizationCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    notarization = "Y";
                } else {
                    notarization = "";
                }
            }
        });        if (specialIndustry.equals("Y")) {
            specialIndustryCheck.setChecked(true);
        }
        specialIndustryCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    specialIndustry = "Y";
                } else {
                    specialIndustry = "";
                }
            }
        });        if (noShrine.equals("Y")) {
            noShrineCheck.setChecked(true);
        }
        noShrineCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    noShrine = "Y";
                } else {
                    noShrine = "";
                }
            }
        });        if (family.equals("Y")) {
            familyCheck.setChecked(true);
        }
        familyCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    family = "Y";
                } else {
                    family = "";
                }
            }
        });        if (student.equals("Y")) {
            studentCheck.setChecked(true);
        }
        studentCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    student = "Y";
                } else {
                    student = "";
                }
            }
        });        if (company.equals("Y")) {
            companyCheck.setChecked(true);
        }
        companyCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    company = "Y";
                } else {
                    company = "";
                }
            }
        });        if (noKid.equals("Y")) {
            noKidCheck.setChecked(true);
        }
        noKidCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    noKid = "Y";
                } else {
                    noKid = "";
                }
            }
        });        if (factory.equals("Y")) {
            factoryCheck.setChecked(true);
        }
        factoryCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    factory = "Y";
                } else {
                    factory = "";
                }
            }
        });        if (landlord.equals("Y")) {
            // landlord is sent as HI151, outside the range of the neighbouring groups.
            landlordCheck.setChecked(true);
        }
        landlordCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    landlord = "Y";
                } else {
                    landlord = "";
                }
            }
        });        if (tv.equals("Y")) {
            // The appliance flags from tv to powerCooker use scattered keys, HI76 to HI134;
            // setObjectValue and setURL list the same key for each.
            tvCheck.setChecked(true);
        }
        tvCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    tv = "Y";
                } else {
                    tv = "";
                }
            }
        });        if (freezer.equals("Y")) {
            freezerCheck.setChecked(true);
        }
        freezerCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    freezer = "Y";
                } else {
                    freezer = "";
                }
            }
        });        if (cooler.equals("Y")) {
            coolerCheck.setChecked(true);
        }
        coolerCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    cooler = "Y";
                } else {
                    cooler = "";
                }
            }
        });        if (washer.equals("Y")) {
            washerCheck.setChecked(true);
        }
        washerCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    washer = "Y";
                } else {
                    washer = "";
                }
            }
        });        if (gasHot.equals("Y")) {
            gasHotCheck.setChecked(true);
        }
        gasHotCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    gasHot = "Y";
                } else {
                    gasHot = "";
                }
            }
        });        if (powerHot.equals("Y")) {
            powerHotCheck.setChecked(true);
        }
        powerHotCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    powerHot = "Y";
                } else {
                    powerHot = "";
                }
            }
        });        if (sunHot.equals("Y")) {
            sunHotCheck.setChecked(true);
        }
        sunHotCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    sunHot = "Y";
                } else {
                    sunHot = "";
                }
            }
        });        if (phone.equals("Y")) {
            phoneCheck.setChecked(true);
        }
        phoneCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    phone = "Y";
                } else {
                    phone = "";
                }
            }
        });        if (naturalGas.equals("Y")) {
            naturalGasCheck.setChecked(true);
        }
        naturalGasCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    naturalGas = "Y";
                } else {
                    naturalGas = "";
                }
            }
        });        if (dryer.equals("Y")) {
            dryerCheck.setChecked(true);
        }
        dryerCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    dryer = "Y";
                } else {
                    dryer = "";
                }
            }
        });        if (dehydration.equals("Y")) {
            dehydrationCheck.setChecked(true);
        }
        dehydrationCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    dehydration = "Y";
                } else {
                    dehydration = "";
                }
            }
        });        if (centerCooler.equals("Y")) {
            centerCoolerCheck.setChecked(true);
        }
        centerCoolerCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    centerCooler = "Y";
                } else {
                    centerCooler = "";
                }
            }
        });        if (powerCooker.equals("Y")) {
            powerCookerCheck.setChecked(true);
        }
        powerCookerCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    powerCooker = "Y";
                } else {
                    powerCooker = "";
                }
            }
        });        if (furniture.equals("Y")) {
            // The furniture group runs from HI136 to HI142 in this order, furniture first and
            // wardrobe last.
            furnitureCheck.setChecked(true);
        }
        furnitureCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    furniture = "Y";
                } else {
                    furniture = "";
                }
            }
        });        if (beds.equals("Y")) {
            bedsCheck.setChecked(true);
        }
        bedsCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    beds = "Y";
                } else {
                    beds = "";
                }
            }
        });        if (bed.equals("Y")) {
            bedCheck.setChecked(true);
        }
        bedCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    bed = "Y";
                } else {
                    bed = "";
                }
            }
        });        if (desk.equals("Y")) {
            deskCheck.setChecked(true);
        }
        deskCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    desk = "Y";
                } else {
                    desk = "";
                }
            }
        });        if (teaDesk.equals("Y")) {
            teaDeskCheck.setChecked(true);
        }
        teaDeskCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    teaDesk = "Y";
                } else {
                    teaDesk = "";
                }
            }
        });        if (sofa.equals("Y")) {
            sofaCheck.setChecked(true);
        }
        sofaCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    sofa = "Y";
                } else {
                    sofa = "";
                }
            }
        });        if (wardrobe.equals("Y")) {
            wardrobeCheck.setChecked(true);
        }
        wardrobeCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    wardrobe = "Y";
                } else {
                    wardrobe = "";
                }
            }
        });        if (internet.equals("Y")) {
            internetCheck.setChecked(true);
        }
        internetCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    internet = "Y";
                } else {
                    internet = "";
                }
            }
        });        if (cable.equals("Y")) {
            cableCheck.setChecked(true);
        }
        cableCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    cable = "Y";
                } else {
                    cable = "";
                }
            }
        });        if (drinkingFountains.equals("Y")) {
            drinkingFountainsCheck.setChecked(true);
        }
        drinkingFountainsCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    drinkingFountains = "Y";
                } else {
                    drinkingFountains = "";
                }
            }
        });        if (gasCooker.equals("Y")) {
            gasCookerCheck.setChecked(true);
        }
        gasCookerCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    gasCooker = "Y";
                } else {
                    gasCooker = "";
                }
            }
        });        if (microwaveCooker.equals("Y")) {
            microwaveCookerCheck.setChecked(true);
        }
        microwaveCookerCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    microwaveCooker = "Y";
                } else {
                    microwaveCooker = "";
                }
            }
        });        if (dresser.equals("Y")) {
            dresserCheck.setChecked(true);
        }
        dresserCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    dresser = "Y";
                } else {
                    dresser = "";
                }
            }
        });        if (dinette.equals("Y")) {
            dinetteCheck.setChecked(true);
        }
        dinetteCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    dinette = "Y";
                } else {
                    dinette = "";
                }
            }
        });        if (flowManagementUnits.equals("Y")) {
            flowManagementUnitsCheck.setChecked(true);
        }
        flowManagementUnitsCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    flowManagementUnits = "Y";
                } else {
                    flowManagementUnits = "";
                }
            }
        });        if (crane.equals("Y")) {
            craneCheck.setChecked(true);
        }
        craneCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    crane = "Y";
                } else {
                    crane = "";
                }
            }
        });        if (elevator.equals("Y")) {
            // elevator (HI150) and lifts (HI21) are separate flags with separate boxes, each saved
            // independently.
            elevatorCheck.setChecked(true);
        }
        elevatorCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    elevator = "Y";
                } else {
                    elevator = "";
                }
            }
        });        if (lifts.equals("Y")) {
            liftsCheck.setChecked(true);
        }
        liftsCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    lifts = "Y";
                } else {
                    lifts = "";
                }
            }
        });        if (publicBalcony.equals("Y")) {
            publicBalconyCheck.setChecked(true);
        }
        publicBalconyCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    publicBalcony = "Y";
                } else {
                    publicBalcony = "";
                }
            }
        });        if (privateBalcony.equals("Y")) {
            privateBalconyCheck.setChecked(true);
        }
        privateBalconyCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    privateBalcony = "Y";
                } else {
                    privateBalcony = "";
                }
            }
        });        if (guards.equals("Y")) {
            guardsCheck.setChecked(true);
        }
        guardsCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    guards = "Y";
                } else {
                    guards = "";
                }
            }
        });        if (monitoring.equals("Y")) {
            monitoringCheck.setChecked(true);
        }
        monitoringCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    monitoring = "Y";
                } else {
                    monitoring = "";
                }
            }
        });        if (emergencyLighting.equals("Y")) {
            emergencyLightingCheck.setChecked(true);
        }
        emergencyLightingCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    emergencyLighting = "Y";
                } else {
                    emergencyLighting = "";
                }
            }
        });        featureEdit.setText(feature);
        // feature is the only field sent in the POST body, as HI07; like the other boxes, its text
        // is copied on every change.
        featureEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable edt) {
                feature = featureEdit.getText().toString();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }

        });
    }

}
