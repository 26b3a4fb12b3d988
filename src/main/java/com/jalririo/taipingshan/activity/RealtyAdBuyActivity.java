/*
 * Shows one listing's point-ad booking screen and sends each booking change the user makes to the
 * server. onCreate reads the listing keys (A1–A4 and type) from the intent. When all of them are
 * present, it starts AdDataFetchTask with the logged-in member's credentials. That task's
 * onPostExecute fills in the listing header, the point balances, the prices and sixteen day
 * checkboxes covering an eight-day window, and then attaches the checkbox listeners. Toggling a
 * box builds an AdDataBuyCancelTask, which runs either directly or after the seven-day warning
 * dialog calls back through warningDialogCompliant; its reply is shown as a toast, and a reload
 * fetch then resets every box to the server's state. Listeners are detached whenever checkboxes
 * are changed from code, so only user taps reach the server.
 */
package com.jalririo.taipingshan.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.jalririo.taipingshan.R;
import com.jalririo.taipingshan.application.Taipingshan;
import com.jalririo.taipingshan.fragment.AdSevenDayBuyWarningDialogFragment;
import com.jalririo.taipingshan.tools.AdObject;
import com.jalririo.taipingshan.tools.DateTimeObject;
import com.jalririo.taipingshan.tools.OfficialMember;
import com.jalririo.taipingshan.views.GlideApp;
import com.jalririo.taipingshan.views.RoundedCornersTransformation;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the warning dialog's callback interface so that the dialog can either run a seven-day
 * booking or undo the checkbox tap that asked for it.
 */
public class RealtyAdBuyActivity extends AppCompatActivity implements AdSevenDayBuyWarningDialogFragment.warningDialogCompliant {

    /**
     * Filled from the fetch reply's payPoint, freePoint and point fields on every fetch, including
     * reloads.
     */
    TextView payPointTextView;
    TextView freePointTextView;
    TextView allPointTextView;

    /**
     * Show the reply's strongPrice and pickPrice values, refreshed on every fetch.
     */
    TextView strongPriceTextView;
    TextView pickPriceTextView;

    /**
     * Seven-day boxes. Checking one asks for confirmation first. Each one is checked by the fetch
     * whenever any of days 1–7 in the window carries a week-set booking of its kind.
     */
    CheckBox strongDay_all;
    CheckBox pickDay_all;

    /**
     * Per-day boxes. The strong set sends MH06 "1" and the pick set sends MH06 "2". The _1 boxes
     * belong to the first day of the window (array index 0) and the _8 boxes to the last.
     */
    CheckBox strongDay_1;
    CheckBox pickDay_1;
    CheckBox strongDay_2;
    CheckBox pickDay_2;
    CheckBox strongDay_3;
    CheckBox pickDay_3;
    CheckBox strongDay_4;
    CheckBox pickDay_4;
    CheckBox strongDay_5;
    CheckBox pickDay_5;
    CheckBox strongDay_6;
    CheckBox pickDay_6;
    CheckBox strongDay_7;
    CheckBox pickDay_7;
    CheckBox strongDay_8;
    CheckBox pickDay_8;

    /**
     * Same boxes indexed 0–7, so they line up with adObjects and dateTextView. checkBoxSetup fills
     * these arrays, and it must run before onPostExecute or any listener code touches them.
     */
    CheckBox[] strongDay;
    CheckBox[] pickDay;

    TextView dateTextView_1;
    TextView dateTextView_2;
    TextView dateTextView_3;
    TextView dateTextView_4;
    TextView dateTextView_5;
    TextView dateTextView_6;
    TextView dateTextView_7;
    TextView dateTextView_8;

    /**
     * Column labels, one per slot, set to the month/day and the weekday of that slot.
     */
    TextView[] dateTextView;

    /**
     * Listing keys from intent extras "01" to "04". Both requests append them as query parameters
     * A1–A4, and if any one is empty, no request is ever sent.
     */
    String A1;
    String A2;
    String A3;
    String A4;
    /**
     * Listing kind from the "type" extra. It also names the JSON array in the fetch reply and
     * prefixes the field keys read from it (type + "05" and so on); HD, HF and HI each get extra
     * fields.
     */
    String type;

