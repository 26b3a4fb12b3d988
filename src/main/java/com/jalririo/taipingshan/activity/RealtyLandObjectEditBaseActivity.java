/*
 * Edits the basic fields of one land listing, picked by four keys passed in the launching intent.
 * On creation it reads the logged-in member's stored credentials and starts LandObjectGetNetwork.
 * That task posts the credentials, parses the first JSON record, copies its HF values into String
 * fields and then into the edit widgets. Text watchers and the radio group listener keep those
 * String fields in step with the user's edits, and onStop hands the same fields to
 * LandObjectEditNetwork, which puts them into the query string of a save request. Leaving is done
 * by finishing with a numeric result code that tells the caller which screen to show next, with
 * the four keys echoed back in the result intent.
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
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;

import com.jalririo.taipingshan.R;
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
 * Result codes this screen sends back: 96 for next or the other tab, 98 for the prev button or the
 * image tab, 99 for the crucial tab, 90 for the prev menu item, and 0 for done or up. Only the 96,
 * 98 and 99 paths carry the four keys.
 */
public class RealtyLandObjectEditBaseActivity extends AppCompatActivity {
    Intent intent_come;
    Bundle bundle_come;
    /**
     * Filled from extras "01" to "04". All four must be non-empty for the record to load, and both
     * requests send them to the server.
     */
    String A1,A2,A3,A4;
    EditText appealEdit,statusEdit,basePriceEdit,openPriceEdit,shelterEdit,floorEdit;
    RadioGroup cutSellGroup;
    RadioButton cutSellYes,cutSellNo,cutSellDepend;
    Button crucialText,imageText,otherText;
    Button prevButton,nextButton;
    int buildDateFlag;

    public FragmentManager fragmentManager;

    /**
     * Holds the first element of the array from the last successful load.
     */
    JSONObject object;
    /**
     * Working copies of the editable values. The load fills them, the widget listeners overwrite
     * them on each edit, and setURL reads them when the save request is built.
     */
    String appeal,status,basePrice,cutSell,openPrice,shelter,floor;
    // Set once the record is shown; until then there is nothing of the user's to save.
    boolean loaded;

    @Override
    protected void onStop() {
        super.onStop();
        // Runs on every stop once the record was loaded, including after finish() from any button
        // or menu item, so whatever the fields hold at that moment is posted to the server by
        // LandObjectEditNetwork.
        if(loaded)
        {
            listSave();
        }
    }

