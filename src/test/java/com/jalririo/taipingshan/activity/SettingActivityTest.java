/*
 * Checks SettingActivity's preference list: tap finds entries by key in the ListView adapter and
 * clicks their rows. checkUpdate taps the update check and steps the main looper until a dialog
 * tagged "Dialog" appears. The tests set stored preferences or server fields first, then read the
 * dialog's class and text.
 */
package com.jalririo.taipingshan.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.jalririo.taipingshan.R;
import com.jalririo.taipingshan.StandInTest;
import com.jalririo.taipingshan.fragment.GeneralTextDialogFragment;
import com.jalririo.taipingshan.fragment.UpdateWarningDialogFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.Map;

public class SettingActivityTest extends StandInTest {

    /**
     * Clicks every row whose preference key matches, passing a null view; an unknown key clicks
     * nothing.
     */
    private static void tap(SettingActivity a, String key) {
        ListView list = a.findViewById(android.R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (key.equals(((Preference) list.getAdapter().getItem(i)).getKey())) list.performItemClick(null, i, i);
    }

    private static Fragment dialog(SettingActivity a) {
        return a.getSupportFragmentManager().findFragmentByTag("Dialog");
    }

    /** Taps 檢查更新 and waits out the check and its two-second pause. */
    private static Fragment checkUpdate(SettingActivity a) {
        tap(a, "pref_version_check");
        waitFor(() -> {
            // Each poll moves the looper clock 200 ms, so the two-second pause has run after about
            // ten polls.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return dialog(a) != null;
        });
        return dialog(a);
    }

    @SuppressWarnings("unchecked")
    @Test
    public void versionUpdateCheckAndEgg() {
        // commit writes the token synchronously before the activity is built, so the hidden dialog
        // can show it later.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("pref_FCM_TOKEN", "tok-9").commit();
        SettingActivity a = Robolectric.buildActivity(SettingActivity.class).setup().get();
        ListView list = a.findViewById(android.R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Preference p = (Preference) list.getAdapter().getItem(i);
            if ("pref_version".equals(p.getKey())) assertEquals("5.7", p.getSummary().toString());
        }

        Fragment latest = checkUpdate(a);
        assertTrue(latest instanceof GeneralTextDialogFragment);
        assertEquals("目前已是最新版本。", ((TextView) latest.getView().findViewById(R.id.text)).getText().toString());
        latest.getView().findViewById(R.id.cancel).performClick();
        waitFor(() -> dialog(a) == null);

        ((Map<String, Object>) server.data.get("service")).put("latestVersion", "58");
        Fragment update = checkUpdate(a);
        assertTrue(update instanceof UpdateWarningDialogFragment);
        assertEquals("有新版本可以更新。", ((TextView) update.getView().findViewById(R.id.text)).getText().toString());
        update.getView().findViewById(R.id.close).performClick();
        waitFor(() -> dialog(a) == null);

        // Nine taps on the version entry show nothing; the tenth opens a dialog containing the
        // stored FCM token.
        for (int i = 0; i < 9; i++) tap(a, "pref_version");
        waitFor(() -> true);
        assertNull(dialog(a));
        tap(a, "pref_version");
        waitFor(() -> dialog(a) != null);
        assertTrue(((TextView) dialog(a).getView().findViewById(R.id.text)).getText().toString().contains("tok-9"));
    }

    @Test
    public void leavingDuringTheUpdateCheckShowsItsAnswerOnReturn() {
        ActivityController<SettingActivity> c = Robolectric.buildActivity(SettingActivity.class).setup();
        tap(c.get(), "pref_version_check");
        // The answer has come when its two-second pause is scheduled.
        waitFor(() -> shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis() > SystemClock.uptimeMillis() + 1000);
        // The pause runs out while the page is stopped; the answer's dialog is only expected after
        // restart and resume.
        c.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        c.restart().resume();
        waitFor(() -> dialog(c.get()) != null && dialog(c.get()).getView() != null);
        assertEquals("目前已是最新版本。", ((TextView) dialog(c.get()).getView().findViewById(R.id.text)).getText().toString());
    }
}