    ProgressBar imageProgress;
    ImageView objectImageView;
    TextView objectNameTextView;
    TextView objectCountyTextView;
    TextView objectGroundTextView;
    TextView objectPriceTextView;
    TextView msgTextView;

    /**
     * Eight booking slots, one per day of the window. They are rebuilt on every fetch and read by
     * the listeners for the MH07 date, which is why listeners are attached only after the slots
     * exist.
     */
    AdObject[] adObjects;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ad_buy_list);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Must follow setSupportActionBar, because restoreActionBar dereferences
        // getSupportActionBar(), which has no bar until the toolbar is installed.
        restoreActionBar();

        // Missing keys fall back to "", and the guard below treats that as nothing to load.
        Bundle extras      = getIntent().getExtras();
        A1                 = extras.getString("01", "");
        A2                 = extras.getString("02", "");
        A3                 = extras.getString("03", "");
        A4                 = extras.getString("04", "");
        type               = extras.getString("type", "");

        imageProgress   = findViewById(R.id.progress);
        objectImageView = findViewById(R.id.img);
        objectNameTextView = findViewById(R.id.title);
        objectCountyTextView = findViewById(R.id.county);
        objectGroundTextView = findViewById(R.id.ground);
        objectPriceTextView = findViewById(R.id.price);

        payPointTextView = findViewById(R.id.payPointTextView);
        freePointTextView = findViewById(R.id.freePointTextView);
        allPointTextView = findViewById(R.id.allPointTextView);

        strongPriceTextView = findViewById(R.id.strongPriceTextView);
        pickPriceTextView = findViewById(R.id.pickPriceTextView);

        strongDay_all = findViewById(R.id.checkBox0);
        pickDay_all = findViewById(R.id.checkBox1);

        strongDay_1 = findViewById(R.id.checkBox2);
        pickDay_1 = findViewById(R.id.checkBox3);
        strongDay_2 = findViewById(R.id.checkBox4);
        pickDay_2 = findViewById(R.id.checkBox5);
        strongDay_3 = findViewById(R.id.checkBox6);
        pickDay_3 = findViewById(R.id.checkBox7);
        strongDay_4 = findViewById(R.id.checkBox8);
        pickDay_4 = findViewById(R.id.checkBox9);
        strongDay_5 = findViewById(R.id.checkBox10);
        pickDay_5 = findViewById(R.id.checkBox11);
        strongDay_6 = findViewById(R.id.checkBox12);
        pickDay_6 = findViewById(R.id.checkBox13);
        strongDay_7 = findViewById(R.id.checkBox14);
        pickDay_7 = findViewById(R.id.checkBox15);
        strongDay_8 = findViewById(R.id.checkBox16);
        pickDay_8 = findViewById(R.id.checkBox17);

        dateTextView_1 = findViewById(R.id.dateTextView1);
        dateTextView_2 = findViewById(R.id.dateTextView2);
        dateTextView_3 = findViewById(R.id.dateTextView3);
        dateTextView_4 = findViewById(R.id.dateTextView4);
        dateTextView_5 = findViewById(R.id.dateTextView5);
        dateTextView_6 = findViewById(R.id.dateTextView6);
        dateTextView_7 = findViewById(R.id.dateTextView7);
        dateTextView_8 = findViewById(R.id.dateTextView8);

        msgTextView = findViewById(R.id.msg);

        // Runs after all the findViewById calls because the arrays copy the field references as
        // they are at this moment; building them earlier would store nulls.
        checkBoxSetup();
        dateTextViewSetup();

        // Only a complete set of keys triggers the first fetch. Otherwise the screen keeps its
        // layout defaults and no checkbox listeners are ever attached.
        if (!A1.equals("") && !A2.equals("") && !A3.equals("") && !A4.equals("") && !type.equals("")) {
            SharedPreferences sharedPreferences =
                    getSharedPreferences("login_member", Context.MODE_PRIVATE);
            HashMap<String, String> data = new HashMap<>();

            // The member record is stored encrypted under "data". It is decrypted and deserialized
            // here to get the id and the encrypted password, which go out as POST fields.
            OfficialMember mb = OfficialMember.gsonRetrieve(OfficialMember.memberDecryptAES(sharedPreferences.getString("data", "")));

            data.put("USERID", mb.getUserID());
            data.put("USERPASSWORD", mb.getUserEncryption());

            // Runs with reload false, so this first fetch also draws the header (name, photo,
            // size, price and place).
            new AdDataFetchTask(data).execute();
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow returns RESULT_OK to the caller and closes the screen; every other item
        // goes to the superclass.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            setResult(RESULT_OK);
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Turns on the up arrow and sets a fixed title; it relies on a support action bar having been
     * installed already.
     */
    public void restoreActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);

        actionBar.setTitle("319點數廣告");
    }

    /**
     * Index i holds the _(i+1) box, so index 0 is the first day of the window, matching
     * adObjects[0].
     */
    public void checkBoxSetup() {
        strongDay = new CheckBox[8];
        strongDay[0] = strongDay_1;
        strongDay[1] = strongDay_2;
        strongDay[2] = strongDay_3;
        strongDay[3] = strongDay_4;
        strongDay[4] = strongDay_5;
        strongDay[5] = strongDay_6;
        strongDay[6] = strongDay_7;
        strongDay[7] = strongDay_8;

        pickDay = new CheckBox[8];
        pickDay[0] = pickDay_1;
        pickDay[1] = pickDay_2;
        pickDay[2] = pickDay_3;
        pickDay[3] = pickDay_4;
        pickDay[4] = pickDay_5;
        pickDay[5] = pickDay_6;
        pickDay[6] = pickDay_7;
        pickDay[7] = pickDay_8;
    }

    /**
     * Same index layout as checkBoxSetup, so dateTextView[i] labels the column of strongDay[i] and
     * pickDay[i].
     */
    public void dateTextViewSetup() {
        dateTextView = new TextView[8];
        dateTextView[0] = dateTextView_1;
        dateTextView[1] = dateTextView_2;
        dateTextView[2] = dateTextView_3;
        dateTextView[3] = dateTextView_4;
        dateTextView[4] = dateTextView_5;
        dateTextView[5] = dateTextView_6;
        dateTextView[6] = dateTextView_7;
        dateTextView[7] = dateTextView_8;
    }

    /**
     * Attaches all booking listeners. Each listener re-reads the stored member credentials at tap
     * time and builds a fresh task, because an AsyncTask can be executed only once.
     */
    public void addCheckBoxListener() {
        strongDay_all.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Same key guard as in onCreate; when it fails, the tap only changes the box
                // locally.
                if (!A1.equals("") && !A2.equals("") && !A3.equals("") && !A4.equals("") && !type.equals("")) {
                    SharedPreferences sharedPreferences =
                            getSharedPreferences("login_member", Context.MODE_PRIVATE);
                    HashMap<String, String> data        = new HashMap<>();
                    OfficialMember          member      = OfficialMember.gsonRetrieve(OfficialMember.memberDecryptAES(sharedPreferences.getString("data", "")));

                    data.put("USERID", member.getUserID());
                    data.put("USERPASSWORD", member.getUserEncryption());
                    // Strong booking (MH06 "1") for seven days (MH11 "7"), starting at
                    // adObjects[1], the second day of the window. The same fields are sent for
                    // checking and unchecking, and the reply code tells whether a purchase (0) or
                    // a cancellation (1) took place.
                    data.put("MH06", "1");
                    data.put("MH07", adObjects[1].getDate().getDateString());
                    data.put("MH11", "7");

                    AdDataBuyCancelTask task = new AdDataBuyCancelTask(data);

                    // Checking goes through the warning dialog, which receives both the task and
                    // this box. Its positive choice runs the task via sevenDayBuyPositiveClick,
                    // and its negative choice reverts the box via sevenDayBuyNegativeClick.
                    // Unchecking posts the request at once.
                    if (b) {
                        AdSevenDayBuyWarningDialogFragment warningDialogFragment =
                                AdSevenDayBuyWarningDialogFragment.newInstance(task, strongDay_all);
                        // Not cancelable, so the user has to press one of the two buttons, leaving
                        // the box either submitted or reverted.
                        warningDialogFragment.setCancelable(false);

                        warningDialogFragment.show(getSupportFragmentManager(), "dialog");
                    } else {
                        task.execute();
                    }
                }
            }
        });

        pickDay_all.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (!A1.equals("") && !A2.equals("") && !A3.equals("") && !A4.equals("") && !type.equals("")) {
                    SharedPreferences sharedPreferences =
                            getSharedPreferences("login_member", Context.MODE_PRIVATE);
                    HashMap<String, String> data        = new HashMap<>();
                    OfficialMember          member      = OfficialMember.gsonRetrieve(OfficialMember.memberDecryptAES(sharedPreferences.getString("data", "")));

                    data.put("USERID", member.getUserID());
                    data.put("USERPASSWORD", member.getUserEncryption());
                    // Same flow as the strong handler, but for pick bookings (MH06 "2"), also
                    // starting at adObjects[1].
                    data.put("MH06", "2");
                    data.put("MH07", adObjects[1].getDate().getDateString());
                    data.put("MH11", "7");

                    AdDataBuyCancelTask task = new AdDataBuyCancelTask(data);

                    if (b) {
                        AdSevenDayBuyWarningDialogFragment warningDialogFragment =
                                AdSevenDayBuyWarningDialogFragment.newInstance(task, pickDay_all);
                        warningDialogFragment.setCancelable(false);

                        warningDialogFragment.show(getSupportFragmentManager(), "dialog");
                    } else {
                        task.execute();
                    }
                }
            }
        });

        // Starts at 1, so the first day's boxes (index 0) never get a listener and tapping them
        // sends nothing. Every other slot sends a single-day (MH11 "1") request dated
        // adObjects[index].
        for (int i = 1; i < 8; i++) {
            // Copied into a final local so that each anonymous listener keeps its own slot number
            // instead of the loop variable.
            final int index = i;
            strongDay[i].setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    if (!A1.equals("") && !A2.equals("") && !A3.equals("") && !A4.equals("") && !type.equals("")) {
                        SharedPreferences sharedPreferences =
                                getSharedPreferences("login_member", Context.MODE_PRIVATE);
                        HashMap<String, String> data        = new HashMap<>();
                        OfficialMember          member      = OfficialMember.gsonRetrieve(OfficialMember.memberDecryptAES(sharedPreferences.getString("data", "")));

                        data.put("USERID", member.getUserID());
                        data.put("USERPASSWORD", member.getUserEncryption());
                        data.put("MH06", "1");
                        data.put("MH07", adObjects[index].getDate().getDateString());
                        data.put("MH11", "1");

                        new AdDataBuyCancelTask(data).execute();
                    }
                }
            });

            pickDay[i].setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    if (!A1.equals("") && !A2.equals("") && !A3.equals("") && !A4.equals("") && !type.equals("")) {
                        SharedPreferences sharedPreferences =
                                getSharedPreferences("login_member", Context.MODE_PRIVATE);
                        HashMap<String, String> data        = new HashMap<>();
                        OfficialMember          member      = OfficialMember.gsonRetrieve(OfficialMember.memberDecryptAES(sharedPreferences.getString("data", "")));

                        data.put("USERID", member.getUserID());
                        data.put("USERPASSWORD", member.getUserEncryption());
                        data.put("MH06", "2");
                        data.put("MH07", adObjects[index].getDate().getDateString());
                        data.put("MH11", "1");

                        new AdDataBuyCancelTask(data).execute();
                    }
                }
            });
        }
    }

    /**
     * Detaches all eighteen listeners. Setting null on the index-0 boxes, which never had one,
     * changes nothing. It is called before any checkbox is changed from code, so that change is
     * not posted to the server.
     */
    public void removeCheckBoxListener() {
        strongDay_all.setOnCheckedChangeListener(null);
        pickDay_all.setOnCheckedChangeListener(null);

        for (int i = 0; i < strongDay.length; i++) {
            strongDay[i].setOnCheckedChangeListener(null);
            pickDay[i].setOnCheckedChangeListener(null);
        }
    }

    @Override
    public void sevenDayBuyPositiveClick(RealtyAdBuyActivity.AdDataBuyCancelTask task) {
        task.execute();
    }

    @Override
    public void sevenDayBuyNegativeClick(CheckBox checkBox) {
        removeCheckBoxListener();
        checkBox.setChecked(!checkBox.isChecked());
        addCheckBoxListener();
    }

    /**
     * Loads the listing, the balances and the existing bookings, then rebuilds the checkbox grid
     * from them.
     */
    public class AdDataFetchTask extends AsyncTask<String, String, String> {
        private HashMap<String, String> mData  = null;
        private Dialog                  dialog;
        /**
         * When true, the listing's name, photo, size, price and place are left as drawn.
         * AdDataBuyCancelTask sets this on its refresh after a change.
         */
        private boolean                 reload = false;

        public AdDataFetchTask(HashMap<String, String> data) {
            mData = data;
        }

        public AdDataFetchTask(HashMap<String, String> data, boolean reload) {
            mData = data;
            this.reload = reload;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = new Dialog(RealtyAdBuyActivity.this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.wait_dialog);
            dialog.setCancelable(false);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            String result = "";

            try {
                // The listing keys go into the query string as they are; only the POST body is
                // URL-encoded.
                URL url = new URL(getResources().getString(R.string.Server_URL) + getResources().getString(R.string.Realty_Ad_Fetch) + "?A1=" + A1 + "&A2=" + A2 + "&A3=" + A3 + "&A4=" + A4 + "&type=" + type);

                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                // 15000 ms each, so up to 15 seconds to connect and 15 seconds of waiting between
                // reads.
                conn.setReadTimeout(15000);
                conn.setConnectTimeout(15000);
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);

                OutputStream os     = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write(getPostDataString(mData));

                writer.flush();
                writer.close();
                os.close();

                int responseCode = conn.getResponseCode();

                // The body is read only for HTTP 200; any other status leaves result as "".
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));

                    String line;

                    while ((line = reader.readLine()) != null)
                        result += line;
                    reader.close();
                }
                conn.disconnect();
            } catch (Exception e) {
                Log.e("MYAPA", result, e);
            }

            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            // Order matters here. Listeners come off first so the setChecked calls below do not
            // post bookings, and they go back on only as the last step of the try block. A
            // JSONException skips that step, which leaves the boxes without listeners until a
            // later fetch succeeds.
            removeCheckBoxListener();
            try {
                JSONObject resultJSONObject = new JSONObject(result);
                // Only the first listing in the array named by type is used.
                JSONObject realtyObject     = resultJSONObject.getJSONArray(type).getJSONObject(0);

                if (!reload) {
                    objectNameTextView.setText(realtyObject.getString(type + "05"));

                    // Uses the no-photo image when field type + "31" is empty. Otherwise the path
                    // is built from fields 01, 02 and 03 plus the file name in 31.
                    String photoUrl = getResources().getString(R.string.Server) + "images/left/no_photo_1.png";
                    if (!realtyObject.getString(type + "31").equals("")) {
                        photoUrl = getResources().getString(R.string.Server) + "upload/IHOUSE/" + realtyObject.getString(type + "01") + "/" + realtyObject.getString(type + "02") + "/" + realtyObject.getString(type + "03") + "/" + realtyObject.getString(type + "31");
                    }


                    // Disk and memory caching are both turned off, so every non-reload fetch
                    // downloads the photo again; the launcher icon is the error image.
                    GlideApp.with(RealtyAdBuyActivity.this)
                            .load(photoUrl)
                            .apply(new RequestOptions().transforms(new RoundedCornersTransformation(RealtyAdBuyActivity.this, 8, 0)))
                            .listener(new RequestListener<Drawable>() {
                                @Override
                                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                    // Shows the progress bar on failure. Returning false lets
                                    // Glide go on to display the error drawable.
                                    imageProgress.setVisibility(View.VISIBLE);
                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                    // Hides the progress bar. Returning false lets Glide set the
                                    // drawable into the view itself.
                                    imageProgress.setVisibility(View.INVISIBLE);
                                    return false;
                                }
                            })
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .skipMemoryCache(true)
                            .error(R.mipmap.ic_launcher)
                            .into(objectImageView);

                    // Each listing kind keeps size, price and place in different fields. The units
                    // appended are 坪 for area, 萬 (ten thousand) for HD and HF prices, and 元 for
                    // HI. Any other type leaves these three views unchanged.
                    if (type.equals("HD")) {
                        objectGroundTextView.setText(realtyObject.getString("HD08") + "坪");
                        objectPriceTextView.setText(realtyObject.getString("HD12") + "萬");
                        objectCountyTextView.setText(Taipingshan.countyCodeToName(realtyObject.getString("HD01")) + " " + Taipingshan.townshipCodeToName(realtyObject.getString("HD63")));
                    }
                    if (type.equals("HF")) {
                        objectGroundTextView.setText(realtyObject.getString("HF16") + "坪");
                        objectPriceTextView.setText(realtyObject.getString("HF15") + "萬");
                        objectCountyTextView.setText(Taipingshan.countyCodeToName(realtyObject.getString("HF01")) + " " + Taipingshan.townshipCodeToName(realtyObject.getString("HF63")));
                    }
                    if (type.equals("HI")) {
                        objectGroundTextView.setText(realtyObject.getString("HI08") + "坪");
                        objectPriceTextView.setText(realtyObject.getString("HI63") + "元");
                        objectCountyTextView.setText(Taipingshan.countyCodeToName(realtyObject.getString("HI01")) + " " + Taipingshan.townshipCodeToName(realtyObject.getString("HI65")));
                    }
                }

                freePointTextView.setText(resultJSONObject.getString("freePoint"));
                payPointTextView.setText(resultJSONObject.getString("payPoint"));
                allPointTextView.setText(resultJSONObject.getString("point"));

                strongPriceTextView.setText(resultJSONObject.getString("strongPrice"));
                pickPriceTextView.setText(resultJSONObject.getString("pickPrice"));

                // Builds eight slots, with slot i dated i days after the start date from
                // DateTimeObject.newInstance(). Each addDays(1) advances that same object before
                // the next pass reads it.
                DateTimeObject currentDateTimeObject = DateTimeObject.newInstance();
                adObjects = new AdObject[8];
                for (int i = 0; i < 8; i++) {
                    adObjects[i] = new AdObject(currentDateTimeObject.getDateString());
                    currentDateTimeObject.addDays(1);
                }

                // Each booking marks the slot whose date string equals its MH07. MH06 "1" sets
                // strong, MH06 "2" sets pick, and MH11 "7" also sets the matching week flag.
                // Bookings dated outside the eight days match no slot and are dropped, and a reply
                // with no MH key leaves every slot unbooked.
                if (resultJSONObject.has("MH")) {
                    JSONArray adArray = resultJSONObject.getJSONArray("MH");

                    for (int i = 0; i < adArray.length(); i++) {
                        JSONObject adObject = adArray.getJSONObject(i);

                        for (int j = 0; j < adObjects.length; j++) {
                            if (adObject.getString("MH07").equals(adObjects[j].getDate().getDateString())) {
                                if (adObject.getString("MH06").equals("1")) {
                                    adObjects[j].setStrong(true);
                                    if (adObject.getString("MH11").equals("7")) {
                                        adObjects[j].setStrongWeekSet(true);
                                    }
                                }
                                if (adObject.getString("MH06").equals("2")) {
                                    adObjects[j].setPick(true);
                                    if (adObject.getString("MH11").equals("7")) {
                                        adObjects[j].setPickWeekSet(true);
                                    }
                                }
                            }
                        }
                    }
                }

                // Clears every box first so nothing from the previous fetch stays checked. This
                // posts nothing only because the listeners were removed above.
                strongDay_all.setChecked(false);
                pickDay_all.setChecked(false);
                for (int i = 0; i < strongDay.length; i++) {
                    strongDay[i].setChecked(false);
                    pickDay[i].setChecked(false);
                }

                int strongCount = 0;
                int pickCount   = 0;

                // Each day box mirrors its slot. For days 1–7, a week-set booking checks the
                // matching seven-day box and disables the day box, so that day can only change
                // together with the week. The first day is never disabled or counted.
                for (int i = 0; i < adObjects.length; i++) {
                    strongDay[i].setChecked(adObjects[i].getStrong());
                    pickDay[i].setChecked(adObjects[i].getPick());

                    if (i > 0) {
                        if (adObjects[i].getStrongWeekSet()) {
                            strongDay_all.setChecked(true);
                            strongDay[i].setEnabled(false);
                            strongCount++;
                        } else {
                            strongDay[i].setEnabled(true);
                        }

                        if (adObjects[i].getPickWeekSet()) {
                            pickDay_all.setChecked(true);
                            pickDay[i].setEnabled(false);
                            pickCount++;
                        } else {
                            pickDay[i].setEnabled(true);
                        }
                    }

                    SimpleDateFormat sdf1 = new SimpleDateFormat("MM/dd\nE");
                    // The label shows month/day, a line break, and then the short weekday name in
                    // the default locale.
                    dateTextView[i].setText(sdf1.format(adObjects[i].getDate().getDateObject()));
                }

                // Disables the seven-day box when between 1 and 6 of days 1–7 carry week flags.
                // For example, if only days 1–4 are flagged, strongCount is 4 and the box is
                // disabled. With all 7 flagged it stays enabled so the week can be cancelled, and
                // with 0 flagged it can be bought.
                if (strongCount > 0 && strongCount < 7)
                    strongDay_all.setEnabled(false);
                else
                    strongDay_all.setEnabled(true);

                if (pickCount > 0 && pickCount < 7)
                    pickDay_all.setEnabled(false);
                else
                    pickDay_all.setEnabled(true);

                // Joins strongMsg and pickMsg on separate lines, then msg after a blank line.
                msgTextView.setText(resultJSONObject.getString("strongMsg") + "\n" + resultJSONObject.getString("pickMsg") + "\n\n" + resultJSONObject.getString("msg"));

                // The last step of a successful parse; only from here on do user taps post to the
                // server again.
                addCheckBoxListener();
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Placed after the try/catch so the wait dialog closes on a parse failure too.
            dialog.dismiss();
        }

        /**
         * Builds a form-encoded body: each key and value is URL-encoded as UTF-8, and the pairs
         * are joined by "&" in HashMap iteration order. For example, {USERID="a b"} gives
         * "USERID=a+b", and an empty map gives "".
         */
        private String getPostDataString(HashMap<String, String> params) throws UnsupportedEncodingException {
            StringBuilder result = new StringBuilder();
            boolean       first  = true;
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

    /**
     * Posts one buy-or-cancel request for a single day or a week, reports the server's numeric
     * reply as a toast, then starts a reload fetch.
     */
    public class AdDataBuyCancelTask extends AsyncTask<String, String, String> {
        private HashMap<String, String> mData = null;
        private Dialog                  dialog;

        public AdDataBuyCancelTask(HashMap<String, String> data) {
            mData = data;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = new Dialog(RealtyAdBuyActivity.this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.wait_dialog);
            dialog.setCancelable(false);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            String result = "";

            try {
                // Same query string as the fetch but a different endpoint. The booking fields
                // MH06, MH07 and MH11 travel in the POST body together with the credentials.
                URL url = new URL(getResources().getString(R.string.Server_URL) + getResources().getString(R.string.Realty_Ad_Buy_Cancel) + "?A1=" + A1 + "&A2=" + A2 + "&A3=" + A3 + "&A4=" + A4 + "&type=" + type);

                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setReadTimeout(15000);
                conn.setConnectTimeout(15000);
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);

                OutputStream os     = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write(getPostDataString(mData));

                writer.flush();
                writer.close();
                os.close();

                int responseCode = conn.getResponseCode();

                if (responseCode == HttpURLConnection.HTTP_OK) {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));

                    String line;

                    while ((line = reader.readLine()) != null)
                        result += line;
                    reader.close();
                }
                conn.disconnect();
            } catch (Exception e) {
                Log.e("MYAPA", result, e);
            }

            return result;
        }

        @Override
        protected void onPostExecute(String result_str) {
            // Reply codes: 0 purchase done, 1 cancellation done, 2 cannot buy for today or
            // earlier, 3 unknown error, 4 cancel the other-day bookings first, 5 a promotional
            // plan that cannot be changed here, 6 a promotional plan is still running, 7 ad
            // purchase limit reached, 8 not enough points. Anything else, including "" from a
            // failed request, is logged and shown as the unknown-error toast.
            if (result_str.equals("0")) {
                Toast.makeText(RealtyAdBuyActivity.this, "購買成功", Toast.LENGTH_LONG).show();
            } else if (result_str.equals("1")) {
                Toast.makeText(RealtyAdBuyActivity.this, "取消成功", Toast.LENGTH_LONG).show();
            } else if (result_str.equals("2")) {
                Toast.makeText(RealtyAdBuyActivity.this, "不可購買日期為今天或今天之前的廣告", Toast.LENGTH_LONG).show();
            } else if (result_str.equals("3")) {
                Toast.makeText(RealtyAdBuyActivity.this, "未知的錯誤，請洽客服人員", Toast.LENGTH_LONG).show();
            } else if (result_str.equals("4")) {
                Toast.makeText(RealtyAdBuyActivity.this, "請先取消其他日購買", Toast.LENGTH_LONG).show();
            }  else if (result_str.equals("5")) {
                Toast.makeText(RealtyAdBuyActivity.this, "此為優惠方案，不可從此操作", Toast.LENGTH_LONG).show();
            } else if (result_str.equals("6")) {
                Toast.makeText(RealtyAdBuyActivity.this, "尚有優惠方案未完結", Toast.LENGTH_LONG).show();
            } else if (result_str.equals("7")) {
                Toast.makeText(RealtyAdBuyActivity.this, "已達廣告購買數量之上限，無法購買", Toast.LENGTH_LONG).show();
            } else if (result_str.equals("8")) {
                Toast.makeText(RealtyAdBuyActivity.this, "點數不足，無法購買", Toast.LENGTH_LONG).show();
            } else {
                Log.e("ssey", result_str);
                Toast.makeText(RealtyAdBuyActivity.this, "未知的錯誤，請洽客服人員", Toast.LENGTH_LONG).show();
            }

            // Dismissed before the reload starts, so the fetch's own wait dialog replaces this one
            // instead of stacking on it.
            dialog.dismiss();

            // The reload runs after every reply, success or not, so the boxes return to the
            // server's state; a tap the server refused is undone here.
            if (!A1.equals("") && !A2.equals("") && !A3.equals("") && !A4.equals("") && !type.equals("")) {
                SharedPreferences sharedPreferences =
                        getSharedPreferences("login_member", Context.MODE_PRIVATE);
                HashMap<String, String> data        = new HashMap<>();

                OfficialMember mb = OfficialMember.gsonRetrieve(OfficialMember.memberDecryptAES(sharedPreferences.getString("data", "")));

                data.put("USERID", mb.getUserID());
                data.put("USERPASSWORD", mb.getUserEncryption());

                // reload true keeps the header as drawn and refreshes only the balances, prices,
                // boxes and messages.
                new AdDataFetchTask(data, true).execute();
            }
        }

        /**
         * Same encoding as AdDataFetchTask.getPostDataString, with the same pair order rule and
         * the same empty-map result.
         */
        private String getPostDataString(HashMap<String, String> params) throws UnsupportedEncodingException {
            StringBuilder result = new StringBuilder();
            boolean       first  = true;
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
}
