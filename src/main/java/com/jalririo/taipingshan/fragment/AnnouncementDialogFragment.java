package com.jalririo.taipingshan.fragment;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.jalririo.taipingshan.R;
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
import java.util.HashMap;
import java.util.Map;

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
        ((Button) view.findViewById(R.id.close)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        SharedPreferences preferences = getActivity().getSharedPreferences("login_member", Activity.MODE_PRIVATE);
        OfficialMember member = OfficialMember.gsonRetrieve(OfficialMember.memberDecryptAES(preferences.getString("data", "")));
        HashMap<String, String> newmap = new HashMap<String, String>();
        newmap.put("USERID", member.getUserID());
        newmap.put("USERPASSWORD", member.getUserEncryption());
        new AnnouncementTextNetWork(newmap).execute(getArguments().getString("id"));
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
            String result = "";
            try {
                HttpURLConnection httpCon = (HttpURLConnection) new URL(url + "?ID=" + URLEncoder.encode(params[0], "UTF-8")).openConnection();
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
                        // Line breaks of the text come as \n inside the JSON string.
                        result += line;
                    }
                }
            } catch (Exception e) {
                Log.e("MYAPA", result, e);
            }
            return result;
        }

        protected void onPostExecute(String result) {
            try {
                text.setText(new JSONArray(result).getJSONObject(0).getString("MK07"));
            } catch (JSONException e) {
                Log.e("ds", result);
                e.printStackTrace();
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
