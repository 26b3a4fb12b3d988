/*
 * Lists the agent's push messages and marks a tapped unread one as read. onCreate gives pushList
 * to PushCardRecyclerAdapter and starts PushNetWork with position -1 against Realty_Push; that run
 * shows a wait dialog and fills pushList from the reply array. A tap shows the message's CP08 and
 * CP09 in a one-button dialog. When CP06 is "0", the tap also starts a second PushNetWork against
 * Realty_Push_Read, with the message's CP01 as ID and the row's position. That run shows no
 * dialog, and on the reply "1" it sets CP06 to "1" in the list entry and refreshes only that row.
 */
package com.jalririo.taipingshan.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalririo.taipingshan.R;
import com.jalririo.taipingshan.fragment.GeneralTextDialogFragment;
import com.jalririo.taipingshan.tools.MemberPost;
import com.jalririo.taipingshan.views.PushCardRecyclerAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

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
                // The same position goes to the read task, which later writes into the entry at
                // that index of pushList.
                JSONObject push = pushList.get(position);
                try {
                    GeneralTextDialogFragment.newInstance(push.getString("CP08"), push.getString("CP09"), GeneralTextDialogFragment.ONE_BUTTON)
                            .show(getSupportFragmentManager(), "Dialog");
                    // The dialog is shown before this check, so every tap shows the message, but
                    // only an unread ("0") message sends a read request. If CP08 or CP09 is
                    // missing, the JSONException ends the tap before the dialog or the request.
                    if (push.getString("CP06").equals("0")) {
                        HashMap<String, String> params = MemberPost.credentials(RealtyPushActivity.this);
                        params.put("ID", push.getString("CP01"));
                        new PushNetWork(params, R.string.Realty_Push_Read, position).execute();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        new PushNetWork(MemberPost.credentials(this), R.string.Realty_Push, -1).execute();
    }

    /**
     * Loads the list (position -1, behind the wait dialog), or marks the message at position read.
     */
    class PushNetWork extends MemberPost.Task {

        /**
         * -1 selects a list load; 0 or more is the row to mark read. This value decides both
         * whether a dialog is shown and which reply handling runs.
         */
        private int position;
        private Dialog dialog;

        public PushNetWork(HashMap<String, String> map, int endpoint, int position) {
            super(RealtyPushActivity.this, endpoint, map);
            this.position = position;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A mark-read run leaves dialog null, and onPostExecute returns before it would
            // dismiss it.
            if (position >= 0) return;
            dialog = MemberPost.showWaitDialog(RealtyPushActivity.this);
        }

        protected void onPostExecute(String result) {
            if (position >= 0) {
                // Any reply other than "1" leaves CP06 at "0", so a later tap on the same message
                // sends the read request again.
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
            if (MemberPost.refused(RealtyPushActivity.this, result)) {
                finish();
            } else {
                try {
                    // As on the point list, a reply that is not an array is logged, and objects
                    // read before a bad element stay in the list.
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
    }
}