    /**
     * Views are bound before listRefresh because the load's onPostExecute writes into these
     * widgets and attaches listeners to them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.object_edit_land_base);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        restoreActionBar();

        fragmentManager = getSupportFragmentManager();

        intent_come=getIntent();
        bundle_come=intent_come.getExtras();
        // getString with a default turns a missing extra into an empty string, which the check
        // below treats as no record.
        A1=bundle_come.getString("01","");
        A2=bundle_come.getString("02","");
        A3=bundle_come.getString("03","");
        A4=bundle_come.getString("04","");

        appealEdit=findViewById(R.id.appealEdit);
        statusEdit=findViewById(R.id.statusEdit);
        basePriceEdit=findViewById(R.id.basePriceEdit);
        openPriceEdit=findViewById(R.id.openPriceEdit);
        shelterEdit=findViewById(R.id.shelterEdit);
        floorEdit=findViewById(R.id.floorEdit);

        cutSellGroup=findViewById(R.id.cutSellGroup);
        cutSellYes=findViewById(R.id.cutSellYes);
        cutSellNo=findViewById(R.id.cutSellNo);
        cutSellDepend=findViewById(R.id.cutSellDepend);

        // Only when all four keys are present are prev/next wired and the record requested.
        // Otherwise the form stays blank, loaded stays false, and onStop never saves.
        if(!(A1.equals("") || A2.equals("") || A3.equals("") || A4.equals(""))){
            prevButton=findViewById(R.id.prevButton);
            nextButton=findViewById(R.id.nextButton);
            // One listener serves both buttons and tells them apart by view id: nextButton gives
            // 96 and any other view, here only prevButton, gives 98.
            View.OnClickListener returnOnClick=new View.OnClickListener(){
                @Override
                public void onClick(View view) {

                    Bundle bundle=new Bundle();
                    bundle.putString("01",A1);
                    bundle.putString("02",A2);
                    bundle.putString("03",A3);
                    bundle.putString("04",A4);

                    Intent intent=new Intent();
                    intent.putExtras(bundle);
                    if(view.getId() == R.id.nextButton){
                        RealtyLandObjectEditBaseActivity.this.setResult(96,intent);
                    }
                    else {
                        RealtyLandObjectEditBaseActivity.this.setResult(98,intent);


                    }
                    // Applies the custom enter and exit animations to this screen change.
                    RealtyLandObjectEditBaseActivity.this.overridePendingTransition(R.anim.object_edit_transition_anime_into,R.anim.object_edit_transition_anime_out);
                    RealtyLandObjectEditBaseActivity.this.finish();
                }
            };

            prevButton.setOnClickListener(returnOnClick);
            nextButton.setOnClickListener(returnOnClick);
//list get
            listRefresh();
        }

    }
    //action bar
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds the done, next and prev items that onOptionsItemSelected handles.
        getMenuInflater().inflate(R.menu.menu_done, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // action_next matches the next button exactly. action_prev sends 90 with no data intent,
        // so the caller gets no keys back. done and the up arrow both finish with 0, which is
        // Activity.RESULT_CANCELED.
        switch (item.getItemId()){
            case R.id.action_next:
                Bundle bundle=new Bundle();
                bundle.putString("01",A1);
                bundle.putString("02",A2);
                bundle.putString("03",A3);
                bundle.putString("04",A4);

                Intent intent=new Intent();
                intent.putExtras(bundle);
                RealtyLandObjectEditBaseActivity.this.setResult(96,intent);
                RealtyLandObjectEditBaseActivity.this.overridePendingTransition(R.anim.object_edit_transition_anime_into,R.anim.object_edit_transition_anime_out);
                RealtyLandObjectEditBaseActivity.this.finish();
                return true;
            case R.id.action_prev:
                setResult(90);
                finish();
                return true;
            case R.id.action_done:
            case android.R.id.home:
                setResult(0);
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
    /**
     * Works on the toolbar installed by setSupportActionBar, so it must run after that call. It
     * enables the up arrow, which arrives as android.R.id.home in onOptionsItemSelected, and sets
     * a fixed title.
     */
    public void restoreActionBar() {

        ActionBar ab = getSupportActionBar();
        ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE);
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setHomeButtonEnabled(true);
        ab.setDisplayShowTitleEnabled(true);
        ab.setTitle("土地物件");

    }
