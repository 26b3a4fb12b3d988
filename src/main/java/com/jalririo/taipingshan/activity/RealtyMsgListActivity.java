package com.jalririo.taipingshan.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import androidx.appcompat.app.AppCompatActivity;

import com.jalririo.taipingshan.R;
import com.jalririo.taipingshan.fragment.GeneralTextDialogFragment;
import com.jalririo.taipingshan.tools.MemberPost;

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
                    GeneralTextDialogFragment.newInstance(msg.getString("MS05"), msg.getString("MS06"), GeneralTextDialogFragment.ONE_BUTTON)
                            .show(getSupportFragmentManager(), "Dialog");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        new MsgNetWork(MemberPost.credentials(this)).execute();
    }

    class MsgNetWork extends MemberPost.Task {

        private Dialog dialog;

        public MsgNetWork(HashMap<String, String> map) {
            super(RealtyMsgListActivity.this, R.string.Realty_Msg, map);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = MemberPost.showWaitDialog(RealtyMsgListActivity.this);
        }

        protected void onPostExecute(String result) {
            dialog.dismiss();
            if (MemberPost.refused(RealtyMsgListActivity.this, result)) {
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
    }
}
