/*
 * Shows the settings screen from an XML preference resource and handles taps on two of its
 * entries. Tapping the version entry counts toward a callback on the host. Tapping the
 * version-check entry starts ManualCheckUpdateNetworkStreamTask, which sends the app's package and
 * version to the server on a background thread. After a two-second delay on the main thread, the
 * JSON reply decides whether an update warning or a plain message dialog is added to the host
 * SettingActivity.
 */
package com.jalririo.taipingshan.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.util.Log;
import android.view.Window;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.jalririo.taipingshan.R;
import com.jalririo.taipingshan.activity.SettingActivity;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingsFragment extends PreferenceFragment {

    Preference pref_default_county;
    Preference pref_version;
    Preference pref_version_check;

    /**
     * Tap count on pref_version, running from 0 to 9. It lives in this instance only, so it
     * restarts at 0 whenever the fragment is recreated.
     */
    int egg = 0;

    /**
     * Null unless the host activity implements settingsCallback.
     */
    settingsCallback settingsEggCallback;
    public interface settingsCallback {
        void eggStart();
        void warningDialogCall();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof settingsCallback) {
            settingsEggCallback = (settingsCallback) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The preferences must be loaded before findPreference can return the entries for these
        // keys.
        addPreferencesFromResource(R.xml.setting_preferences);

        pref_version = findPreference("pref_version");
        pref_version_check = findPreference("pref_version_check");
        pref_default_county = findPreference("pref_default_county");

        pref_version.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                egg++;

                // Every tenth tap on the version entry triggers the callback
                if (egg == 10) {
                    // For example, taps 1 to 9 only count; tap 10 resets the count to 0 and calls
                    // eggStart, so tap 20 calls it again.
                    egg = 0;

                    settingsEggCallback.eggStart();
                }

                // Returning false leaves the click unhandled here, so the default preference
                // handling still runs.
                return false;
            }
        });

        pref_version_check.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // A new task object is created per tap, because an AsyncTask instance can execute
                // only once.
                new ManualCheckUpdateNetworkStreamTask().execute();
                return false;
            }
        });
    }

    class ManualCheckUpdateNetworkStreamTask extends AsyncTask<Void, Void, String> {

        Dialog dialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            dialog = new Dialog(getActivity());

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.wait_dialog);
            dialog.setCancelable(false);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.show();
        }

        @Override
        protected String doInBackground(Void... voids) {
            String ret = new String("");

            HttpURLConnection conn = null;

            try {
                // Reads the package name and version from the host; any exception here is caught
                // below and the empty string is returned.
                final String packageName = getActivity().getPackageName();
                PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(packageName, 0);
                String platform = "Android";
                String packageID = packageName;
                String version = pInfo.versionName;
                int build = pInfo.versionCode;
                // The query carries platform Android, the package name, versionCode as build and
                // versionName as version, giving
                // ?platform=Android&package=<name>&build=<versionCode>&version=<versionName>.
                String url_tmp = getResources().getString(R.string.Server_URL)
                        + getResources().getString(R.string.check_update);
                url_tmp += "?platform=" + platform
                        + "&package=" + packageID
                        + "&build=" + String.valueOf(build)
                        + "&version=" + version;
                URL url = new URL(url_tmp);
                conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("GET");
                conn.connect();
                int status = conn.getResponseCode();

                // On a non-200 status the empty result fails JSONObject parsing later, and that
                // failure is logged and shown as a toast.
                if (status == HttpURLConnection.HTTP_OK) {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));

                    String line = reader.readLine();

                    while (line != null) {
                        ret += line;
                        line = reader.readLine();
                    }

                    reader.close();
                }

            } catch (Exception e) {
                // On failure, whatever was read so far is returned
            } finally {
                // conn is still null when the failure happens before openConnection, hence the
                // check.
                if (conn != null)
                    conn.disconnect();
            }

            return ret;
        }

        @Override
        protected void onPostExecute(final String result) {
            super.onPostExecute(result);

            // new Handler() binds to the main looper because onPostExecute runs on the UI thread,
            // so the runnable also runs there after 2000 ms, keeping the wait dialog up at least
            // that long.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Detached meanwhile: the screen is gone, and its wait dialog with it.
                    if (getActivity() == null)
                        return;
                    try {
                        JSONObject obj = new JSONObject(result);
                        if (obj.has("result")) {
                            // The result value is read as a string and parsed as an integer. A
                            // reply without a result key shows no dialog but still dismisses the
                            // wait dialog.
                            int res = Integer.valueOf(obj.getString("result"));

                            // The host must be SettingActivity, whose support fragment manager
                            // adds the dialogs.
                            final SettingActivity activity = (SettingActivity) getActivity();

                            // A positive result opens the update warning. Zero or negative opens a
                            // plain message dialog, so exactly one of the two branches runs. If the
                            // user has left the screen meanwhile, it shows on the return.
                            if (res > 0) {
                                // A missing message key throws JSONException and ends in the toast
                                // below.
                                DialogFragment update = UpdateWarningDialogFragment.newInstance(obj.getString("message"));
                                activity.getSupportFragmentManager().beginTransaction().add(update, "Dialog").commitAllowingStateLoss();
                            }

                            if (res <= 0) {
                                DialogFragment messageDialog = GeneralTextDialogFragment.newInstance("更新訊息", obj.getString("message"), GeneralTextDialogFragment.ONE_BUTTON, "確定", false);
                                activity.getSupportFragmentManager().beginTransaction().add(messageDialog, "Dialog").commitAllowingStateLoss();
                            }
                        }
                    } catch (JSONException ex) {
                        Log.e("ds", result);
                        ex.printStackTrace();
                        Toast.makeText(getActivity(), "檢查更新失敗，請稍後再試", Toast.LENGTH_LONG).show();
                    }

                    dialog.dismiss();
                }
            }, 2000);


        }
    }
}