//load and set parameter data
    private HashMap<String,String> getMemberParams()
    {
        // The member record is stored encrypted in the private "login_member" preferences under
        // "data". It is decrypted with memberDecryptAES and parsed with gsonRetrieve before its
        // values are read.
        SharedPreferences sp = this.getSharedPreferences(
                "login_member", MODE_PRIVATE);
        // A fresh map is built for each request. Both tasks send it, form-encoded, as the POST
        // body.
        HashMap<String,String> param=new HashMap<>();
        OfficialMember om=OfficialMember.gsonRetrieve(OfficialMember.memberDecryptAES(sp.getString("data","")));
        param.put("USERID",om.getUserID());
        param.put("USERPASSWORD",om.getUserEncryption());
        return param;
    }
    private void listRefresh()
    {
        // Runs once from onCreate. The reply arrives asynchronously, so loaded becomes true only
        // inside the task's onPostExecute.
        new LandObjectGetNetwork(getMemberParams()).execute();

    }
    private void listSave()
    {
        // Runs from onStop. setURL executes later on the background thread, so the request carries
        // the field values as they are at that moment.
        new LandObjectEditNetwork(getMemberParams()).execute();
    }
    /**
     * Loads the record. It shows a blocking wait dialog, posts the credentials in the background,
     * and then on the UI thread wires the tab buttons and fills the form.
     */
    public class LandObjectGetNetwork extends AsyncTask<String,String,String>
    {
        private HashMap<String,String> mData=null;
        private Dialog dialog;
        public LandObjectGetNetwork(HashMap<String,String> param)
        {
            mData=param;
        }
        /**
         * The dialog cannot be cancelled and has a transparent window background. onPostExecute
         * dismisses it on every branch.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = new Dialog(RealtyLandObjectEditBaseActivity.this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.wait_dialog);
            dialog.setCancelable(false);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.show();

        }

        @Override
        protected String doInBackground(String... strings) {
            String RESTful_result="";
            try{
                // type=HF selects the field set read by setObjectValue, and A1 to A4 pick the
                // record. The base address and path come from string resources.
                URL url=new URL(RealtyLandObjectEditBaseActivity.this.getResources().getString(R.string.Server_URL)+RealtyLandObjectEditBaseActivity.this.getResources().getString(R.string.Realty_Object_Raw)+"?type=HF&A1="+RealtyLandObjectEditBaseActivity.this.A1+"&A2="+RealtyLandObjectEditBaseActivity.this.A2+"&A3="+RealtyLandObjectEditBaseActivity.this.A3+"&A4="+RealtyLandObjectEditBaseActivity.this.A4);

                HttpURLConnection c=(HttpURLConnection)url.openConnection();
                // Connect and read waits are each capped at 15000 ms, that is 15 seconds. A
                // timeout throws and ends up in the catch below.
                c.setReadTimeout(15000);
                c.setConnectTimeout(15000);
                c.setRequestMethod("POST");
                c.setDoInput(true);
                // Enables a request body, in which the credentials are written as form data.
                c.setDoOutput(true);
                c.setUseCaches(false);
                OutputStream os=c.getOutputStream();
                BufferedWriter writer=new BufferedWriter(new OutputStreamWriter(os,"UTF-8"));
                writer.write(getPostDataString(mData));
                writer.flush();
                writer.close();
                os.close();
                // getResponseCode sends the request and waits for the status. Any status other
                // than 200 leaves the result empty.
                int response_code=c.getResponseCode();
                if(response_code==HttpURLConnection.HTTP_OK)
                {
                    BufferedReader reader=new BufferedReader(new InputStreamReader(c.getInputStream()));
                    String line="";
                    while((line=reader.readLine())!=null)
                    {
                        // readLine drops line ends, so a multi-line reply is joined into one
                        // string. This is harmless for JSON and for the one-character status
                        // codes.
                        RESTful_result+=line;
                    }
                    reader.close();
                }
                c.disconnect();
            }
            catch(Exception e)
            {
                // Any exception is logged, and whatever was read before it is returned; that is
                // usually "".
                Log.e("MYAPA", RESTful_result, e);
            }
            return RESTful_result;
        }

        @Override
        protected void onPostExecute(String result_str) {
            // The tab buttons get listeners only here, after the reply and on every branch. Until
            // the load finishes, tapping them does nothing.
            crucialText=findViewById(R.id.crucialText);
            imageText=findViewById(R.id.imageText);
            otherText=findViewById(R.id.otherText);

            View.OnClickListener returnOnClick=new View.OnClickListener(){
                @Override
                public void onClick(View view) {

                    // Stays 0 when the view id matches no case, so the screen then finishes with
                    // 0.
                    int resultCode=0;
                    switch(view.getId())
                    {
                        // Example: tapping imageText gives 98, the same code the prev button
                        // sends.
                        case R.id.baseText:
                            resultCode=97;
                            break;
                        case R.id.crucialText:
                            resultCode=99;
                            break;
                        case R.id.imageText:
                            resultCode=98;
                            break;
                        case R.id.otherText:
                            resultCode=96;
                            break;
                        default:
                            Log.e("dvt55","HouseObjectEditLabelError");
                    }
                    Bundle bundle=new Bundle();
                    bundle.putString("01",A1);
                    bundle.putString("02",A2);
                    bundle.putString("03",A3);
                    bundle.putString("04",A4);

                    Intent intent=new Intent();
                    intent.putExtras(bundle);
                    RealtyLandObjectEditBaseActivity.this.setResult(resultCode,intent);
                    RealtyLandObjectEditBaseActivity.this.overridePendingTransition(R.anim.object_edit_transition_anime_into,R.anim.object_edit_transition_anime_out);
                    RealtyLandObjectEditBaseActivity.this.finish();
                }
            };

            crucialText.setOnClickListener(returnOnClick);
            imageText.setOnClickListener(returnOnClick);
            otherText.setOnClickListener(returnOnClick);

            // The server answers with bare codes: "0" means validation failed and "9" means the
            // user is suspended. Both close the screen without a record, so onStop saves nothing.
            if(result_str.equals("0"))//DATA VALIDATION ERROR
            {
                Toast.makeText(RealtyLandObjectEditBaseActivity.this,"資料驗證失敗",Toast.LENGTH_LONG).show();
                RealtyLandObjectEditBaseActivity.this.finish();
            }
            else if(result_str.equals("9"))
            {
                Toast.makeText(RealtyLandObjectEditBaseActivity.this,"使用者已被設定為暫停使用狀態", Toast.LENGTH_LONG).show();
                RealtyLandObjectEditBaseActivity.this.finish();
            }
            else
            {
                JSONArray json_array;
                try
                {
                    // Only index 0 is read, and any further elements are ignored.
                    json_array=new JSONArray(result_str);
                    object=json_array.getJSONObject(0);
                    setObjectValue(object);
                    displayObjectValue();
                    // Set last, so a save can happen only after both the parse and the widget fill
                    // have completed.
                    loaded=true;
                }
                catch(JSONException e)
                {
                    // Reached for an empty or non-JSON reply (a failed request returns ""), an
                    // empty array, or any missing HF key. It overwrites every field, including
                    // ones setObjectValue had already set before throwing. The widgets are not
                    // filled on this path, and onStop saves nothing.
                    initObjectValue();// while empty list
                    e.printStackTrace();
                    Log.e("ee3",result_str);
                }
            }

            // Also runs after finish() on the "0" and "9" branches, which close the screen but do
            // not end this method.
            dialog.dismiss();
        }

        /**
         * Joins key=value pairs with "&", URL-encoding each side as UTF-8. For example, USERID "a
         * b" becomes USERID=a+b. An empty map gives "". Pair order follows HashMap iteration,
         * which is not fixed.
         */
        private String getPostDataString(HashMap<String,String>params) throws UnsupportedEncodingException
        {
            StringBuilder result=new StringBuilder();
            boolean first=true;
            for(Map.Entry<String,String>entry:params.entrySet())
            {
                if(first)
                {
                    first=false;
                }
                else
                {
                    result.append("&");
                }
                result.append(URLEncoder.encode(entry.getKey(),"UTF-8"));
                result.append("=");
                result.append(URLEncoder.encode(entry.getValue(),"UTF-8"));
            }
            return result.toString();
        }
    }
    /**
     * JSONObject.getString throws JSONException when a key is absent, so the assignments stop at
     * the first missing key. Each field is later sent back by setURL under the same HF key it was
     * read from.
     */
    private void setObjectValue(JSONObject object) throws JSONException
    {
            appeal=object.getString("HF90");
            status=object.getString("HF17");
            basePrice=object.getString("HF96");
            cutSell=object.getString("HF21");
            openPrice=object.getString("HF14");
            shelter=object.getString("HF19");
            floor=object.getString("HF20");
    }
    /**
     * The defaults match the form's fallback look: basePrice "0", and cutSell "N", which selects
     * the No button in displayObjectValue. The other fields are empty.
     */
    private void initObjectValue()
    {
        appeal="";
        status="";
        basePrice="0";
        cutSell="N";
        openPrice="";
        shelter="";
        floor="";
    }
    private void displayObjectValue()
    {
        // setText runs before the watcher is added, so filling the widget does not fire it. The
        // field already holds the same value. displayObjectValue is called only from a successful
        // load, so each watcher is attached once.
        appealEdit.setText(appeal);
        appealEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Copies the whole text after every change, so appeal always matches the widget.
                RealtyLandObjectEditBaseActivity.this.appeal=RealtyLandObjectEditBaseActivity.this.appealEdit.getText().toString();
            }
        });

        statusEdit.setText(status);
        statusEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                RealtyLandObjectEditBaseActivity.this.status=RealtyLandObjectEditBaseActivity.this.statusEdit.getText().toString();
            }
        });


      basePriceEdit.setText(basePrice);
        basePriceEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                RealtyLandObjectEditBaseActivity.this.basePrice=RealtyLandObjectEditBaseActivity.this.basePriceEdit.getText().toString();
            }
        });

       // "Y" checks Yes and "C" checks Depend. Any other value, including "N", checks No. If the
       // server sent something else, cutSell keeps that value until the user picks a button.
       if(cutSell.equals("Y"))
        {
            // The check is set before the listener is attached below, so the initial selection
            // does not run the listener. The checked button gets white text and the others black.
            cutSellYes.setChecked(true);
            cutSellYes.setTextColor(Color.parseColor("#FFFFFF"));
            cutSellNo.setTextColor(Color.parseColor("#000000"));
            cutSellDepend.setTextColor(Color.parseColor("#000000"));
        }
       else if(cutSell.equals("C"))
        {
            cutSellDepend.setChecked(true);
            cutSellYes.setTextColor(Color.parseColor("#000000"));
            cutSellNo.setTextColor(Color.parseColor("#000000"));
            cutSellDepend.setTextColor(Color.parseColor("#FFFFFF"));
        }
        else
        {
            cutSellNo.setChecked(true);
            cutSellYes.setTextColor(Color.parseColor("#000000"));
            cutSellNo.setTextColor(Color.parseColor("#ffffff"));
            cutSellDepend.setTextColor(Color.parseColor("#000000"));

        }
        // Mirrors each pick into cutSell as Y, N or C and recolours the three buttons the same way
        // as the initial display. An id outside the three buttons, such as the -1 RadioGroup
        // reports when cleared, only logs.
        cutSellGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                switch(checkedId)
                {
                    case R.id.cutSellYes:
                        RealtyLandObjectEditBaseActivity.this.cutSell = "Y";
                        RealtyLandObjectEditBaseActivity.this.cutSellYes.setTextColor(Color.parseColor("#FFFFFF"));
                        RealtyLandObjectEditBaseActivity.this.cutSellNo.setTextColor(Color.parseColor("#000000"));
                        RealtyLandObjectEditBaseActivity.this.cutSellDepend.setTextColor(Color.parseColor("#000000"));
                        break;
                    case R.id.cutSellNo:
                        RealtyLandObjectEditBaseActivity.this.cutSell = "N";
                        RealtyLandObjectEditBaseActivity.this.cutSellYes.setTextColor(Color.parseColor("#000000"));
                        RealtyLandObjectEditBaseActivity.this.cutSellNo.setTextColor(Color.parseColor("#ffffff"));
                        RealtyLandObjectEditBaseActivity.this.cutSellDepend.setTextColor(Color.parseColor("#000000"));
                        break;
                    case R.id.cutSellDepend:
                        RealtyLandObjectEditBaseActivity.this.cutSell = "C";
                        RealtyLandObjectEditBaseActivity.this.cutSellYes.setTextColor(Color.parseColor("#000000"));
                        RealtyLandObjectEditBaseActivity.this.cutSellNo.setTextColor(Color.parseColor("#000000"));
                        RealtyLandObjectEditBaseActivity.this.cutSellDepend.setTextColor(Color.parseColor("#FFFFFF"));
                        break;
                    default:
                        Log.e("sdff", "cutSellGroupError");
                }
            }
        });

        // The three remaining text fields follow the same set-then-watch order. Each watcher
        // writes only its own field.
        openPriceEdit.setText(openPrice);
        openPriceEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                RealtyLandObjectEditBaseActivity.this.openPrice=RealtyLandObjectEditBaseActivity.this.openPriceEdit.getText().toString();
            }
        });

        shelterEdit.setText(shelter);
        shelterEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                RealtyLandObjectEditBaseActivity.this.shelter=RealtyLandObjectEditBaseActivity.this.shelterEdit.getText().toString();
            }
        });

        floorEdit.setText(floor);
        floorEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                RealtyLandObjectEditBaseActivity.this.floor=RealtyLandObjectEditBaseActivity.this.floorEdit.getText().toString();
            }
        });


    }

    /**
     * Saves the record. It has no wait dialog because it starts from onStop, when the screen is no
     * longer visible. The field values travel in the query string built by setURL, and the
     * credentials travel in the body.
     */
    public class LandObjectEditNetwork extends AsyncTask<String,String,String>
    {
        private HashMap<String,String> mData=null;


        public LandObjectEditNetwork(HashMap<String,String> param)
        {
            mData=param;
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(String... strings) {
            String RESTful_result="";
            try{
                // Built here on the background thread, so the values are read when the task runs,
                // not when it was created.
                URL url=new URL(setURL());
                HttpURLConnection c=(HttpURLConnection)url.openConnection();
                c.setReadTimeout(15000);
                c.setConnectTimeout(15000);
                c.setRequestMethod("POST");
                c.setDoInput(true);
                c.setDoOutput(true);
                c.setUseCaches(false);
                OutputStream os=c.getOutputStream();
                BufferedWriter writer=new BufferedWriter(new OutputStreamWriter(os,"UTF-8"));
                writer.write(getPostDataString(mData));
                writer.flush();
                writer.close();
                os.close();
                // A non-200 status leaves the result "", which falls through to the failure toast.
                int response_code=c.getResponseCode();
                if(response_code==HttpURLConnection.HTTP_OK)
                {
                    BufferedReader reader=new BufferedReader(new InputStreamReader(c.getInputStream()));
                    String line="";
                    while((line=reader.readLine())!=null)
                    {
                        RESTful_result+=line;
                    }
                    reader.close();
                }
                c.disconnect();
            }
            catch(Exception e)
            {
                Log.e("MYAPA", RESTful_result, e);
            }
            return RESTful_result;
        }

        @Override
        protected void onPostExecute(String result_str) {

                // Same status codes as the load, plus "1" for a successful save. Any other reply,
                // including "" (a failed request), shows the failure toast.
                if(result_str.equals("0"))//DATA VALIDATION ERROR
                {
                    Toast.makeText(RealtyLandObjectEditBaseActivity.this,"資料驗證失敗",Toast.LENGTH_LONG).show();
                    // onStop also runs when the app is only sent to the background. A "0" or "9"
                    // reply then closes a screen that is still open.
                    RealtyLandObjectEditBaseActivity.this.finish();
                }
                else if(result_str.equals("9"))
                {
                    Toast.makeText(RealtyLandObjectEditBaseActivity.this,"使用者已被設定為暫停使用狀態", Toast.LENGTH_LONG).show();
                    RealtyLandObjectEditBaseActivity.this.finish();
                }
                else if(result_str.equals("1"))
                {
                 // Only a toast is shown. The screen is left as it is.
                 Toast.makeText(RealtyLandObjectEditBaseActivity.this,"儲存完成", Toast.LENGTH_LONG).show();

                }
                else
                {
                    Toast.makeText(RealtyLandObjectEditBaseActivity.this,"儲存失敗，請稍後再試", Toast.LENGTH_LONG).show();
                    Log.e("sdwwt",result_str);
                }

        }
        /**
         * Works the same way as the load task's encoder: pairs joined by "&" and each side UTF-8
         * URL-encoded.
         */
        private String getPostDataString(HashMap<String,String>params) throws UnsupportedEncodingException
        {
            StringBuilder result=new StringBuilder();
            boolean first=true;
            for(Map.Entry<String,String>entry:params.entrySet())
            {
                if(first)
                {
                    first=false;
                }
                else
                {
                    result.append("&");
                }
                result.append(URLEncoder.encode(entry.getKey(),"UTF-8"));
                result.append("=");
                result.append(URLEncoder.encode(entry.getValue(),"UTF-8"));
            }
            return result.toString();
        }
        /**
         * Example: with keys a, b, c, d and appeal "x y", the query begins
         * ?service=4&A1=a&A2=b&A3=c&A4=d&HF90=x+y, followed by the other HF pairs in this order.
         * The keys are appended as they stand.
         */
        private String setURL()
        {
            String url=getResources().getString(R.string.Server_URL)+getResources().getString(R.string.Realty_Land_Object_Edit)+"?service=4";

            url=url+"&A1="+A1;
            url=url+"&A2="+A2;
            url=url+"&A3="+A3;
            url=url+"&A4="+A4;
            try
            {
                url=url+"&HF90="+URLEncoder.encode(appeal,"UTF-8");
                url=url+"&HF17="+URLEncoder.encode(status,"UTF-8");
                url=url+"&HF96="+URLEncoder.encode(basePrice,"UTF-8");
                // The values this screen sets are Y, N or C, and these need no encoding.
                url=url+"&HF21="+cutSell;
                url=url+"&HF14="+URLEncoder.encode(openPrice,"UTF-8");
                url=url+"&HF19="+URLEncoder.encode(shelter,"UTF-8");
                url=url+"&HF20="+URLEncoder.encode(floor,"UTF-8");
            } catch (UnsupportedEncodingException e) {
                // Every Java platform must support UTF-8, so encode does not throw for this
                // charset name.
                e.printStackTrace();
            }
            return url;
        }

    }

}
