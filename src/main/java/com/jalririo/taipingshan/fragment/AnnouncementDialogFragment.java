/*
 * Builds a title-less dialog from a title and an announcement id passed as arguments. onCreateView
 * shows the title right away and starts AnnouncementTextNetWork, which POSTs the stored member's
 * credentials to the announcement endpoint with the id in the query string. Back on the main
 * thread, it puts the first row's MK07 into the text view. The close button only dismisses.
 */
package com.jalririo.taipingshan.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.jalririo.taipingshan.R;
import com.jalririo.taipingshan.tools.MemberPost;

import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Shows one announcement: its title at once, and its text (MK07) once Realty_Announcement has
 * answered for its id.
 */
public class AnnouncementDialogFragment extends DialogFragment {

    TextView title;
    TextView text;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.announcement_dialog, container);
        title = view.findViewById(R.id.title);
        text = view.findViewById(R.id.text);
        title.setText(getArguments().getString("title"));
        view.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Started from onCreateView, while the fragment is attached, because the task's
        // constructor reads string resources through the fragment.
        new AnnouncementTextNetWork(MemberPost.credentials(getActivity())).execute(getArguments().getString("id"));
        return view;
    }

    public static AnnouncementDialogFragment newInstance(String title, String id) {
        AnnouncementDialogFragment dialogFragment = new AnnouncementDialogFragment();
        dialogFragment.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("id", id);
        dialogFragment.setArguments(args);
        return dialogFragment;
    }

    class AnnouncementTextNetWork extends AsyncTask<String, String, String> {

        private HashMap<String, String> mData = null;
        private String url;

        public AnnouncementTextNetWork(HashMap<String, String> map) {
            mData = map;
            url = getResources().getString(R.string.Server_URL) + getResources().getString(R.string.Realty_Announcement);
        }

        protected String doInBackground(String... params) {
            try {
                // The id is URL-encoded into the query while the credentials go in the form body;
                // any failure returns an empty reply, which onPostExecute then fails to parse.
                return MemberPost.post(url + "?ID=" + URLEncoder.encode(params[0], "UTF-8"), mData);
            } catch (Exception e) {
                Log.e("MYAPA", "", e);
                return "";
            }
        }

        protected void onPostExecute(String result) {
            // A reply that is not a JSON array with MK07 in its first object is logged, and the
            // text view stays as inflated.
            try {
                // Line breaks of the text come as \n inside the JSON string.
                text.setText(new JSONArray(result).getJSONObject(0).getString("MK07"));
            } catch (JSONException e) {
                Log.e("ds", result);
                e.printStackTrace();
            }
        }
    }
}
