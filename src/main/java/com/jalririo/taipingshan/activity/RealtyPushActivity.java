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
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalririo.taipingshan.R;
import com.jalririo.taipingshan.fragment.GeneralTextDialogFragment;
import com.jalririo.taipingshan.tools.OfficialMember;
import com.jalririo.taipingshan.views.PushCardRecyclerAdapter;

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
 * The agent's push messages (Realty_Push), newest first, unread ones marked. Tapping one shows it
 * and, if it was unread, marks it read through Realty_Push_Read.
 */
public class RealtyPushActivity extends AppCompatActivity {

    RecyclerView recyclerView;
    List<JSONObject> pushList = new ArrayList<>();
    PushCardRecyclerAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.realty_card_list_activity);
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new PushCardRecyclerAdapter(this, pushList);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new PushCardRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                JSONObject push = pushList.get(position);
                try {
                    GeneralTextDialogFragment.newInstance(push.getString("CP08"), push.getString("CP09"), 1)
                            .show(getSupportFragmentManager(), "Dialog");
                    if (push.getString("CP06").equals("0")) {
                        HashMap<String, String> newmap = credentials();
                        newmap.put("ID", push.getString("CP01"));
                        new PushNetWork(newmap, R.string.Realty_Push_Read, position).execute();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        new PushNetWork(credentials(), R.string.Realty_Push, -1).execute();
    }

    private HashMap<String, String> credentials() {
        SharedPreferences preferences = getSharedPreferences("login_member", Context.MODE_PRIVATE);
        OfficialMember member = OfficialMember.gsonRetrieve(OfficialMember.memberDecryptAES(preferences.getString("data", "")));
        HashMap<String, String> newmap = new HashMap<String, String>();
        newmap.put("USERID", member.getUserID());
        newmap.put("USERPASSWORD", member.getUserEncryption());
        return newmap;
    }

    /**
     * Loads the list (position -1, behind the wait dialog), or marks the message at position read.
     */
    class PushNetWork extends AsyncTask<String, String, String> {

        private HashMap<String, String> mData = null;
        private int endpoint;
        private int position;
        private Dialog dialog;

        public PushNetWork(HashMap<String, String> map, int endpoint, int position) {
            mData = map;
            this.endpoint = endpoint;
            this.position = position;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (position >= 0) return;
            dialog = new Dialog(RealtyPushActivity.this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.wait_dialog);
            dialog.setCancelable(false);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            dialog.show();
        }

        protected String doInBackground(String... params) {
            String result = "";
            try {
                URL url = new URL(getResources().getString(R.string.Server_URL) + getResources().getString(endpoint));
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
            if (position >= 0) {
                if (result.equals("1")) {
                    try {
                        pushList.get(position).put("CP06", "1");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    adapter.notifyItemChanged(position);
                }
                return;
            }
            dialog.dismiss();
            if (result.equals("0")) {
                Toast.makeText(RealtyPushActivity.this, "資料驗證失敗", Toast.LENGTH_LONG).show();
                finish();
            } else if (result.equals("9")) {
                Toast.makeText(RealtyPushActivity.this, "使用者已被設定為暫停使用狀態", Toast.LENGTH_LONG).show();
                finish();
            } else {
                try {
                    JSONArray jArr = new JSONArray(result);
                    for (int index = 0; index < jArr.length(); index++) {
                        pushList.add(jArr.getJSONObject(index));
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
