/*
 * Loads one house listing record, lets the user edit its base attributes, and sends them back to
 * the server. onCreate reads four keys from the launching intent and, only when all four are
 * non-empty, starts HouseObjectGetNetwork. Its onPostExecute parses the first JSON row into String
 * fields through setObjectValue and binds them to widgets through displayObjectValue. Text
 * watchers, the radio group, the spinner, the clear buttons and numberDialogCallBack then write
 * edits back into those same fields. After a successful load, every onStop starts
 * HouseObjectEditNetwork, which sends the fields in the query string and the stored login
 * credentials in the POST body; navigation buttons, header labels and menu items end the screen
 * with result codes, some of them carrying the four keys back.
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
 * Implements NumberDialogCompliant so the year, month and day pickers can all report through the
 * single numberDialogCallBack, with buildDateFlag choosing which field receives the pick.
 */
public class RealtyHouseObjectEditBaseActivity extends AppCompatActivity implements NumberDialogFragment.NumberDialogCompliant {
    //房屋物件
    Intent intent_come;
    Bundle bundle_come;
    /**
     * Read from the extras "01" to "04" in onCreate; all four are appended to both request URLs
     * and put back into the extras of each result that carries them.
     */
    String A1, A2, A3, A4;
    /**
     * Holds the first row of the fetched JSON array; it is only passed on to setObjectValue.
     */
    JSONObject object;
    /**
     * Set true only after a response was parsed and shown, so onStop never posts field values that
     * were not filled from the server.
     */
    boolean loaded;

    //上一頁與下一頁按鈕
    Button prevButton, nextButton;

    //部分標頭項目
    Button crucialText, imageText, otherText;

    //認租金額
    EditText appealEdit;
    String appeal;

    //是否有電梯
    RadioGroup elevatorGroup;
    RadioButton elevatorYes, elevatorNo, elevatorUnknown;
    /**
     * Holds "Y", "N", "" after the user picks unknown, or any other code exactly as loaded; it is
     * sent without URL encoding as HD118.
     */
    String elevator;

    //租金低消起價
    EditText basePriceEdit;
    String basePrice;

    //社區名稱
    EditText communityEdit;
    String community;

    //目前狀態
    EditText statusEdit;
    String status;

    //主要建材
    String mainMaterials;
    Spinner mainMaterialsSpinner;

    //管理費
    EditText adminFeeEdit;
    String adminFeeText;

    //公設比
    EditText publicRateEdit;
    String publicRate;

    //總樓層數
    EditText floorNumberEdit;
    String floorNumber;

    //樓層
    EditText floorEdit;
    String floor;

    //層屋
    EditText floorRemarkEdit;
    String floorRemark;
    /**
     * setObjectValue only ever sets this true and initObjectValue sets it false;
     * displayObjectValue uses it to enable or disable floorRemarkEdit.
     */
    boolean floorRemarkSwitch;

    //屋齡
    EditText buildYearEdit, buildMonthEdit, buildDayEdit;
    String buildYear, buildMonth, buildDay;
    ImageButton buildYearClearButton, buildMonthClearButton, buildDayClearButton;
    /**
     * 0, 1 or 2 for year, month or day; each picker's click handler sets it before showing its
     * dialog, and numberDialogCallBack reads it to decide which field the picked value belongs to.
     */
    int buildDateFlag;

    public FragmentManager fragmentManager;
    TextView buildYearsTextView;

