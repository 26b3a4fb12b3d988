package com.jalririo.taipingshan.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.jalririo.taipingshan.R;
import com.jalririo.taipingshan.fragment.GeneralTextDialogFragment;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The agent's messages (Realty_Msg), newest first: subject, sender and date per row. Tapping one
 * shows its text.
 */
public class RealtyMsgListActivity extends AppCompatActivity {

    ListView listView;
    List<JSONObject> msgList = new ArrayList<>();
    List<Map<String, String>> rows = new ArrayList<>();
    SimpleAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.realty_msg_list_activity);
        listView = findViewById(R.id.listView);
        adapter = new SimpleAdapter(this, rows, android.R.layout.simple_list_item_2,
                new String[]{"title", "from"}, new int[]{android.R.id.text1, android.R.id.text2});
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                JSONObject msg = msgList.get(position);
                try {
                    GeneralTextDialogFragment.newInstance(msg.getString("MS05"), msg.getString("MS06"), 1)
                            .show(getSupportFragmentManager(), "Dialog");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        SharedPreferences preferences = getSharedPreferences("login_member", Context.MODE_PRIVATE);
        OfficialMember member = OfficialMember.gsonRetrieve(OfficialMember.memberDecryptAES(preferences.getString("data", "")));
        HashMap<String, String> newmap = new HashMap<String, String>();
        newmap.put("USERID", member.getUserID());
        newmap.put("USERPASSWORD", member.getUserEncryption());
        new MsgNetWork(newmap).execute();
    }

    class MsgNetWork extends AsyncTask<String, String, String> {

        private HashMap<String, String> mData = null;
        private Dialog dialog;

        public MsgNetWork(HashMap<String, String> map) {
            mData = map;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = new Dialog(RealtyMsgListActivity.this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.wait_dialog);
            dialog.setCancelable(false);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            dialog.show();
        }

        protected String doInBackground(String... params) {
            String result = "";
            try {
                URL url = new URL(getResources().getString(R.string.Server_URL) + getResources().getString(R.string.Realty_Msg));
                HttpURLConnection httpCon = (HttpURLConnection) url.openConnection();
                httpCon.setReadTimeout(15000);
                httpCon.setConnectTimeout(15000);
                httpCon.setRequestMethod("POST");
                httpCon.setDoInput(true);
                httpCon.setDoOutput(true);
                httpCon.setUseCaches(false);

                OutputStream outputStream = httpCon.getOutputStream();
                BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(outputStream, "UTF-8"));
                bufferedWriter.write(getPostDataString(mData));
                bufferedWriter.flush();
                bufferedWriter.close();
                outputStream.close();
                if (httpCon.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(httpCon.getInputStream()));
                    String line;
                    while ((line = bufferedReader.readLine()) != null) {
                        result += line;
                    }
                }
            } catch (Exception e) {
                Log.e("MYAPA", result, e);
            }
            return result;
        }

        protected void onPostExecute(String result) {
            dialog.dismiss();
            if (result.equals("0")) {
                Toast.makeText(RealtyMsgListActivity.this, "資料驗證失敗", Toast.LENGTH_LONG).show();
                finish();
            } else if (result.equals("9")) {
                Toast.makeText(RealtyMsgListActivity.this, "使用者已被設定為暫停使用狀態", Toast.LENGTH_LONG).show();
                finish();
            } else {
                try {
                    JSONArray jArr = new JSONArray(result);
                    for (int index = 0; index < jArr.length(); index++) {
                        JSONObject msg = jArr.getJSONObject(index);
                        Map<String, String> row = new HashMap<>();
                        row.put("title", msg.getString("MS05"));
                        row.put("from", msg.getString("MS03") + "　" + msg.getString("CRTDT"));
                        msgList.add(msg);
                        rows.add(row);
                    }
                } catch (JSONException e) {
                    Log.e("ds", result);
                    e.printStackTrace();
                }
                adapter.notifyDataSetChanged();
            }
        }

        private String getPostDataString(HashMap<String, String> params) throws UnsupportedEncodingException {
            boolean first = true;
            StringBuilder result = new StringBuilder();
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
