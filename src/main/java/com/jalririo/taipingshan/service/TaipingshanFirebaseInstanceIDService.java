/*
 * Forwards each refreshed messaging token to the app server. onNewToken passes the token to
 * registerToken, which builds a field map: userID when logged in, the previously stored token if
 * there is one, the new token, the platform and the package name. registerToken then stores the
 * new token in default preferences and hands the map to PostForSendFCMToken. That task
 * form-encodes the map and POSTs it on a background thread to a URL built from two string
 * resources, logging the reply. Failures are only logged, and nothing retries the post.
 */
package com.jalririo.taipingshan.service;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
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

/**
 * Despite its name, this is a FirebaseMessagingService: it handles token refresh, forwarding each
 * new token to the app server, and inherits message handling from
 * TaipingshanFirebaseMessagingService. Firebase delivers its events to one service only, so this
 * is the one registered.
 */
public class TaipingshanFirebaseInstanceIDService extends TaipingshanFirebaseMessagingService{

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        registerToken(token);
    }

    /**
     * Persist token to the app server.
     *
     * @param token The new token.
     */
    private void registerToken(String token) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences pref = getSharedPreferences("login_member", MODE_PRIVATE);
        // The decoded member is only used as the default for userID when the "userID" preference
        // is absent, but it is built on every call, whether or not the user is logged in.
        OfficialMember member = OfficialMember.gsonRetrieve(OfficialMember.memberDecryptAES(pref.getString("data", "")));

        // An empty string means no token was saved by an earlier refresh; it selects which branch
        // builds the map.
        String token_old = sharedPreferences.getString("pref_FCM_TOKEN", "");
        String package_name = getApplicationContext().getPackageName();
        HashMap<String, String> keyPairs_Android = new HashMap<>();

        // The branches differ only in oldToken: with "A" stored and token "B", the map gets
        // oldToken=A and newToken=B, while a first refresh sends newToken=B alone.
        if(!token_old.equals("")){
            // The fallback argument is evaluated even when "userID" is stored, so
            // member.getUserID() runs whenever login is true.
            if(pref.getBoolean("login", false)) keyPairs_Android.put("userID", pref.getString("userID", member.getUserID()));
            keyPairs_Android.put("oldToken", token_old);
            keyPairs_Android.put("newToken", token);
            keyPairs_Android.put("platform", "Android");
            keyPairs_Android.put("package", package_name);
        }
        else{
            if(pref.getBoolean("login", false)) keyPairs_Android.put("userID", pref.getString("userID", member.getUserID()));
            keyPairs_Android.put("newToken", token);
            keyPairs_Android.put("platform", "Android");
            keyPairs_Android.put("package", package_name);
        }
        // The token is committed synchronously before the post starts, so the next refresh reports
        // it as oldToken even if this upload fails.
        sharedPreferences.edit().putString("pref_FCM_TOKEN", token).commit();
        // execute runs doInBackground off the main thread, where Android forbids network access.
        new PostForSendFCMToken(keyPairs_Android).execute();
    }

    /**
     * Non-static inner class so doInBackground can call the service's getResources().
     */
    public class PostForSendFCMToken extends AsyncTask<Void, Void, Void> {
        private HashMap<String, String> mData = null;

        public PostForSendFCMToken(HashMap<String, String> data) {
            mData = data;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // The endpoint is the server base string followed by the registration path string,
                // both from resources.
                String link = getResources().getString(R.string.Server_URL) + getResources().getString(R.string.FCM_register);
                URL url = new URL(link);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                // Both the connect and the read waits are capped at 15 seconds; a timeout throws
                // and ends in the catch below.
                conn.setReadTimeout(15000);
                conn.setConnectTimeout(15000);
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);

                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));

                // The body is form-encoded, for example newToken=B&platform=Android.
                writer.write(getPostDataString(mData));
                writer.flush();
                writer.close();
                os.close();

                // getResponseCode sends the request and blocks until the status arrives.
                int responseCode = conn.getResponseCode();
                String result = "";
                // Only a 200 reply is read; any other status leaves result empty.
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    StringBuilder sb = new StringBuilder();
                    String line = "";
                    while ((line = in.readLine()) != null) {
                        sb.append(line);
                    }
                    in.close();
                    result = sb.toString();
                }
                conn.disconnect();

                // Any reply other than "0", including the empty result of a non-200 status, is
                // logged at info level.
                if (!result.equals("0")) Log.i("SendRegID", result);

                Log.e("SendRegID", getResources().getString(R.string.Server_URL) + getResources().getString(R.string.FCM_register));
                Log.e("SendRegID", result);
            } catch (Exception e) {
                // Any failure, such as a malformed URL, a timeout or an I/O error, is logged and
                // the task finishes returning null.
                Log.e("MYAPA", "exception", e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            Log.i("SendRegID", "onPostExecute");
        }

        /**
         * Joins URL-encoded key=value pairs with '&'; {newToken: "a b"} becomes "newToken=a+b".
         * The pair order follows HashMap iteration, not insertion order, and an empty map yields
         * "".
         */
        private String getPostDataString(HashMap<String, String> params) throws UnsupportedEncodingException {
            StringBuilder result = new StringBuilder();
            boolean first = true;
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (first)  first = false;
                else result.append("&");
                result.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
                result.append("=");
                result.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            }
            return result.toString();
        }
    }
}
