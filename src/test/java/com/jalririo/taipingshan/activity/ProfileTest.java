package com.jalririo.taipingshan.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.jalririo.taipingshan.R;
import com.jalririo.taipingshan.StandInTest;
import com.jalririo.taipingshan.tools.OfficialMember;
import com.jalririo.taipingshan.tools.Utils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import standin.GalleryProvider;

public class ProfileTest extends StandInTest {

    /**
     * Walks server.data from "profiles" to the user's map; the casts are unchecked because the
     * store holds plain Objects.
     */
    @SuppressWarnings("unchecked")
    private Map<String, Object> profile(String userID) {
        return (Map<String, Object>) ((Map<String, Object>) server.data.get("profiles")).get(userID);
    }

    private Map<String, Object> member(String userID) {
        // Throws NoSuchElementException when no member row has that USERID, so callers must pass a
        // seeded id.
        return server.list("members").stream().filter(m -> m.get("USERID").equals(userID)).findFirst().get();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private ActivityController<RealtyBaseDataActivity> openProfile() {
        ActivityController<RealtyBaseDataActivity> c = Robolectric.buildActivity(RealtyBaseDataActivity.class).setup();
        // The null check comes first so text() never casts a missing view; a non-empty name means
        // the background load has filled the form.
        waitFor(() -> c.get().findViewById(R.id.nameEdit) != null && !text(c.get(), R.id.nameEdit).isEmpty());
        return c;
    }

    private <T extends Activity> T open(Class<T> type, Intent intent, int loadedId) {
        T a = Robolectric.buildActivity(type, intent).setup().get();
        // loadedId is any field the page fills from the server; waiting for it keeps assertions
        // from racing the load.
        waitFor(() -> !text(a, loadedId).isEmpty());
        return a;
    }

    private static OfficialMember savedMember() {
        // Reads the "data" entry of the login_member preferences, decrypts it and parses it into a
        // member; the empty default is what gets decrypted when nothing has been stored.
        return OfficialMember.gsonRetrieve(OfficialMember.memberDecryptAES(RuntimeEnvironment.getApplication()
                .getSharedPreferences("login_member", Context.MODE_PRIVATE).getString("data", "")));
    }

    @Test
    public void profileShowsTheStoredDataAndSavesEditsOnLeaving() throws Exception {
        logIn("agent01");
        ActivityController<RealtyBaseDataActivity> c = openProfile();
        RealtyBaseDataActivity a = c.get();
        assertEquals("S001", text(a, R.id.userIDText));
        assertEquals("太平山房屋仲介有限公司", text(a, R.id.companyNameEdit));
        assertEquals("02-2555-0101", text(a, R.id.phone_1Edit));
        assertTrue(((RadioButton) a.findViewById(R.id.fullDayRadio)).isChecked());
        assertTrue(((RadioButton) a.findViewById(R.id.loginMailOnRadio)).isChecked());

        type(a, R.id.cellphone_2Edit, "0987-654-321");
        // The same button copies cellphone 2 into the message-cellphone 2 field locally, with no
        // server call.
        a.findViewById(R.id.sameButton_2).performClick();
        assertEquals("0987-654-321", text(a, R.id.msgCellphone_2Edit));
        type(a, R.id.nameEdit, "王大明");
        type(a, R.id.phone_1Edit, "02-2555-0199");
        ((RadioButton) a.findViewById(R.id.workTimeRadio)).setChecked(true);
        // Leaving the page through pause, stop and destroy triggers the save, which completes
        // asynchronously, hence the wait on the stored name.
        c.pause().stop().destroy();
        waitFor(() -> "王大明".equals(profile("agent01").get("HC04")));
        assertEquals("02-2555-0199", profile("agent01").get("HC05"));
        assertEquals("0987-654-321", profile("agent01").get("HC115"));
        // The work-time radio is stored as "2" under HC19.
        assertEquals("2", profile("agent01").get("HC19"));
        // The save also updates the member row, not only the profile.
        assertEquals("王大明", member("agent01").get("HC04"));

        RealtyBaseDataActivity again = openProfile().get();
        assertEquals("王大明", text(again, R.id.nameEdit));
        assertEquals("02-2555-0199", text(again, R.id.phone_1Edit));
        assertTrue(((RadioButton) again.findViewById(R.id.workTimeRadio)).isChecked());
    }

    private static int width(Activity a, int id) {
        Drawable d = ((ImageView) a.findViewById(id)).getDrawable();
        // Resource drawables such as the placeholder are not BitmapDrawables and count as 0, so
        // widths 8 (stored photos) and 64 (after an upload here) tell the image sources apart.
        return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap().getWidth() : 0;
    }

    @Test
    public void photosAndStaffGoThroughTheirPagesAndShowWhenBack() throws Exception {
        // The gallery provider and media permission let the upload page pick an image.
        GalleryProvider.register();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        logIn("agent01");
        RealtyBaseDataActivity a = openProfile().get();
        // The stored photos (8x8) show; an empty staff slot shows the placeholder.
        waitFor(() -> width(a, R.id.personalImageView) == 8 && width(a, R.id.staffImageView_2) == 8);
        assertEquals(R.drawable.plus, shadowOf(((ImageView) a.findViewById(R.id.staffImageView_3)).getDrawable()).getCreatedFromResId());

        a.findViewById(R.id.personalImageViewFrame).performClick();
        Intent photo = shadowOf(a).getNextStartedActivity();
        assertEquals(0, photo.getIntExtra("type", -1));
        // noImg is false because a stored personal photo already exists.
        assertFalse(photo.getBooleanExtra("noImg", true));
        ImageUploadActivity upload = ImageUploadActivityTest.upload(photo, 1);
        waitFor(upload::isFinishing);
        // Robolectric does not carry results between activities, so the upload's result code is
        // handed back to the profile by hand.
        shadowOf(a).receiveResult(photo, shadowOf(upload).getResultCode(), null);
        waitFor(() -> width(a, R.id.personalImageView) == 64);

        a.findViewById(R.id.staff_2).performClick();
        Intent staff = shadowOf(a).getNextStartedActivity();
        assertEquals(RealtyStaffActivity.class.getName(), staff.getComponent().getClassName());
        assertEquals(2, staff.getIntExtra("staffNumber", 0));
        // Opens the staff page from the exact intent the profile started, so staffNumber 2 reaches
        // it.
        RealtyStaffActivity s = open(RealtyStaffActivity.class, staff, R.id.staffNameEdit);
        assertEquals("林專員", text(s, R.id.staffNameEdit));
        waitFor(() -> width(s, R.id.staffImageView) == 8);
        type(s, R.id.staffNameEdit, "林經理");
        s.findViewById(R.id.staffImageFrame).performClick();
        Intent staffPhoto = shadowOf(s).getNextStartedActivity();
        assertEquals(2, staffPhoto.getIntExtra("type", -1));
        // The staff slot goes to the upload page as type 2 plus its number as a string.
        assertEquals("2", staffPhoto.getStringExtra("number"));
        upload = ImageUploadActivityTest.upload(staffPhoto, 1);
        waitFor(upload::isFinishing);
        shadowOf(s).receiveResult(staffPhoto, shadowOf(upload).getResultCode(), null);
        waitFor(() -> width(s, R.id.staffImageView) == 64);
        // The typed name must survive the round trip to the upload page.
        assertEquals("林經理", text(s, R.id.staffNameEdit));
        s.findViewById(R.id.saveButton).performClick();
        waitFor(s::isFinishing);
        // Saving writes the staff name under HC24 before the page finishes.
        assertEquals("林經理", profile("agent01").get("HC24"));

        // Returning the staff page's result makes the profile reload slot 2's picture.
        shadowOf(a).receiveResult(staff, shadowOf(s).getResultCode(), null);
        waitFor(() -> width(a, R.id.staffImageView_2) == 64);
    }

    @Test
    public void lineIdIsShownChangedAndShownAgain() throws Exception {
        logIn("agent01");
        RealtyLineActivity a = open(RealtyLineActivity.class, new Intent(), R.id.lineIdEdit);
        assertEquals("wang_agent01", text(a, R.id.lineIdEdit));
        type(a, R.id.lineIdEdit, "wang_new");
        a.findViewById(R.id.saveButton).performClick();
        waitFor(a::isFinishing);
        assertEquals("儲存完成", ShadowToast.getTextOfLatestToast());
        RealtyLineActivity again = open(RealtyLineActivity.class, new Intent(), R.id.lineIdEdit);
        assertEquals("wang_new", text(again, R.id.lineIdEdit));

        // A failed save says so and keeps the page.
        server.route("app/Realty_Base_Data_Edit", r -> { throw new Exception("down"); });
        again.findViewById(R.id.saveButton).performClick();
        waitFor(() -> "儲存失敗，請稍後再試".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(again.isFinishing());
    }

    @Test
    public void turningTheProfileWhileItLoadsShowsIt() throws Exception {
        logIn("agent01");
        openProfile();
        // The record is captured before rerouting so the delayed answer carries the same data.
        Map<String, Object> stored = profile("agent01");
        CountDownLatch answer = new CountDownLatch(1);
        // The load blocks on the latch, so it is still pending when the activity is recreated and
        // only answers afterwards.
        server.route("app/Realty_Base_Data", r -> {
            answer.await();
            return List.of(stored);
        });
        ActivityController<RealtyBaseDataActivity> c = Robolectric.buildActivity(RealtyBaseDataActivity.class).setup();
        c.recreate();
        answer.countDown();
        waitFor(() -> c.get().findViewById(R.id.nameEdit) != null && !text(c.get(), R.id.nameEdit).isEmpty());
        // The recreated page must still fill in from the load that was held back.
        assertEquals(stored.get("HC04"), text(c.get(), R.id.nameEdit));
    }

    private RealtyChangePasswordActivity changePassword(String old, String next, String repeat) {
        RealtyChangePasswordActivity a = Robolectric.buildActivity(RealtyChangePasswordActivity.class).setup().get();
        type(a, R.id.oldPasswordEdit, old);
        type(a, R.id.newPasswordEdit, next);
        type(a, R.id.repeatPasswordEdit, repeat);
        // Clearing toasts just before the click means any later toast came from this attempt; form
        // errors appear at once, while server answers need waitFor.
        ShadowToast.reset();
        a.findViewById(R.id.changeButton).performClick();
        return a;
    }

    private MainActivity logInWith(String password) {
        MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
        type(m, R.id.nameEdit, "agent01");
        type(m, R.id.passwordEdit, password);
        ShadowToast.reset();
        m.findViewById(R.id.loginButton).performClick();
        // Success finishes MainActivity and failure shows a toast; either ends the wait.
        waitFor(() -> m.isFinishing() || ShadowToast.getTextOfLatestToast() != null);
        return m;
    }

    @Test
    public void passwordChangeNeedsTheOldOneAndTheNewOneLogsIn() throws Exception {
        logIn("agent01");
        changePassword("wrong", "secret2x", "secret2x");
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("舊密碼錯誤", ShadowToast.getTextOfLatestToast());
        // A wrong old password leaves the stored hash at MD5 of the original password.
        assertEquals(Utils.MD5("secret1"), member("agent01").get("USERPASSWORD"));

        RealtyChangePasswordActivity a = changePassword("secret1", "secret2x", "secret2x");
        waitFor(a::isFinishing);
        assertEquals("密碼修改完成", ShadowToast.getTextOfLatestToast());
        assertEquals(Utils.MD5("secret2x"), member("agent01").get("USERPASSWORD"));
        // The locally stored member also carries the new hash, which the auto-login below sends.
        assertEquals(Utils.MD5("secret2x"), savedMember().getUserEncryption());

        // The auto-login sends the stored hash, which is the new one.
        MainActivity auto = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(auto::isFinishing);
        assertEquals(RealtyMainActivity.class.getName(), shadowOf(auto).getNextStartedActivity().getComponent().getClassName());

        // Clearing the stored login forces a manual login with a typed password.
        RuntimeEnvironment.getApplication().getSharedPreferences("login_member", Context.MODE_PRIVATE).edit().clear().commit();
        assertFalse(logInWith("secret1").isFinishing());
        assertEquals("登入失敗", ShadowToast.getTextOfLatestToast());
        assertTrue(logInWith("secret2x").isFinishing());
    }

    @Test
    public void passwordFormIsCheckedBeforeSending() throws Exception {
        logIn("agent01");
        // Requests already made during login are the baseline, so any send from the form would
        // raise the count.
        int sent = server.requests.size();
        changePassword("secret1", "", "");
        assertEquals("密碼欄位不可留空。", ShadowToast.getTextOfLatestToast());
        changePassword("secret1", "secret2x", "secret2y");
        assertEquals("兩次輸入的新密碼不一致。", ShadowToast.getTextOfLatestToast());
        // Neither invalid form reaches the server.
        assertEquals(sent, server.requests.size());
    }

    @Test
    public void unchangedProfileIsNotSavedAndSuspendedMemberIsSentBack() throws Exception {
        logIn("agent01");
        // Network tasks run one after another, so a save on leaving would come before the second load.
        openProfile().pause().stop().destroy();
        Robolectric.buildActivity(RealtyLineActivity.class).setup();
        // Two base-data loads, from the profile and from the LINE page, prove the profile's exit
        // had its turn without an edit request.
        waitFor(() -> server.requests.stream().filter(r -> r.equals("POST app/Realty_Base_Data")).count() == 2);
        assertFalse(server.requests.contains("POST app/Realty_Base_Data_Edit"));

        logIn("agent09");
        // Each of the three pages must finish with the suspended-user toast.
        for (Class<? extends Activity> type : new Class[]{RealtyBaseDataActivity.class, RealtyStaffActivity.class, RealtyLineActivity.class}) {
            ShadowToast.reset();
            Activity a = Robolectric.buildActivity(type).setup().get();
            waitFor(a::isFinishing);
            assertEquals("使用者已被設定為暫停使用狀態", ShadowToast.getTextOfLatestToast());
        }
    }
}
