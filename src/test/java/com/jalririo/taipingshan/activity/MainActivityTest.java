/*
 * Robolectric tests for MainActivity's login screen. They cover the start-up service check
 * (maintenance, update warning, server down), login by button or Enter with its refusals and
 * member notice, automatic login from stored preferences, also across a recreate, the
 * forgot-password cases, and a banner that opens another app or its store page. Result dialogs are
 * found by the tag Dialog, and loginWith waits until the fragment tagged dialog is gone.
 */
package com.jalririo.taipingshan.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import org.robolectric.RuntimeEnvironment;

import com.jalririo.taipingshan.R;
import com.jalririo.taipingshan.StandInTest;
import com.jalririo.taipingshan.fragment.GeneralTextDialogFragment;
import com.jalririo.taipingshan.fragment.MaintainDialogFragment;
import com.jalririo.taipingshan.fragment.UpdateWarningDialogFragment;
import com.jalririo.taipingshan.tools.OfficialMember;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;
import java.util.concurrent.CountDownLatch;

public class MainActivityTest extends StandInTest {

    @SuppressWarnings("unchecked")
    private Map<String, Object> service() {
        // The service map is live server data: values put here change what the next start-up check
        // answers.
        return (Map<String, Object>) server.data.get("service");
    }

    private static SharedPreferences loginMember() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("login_member", Context.MODE_PRIVATE);
    }

    private MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static Fragment dialog(MainActivity activity) {
        // The capitalised tag is distinct from the lowercase dialog tag these tests also look up.
        return activity.getSupportFragmentManager().findFragmentByTag("Dialog");
    }

    private static String text(Fragment dialog) {
        return ((TextView) dialog.getView().findViewById(R.id.text)).getText().toString();
    }

    private void type(MainActivity activity, String name, String password) {
        ((EditText) activity.findViewById(R.id.nameEdit)).setText(name);
        ((EditText) activity.findViewById(R.id.passwordEdit)).setText(password);
    }

    private void loginWith(MainActivity activity, String name, String password) {
        type(activity, name, password);
        activity.findViewById(R.id.loginButton).performClick();
        // Waits for the login request and for the dialog-tagged fragment to go, so the answer has
        // been shown before anything is asserted.
        waitFor(() -> server.requests.stream().anyMatch(r -> r.endsWith("Realty_Login"))
                && activity.getSupportFragmentManager().findFragmentByTag("dialog") == null);
    }

    @Test
    public void startUpCheckFollowsTheServiceState() {
        // Up, logged out, with a stored token: the login screen stays and the token is released.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("pref_FCM_TOKEN", "tok-1").commit();
        // The server holds tok-1 for agent01; starting logged out must release it, which shows up
        // as an empty tokens list.
        server.list("tokens").add(new java.util.HashMap<>(Map.of("token", "tok-1", "userID", "agent01")));
        MainActivity up = start();
        waitFor(() -> server.list("tokens").isEmpty());
        assertNull(dialog(up));

        // With maintenance on, the dialog shows the server's maintenance text, and closing it
        // finishes the activity.
        service().put("maintenance", "true");
        MainActivity down = start();
        waitFor(() -> dialog(down) != null);
        assertEquals("系統維護中，預計下午三點恢復服務。", text(dialog(down)));
        dialog(down).getView().findViewById(R.id.close).performClick();
        assertTrue(down.isFinishing());

        service().put("maintenance", "false");
        // Setting minVersion to 58 brings up UpdateWarningDialogFragment instead of the
        // maintenance dialog.
        service().put("minVersion", "58");
        MainActivity old = start();
        waitFor(() -> dialog(old) != null);
        assertTrue(dialog(old) instanceof UpdateWarningDialogFragment);
        dialog(old).getView().findViewById(R.id.positive).performClick();
        // The positive button starts a view intent whose URI ends with this app's package id.
        assertTrue(shadowOf(old).getNextStartedActivity().getData().toString().endsWith("id=com.jalririo.taipingshan"));
        dialog(old).getView().findViewById(R.id.close).performClick();
        assertTrue(old.isFinishing());
    }

    @Test
    public void serverDownShowsOneMaintenanceDialog() throws Exception {
        // With the server stopped before start, the check fails and a maintenance dialog must
        // appear.
        server.stop();
        MainActivity activity = start();
        waitFor(() -> dialog(activity) != null);
        // Sleeps, then pumps once more, so a late second failure callback would have added a
        // fragment before the count of one is asserted.
        Thread.sleep(200);
        waitFor(() -> true);
        assertEquals(1, activity.getSupportFragmentManager().getFragments().size());
        assertTrue(dialog(activity) instanceof MaintainDialogFragment);
        assertEquals("目前服務無法正常使用，請稍後再試。", text(dialog(activity)));
        // A new server is started so stopServer after the test acts on a running server.
        server = standin.StandInServer.start();
    }

    @Test
    public void loginStoresTheMemberAndOpensHome() {
        MainActivity activity = start();
        type(activity, "agent01", "secret1");
        // Enter on the password field sends the login just as the button does.
        activity.findViewById(R.id.passwordEdit).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        waitFor(() -> activity.isFinishing());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(RealtyMainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(loginMember().getBoolean("login", false));
        // Read back through memberDecryptAES and gsonRetrieve, the stored data must give agent01
        // with HC03 S001.
        OfficialMember member = OfficialMember.gsonRetrieve(OfficialMember.memberDecryptAES(loginMember().getString("data", "")));
        assertEquals("agent01", member.getUserID());
        assertEquals("S001", member.getHC03());
    }

    @Test
    public void loginRefusals() {
        MainActivity activity = start();
        loginWith(activity, "agent01", "wrong");
        assertEquals("登入失敗", ShadowToast.getTextOfLatestToast());
        // A wrong password gets a toast, and the password field is cleared.
        assertEquals("", ((EditText) activity.findViewById(R.id.passwordEdit)).getText().toString());

        loginWith(activity, "agent09", "secret9");
        assertEquals("使用者已被設定為暫停使用狀態", ShadowToast.getTextOfLatestToast());

        loginWith(activity, "buyer01", "secret5");
        assertEquals("非一般房仲會員帳號。", ShadowToast.getTextOfLatestToast());
        // None of the three refusals stores a login.
        assertFalse(loginMember().getBoolean("login", false));

        // An empty password is caught on the device: an error dialog shows, and the unchanged
        // request count proves nothing was sent.
        int sent = server.requests.size();
        type(activity, "agent01", "");
        activity.findViewById(R.id.loginButton).performClick();
        // A condition that is already true just idles the main looper once, so the dialog fragment
        // is attached.
        waitFor(() -> true);
        GeneralTextDialogFragment error = (GeneralTextDialogFragment) dialog(activity);
        assertEquals("帳號及密碼登入時不可留空。", text(error));
        assertEquals(sent, server.requests.size());
    }

    @Test
    public void memberNoticeComesBeforeTheLogin() {
        MainActivity activity = start();
        loginWith(activity, "agent03", "secret3");
        // agent03's member notice shows before the activity moves on; it finishes only after the
        // notice is cancelled.
        GeneralTextDialogFragment notice = (GeneralTextDialogFragment) dialog(activity);
        assertEquals("本月起刊登規則調整，請詳閱說明。", text(notice));
        assertFalse(activity.isFinishing());
        notice.getView().findViewById(R.id.cancel).performClick();
        assertTrue(activity.isFinishing());
        assertTrue(loginMember().getBoolean("login", false));
    }

    @Test
    public void startAfterLoginLogsInByItself() throws Exception {
        // With a stored login, the activity goes straight on to RealtyMainActivity.
        logIn("agent01");
        MainActivity activity = start();
        waitFor(() -> activity.isFinishing());
        assertEquals(RealtyMainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Turned while the check runs, the new screen logs in.
        CountDownLatch answer = new CountDownLatch(1);
        // The check route blocks on the latch, so its answer arrives only after recreate; the
        // recreated activity must still complete the login.
        server.route("api/check/common/json/", r -> {
            answer.await();
            return Map.of("status", "true", "need-update", "false", "type", "", "log", "");
        });
        ActivityController<MainActivity> turned = Robolectric.buildActivity(MainActivity.class).setup();
        turned.recreate();
        answer.countDown();
        waitFor(() -> turned.get().isFinishing());
    }

    @Test
    public void forgotPasswordAnswersEachCase() {
        MainActivity activity = start();
        activity.findViewById(R.id.forgetPasswordButton).performClick();
        waitFor(() -> true);
        // With an empty name the button shows only an error dialog, with no confirmation step.
        assertEquals("帳號不可留空。", text(dialog(activity)));

        String[][] cases = {{"nobody", "查無帳號"}, {"agent01", "密碼重設信件傳送完成"},
                {"agent04", "寄送失敗，請稍後再試，或請來電(02)555-0123"}, {"agent02", "找不到可用信箱，請來電(02)555-0123"},
                {"agent09", "使用者已被設定為暫停使用狀態"}};
        for (String[] c : cases) {
            // Resetting the toast each round keeps waitFor from matching the previous case's text.
            ShadowToast.reset();
            ((EditText) activity.findViewById(R.id.nameEdit)).setText(c[0]);
            activity.findViewById(R.id.forgetPasswordButton).performClick();
            waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("dialog") != null);
            // Each case is confirmed through the positive button of the dialog-tagged fragment
            // before its toast appears.
            activity.getSupportFragmentManager().findFragmentByTag("dialog").getView().findViewById(R.id.positive).performClick();
            waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
            assertEquals(c[1], ShadowToast.getTextOfLatestToast());
        }
        // Exactly one mail is recorded across all five cases.
        assertEquals(1, server.list("mails").size());
    }

    @Test
    public void bannerOpensTheSisterAppOrItsStorePage() {
        MainActivity activity = start();
        // Without the other app installed, the banner opens its Play Store page.
        activity.findViewById(R.id.yes319Intent).performClick();
        assertEquals("https://play.google.com/store/apps/details?id=com.jalririo.dongshanriver",
                shadowOf(activity).getNextStartedActivity().getData().toString());

        PackageInfo sister = new PackageInfo();
        sister.packageName = "com.jalririo.dongshanriver";
        sister.applicationInfo = new ApplicationInfo();
        sister.applicationInfo.packageName = sister.packageName;
        // Installing the package and a launcher ResolveInfo for it makes its launch intent
        // resolvable, so the next tap starts that app instead.
        shadowOf(activity.getPackageManager()).installPackage(sister);
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(sister.packageName);
        android.content.pm.ResolveInfo info = new android.content.pm.ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = sister.packageName;
        info.activityInfo.name = "com.jalririo.dongshanriver.Main";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(launcher, info);
        activity.findViewById(R.id.yes319Intent).performClick();
        assertEquals("com.jalririo.dongshanriver", shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());
    }
}
