package com.jalririo.taipingshan.tools;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.util.Log;
import android.view.Window;
import android.widget.Toast;

import com.jalririo.taipingshan.R;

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

/**
 * The form POST the member's screens make: the fields (the stored member's USERID and USERPASSWORD
 * and any others) form-encoded, 15 s timeouts, the reply's lines joined, "" on any failure; with
 * the wait dialog and the server's refusals.
 */
public class MemberPost {

    /** POSTs its form to Server_URL + the endpoint string; subclasses take the reply in onPostExecute. */
    public static class Task extends AsyncTask<String, String, String> {
        private final Context context;
        protected final int endpoint;
        private final HashMap<String, String> mData;

        public Task(Context context, int endpoint, HashMap<String, String> data) {
            this.context = context;
            this.endpoint = endpoint;
            mData = data;
        }

        @Override
        protected String doInBackground(String... params) {
            return post(context.getString(R.string.Server_URL) + context.getString(endpoint), mData);
        }
    }

    /** The logged-in member, as stored in "login_member". */
    public static OfficialMember member(Context context) {
        SharedPreferences pref = context.getSharedPreferences("login_member", Context.MODE_PRIVATE);
        return OfficialMember.gsonRetrieve(OfficialMember.memberDecryptAES(pref.getString("data", "")));
    }

    /** A new form holding the member's USERID and USERPASSWORD; callers add their fields. */
    public static HashMap<String, String> credentials(Context context) {
        OfficialMember member = member(context);
        HashMap<String, String> params = new HashMap<>();
        params.put("USERID", member.getUserID());
        params.put("USERPASSWORD", member.getUserEncryption());
        return params;
    }

    /** POSTs the form to the URL and returns the reply, lines joined; "" on any failure. */
    public static String post(String address, HashMap<String, String> data) {
        String result = "";
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(address).openConnection();
            conn.setReadTimeout(15000);
            conn.setConnectTimeout(15000);
            conn.setRequestMethod("POST");
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            OutputStream os = conn.getOutputStream();
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
            writer.write(getPostDataString(data));
            writer.flush();
            writer.close();
            os.close();
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                String line;
                BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                while ((line = br.readLine()) != null) {
                    result += line;
                }
                br.close();
            }
            conn.disconnect();
        } catch (Exception e) {
            Log.e("MYAPA", result, e);
        }
        return result;
    }

    private static String getPostDataString(HashMap<String, String> params) throws UnsupportedEncodingException {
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

    /** Shows the wait dialog (wait_dialog, not cancelable) a task dismisses when done. */
    public static Dialog showWaitDialog(Context context) {
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.wait_dialog);
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
        return dialog;
    }

    /** "0" and "9" are the server's refusals: true after their toast. */
    public static boolean refused(Context context, String result) {
        if (result.equals("0")) {
            Toast.makeText(context, "資料驗證失敗", Toast.LENGTH_LONG).show();
        } else if (result.equals("9")) {
            Toast.makeText(context, "使用者已被設定為暫停使用狀態", Toast.LENGTH_LONG).show();
        } else {
            return false;
        }
        return true;
    }
}
