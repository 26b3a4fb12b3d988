/*
 * Runs the login screen. It takes a user ID and password, hashes the password with Utils.MD5, and
 * posts both as a form through postForLogin. If the server returns a member record containing
 * HOUSEUSER, login stores that member encrypted in the "login_member" preferences and opens
 * RealtyMainActivity. On creation it first resets malformed township values in six search
 * preference files. It then runs CommonStatusCheckTask, whose listener chooses between a silent
 * re-login with the stored member, a token recheck, an update dialog and a maintenance dialog. The
 * "login_member" preferences are shared state: login writes them, the failure paths clear them,
 * and the status check reads them.
 */
package com.jalririo.taipingshan.activity;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.jalririo.taipingshan.R;
import com.jalririo.taipingshan.fragment.ForgetPasswordWarningDialogFragment;
import com.jalririo.taipingshan.fragment.GeneralTextDialogFragment;
import com.jalririo.taipingshan.fragment.MaintainDialogFragment;
import com.jalririo.taipingshan.fragment.UpdateWarningDialogFragment;
import com.jalririo.taipingshan.tools.CommonStatusCheckTask;
import com.jalririo.taipingshan.tools.OfficialMember;
import com.jalririo.taipingshan.tools.Utils;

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
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the forgot-password dialog callback so the dialog fragment can hand back the task it
 * was given and this activity decides whether to run it.
 */
public class MainActivity extends AppCompatActivity implements ForgetPasswordWarningDialogFragment.forgetPasswordDialogCompliant{

    EditText nameEdit,passwordEdit;
    Button loginButton,forgetPasswordButton;
    /**
     * Holds the Utils.MD5 hash of the password typed most recently. The enter-key handler and the
     * login button each overwrite it just before building a request.
     */
    private String encryption;
    /**
     * A clickable layout that opens another app or its store page. It is hidden in multi-window
     * mode and whenever either input field gains focus.
     */
    LinearLayout yes319Intent;

