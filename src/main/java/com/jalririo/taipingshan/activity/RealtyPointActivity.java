/*
 * Shows the agent's point records as a card list. onCreate hands the empty pointList to
 * PointCardRecyclerAdapter, then starts one PointNetWork with the member credentials. The task
 * shows a wait dialog while it runs. On reply it closes the dialog and finishes the activity if
 * MemberPost.refused says so. Otherwise it appends each object of the reply array to the same
 * pointList and refreshes the adapter.
 */
package com.jalririo.taipingshan.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalririo.taipingshan.R;
import com.jalririo.taipingshan.tools.MemberPost;
import com.jalririo.taipingshan.views.PointCardRecyclerAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The agent's point records (Realty_Point), newest first, as cards.
 */
public class RealtyPointActivity extends AppCompatActivity {

    RecyclerView recyclerView;
    /**
     * The task appends to this list, which is the one given to the adapter in onCreate, so
     * notifyDataSetChanged can show the new rows.
     */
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

        // The records load once per creation of the activity; nothing reloads them later.
        new PointNetWork(MemberPost.credentials(this)).execute();
    }

    class PointNetWork extends MemberPost.Task {

        private Dialog dialog;

        public PointNetWork(HashMap<String, String> map) {
            super(RealtyPointActivity.this, R.string.Realty_Point, map);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = MemberPost.showWaitDialog(RealtyPointActivity.this);
        }

        protected void onPostExecute(String result) {
            dialog.dismiss();
            if (MemberPost.refused(RealtyPointActivity.this, result)) {
                finish();
            } else {
                try {
                    // A reply that is not a JSON array is logged and adds nothing. If a later
                    // element is not an object, the ones read before it stay: for an array of
                    // three whose second entry is a number, only the first record is shown. The
                    // adapter is refreshed in every non-refused case.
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
    }
}
