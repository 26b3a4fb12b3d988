package com.jalririo.taipingshan.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalririo.taipingshan.R;
import com.jalririo.taipingshan.tools.OfficialMember;
import com.jalririo.taipingshan.views.PointCardRecyclerAdapter;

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
 * The agent's point records (Realty_Point), newest first, as cards.
 */
public class RealtyPointActivity extends AppCompatActivity {

    RecyclerView recyclerView;
    List<JSONObject> pointList = new ArrayList<>();
    PointCardRecyclerAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.realty_card_list_activity);
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new PointCardRecyclerAdapter(this, pointList);
        recyclerView.setAdapter(adapter);

        SharedPreferences preferences = getSharedPreferences("login_member", Context.MODE_PRIVATE);
        OfficialMember member = OfficialMember.gsonRetrieve(OfficialMember.memberDecryptAES(preferences.getString("data", "")));
        HashMap<String, String> newmap = new HashMap<String, String>();
        newmap.put("USERID", member.getUserID());
        newmap.put("USERPASSWORD", member.getUserEncryption());
        new PointNetWork(newmap).execute();
    }

    class PointNetWork extends AsyncTask<String, String, String> {

        private HashMap<String, String> mData = null;
        private Dialog dialog;

        public PointNetWork(HashMap<String, String> map) {
            mData = map;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = new Dialog(RealtyPointActivity.this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.wait_dialog);
            dialog.setCancelable(false);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            dialog.show();
        }

        protected String doInBackground(String... params) {
            String result = "";
            try {
                URL url = new URL(getResources().getString(R.string.Server_URL) + getResources().getString(R.string.Realty_Point));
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
                Toast.makeText(RealtyPointActivity.this, "資料驗證失敗", Toast.LENGTH_LONG).show();
                finish();
            } else if (result.equals("9")) {
                Toast.makeText(RealtyPointActivity.this, "使用者已被設定為暫停使用狀態", Toast.LENGTH_LONG).show();
                finish();
            } else {
                try {
                    JSONArray jArr = new JSONArray(result);
                    for (int index = 0; index < jArr.length(); index++) {
                        pointList.add(jArr.getJSONObject(index));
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
