/*
 * Puts a SettingsFragment in as the whole content view and fills its pref_version entry with the
 * installed versionName. The fragment calls back into eggStart, which opens a one-button dialog
 * with the device's unique ID and the push token kept in the default shared preferences.
 */
package com.jalririo.taipingshan.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AppCompatActivity;

import com.jalririo.taipingshan.application.Taipingshan;
import com.jalririo.taipingshan.fragment.GeneralTextDialogFragment;
import com.jalririo.taipingshan.fragment.SettingsFragment;

/**
 * Hosts the settings; shows the app's version in them, and the device's ID and push token when
 * the version is tapped ten times.
 */
public class SettingActivity extends AppCompatActivity implements SettingsFragment.settingsCallback {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SettingsFragment settingsFragment = new SettingsFragment();
        getFragmentManager().beginTransaction()
                .replace(android.R.id.content, settingsFragment)
                .commit();
        // Runs the commit at once, so the fragment is attached and its preferences exist before
        // findPreference looks one up below.
        getFragmentManager().executePendingTransactions();
        try {
            settingsFragment.findPreference("pref_version")
                    .setSummary(getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            // If the package lookup fails, the version summary is simply left unset.
            e.printStackTrace();
        }
    }

    @Override
    public void eggStart() {
        // Falls back to an empty token when none has been stored.
        String token = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("pref_FCM_TOKEN", "");
        GeneralTextDialogFragment.newInstance("裝置資訊",
                "裝置ID：" + Taipingshan.getUniqueID(this) + "\n推播Token：" + token, GeneralTextDialogFragment.ONE_BUTTON)
                .show(getSupportFragmentManager(), "Dialog");
    }

    @Override
    public void warningDialogCall() {
        // SettingsFragment declares it but never calls it.
    }
}
