/*
 * Checks several parts of the agent home screen: the announcement list; the popup menus and
 * buttons that start the member, listing, point, push, message and settings screens; the agent's
 * web page; logout; and a screen rotation while announcements load. home logs agent01 in, builds
 * the activity and waits until the announcement request was posted and the list has an adapter, so
 * tests never see an unfilled list. Screens started for result are read back from the Robolectric
 * shadow as an intent and request code pair.
 */
package com.jalririo.taipingshan.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.MenuItem;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.jalririo.taipingshan.R;
import com.jalririo.taipingshan.StandInTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.concurrent.CountDownLatch;

public class RealtyMainActivityTest extends StandInTest {

    private RealtyMainActivity home() throws Exception {
        logIn("agent01");
        RealtyMainActivity a = Robolectric.buildActivity(RealtyMainActivity.class).setup().get();
        waitFor(() -> server.requests.contains("POST app/Realty_Announcement") && list(a).getAdapter() != null);
        return a;
    }

    private static ListView list(RealtyMainActivity a) {
        return a.findViewById(R.id.listView);
    }

    /** Taps the button, then the item of the popup menu it shows, and returns what was started. */
    private static ShadowActivity.IntentForResult pick(RealtyMainActivity a, int button, int item) {
        // The button shows a popup menu; Robolectric keeps the latest popup window, whose content
        // view is the menu's ListView of MenuItem entries.
        a.findViewById(button).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView menu = (ListView) popup.getContentView();
        // The item is found by its id rather than its position, then clicked with
        // performItemClick.
        for (int i = 0; i < menu.getAdapter().getCount(); i++)
            if (((MenuItem) menu.getAdapter().getItem(i)).getItemId() == item) menu.performItemClick(null, i, i);
        return shadowOf(a).getNextStartedActivityForResult();
    }

    /**
     * Compares the started class and the request code together, since the password screen is
     * started with code 1 and the others with 0.
     */
    private static void assertStarts(Class<?> c, int requestCode, ShadowActivity.IntentForResult started) {
        assertEquals(c.getName(), started.intent.getComponent().getClassName());
        assertEquals(requestCode, started.requestCode);
    }

    @Test
    public void announcementsListNewestFirstAndOpenWithTheirText() throws Exception {
        RealtyMainActivity a = home();
        ListView list = list(a);
        // Three announcements are listed newest first; the first and third are checked by title.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("年終刊登優惠", list.getAdapter().getItem(0));
        assertEquals("新功能：我的網頁", list.getAdapter().getItem(2));

        // Tapping an item opens a dialog tagged Dialog whose body text is filled later, so the
        // wait is for a non-empty text view.
        list.performItemClick(null, 0, 0);
        waitFor(() -> {
            Fragment d = a.getSupportFragmentManager().findFragmentByTag("Dialog");
            return d != null && d.getView() != null
                    && ((TextView) d.getView().findViewById(R.id.text)).length() > 0;
        });
        Fragment d = a.getSupportFragmentManager().findFragmentByTag("Dialog");
        assertEquals("年終刊登優惠", ((TextView) d.getView().findViewById(R.id.title)).getText().toString());
        assertEquals("12月購買點數加贈一成，\n贈送點數有效期限一年。",
                ((TextView) d.getView().findViewById(R.id.text)).getText().toString());
    }

    @Test
    public void eachButtonAndMenuItemOpensItsScreen() throws Exception {
        RealtyMainActivity a = home();
        assertStarts(RealtyBaseDataActivity.class, 0, pick(a, R.id.main_1, R.id.member_sub_personal));
        assertStarts(RealtyChangePasswordActivity.class, 1, pick(a, R.id.main_1, R.id.member_sub_passwordEdit));
        assertStarts(RealtyLineActivity.class, 0, pick(a, R.id.main_1, R.id.member_sub_line));
        assertStarts(RealtyHouseListActivity.class, 0, pick(a, R.id.main_2, R.id.objects_sub_house));
        assertStarts(RealtyLandListActivity.class, 0, pick(a, R.id.main_2, R.id.objects_sub_land));
        assertStarts(RealtyRentListActivity.class, 0, pick(a, R.id.main_2, R.id.objects_sub_rent));
        // The point, push and message buttons start their screens directly, without a popup.
        int[] buttons = {R.id.main_4, R.id.main_5, R.id.main_6};
        Class<?>[] screens = {RealtyPointActivity.class, RealtyPushActivity.class, RealtyMsgListActivity.class};
        for (int i = 0; i < 3; i++) {
            a.findViewById(buttons[i]).performClick();
            assertStarts(screens[i], 0, shadowOf(a).getNextStartedActivityForResult());
        }
        // Settings is started without a result, so it is read with getNextStartedActivity.
        shadowOf(a).clickMenuItem(R.id.action_settings);
        assertEquals(SettingActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void myWebPageOpensTheAgentsPageUnderTheirName() throws Exception {
        RealtyMainActivity a = home();
        // The my-web-page intent is used to build a WebViewActivity, which shows the agent's name
        // as title and loads Realty_Web with the ID S001.
        a.findViewById(R.id.main_3).performClick();
        Intent intent = shadowOf(a).getNextStartedActivity();
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        assertEquals("王小明", web.getTitle().toString());
        WebView view = web.findViewById(R.id.webView);
        assertEquals("http://127.0.0.1:8319/app/Realty_Web?ID=S001", shadowOf(view).getLastLoadedUrl());
    }

    @Test
    public void logoutReturnsToALoginThatStaysLoggedOut() throws Exception {
        RealtyMainActivity a = home();
        // Logout starts the login screen and removes the saved login under data in login_member.
        shadowOf(a).clickMenuItem(R.id.action_logout);
        assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("login_member", Context.MODE_PRIVATE).contains("data"));

        // A fresh login screen must not log in again: after its common check request, it neither
        // finishes, starts anything nor posts Realty_Login.
        MainActivity login = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> server.requests.stream().anyMatch(r -> r.startsWith("GET api/check/common")));
        // The pause gives any login posted after that check time to appear before the assertions.
        Thread.sleep(300);
        waitFor(() -> true);
        assertFalse(login.isFinishing());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(server.requests.contains("POST app/Realty_Login"));
    }

    @Test
    public void turningTheScreenWhileAnnouncementsLoadShowsTheNewList() throws Exception {
        logIn("agent01");
        // The latch holds the announcement answer until after recreate, so the response arrives
        // only once the first activity is gone and must reach the recreated one.
        CountDownLatch answer = new CountDownLatch(1);
        server.route("app/Realty_Announcement", r -> {
            answer.await();
            return "[{\"MK01\":\"9\",\"MK06\":\"春季優惠\"}]";
        });
        ActivityController<RealtyMainActivity> c = Robolectric.buildActivity(RealtyMainActivity.class).setup();
        c.recreate();
        answer.countDown();
        waitFor(() -> list(c.get()).getAdapter() != null);
        assertEquals("春季優惠", list(c.get()).getAdapter().getItem(0));
    }
}
