package com.jalririo.taipingshan.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.CheckBox;

import androidx.fragment.app.DialogFragment;

import com.jalririo.taipingshan.R;
import com.jalririo.taipingshan.StandInTest;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.LinkedHashMap;
import java.util.Map;

public class RealtyAdBuyActivityTest extends StandInTest {
    private RealtyAdBuyActivity activity;
    /**
     * Kept so the rebuild test can recreate the same activity.
     */
    private ActivityController<RealtyAdBuyActivity> controller;

    @Before
    public void logInAgent() throws Exception {
        logIn("agent01");
    }

    /** Opens the screen for agent01's 大安區方正建地 from the land seed, as the list's 廣告 action does. */
    private void open() {
        // The four keys carry the same values book() stores as A1 to A4; A4 "000101" is agent01's
        // own listing.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RealtyAdBuyActivity.class)
                .putExtra("01", "021").putExtra("02", "0001").putExtra("03", "S001").putExtra("04", "000101")
                .putExtra("type", "HF");
        controller = Robolectric.buildActivity(RealtyAdBuyActivity.class, intent).setup();
        activity = controller.get();
        settle(1);
    }

    private int fetches() {
        // Counts every fetch since the test began, including ones from an earlier instance of the
        // page.
        return (int) server.requests.stream().filter(q -> q.endsWith("Realty_Ad_Fetch")).count();
    }

    /** Waits until the n-th fetch has been shown. */
    private void settle(int n) {
        // The count rises as soon as a request is sent, so the closed dialog confirms the answer
        // has been shown; this assumes a dialog has been shown at least once.
        waitFor(() -> fetches() == n && !ShadowDialog.getLatestDialog().isShowing());
    }

    /** Taps a box that sends at once, and waits for the answer and the reload. */
    private void tap(CheckBox box) {
        // The count is read before the click so the wait targets the fetch this tap causes.
        int n = fetches();
        box.performClick();
        settle(n + 1);
    }