    /**
     * Fires only when multi-window mode changes. Leaving multi-window mode is the only place that
     * shows the link again after a focus change has hidden it.
     */
    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        super.onMultiWindowModeChanged(isInMultiWindowMode);
        if (isInMultiWindowMode) {
            yes319Intent.setVisibility(View.GONE);
        } else {
            yes319Intent.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        nameEdit = findViewById(R.id.nameEdit);
        passwordEdit = findViewById(R.id.passwordEdit);
        loginButton = findViewById(R.id.loginButton);
        forgetPasswordButton = findViewById(R.id.forgetPasswordButton);
        yes319Intent = findViewById(R.id.yes319Intent);

        nameEdit.setCompoundDrawablesWithIntrinsicBounds(R.drawable.people,0,0,0);
        passwordEdit.setCompoundDrawablesWithIntrinsicBounds(R.drawable.lock,0,0,0);

        // Six files are checked: the temporary and saved search settings for house, land and rent.
        ArrayList<SharedPreferences> searchPrefs = new ArrayList<>();
        searchPrefs.add(getSharedPreferences("temp_searchPreFile_house", Context.MODE_PRIVATE));
        searchPrefs.add(getSharedPreferences("temp_searchPreFile_land", Context.MODE_PRIVATE));
        searchPrefs.add(getSharedPreferences("temp_searchPreFile_rent", Context.MODE_PRIVATE));
        searchPrefs.add(getSharedPreferences("searchPreFile_house", Context.MODE_PRIVATE));
        searchPrefs.add(getSharedPreferences("searchPreFile_land", Context.MODE_PRIVATE));
        searchPrefs.add(getSharedPreferences("searchPreFile_rent", Context.MODE_PRIVATE));

        // Reset township values longer than five characters that contain no '-'
        for(int i=0;i<searchPrefs.size();i++){
            // Example: "ABCDEFG" (seven characters, no dash) becomes "". "AB-CDEFG" is kept
            // because it contains a dash, and "ABCDE" is kept because length 5 is not greater than
            // 5.
            if(searchPrefs.get(i).getString("township","").length()>5 && !searchPrefs.get(i).getString("township","").contains("-")){
                searchPrefs.get(i).edit()
                        .putString("township", "")
                        .commit();
            }
        }

        // Both field focus listeners only hide the link. Nothing in these listeners shows it again
        // when focus leaves.
        nameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    MainActivity.this.yes319Intent.setVisibility(View.GONE);
                }
            }
        });
        nameEdit.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Consume the enter key press without further action
                return event.getAction() == KeyEvent.ACTION_DOWN
                        && keyCode == KeyEvent.KEYCODE_ENTER;
            }
        });
        passwordEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    MainActivity.this.yes319Intent.setVisibility(View.GONE);
                }
            }
        });
        // Enter on the password field logs in like the button does, but also sends the stored FCM
        // token as oldToken when one exists. It returns true for Enter whether or not the fields
        // are filled, and false for other keys so normal typing still works.
        passwordEdit.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN
                        && keyCode == KeyEvent.KEYCODE_ENTER) {
                    HashMap<String,String> mUserData=new HashMap<String,String>();

                    if(!nameEdit.getText().toString().equals("") && !passwordEdit.getText().toString().equals("")){
                        String token = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("pref_FCM_TOKEN", "");
                        if(!token.equals("")){
                            mUserData.put("oldToken", token);
                        }else{
                            Log.e("sds","ds");
                        }
                        // The server receives this hash in USERPASSWORD, never the typed password.
                        encryption=Utils.MD5(passwordEdit.getText().toString());


                        mUserData.put("USERID",nameEdit.getText().toString());
                        mUserData.put("USERPASSWORD",encryption);

                        // Each attempt needs a new task, because an AsyncTask instance can be
                        // executed only once.
                        new postForLogin(mUserData).execute();
                    }else{
                        // Both fields must be non-empty. Nothing is trimmed, so a field holding
                        // only spaces passes this check.
                        GeneralTextDialogFragment.newInstance("錯誤","帳號及密碼登入時不可留空。",GeneralTextDialogFragment.ONE_BUTTON).show(getSupportFragmentManager(),"Dialog");
                    }
                    return true;
                }
                return false;
            }
        });
        // The button path sends USERID and USERPASSWORD, plus the "dialog" entry that the
        // postForLogin constructor adds. Unlike the Enter-key path, it does not add oldToken.
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HashMap<String,String> mUserData=new HashMap<String,String>();

                if(!nameEdit.getText().toString().equals("") && !passwordEdit.getText().toString().equals("")){
                    encryption=Utils.MD5(passwordEdit.getText().toString());


                    mUserData.put("USERID",nameEdit.getText().toString());
                    mUserData.put("USERPASSWORD",encryption);

                    new postForLogin(mUserData).execute();
                }else{
                    GeneralTextDialogFragment.newInstance("錯誤","帳號及密碼登入時不可留空。",GeneralTextDialogFragment.ONE_BUTTON).show(getSupportFragmentManager(),"Dialog");
                }
            }
        });

        forgetPasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the user ID is needed. The task is built here but runs only if the warning
                // dialog's positive button calls forgetPasswordPositiveClick.
                if(!nameEdit.getText().toString().equals("")){
                    HashMap<String,String> mUserData=new HashMap<String,String>();
                    mUserData.put("USERID",nameEdit.getText().toString());
                    ForgetPasswordWarningDialogFragment.newInstance(new ForgetPasswordTask(mUserData)).show(getSupportFragmentManager(),"dialog");
                }else{
                    GeneralTextDialogFragment.newInstance("錯誤","帳號不可留空。",GeneralTextDialogFragment.ONE_BUTTON).show(getSupportFragmentManager(),"Dialog");
                }
            }
        });

        // onMultiWindowModeChanged fires only on changes, so the starting state is applied here.
        // The SDK check is needed because isInMultiWindowMode exists only from API level N.
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.N && isInMultiWindowMode()) {
            yes319Intent.setVisibility(View.GONE);
        }

        yes319Intent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getLaunchIntentForPackage returns null when the target app is not installed.
                // That case, and an ActivityNotFoundException on launch, both fall back to opening
                // the app's web store page.
                Intent launchIntent = getPackageManager().getLaunchIntentForPackage("com.jalririo.dongshanriver");
                if (launchIntent != null) {
                    try{
                        startActivity(launchIntent);
                    }catch (ActivityNotFoundException anfe) {
                        Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.jalririo.dongshanriver"));
                        startActivity(myIntent);
                    }
                }else{
                    Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.jalririo.dongshanriver"));
                    startActivity(myIntent);
                }
            }
        });



        // Runs on every onCreate, so a recreated activity starts its own check.
        CommonStatusCheckTask mCommonStatusCheckTask = new CommonStatusCheckTask(MainActivity.this);

        mCommonStatusCheckTask.setListener(new CommonStatusCheckTask.OnCommonStatusCheckCompleteListener() {
            @Override
            public void serviceStatusReturn(JSONObject mJSONObject) {
                // Rotated meanwhile: the new screen runs its own check.
                if(isDestroyed())
                    return;

                // These defaults stand when the JSON is null or parsing stops early: the service
                // counts as unusable, and the maintenance dialog shows the generic message.
                boolean useService=false;
                boolean needUpdate=false;
                String log="";
                String showLog="目前服務無法正常使用，請稍後再試。";
                boolean showMaintainDialog=true;

                if(mJSONObject!=null){
                    try {
                        // A missing "status" or "need-update" key counts as "false". Only the
                        // exact string "true" enables each flag.
                        String status = mJSONObject.has("status") ? mJSONObject.getString("status") : "false";
                        String update = mJSONObject.has("need-update") ? mJSONObject.getString("need-update") : "false";
                        useService = status.equals("true");
                        // "log" is read only when the service is off. If that key is missing,
                        // getString throws and the remaining assignments are skipped. Example:
                        // {"status":"false"} leaves needUpdate false and log "".
                        log = useService ? "" : mJSONObject.getString("log");
                        needUpdate = update.equals("true");
                        // When the service is up, log is still "", so an update takes its text
                        // from "log". Example: status "true" and need-update "true" give the
                        // server's log text for the update dialog.
                        log = needUpdate ? (log.equals("")?mJSONObject.getString("log"):log) : log;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    if(useService){
                        SharedPreferences sharedPreferences=MainActivity.this.getSharedPreferences("login_member", Context.MODE_PRIVATE);

                        String token = PreferenceManager.getDefaultSharedPreferences(MainActivity.this.getApplicationContext())
                                .getString("pref_FCM_TOKEN", "");
                        // With a stored login, the app silently logs in again using the decrypted
                        // member's ID and stored hash. The update dialog is not shown on this
                        // branch.
                        if (sharedPreferences.getBoolean("login",false)){
                            HashMap<String, String> mUserData = new HashMap<String, String>();
                            OfficialMember member= OfficialMember.gsonRetrieve(OfficialMember.memberDecryptAES(sharedPreferences.getString("data","")));

                            if (!token.equals("")) {
                                mUserData.put("oldToken", token);
                            }

                            mUserData.put("USERID", member.getUserID());
                            mUserData.put("USERPASSWORD", member.getUserEncryption());


                            new postForLogin(mUserData).execute();
                        }else{
                            // Without a stored login, a saved token triggers a recheck request.
                            // The update dialog here is created with false, unlike the true used
                            // when the service is down.
                            if(!token.equals("")) {
                                new MemberLogoutRecheck().execute();
                            }
                            if (needUpdate){
                                UpdateWarningDialogFragment.newInstance(log,false).show(getSupportFragmentManager(), "Dialog");
                            }
                        }
                    }
                    else{
                        try {
                            // Service down, an update needed and "type" equal to "version" shows
                            // the update dialog instead of the maintenance dialog. Otherwise the
                            // server's log replaces the generic text. If "type" or "log" is
                            // missing, the exception skips that step and the generic message is
                            // shown.
                            if(needUpdate && mJSONObject.getString("type").equals("version")){
                                showMaintainDialog=false;
                                UpdateWarningDialogFragment.newInstance(log,true).show(getSupportFragmentManager(), "Dialog");
                            }else {
                                showLog=mJSONObject.getString("log");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if(showMaintainDialog)
                            MaintainDialogFragment.newInstance(showLog).show(getSupportFragmentManager(), "Dialog");
                    }
                }else{
                    MaintainDialogFragment.newInstance(showLog).show(getSupportFragmentManager(), "Dialog");
                }
            }
        });
        mCommonStatusCheckTask.taskExecute();
    }

    /**
     * The cast holds because the only task handed to ForgetPasswordWarningDialogFragment in this
     * activity is a ForgetPasswordTask.
     */
    @Override
    public void forgetPasswordPositiveClick(AsyncTask mAsyncTask) {
        ((ForgetPasswordTask)mAsyncTask).execute();
    }

    /**
     * Cancelling leaves the prepared task unexecuted, so no request is sent.
     */
    @Override
    public void forgetPasswordNegativeClick() {

    }



    /**
     * Sends the saved FCM token, the platform and the package name to the FCM_register endpoint as
     * GET query parameters. The values are concatenated into the URL as they are.
     */
    class MemberLogoutRecheck extends AsyncTask<Void,Void,String>
    {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... params)
        {

            String token = "";
            String packageName="";
            // Response lines are joined with no separators. The result stays "" for a non-200
            // status.
            String result = new String("");
            HttpURLConnection httpURLConnection = null;
            try
            {
                token = PreferenceManager.getDefaultSharedPreferences(MainActivity.this.getApplicationContext())
                        .getString("pref_FCM_TOKEN", "");
                packageName=MainActivity.this.getApplicationContext().getPackageName();
                httpURLConnection = (HttpURLConnection) new URL(
                        MainActivity.this.getResources().getString(R.string.Server_URL)+
                                MainActivity.this.getResources().getString(R.string.FCM_register)+"?"+
                                "oldToken="+token+
                                "&platform="+"Android"+
                                "&package="+packageName
                ).openConnection();
                httpURLConnection.setRequestMethod("GET");
                httpURLConnection.connect();

                if(httpURLConnection.getResponseCode()== HttpURLConnection.HTTP_OK){
                    BufferedReader bufferedReader=new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream()));
                    String line;
                    while((line=bufferedReader.readLine())!=null){
                        result += line;
                    }
                    bufferedReader.close();
                }
            } catch (Exception e) {
                // Returns whatever was read before the exception, often "".
                return result;
            }
            finally {
                if(httpURLConnection != null)
                    httpURLConnection.disconnect();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Any reply other than exactly "0" is logged, including an empty one.
            if(!result.equals("0")){
                Log.e("mem",result);
            }
        }
    }

    /**
     * Shows a blocking wait dialog, posts the form-encoded user ID to the Realty_Forget_Password
     * endpoint, then maps the reply to a toast.
     */
    public class ForgetPasswordTask extends AsyncTask<String,String,String> {
        private HashMap<String,String> mData=null;
        Dialog dialog;

        public ForgetPasswordTask(HashMap<String,String> mData){
            this.mData=mData;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();



            // Not cancelable, so the user cannot dismiss it while the request runs. onPostExecute
            // dismisses it on every path.
            dialog = new Dialog(MainActivity.this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.wait_dialog);
            dialog.setCancelable(false);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            String result="";
            HttpURLConnection httpURLConnection = null;
            try {
                httpURLConnection = (HttpURLConnection) new URL(
                        MainActivity.this.getResources().getString(R.string.Server_URL)+
                                MainActivity.this.getResources().getString(R.string.Realty_Forget_Password)
                ).openConnection();

                // Connect or read timeouts after 15 seconds end up in the catch. The result stays
                // "" and leads to the unexpected-error toast.
                httpURLConnection.setReadTimeout(15000);
                httpURLConnection.setConnectTimeout(15000);
                httpURLConnection.setRequestMethod("POST");


                httpURLConnection.setDoInput(true);
                httpURLConnection.setDoOutput(true);

                // The body must be written and closed before getResponseCode, which completes the
                // request.
                OutputStream os = httpURLConnection.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));
                writer.write(getPostDataString(mData));

                writer.flush();
                writer.close();
                os.close();

                if(httpURLConnection.getResponseCode()== HttpURLConnection.HTTP_OK){
                    BufferedReader bufferedReader=new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream()));
                    String line;
                    while((line=bufferedReader.readLine())!=null){
                        result += line;
                    }
                    bufferedReader.close();
                }
            } catch (Exception e) {
                Log.e("MYAPA", result,e);
            } finally {
                if(httpURLConnection != null)
                    httpURLConnection.disconnect();
            }

            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            // All whitespace is removed before the reply is compared. Example: " 1 " becomes "1"
            // and counts as success.
            String result_str=result.replaceAll("\\s+","");
            // Reply codes: "0" means no such account and also clears the password field; "9" means
            // suspended; "8" means no usable mailbox; "7" means sending failed; "1" means the
            // reset mail was sent. Any other reply, including "", is logged and shown as an
            // unexpected error.
            if (result_str.equals("0")){
                Toast.makeText(MainActivity.this,"查無帳號",Toast.LENGTH_LONG).show();
                passwordEdit.setText("");
            }else if (result_str.equals("9")){
                Toast.makeText(MainActivity.this,"使用者已被設定為暫停使用狀態",Toast.LENGTH_LONG).show();
            }else if (result_str.equals("8")){
                Toast.makeText(MainActivity.this,"找不到可用信箱，請來電(02)555-0123",Toast.LENGTH_LONG).show();
            }else if (result_str.equals("7")){
                Toast.makeText(MainActivity.this,"寄送失敗，請稍後再試，或請來電(02)555-0123",Toast.LENGTH_LONG).show();
            }else if (result_str.equals("1")){
                Toast.makeText(MainActivity.this,"密碼重設信件傳送完成",Toast.LENGTH_LONG).show();
            }else {
                if(result_str.equals("")){
                    Log.e("qwdqw","space");
                }else{
                    Log.e("qwdqw",result_str);
                }
                Toast.makeText(MainActivity.this,"非預期錯誤，請稍後再試，或來電(02)555-0123",Toast.LENGTH_LONG).show();
            }
            dialog.dismiss();
        }

        /**
         * Builds an application/x-www-form-urlencoded body. Example: {USERID="a b"} gives
         * "USERID=a+b". Pairs follow HashMap iteration order, not insertion order, and an empty
         * map gives "".
         */
        private String getPostDataString(HashMap<String,String> params) throws UnsupportedEncodingException {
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

    /**
     * Only the first element of the member array is used. An empty array makes getJSONObject throw
     * JSONException to the caller.
     */
    private void login(JSONArray jsonArray) throws JSONException{
        JSONObject jsonObject=jsonArray.getJSONObject(0);
        OfficialMember mOfficialMember=new OfficialMember(jsonObject);
        Intent intent=new Intent();
        // Only accounts whose getAD05() value contains HOUSEUSER may proceed.
        if(mOfficialMember.getAD05().contains("HOUSEUSER")){
            // commit writes the preferences synchronously, so the stored login is saved before the
            // next screen starts and this one finishes. finish removes the login screen from the
            // back stack.
            MainActivity.this.getSharedPreferences("login_member", Context.MODE_PRIVATE).edit()
                    .putBoolean("login",true)
                    .putString("data",OfficialMember.memberEncryptAES(mOfficialMember.gsonOutput()))
                    .commit();
            intent.setClass(MainActivity.this, RealtyMainActivity.class);
            startActivity(intent);
            finish();
        }else{
            Toast.makeText(this,"非一般房仲會員帳號。",Toast.LENGTH_LONG).show();
            // Clearing the stored login stops the next status check from silently logging in with
            // this account.
            MainActivity.this.getSharedPreferences("login_member", Context.MODE_PRIVATE).edit().clear().commit();
        }
    }

    /**
     * Performs the login request. Both manual logins and the status-check auto-login use it, and
     * it hands any returned member array to login.
     */
    public class postForLogin extends AsyncTask<String,String,String>
    {
        private GeneralTextDialogFragment dialog;
        private HashMap<String,String> mData=null;

        public postForLogin(HashMap<String,String> mData){
            this.mData=mData;
            // Adds "dialog"="true" to the caller's map itself. Every call site in this activity
            // passes a freshly created map.
            this.mData.put("dialog","true");
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The progress dialog has no buttons and cannot be cancelled. It is dismissed at the
            // end of onPostExecute on every path.
            dialog=GeneralTextDialogFragment.newInstance("登入","請稍後，登入中....",GeneralTextDialogFragment.NO_BUTTON);
            dialog.setCancelable(false);
            dialog.show(getSupportFragmentManager(),"dialog");
        }

        @Override
        protected String doInBackground(String... params) {
            String result="";
            HttpURLConnection httpURLConnection = null;
            try {
                String packageName=MainActivity.this.getPackageName();
                String versionNumber="";
                // The app's versionName is sent as a query parameter. A failed package lookup is
                // caught below and leaves the result "".
                versionNumber=getPackageManager().getPackageInfo(packageName,0).versionName;

                httpURLConnection = (HttpURLConnection) new URL(
                        MainActivity.this.getResources().getString(R.string.Server_URL)+
                                MainActivity.this.getResources().getString(R.string.Realty_Login)+"?version="+versionNumber
                ).openConnection();
                httpURLConnection.setReadTimeout(15000);
                httpURLConnection.setConnectTimeout(15000);
                httpURLConnection.setRequestMethod("POST");

                httpURLConnection.setDoInput(true);
                httpURLConnection.setDoOutput(true);

                OutputStream os = httpURLConnection.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));
                writer.write(getPostDataString(mData));

                writer.flush();
                writer.close();
                os.close();


                if(httpURLConnection.getResponseCode()== HttpURLConnection.HTTP_OK){
                    BufferedReader bufferedReader=new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream()));
                    String line;
                    while((line=bufferedReader.readLine())!=null){
                        result += line;
                    }
                    bufferedReader.close();
                }
            } catch (Exception e) {
                Log.e("MYAPA", result,e);
            } finally {
                if(httpURLConnection != null)
                    httpURLConnection.disconnect();
            }

            return result;
        }

        @Override
        protected void onPostExecute(String result_str) {
            // Unlike ForgetPasswordTask, the reply is not stripped of whitespace, so "0" and "9"
            // must match exactly. Both replies clear the stored login.
            if (result_str.equals("0")){
                Toast.makeText(MainActivity.this,"登入失敗",Toast.LENGTH_LONG).show();
                passwordEdit.setText("");
                MainActivity.this.getSharedPreferences("login_member", Context.MODE_PRIVATE).edit().clear().commit();
            }
            else if (result_str.equals("9")){
                Toast.makeText(MainActivity.this,"使用者已被設定為暫停使用狀態",Toast.LENGTH_LONG).show();
                MainActivity.this.getSharedPreferences("login_member", Context.MODE_PRIVATE).edit().clear().commit();
            }
            else
            {
                try {
                    // Any other reply is parsed as JSON. An empty or non-JSON reply throws and
                    // shows the generic login-failure toast.
                    JSONObject jsonObject = new JSONObject(result_str);
                    // When the server sends a dialog, it is shown first and login waits for its
                    // confirm button. If the reply also has no "member", confirming does nothing
                    // else.
                    if (jsonObject.has("dialog")) {
                        JSONObject mJSONObject = jsonObject.getJSONObject("dialog");
                        GeneralTextDialogFragment mGeneralTextDialogFragment=GeneralTextDialogFragment.newInstance(mJSONObject.getString("title"), mJSONObject.getString("message"), GeneralTextDialogFragment.ONE_BUTTON, "確定", false);

                        mGeneralTextDialogFragment.setGeneralTextDialogFragmentPositiveButtonClickListener(new GeneralTextDialogFragment.GeneralTextDialogFragmentPositiveButtonClickListener() {
                            @Override
                            public void onClick() {
                                if (jsonObject.has("member")) {
                                    try {
                                        login(jsonObject.getJSONArray("member"));
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        });
                        mGeneralTextDialogFragment.show(getSupportFragmentManager(),"Dialog");
                    }else if (jsonObject.has("member")) {
                        login(jsonObject.getJSONArray("member"));
                    }
                } catch (JSONException e) {
                    Log.e("##$$#", result_str, e);
                    e.printStackTrace();
                    Toast.makeText(MainActivity.this,"登入失敗，請稍後再試",Toast.LENGTH_LONG).show();
                }
            }
            dialog.dismiss();
        }

        /**
         * Same encoding as ForgetPasswordTask's version: the key=value pairs are URL-encoded in
         * UTF-8 and joined with "&".
         */
        private String getPostDataString(HashMap<String,String> params) throws UnsupportedEncodingException {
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
}