    //離開畫面時將資料存至資料庫
    @Override
    protected void onStop() {
        super.onStop();
        // This runs on every stop once the record has loaded, including after finish() from any
        // button, so the current field values are posted each time the screen leaves. The fields
        // hold whatever the text watchers and listeners last wrote.
        if (loaded)
            listSave();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.object_edit_house_base);
        //設定Toolbar
        final Toolbar toolbar = findViewById(R.id.toolbar);
        // setSupportActionBar must run before restoreActionBar, which relies on
        // getSupportActionBar returning this toolbar rather than null.
        setSupportActionBar(toolbar);
        //設定此視窗的Top Bar訊息
        restoreActionBar();
        //預先設定Fragment Dialog
        fragmentManager = getSupportFragmentManager();
        //接收來自物件列表的資訊
        intent_come = getIntent();
        // getExtras is used without a null check, so the launching intent must carry extras; a
        // missing key defaults to "", which then stops loading below.
        bundle_come = intent_come.getExtras();
        A1 = bundle_come.getString("01", "");
        A2 = bundle_come.getString("02", "");
        A3 = bundle_come.getString("03", "");
        A4 = bundle_come.getString("04", "");
        //認租金額
        appealEdit = findViewById(R.id.appealEdit);
        //社區名稱
        communityEdit = findViewById(R.id.communityEdit);
        //目前使用狀態
        statusEdit = findViewById(R.id.statusEdit);
        //租金低消起價
        basePriceEdit = findViewById(R.id.basePriceEdit);
        //公設比
        publicRateEdit = findViewById(R.id.publicRateEdit);
        //管理費
        adminFeeEdit = findViewById(R.id.adminFeeEdit);
        //總樓層數
        floorNumberEdit = findViewById(R.id.floorNumberEdit);
        //樓層
        floorEdit = findViewById(R.id.floorEdit);
        //層屋
        floorRemarkEdit = findViewById(R.id.floorRemarkEdit);
        //建成年份
        buildYearEdit = findViewById(R.id.buildYearEdit);
        buildYearClearButton = findViewById(R.id.buildYearClearButton);
        //建成月份
        buildMonthEdit = findViewById(R.id.buildMonthEdit);
        buildMonthClearButton = findViewById(R.id.buildMonthClearButton);
        //建成日期
        buildDayEdit = findViewById(R.id.buildDayEdit);
        buildDayClearButton = findViewById(R.id.buildDayClearButton);
        //是否有電梯
        elevatorGroup = findViewById(R.id.elevatorGroup);
        elevatorYes = findViewById(R.id.elevatorYes);
        elevatorNo = findViewById(R.id.elevatorNo);
        elevatorUnknown = findViewById(R.id.elevatorUnknown);
        //主要建材
        mainMaterialsSpinner = findViewById(R.id.mainMaterialsSpinner);
        //屋齡
        buildYearsTextView = findViewById(R.id.buildYearsTextView);
        //如果四個物件編號皆有值,則顯示內容
        if(!(A1.equals("")||A2.equals("")||A3.equals("")||A4.equals(""))){
            //上一頁與下一頁按鈕
            prevButton = findViewById(R.id.prevButton);
            nextButton = findViewById(R.id.nextButton);
            // Shared by both page buttons: each returns the four keys, next with result code 96
            // and previous with 98, then calls finish, after which onStop posts the current
            // values.
            View.OnClickListener clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putString("01", A1);
                    bundle.putString("02", A2);
                    bundle.putString("03", A3);
                    bundle.putString("04", A4);
                    Intent intent = new Intent();
                    intent.putExtras(bundle);
                    if(v.getId() == R.id.nextButton) {
                        setResult(96, intent);
                    }
                    else{
                        setResult(98, intent);
                    }
                    overridePendingTransition(R.anim.object_edit_transition_anime_into, R.anim.object_edit_transition_anime_out);
                    finish();
                }
            };
            prevButton.setOnClickListener(clickListener);
            nextButton.setOnClickListener(clickListener);
            // Loading starts only here, so without all four keys the widgets stay empty, loaded
            // stays false and nothing is ever saved.
            listRefresh();}
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds the done action from menu_done; returning true makes the menu visible.
        getMenuInflater().inflate(R.menu.menu_done, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home and done both end with result code 0 and no extras. The two literal ids are matched
        // as plain ints: 3248160 returns 90 without extras, and 3248144 mirrors the next button,
        // returning 96 with the four keys.
        switch (item.getItemId()){
            case android.R.id.home:
            case R.id.action_done:
                //向物件列表傳出0
                setResult(0);
                finish();
                return true;
            case 3248160:
                setResult(90);
                finish();
                return true;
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
        }
        return super.onOptionsItemSelected(item);
    }

    //創建主題列表
    public void restoreActionBar() {
        // Non-null because onCreate set the toolbar as the support action bar first; the up arrow
        // enabled here arrives as android.R.id.home in onOptionsItemSelected.
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setTitle("房屋物件");
    }

    //得到會員資料
    private HashMap<String, String> getMemberParams() {
        // Credentials come from the "data" entry of the private login_member preferences, passed
        // through OfficialMember.memberDecryptAES and gsonRetrieve; the map holds exactly USERID
        // and USERPASSWORD and becomes the POST body of both requests.
        SharedPreferences share = this.getSharedPreferences("login_member", MODE_PRIVATE);
        HashMap<String, String> params = new HashMap<>();
        OfficialMember member = OfficialMember.gsonRetrieve(OfficialMember.memberDecryptAES(share.getString("data", "")));
        params.put("USERID", member.getUserID());
        params.put("USERPASSWORD", member.getUserEncryption());
        return params;
    }

    //從資料庫讀取「房屋物件」
    private void listRefresh() {
        // Each call builds a new task because one AsyncTask instance can only be executed once;
        // the reply is handled later on the main thread in onPostExecute.
        HashMap<String, String> params = getMemberParams();
        new HouseObjectGetNetwork(params).execute();
    }

    //將現在的使用者選擇的物件存至資料庫
    private void listSave(){
        // The values sent are whatever the fields hold when setURL runs on the background thread,
        // not at the moment this is called.
        HashMap<String, String> params = getMemberParams();
        new HouseObjectEditNetwork(params).execute();
    }

    //將DataBase的結果以類別與項目相互對應呈現
    private void setObjectValue(JSONObject ob) throws JSONException {
        // Each getString throws JSONException if its key is absent, which makes the caller fall
        // back to initObjectValue and leave loaded false.
        String houseType = ob.getString("HD17");
        // Only these six HD17 codes enable the floor remark field; for example a record with HD17
        // "6" makes floorRemarkEdit editable, while "1" leaves it disabled.
        if (houseType.equals("4")||houseType.equals("6")||houseType.equals("7")||houseType.equals("D")||
                houseType.equals("E")||houseType.equals("0")){
            floorRemarkSwitch = true;}
        this.appeal = ob.getString("HD90");
        this.elevator = ob.getString("HD118");
        this.community = ob.getString("HD64");
        this.status = ob.getString("HD69");
        this.basePrice = ob.getString("HD96");
        // HD18 is the material code later matched against materials_key to pick the spinner
        // position.
        this.mainMaterials = ob.getString("HD18");
        this.adminFeeText = ob.getString("HD19");
        this.floorNumber = ob.getString("HD158");
        this.floor = ob.getString("HD15");
        this.floorRemark = ob.getString("HD130");
        // The build year is compared with the Minguo year when the age text is computed, and its
        // picker offers Minguo years, so HD146 must be stored in that form for the age to be
        // right.
        this.buildYear = ob.getString("HD146");
        this.buildMonth = ob.getString("HD147");
        this.buildDay = ob.getString("HD148");
        this.publicRate = ob.getString("HD195");
    }

    //清空所有項目,設定為初始值
    private  void initObjectValue(){
        // This runs only when the load response cannot be parsed. The widgets are not refreshed
        // from these values, and loaded stays false, so onStop does not send them.
        this.floorRemarkSwitch = false;
        this.appeal = "";
        this.elevator = "";
        this.community = "";
        this.status = "";
        this.basePrice = "0";
        this.mainMaterials = "";
        this.adminFeeText = "";
        this.floorNumber = "";
        this.floor = "";
        this.floorRemark = "";
        this.buildYear = "";
        this.buildMonth = "";
        this.buildDay = "";
        this.publicRate = "";
    }

    //將項目在畫面上呈現
    private void displayObjectValue(){
        //認租金額
        appealEdit.setText(appeal);
        // Each watcher is attached after setText, so the initial fill does not fire it; afterwards
        // every text change copies the whole text into the matching field. listRefresh is started
        // only from onCreate, so each watcher is added once.
        appealEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override
            public void afterTextChanged(Editable s) {appeal = appealEdit.getText().toString();}
        });
        //是否有電梯
        //Y為有,N為沒有,其他皆為未知
        if (elevator.equals("Y")){
            // The radio is checked before the change listener is attached, so this does not write
            // elevator; the colours are set by hand to match the listener's white highlight on the
            // checked option.
            elevatorYes.setChecked(true);
            elevatorYes.setTextColor(Color.parseColor("#FFFFFF"));
            elevatorNo.setTextColor(Color.parseColor("#000000"));
            elevatorUnknown.setTextColor(Color.parseColor("#000000"));}
        else if (elevator.equals("N")){
            elevatorNo.setChecked(true);
            elevatorYes.setTextColor(Color.parseColor("#000000"));
            elevatorNo.setTextColor(Color.parseColor("#ffffff"));
            elevatorUnknown.setTextColor(Color.parseColor("#000000"));}
        else{
            elevatorUnknown.setChecked(true);
            elevatorYes.setTextColor(Color.parseColor("#000000"));
            elevatorNo.setTextColor(Color.parseColor("#000000"));
            elevatorUnknown.setTextColor(Color.parseColor("#ffffff"));}
        // Choosing unknown writes "", so a loaded code other than Y or N is kept only until the
        // user picks any option.
        elevatorGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId){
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
                        Log.e("sdff", "elevatorGroupError");};
            }});
        //社區名稱
        communityEdit.setText(community);
        communityEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override
            public void afterTextChanged(Editable s) {community = communityEdit.getText().toString();}
        });
        //目前狀態
        statusEdit.setText(status);
        statusEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override
            public void afterTextChanged(Editable s) {status = statusEdit.getText().toString();}
        });
        //租金低消起價
        basePriceEdit.setText(basePrice);
        basePriceEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override
            public void afterTextChanged(Editable s) {basePrice = basePriceEdit.getText().toString();;}
        });
        //主要建材
        // Position 0 is the hint, which HintSpinnerAdapter greys and disables in the drop-down.
        String[] materials_name = {"請選擇建材","鋼筋混凝土(RC)","鋼骨鋼筋混凝土(SRC)","鋼構(KC)","加強磚造","鐵皮屋",
                "日式鋼骨結構","木造建材","其他","待查","水泥磚木蓋瓦","鐵筋水泥磚","鋼筋混凝土加強磚造","純鋼骨(S.C.C)造"};
        // materials_key[i] is the code for materials_name[i]. Both arrays must keep the same
        // length and order, and the loop bound 14 below must match that length.
        String[] materials_key = {"","1","2","3","4","5","6","7","8","9","A","B","C","D"};
        // The adapter greys position 0 and disables it in the drop-down only, so setSelection(0)
        // from code still works.
        HintSpinnerAdapter materialsAdapter = new HintSpinnerAdapter(this,R.layout.spinner_row_1, materials_name);
        mainMaterialsSpinner.setAdapter(materialsAdapter);
        // An empty or unmatched stored code leaves the spinner at position 0, the hint.
        for (int i=0;i<14;i++){
            // Example: a stored code "A" matches index 10 and selects 水泥磚木蓋瓦.
            if (mainMaterials.equals(materials_key[i])){
                mainMaterialsSpinner.setSelection(i);
                break;}
            }
        // Spinner reports its initial selection after layout, so onItemSelected also runs on load.
        // Position 0 is only the hint and is skipped, so an empty or unmatched code is kept.
        mainMaterialsSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Example: picking 鋼構(KC) at position 3 writes "3", which is later sent as HD18.
                if (position != 0)
                    mainMaterials = materials_key[position];}
            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
            });
        //管理費
        adminFeeEdit.setText(adminFeeText);
        adminFeeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override
            public void afterTextChanged(Editable s) {adminFeeText = adminFeeEdit.getText().toString();;}
        });
        //公設比
        publicRateEdit.setText(publicRate);
        publicRateEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override
            public void afterTextChanged(Editable s) {publicRate = publicRateEdit.getText().toString();;}
        });
        //總樓層數
        floorNumberEdit.setText(floorNumber);
        floorNumberEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override
            public void afterTextChanged(Editable s) {floorNumber = floorNumberEdit.getText().toString();;}
        });
        //樓層
        floorEdit.setText(floor);
        floorEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override
            public void afterTextChanged(Editable s) {floor = floorEdit.getText().toString();}
        });
        //層屋
        floorRemarkEdit.setText(floorRemark);
        floorRemarkEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override
            public void afterTextChanged(Editable s) {floorRemark = floorRemarkEdit.getText().toString();}
        });
        // Applied after the watcher is attached; a disabled field still shows its loaded text, and
        // its value is sent as HD130 either way.
        floorRemarkEdit.setEnabled(floorRemarkSwitch);
        //屋齡,以民國年計算
        Calendar calendar = Calendar.getInstance();
        // Converts the Gregorian year to the Minguo year by subtracting 1911; the value is
        // captured here once and used by the year picker and the age text at the end of this
        // method.
        int year =  calendar.get(Calendar.YEAR) - 1911;
        //建成年份
        buildYearEdit.setText(buildYear);
        // Not focusable, so tapping opens the picker instead of the keyboard; the text changes
        // only through the picker or the clear button.
        buildYearEdit.setFocusable(false);
        buildYearEdit.setClickable(true);
        buildYearEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buildDateFlag = 0;
                // The range is year-85 to year+5 inclusive; the two loops together give 91
                // ascending entries, so with year 100 the list runs from 民國15年 to 民國105年.
                int min_year = year - 85;
                int max_year = year + 5;
                ArrayList<String> name = new ArrayList<>();
                ArrayList<String> value = new ArrayList<>();
                for (int i=min_year;i<year;i++){
                    name.add("民國"+String.valueOf(i)+"年");
                    value.add(String.valueOf(i));
                }
                for (int i=year;i<=max_year;i++){
                    name.add("民國"+String.valueOf(i)+"年");
                    value.add(String.valueOf(i));
                }
                // The current value is passed as the preselection; numberDialogCallBack routes
                // whatever it receives by the buildDateFlag set above.
                NumberDialogFragment number_dialog = NumberDialogFragment.newInstance(name, value, "建成年份", String.valueOf(buildYear));
                number_dialog.setCancelable(true);
                number_dialog.show(getSupportFragmentManager(), "Dialog");
            }
        });
        // Clearing stores "0" rather than "", and both are treated as unset by the age text; the
        // "0" is still sent as HD146.
        buildYearClearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buildYear = "0";
                buildYearEdit.setText(buildYear);
                buildYearsTextView.setText("");
            }
        });
        //建成月份
        buildMonthEdit.setText(buildMonth);
        buildMonthEdit.setFocusable(false);
        buildMonthEdit.setClickable(true);
        buildMonthEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buildDateFlag = 1;
                ArrayList<String> name = new ArrayList<>();
                ArrayList<String> value = new ArrayList<>();
                // Offers 1 to 12 whatever the year, and the day picker offers 1 to 31 whatever the
                // month, so no date check happens on this screen.
                for (int i=1;i<=12;i++){
                    name.add(String.valueOf(i)+"月");
                    value.add(String.valueOf(i));}
                NumberDialogFragment number_dialog = NumberDialogFragment.newInstance(name, value, "建成月份", String.valueOf(buildMonth));
                number_dialog.setCancelable(true);
                number_dialog.show(getSupportFragmentManager(), "Dialog");
            }
        });
        buildMonthClearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the year clear, this leaves buildYearsTextView alone because the age
                // depends only on the year.
                buildMonth = "0";
                buildMonthEdit.setText(buildMonth);
            }
        });
        //建成日期
        buildDayEdit.setText(buildDay);
        buildDayEdit.setFocusable(false);
        buildDayEdit.setClickable(true);
        buildDayEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buildDateFlag = 2;
                ArrayList<String> name = new ArrayList<>();
                ArrayList<String> value = new ArrayList<>();
                for (int i=1;i<=31;i++){
                    name.add(String.valueOf(i)+"日");
                    value.add(String.valueOf(i));}
                NumberDialogFragment number_dialog = NumberDialogFragment.newInstance(name, value, "建成日期", String.valueOf(buildDay));
                number_dialog.setCancelable(true);
                number_dialog.show(getSupportFragmentManager(), "Dialog");
            }
        });
        buildDayClearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buildDay = "0";
                buildDayEdit.setText(buildDay);
            }
        });
        // Example: with year 100 and a stored buildYear of "80", the text reads 屋齡約(20)年. Any
        // stored year other than "", "0" or an integer makes Integer.valueOf throw here.
        if (buildYear.equals("0")||buildYear.equals("")){
            buildYearsTextView.setText("");
        }else {
            buildYearsTextView.setText("屋齡約("+String.valueOf(year - Integer.valueOf(buildYear))+")年"); }
    }

    @Override
    public void numberDialogCallBack(String item) {
        //如果日期Flag為0 = 建成年份
        //如果日期Flag為1 = 建成月份
        //如果日期Flag為2 = 建成日期
        switch (buildDateFlag){
            // The year branch recomputes the Minguo year and the age text so the display follows
            // the new pick, using the same "0" or "" unset rule as displayObjectValue; the month
            // and day branches only store and show the value.
            case 0:
            //建成年份
            buildYear = item;
            buildYearEdit.setText(item);
                Calendar calendar = Calendar.getInstance();
                int year =  calendar.get(Calendar.YEAR) - 1911;
                if (buildYear.equals("0")||buildYear.equals("")){
                    buildYearsTextView.setText("");
                }else {
                    // Example: picking "95" when the Minguo year is 100 shows 屋齡約(5)年.
                    buildYearsTextView.setText("屋齡約("+String.valueOf(year - Integer.valueOf(buildYear))+")年"); }
            break;
            case 1:
            //建成月份
            buildMonth = item;
            buildMonthEdit.setText(item);
            break;
            case 2:
            //建成日期
            buildDay = item;
            buildDayEdit.setText(item);
            break;
            default:
            Log.e("dseeoo", "houseBuildDateFlagError");
        }
    }

    //資料庫網路設定
    public class HouseObjectEditNetwork extends AsyncTask<String, String, String> {
        /**
         * The credential map from getMemberParams; it becomes the form-encoded POST body, while
         * the record itself travels in the URL built by setURL.
         */
        private HashMap<String, String> mData;

        public HouseObjectEditNetwork(HashMap<String, String> data) {
            mData = data;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        //開啟網路執行緒,透過URL添加參數與HashMap資料表
        //以BufferedWriter將資料寫入網頁中
        @Override
        protected String doInBackground(String... params) {
            // Starts empty and stays empty on a non-200 reply or any exception, which
            // onPostExecute treats as a failed save.
            String result = "";
            // setURL runs on this background thread and reads the activity's fields directly.
            try {URL url=new URL(setURL());
                HttpURLConnection urlcon = (HttpURLConnection) url.openConnection();
                // Connect and read each give up after 15 seconds; the resulting exception is
                // caught below and the empty result returned.
                urlcon.setReadTimeout(15000);
                urlcon.setConnectTimeout(15000);
                urlcon.setRequestMethod("POST");
                urlcon.setDoInput(true);
                urlcon.setDoOutput(true);
                urlcon.setUseCaches(false);
                // The body must be written and closed before getResponseCode, which sends the
                // request and waits for the reply.
                OutputStream os = urlcon.getOutputStream();
                BufferedWriter buffW_out = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                buffW_out.write(getPostDataString(mData));
                buffW_out.flush();
                buffW_out.close();
                os.close();
                String inLine = "";
                // Only a 200 body is read; lines are joined without separators, so a reply of "1"
                // followed by a newline arrives as exactly "1".
                if (urlcon.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    BufferedReader buffR_in = new BufferedReader(new InputStreamReader(urlcon.getInputStream()));
                    while((inLine = buffR_in.readLine())!=null) {
                        result += inLine;}
                    buffR_in.close();
                }
                urlcon.disconnect();
            } catch (Exception e) {
                // Logs whatever had been read before the failure together with the exception.
                Log.e("MYAPA", result, e);
            }
            return result;
        }


        //獲取網頁回應,依回應碼顯示結果
        @Override
        protected void onPostExecute(String result_str) {
            // These are exact string matches: "0" and "9" show their messages and close the
            // screen, while "1" only confirms the save.
            if(result_str.equals("0")){
                Toast.makeText(RealtyHouseObjectEditBaseActivity.this, "資料驗證失敗", Toast.LENGTH_LONG).show();
                // onStop also runs when the screen merely goes to the background, so this reply
                // can close a screen the user will return to.
                finish();}
            else if(result_str.equals("9")){
                Toast.makeText(RealtyHouseObjectEditBaseActivity.this, "使用者已被設定為暫停使用狀態", Toast.LENGTH_LONG).show();
                finish();}
            else if(result_str.equals("1")){
                Toast.makeText(RealtyHouseObjectEditBaseActivity.this, "儲存完成", Toast.LENGTH_LONG).show();}
            else{
                // Any other reply, such as "" after a network error or non-200, is a failed save.
                Toast.makeText(RealtyHouseObjectEditBaseActivity.this, "儲存失敗，請稍後再試", Toast.LENGTH_LONG).show();
                Log.e("sdwwt",result_str);
            }
        }

        //將HashMap的資料轉為POST字串
        //參數之間以&符號隔開
        private String getPostDataString(HashMap<String, String> params) throws UnsupportedEncodingException {
            // Example: {USERID=u, USERPASSWORD=p} becomes USERID=u&USERPASSWORD=p; HashMap gives
            // no iteration order, so the pairs may come out reversed, and an empty map yields "".
            StringBuilder result = new StringBuilder();
            boolean first = true;
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (first)
                    first = false;
                else
                    result.append("&");
                result.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
                result.append("=");
                result.append(URLEncoder.encode(entry.getValue(), "UTF-8"));}
            return result.toString();
        }

        /**
         * Uses service 4 with A1 to A4 appended as they are, followed by one parameter per edited
         * field; getResources is reached through the enclosing activity.
         */
        private String setURL(){
            String url = getResources().getString(R.string.Server_URL) + getResources().getString(R.string.Realty_House_Object_Edit) +
                    "?service="+ "4";
            url += "&A1="+ A1;
            url += "&A2="+ A2;
            url += "&A3="+ A3;
            url += "&A4="+ A4;
            try {
                // Typed fields are URL-encoded. Values appended without URLEncoder (elevator,
                // mainMaterials and the build date) are codes set by this screen and must not
                // contain &, =, spaces or non-ASCII text, or the query string breaks.
                url += "&HD90="+ URLEncoder.encode(appeal, "UTF-8");
                url += "&HD118="+ elevator;
                url += "&HD64="+ URLEncoder.encode(community, "UTF-8");
                url += "&HD69="+ URLEncoder.encode(status, "UTF-8");
                url += "&HD96="+ URLEncoder.encode(basePrice, "UTF-8");
                url += "&HD18="+ mainMaterials;
                url += "&HD19="+ URLEncoder.encode(adminFeeText, "UTF-8");
                url += "&HD158="+ URLEncoder.encode(floorNumber, "UTF-8");
                url += "&HD15="+ URLEncoder.encode(floor, "UTF-8");
                url += "&HD130="+ URLEncoder.encode(floorRemark, "UTF-8");
                url += "&HD146="+ buildYear;
                url += "&HD147="+ buildMonth;
                url += "&HD148="+ buildDay;
                url += "&HD195="+ URLEncoder.encode(publicRate, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                // On this exception the URL is returned with only the parameters appended so far;
                // UTF-8 is a charset every Java platform must support, so this path is not
                // expected.
                e.printStackTrace();
            }
            return url;
        }

    }

    //資料庫網路設定
    public class HouseObjectGetNetwork extends AsyncTask<String, String, String> {
        private HashMap<String, String> mData;
        /**
         * The wait dialog from onPreExecute; it cannot be cancelled and is dismissed at the end of
         * onPostExecute, so the screen is blocked for the whole load.
         */
        private Dialog dialog;

        public HouseObjectGetNetwork(HashMap<String, String> data) {
            mData = data;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            //跳出等待連結中
            dialog = new Dialog(RealtyHouseObjectEditBaseActivity.this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.wait_dialog);
            dialog.setCancelable(false);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.show();
        }

        //開啟網路執行緒,透過URL添加參數與HashMap資料表
        //以BufferedWriter將資料寫入網頁中
        @Override
        protected String doInBackground(String... params) {
            String result = "";
            // The read request puts type HD and the four keys in the query and sends the same
            // credential POST body as the save.
            try {URL url=new URL(getResources().getString(R.string.Server_URL)+getResources().getString(R.string.Realty_Object_Raw)+
                    "?type="+"HD"+"&A1="+ A1 + "&A2="+ A2 + "&A3="+ A3 + "&A4="+ A4);
                HttpURLConnection urlcon = (HttpURLConnection) url.openConnection();
                urlcon.setReadTimeout(15000);
                urlcon.setConnectTimeout(15000);
                urlcon.setRequestMethod("POST");
                urlcon.setDoInput(true);
                urlcon.setDoOutput(true);
                urlcon.setUseCaches(false);
                OutputStream os = urlcon.getOutputStream();
                BufferedWriter buffW_out = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                buffW_out.write(getPostDataString(mData));
                buffW_out.flush();
                buffW_out.close();
                os.close();
                String inLine = "";
                // A non-200 reply leaves result as "", which JSONArray cannot parse, so the load
                // ends in initObjectValue.
                if (urlcon.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    BufferedReader buffR_in = new BufferedReader(new InputStreamReader(urlcon.getInputStream()));
                    while((inLine = buffR_in.readLine())!=null) {
                        result += inLine;}
                    buffR_in.close();
                }
                urlcon.disconnect();
            } catch (Exception e) {
                Log.e("MYAPA", result, e);
            }
            return result;
        }


        //獲取網頁回應,並將資料呈現於畫面
        @Override
        protected void onPostExecute(String result_str) {
            //標頭項目
            crucialText = findViewById(R.id.crucialText);
            // The header labels are wired here, after the reply, not in onCreate, so they stay
            // inert when onCreate skipped loading.
            imageText = findViewById(R.id.imageText);
            otherText = findViewById(R.id.otherText);
            View.OnClickListener clickListener_label = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each label maps to one result code: crucialText 99, imageText 98, otherText
                    // 96; an unmatched id keeps 0. The four keys travel in the extras, as with the
                    // page buttons.
                    int resultCode = 0;
                    switch (v.getId()){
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
                            Log.e("dvt55", "HouseObjectEditLabelError");}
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
            crucialText.setOnClickListener(clickListener_label);
            imageText.setOnClickListener(clickListener_label);
            otherText.setOnClickListener(clickListener_label);
            // The labels are wired before these checks, so they still work after a failed parse.
            if(result_str.equals("0")){
                Toast.makeText(RealtyHouseObjectEditBaseActivity.this, "資料驗證失敗", Toast.LENGTH_LONG).show();
                finish();}
            else if(result_str.equals("9")){
                Toast.makeText(RealtyHouseObjectEditBaseActivity.this, "使用者已被設定為暫停使用狀態", Toast.LENGTH_LONG).show();
                finish();}
            else{
                try {
                    //將回應轉換為物件資料並呈現
                    JSONArray jsonArray = new JSONArray(result_str);
                    // Only the first row is used; an empty array throws JSONException here.
                    object = jsonArray.getJSONObject(0);
                    setObjectValue(object);
                    displayObjectValue();
                    // Set last, so any JSONException from setObjectValue leaves it false and the
                    // save in onStop stays off.
                    loaded = true;
                } catch(JSONException e){
                    //回應無法解析時直接初始化該物件資料
                    initObjectValue();
                    e.printStackTrace();
                    Log.e("ee3",result_str);}}
            // Reached after each of the three branches, including after finish in the "0" and "9"
            // cases.
            dialog.dismiss();
        }

        //將HashMap的資料轉為POST字串
        //參數之間以&符號隔開
        private String getPostDataString(HashMap<String, String> params) throws UnsupportedEncodingException {
            // Builds the same body as the save task's helper: each key and value is URL-encoded
            // and the pairs are joined with &.
            StringBuilder result = new StringBuilder();
            boolean first = true;
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (first)
                    first = false;
                else
                    result.append("&");
                result.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
                result.append("=");
                result.append(URLEncoder.encode(entry.getValue(), "UTF-8"));}
            return result.toString();}
    }

    //第一筆資料設定為灰色且不可選的spinner class
    public class HintSpinnerAdapter extends ArrayAdapter<String> {
        /**
         * Used by the material spinner in displayObjectValue, where position 0 holds the prompt
         * text.
         */
        public HintSpinnerAdapter(Context context, int resource, String[] objects) {
            super(context, resource, objects);
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {

            View view = super.getDropDownView(position, convertView, parent);
            // The cast requires the row layout to be a single TextView, which ArrayAdapter built
            // from a bare resource id also expects.
            TextView tv = (TextView) view;
            if (position == 0) {
                tv.setTextColor(Color.GRAY);
            }
            else {
                // Every other row is set back to black because drop-down rows can be recycled
                // through convertView, and a reused row would otherwise keep the grey.
                tv.setTextColor(Color.BLACK);
            }
            return view;
        }
        @Override
        public boolean isEnabled(int position) {
            // Disabled entries cannot be picked from the drop-down, so onItemSelected sees
            // position 0 only from the initial or a programmatic selection.
            return position != 0;
        }
    }

}
