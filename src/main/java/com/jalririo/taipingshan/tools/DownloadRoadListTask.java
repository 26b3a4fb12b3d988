/*
 * Builds the Realty_Road_List URL with the URL-encoded county and township codes at construction,
 * then GETs it off the main thread and parses the whole body as one JSON object. The result goes
 * on the main thread to the listener set by setOnDownloadRoadListTaskCompleteListener, which has
 * to be set before the task finishes or the result is dropped.
 */
package com.jalririo.taipingshan.tools;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.jalririo.taipingshan.R;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * Downloads the roads of one county and township from Realty_Road_List. The listener gets
 * {"code":"0","content":[{"RO05":road name},...]}, or null when the download or the parsing fails.
 */
public class DownloadRoadListTask extends AsyncTask<Void, Void, JSONObject> {

    private String urlString;
    private OnDownloadRoadListTaskCompleteListener listener;

    /**
     * The URL is fixed here, so one task serves one county and township pair; the codes are
     * encoded as UTF-8 query values, e.g. a space becomes +.
     */
    public DownloadRoadListTask(Context context, String countyCode, String townshipCode) {
        String url = context.getResources().getString(R.string.Server_URL);
        url += context.getResources().getString(R.string.Realty_Road_List);
        try {
            url += "?countyCode=" + URLEncoder.encode(countyCode, "UTF-8");
            url += "&townshipCode=" + URLEncoder.encode(townshipCode, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.urlString = url;
    }

    // 設定非同步執行完畢的Listener
    public void setOnDownloadRoadListTaskCompleteListener(OnDownloadRoadListTaskCompleteListener listener) {
        this.listener = listener;
    }

    @Override
    protected JSONObject doInBackground(Void... unused) {
        String data = "";
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(this.urlString).openConnection();
            connection.setConnectTimeout(10000); // 設定連線逾時
            connection.setRequestMethod("GET");
            connection.connect();
            // On any status other than 200 the body stays empty and parsing it throws, so the
            // listener gets null just as for a network failure.
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
                String line = reader.readLine();
                while (line != null) {
                    // Lines are joined without separators, which leaves the JSON intact because
                    // line breaks between its tokens are only whitespace.
                    data += line;
                    line = reader.readLine();
                }
                reader.close();
            }
            return new JSONObject(data);
        } catch (Exception e) {
            Log.e("DownloadRoadListTask", e.toString());
            return null;
        } finally {
            if (connection != null)
                connection.disconnect(); // 關閉http連結
        }
    }

    @Override
    protected void onPostExecute(JSONObject result) {
        if (listener != null) {
            listener.onTaskComplete(result);
        }
    }

    public interface OnDownloadRoadListTaskCompleteListener {
        void onTaskComplete(JSONObject result);
    }
}