    private void answerSevenDayQuestion(int button) {
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("dialog") != null);
        DialogFragment question = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog");
        int n = fetches();
        question.getView().findViewById(button).performClick();
        // Only the positive answer sends a booking and reloads; the negative one sends nothing, so
        // the test waits for the question to go away.
        if (button == R.id.positive) settle(n + 1);
        else waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("dialog") == null);
    }

    private static String day(int offset) {
        // Eight digits, year, month, day with no separators, as BASIC_ISO_DATE formats them.
        return LocalDate.now().plusDays(offset).format(DateTimeFormatter.BASIC_ISO_DATE);
    }

    /** A seeded point record by its HM01. */
    private Map<String, Object> record(String hm01) {
        return server.list("points").stream().filter(p -> p.get("HM01").equals(hm01)).findFirst().get();
    }

    /** Books a day directly, its price taken from the agent's bought record (agent01 PT001, agent02 PT004). */
    private void book(String a4, String kind, int offset, String mh11, String setStart) {
        Map<String, Object> b = new LinkedHashMap<>();
        b.put("type", "HF");
        b.put("A1", "021");
        b.put("A2", "0001");
        b.put("A3", "S001");
        b.put("A4", a4);
        b.put("USERID", a4.equals("000101") ? "agent01" : "agent02");
        b.put("MH06", kind);
        b.put("MH07", day(offset));
        b.put("MH11", mh11);
        b.put("setStart", setStart);
        String price = kind.equals("1") ? "50" : "20", hm01 = a4.equals("000101") ? "PT001" : "PT004";
        Map<String, Object> p = record(hm01);
        p.put("HM07", String.valueOf(Integer.parseInt((String) p.get("HM07")) + Integer.parseInt(price)));
        // taken records which record paid and how much.
        b.put("taken", Map.of(hm01, price));
        server.list("adBookings").add(b);
    }

    private String points() {
        // Free, paid and total points joined by slashes.
        return activity.freePointTextView.getText() + "/" + activity.payPointTextView.getText() + "/" + activity.allPointTextView.getText();
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void showsTheListingPointsPricesAndBookedDays() {
        book("000101", "2", 2, "1", "");
        open();
        assertEquals("大安區方正建地", activity.objectNameTextView.getText().toString());
        assertEquals("52.3坪", activity.objectGroundTextView.getText().toString());
        assertEquals("5800萬", activity.objectPriceTextView.getText().toString());
        assertEquals("臺北市 大安區", activity.objectCountyTextView.getText().toString());
        waitFor(() -> server.requests.contains("GET images/left/no_photo_1.png"));
        // The seeded pick day cost 20 from the bought record: the untouched baseline 10/380/390
        // becomes 10/360/370.
        assertEquals("10/360/370", points());
        assertEquals("50", activity.strongPriceTextView.getText().toString());
        assertEquals("20", activity.pickPriceTextView.getText().toString());
        for (int i = 0; i < 8; i++) {
            assertFalse(activity.strongDay[i].isChecked());
            // Box index i is today plus i days, so the day booked at offset 2 shows as pickDay[2].
            assertEquals(i == 2, activity.pickDay[i].isChecked());
        }
        assertFalse(activity.strongDay_all.isChecked());
        assertTrue(activity.msgTextView.getText().toString().startsWith("強打廣告每日 50 點"));
    }

    @Test
    public void tickingADayBuysItAndUntickingCancelsIt() {
        open();
        tap(activity.strongDay[3]);
        assertEquals("購買成功", toast());
        assertTrue(activity.strongDay[3].isChecked());
        // The 50-point strong day takes the 10 free points first and 40 paid: 10/380 becomes
        // 0/340.
        assertEquals("0/340/340", points());
        // The points screen's records carry the purchase: the free one used up, the rest from the bought one.
        assertEquals("100/160", record("PT002").get("HM07") + "/" + record("PT001").get("HM07"));

        tap(activity.strongDay[3]);
        assertEquals("取消成功", toast());
        assertFalse(activity.strongDay[3].isChecked());
        // Cancelling refunds both parts, back to 10/380/390.
        assertEquals("10/380/390", points());
        assertEquals("90/120", record("PT002").get("HM07") + "/" + record("PT001").get("HM07"));

        // Three strong ads of another agent's listings fill tomorrow: the box goes back to unticked.
        for (String a4 : new String[]{"1", "2", "3"}) book(a4, "1", 1, "1", "");
        tap(activity.strongDay[1]);
        assertEquals("已達廣告購買數量之上限，無法購買", toast());
        assertFalse(activity.strongDay[1].isChecked());
        assertEquals("10/380/390", points());
    }

    @Test
    public void theSevenDaySetAsksFirstThenBooksAndCancelsTheWeek() {
        open();
        activity.pickDay_all.performClick();
        answerSevenDayQuestion(R.id.negative);
        assertFalse(activity.pickDay_all.isChecked());
        // Declining sends nothing, so only the opening fetch exists and no booking is stored.
        assertEquals(1, fetches());
        assertTrue(server.list("adBookings").isEmpty());

        activity.pickDay_all.performClick();
        answerSevenDayQuestion(R.id.positive);
        assertEquals("購買成功", toast());
        assertTrue(activity.pickDay_all.isChecked());
        for (int i = 1; i < 8; i++) {
            assertTrue(activity.pickDay[i].isChecked());
            assertFalse(activity.pickDay[i].isEnabled());
        }
        // Seven pick days cost 140: the 10 free points, then 130 paid, so 380 paid becomes 250.
        assertEquals("0/250/250", points());

        tap(activity.pickDay_all);
        assertEquals("取消成功", toast());
        assertFalse(activity.pickDay_all.isChecked());
        for (int i = 1; i < 8; i++) assertTrue(activity.pickDay[i].isEnabled() && !activity.pickDay[i].isChecked());
        assertEquals("10/380/390", points());
    }

    @Test
    public void notEnoughPointsBuysNothing() {
        // With the bought record at 500, no paid points are shown, and the 350-point strong set
        // cannot be covered by 10 free.
        record("PT001").put("HM07", "500");
        open();
        activity.strongDay_all.performClick();
        answerSevenDayQuestion(R.id.positive);
        assertEquals("點數不足，無法購買", toast());
        assertFalse(activity.strongDay_all.isChecked());
        assertEquals("10/0/10", points());
        assertTrue(server.list("adBookings").isEmpty());
    }

    @Test
    public void setsAndSingleDaysKeepTheirRules() {
        // A strong day bought alone, and a pick set bought yesterday that still runs to day 5.
        book("000101", "1", 4, "1", "");
        // Seven pick days from yesterday to day 5 form one set: MH11 "7" with the same setStart.
        for (int i = -1; i < 6; i++) book("000101", "2", i, "7", day(-1));
        open();

        // A set cannot be laid over a day bought alone.
        activity.strongDay_all.performClick();
        answerSevenDayQuestion(R.id.positive);
        assertEquals("請先取消其他日購買", toast());
        assertFalse(activity.strongDay_all.isChecked());

        // The running set's days and its box are locked, and the server refuses them when toggled anyway.
        assertTrue(activity.pickDay_all.isChecked());
        assertFalse(activity.pickDay_all.isEnabled());
        // Days 1 to 5 belong to the running set and are locked and ticked; days 6 and 7 are not.
        for (int i = 1; i < 8; i++) assertEquals(i < 6, !activity.pickDay[i].isEnabled() && activity.pickDay[i].isChecked());
        tap(activity.pickDay[2]);
        assertEquals("此為優惠方案，不可從此操作", toast());
        assertTrue(activity.pickDay[2].isChecked());
        tap(activity.pickDay_all);
        assertEquals("尚有優惠方案未完結", toast());
        assertTrue(activity.pickDay_all.isChecked());
        // Tapping the locked set box is refused without asking the seven-day question.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("dialog"));
    }

    @Test
    public void theSevenDayQuestionClosesWhenThePageIsRebuilt() {
        open();
        activity.strongDay_all.performClick();
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("dialog") != null);
        // Recreating while the question is open rebuilds the page, which fetches again, so the
        // count reaches 2.
        activity = controller.recreate().get();
        waitFor(() -> fetches() == 2 && activity.msgTextView.length() > 0);
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("dialog"));
        // The set was never confirmed, so its box comes back unticked.
        assertFalse(activity.strongDay_all.isChecked());
    }
}
