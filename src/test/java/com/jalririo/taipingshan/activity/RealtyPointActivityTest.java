/*
 * Checks the point records screen: each row's type, points, dates and remarks, and the colours
 * that warn of few points left or a near or past expiry. It also checks that a suspended agent is
 * sent away with an empty list. row is shared with RealtyPushActivityTest to lay a RecyclerView
 * out before its rows are read.
 */
package com.jalririo.taipingshan.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.jalririo.taipingshan.R;
import com.jalririo.taipingshan.StandInTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.Map;

public class RealtyPointActivityTest extends StandInTest {

    /** Lays the list out and returns row i. */
    static View row(RecyclerView list, int i) {
        // A RecyclerView creates row views only during layout, so it is measured and laid out at a
        // fixed 1080 by 8000. Without this, findViewHolderForAdapterPosition would return null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 8000);
        return list.findViewHolderForAdapterPosition(i).itemView;
    }

    private static TextView text(View row, int id) {
        return row.findViewById(id);
    }

    /**
     * Checks text and colour together, as the colour carries the warning.
     */
    private static void assertText(String expected, int colour, TextView view) {
        assertEquals(expected, view.getText().toString());
        assertEquals(colour, view.getCurrentTextColor());
    }

    @Test
    public void pointRecordsShowTheirTypePointsDatesAndWarnings() throws Exception {
        // PT001's expiry is moved to ten days from today before login, so the first row's expiry
        // is near and red on whatever day the test runs.
        for (Map<String, Object> p : server.list("points"))
            if (p.get("HM01").equals("PT001")) p.put("HM05", LocalDate.now().plusDays(10).toString());
        logIn("agent01");
        RealtyPointActivity a = Robolectric.buildActivity(RealtyPointActivity.class).setup().get();
        RecyclerView list = a.findViewById(R.id.recyclerView);
        waitFor(() -> list.getAdapter().getItemCount() == 3);
        int green = ContextCompat.getColor(a, R.color.color_darkGreen), blue = ContextCompat.getColor(a, R.color.color_darkBlue);
        int red = ContextCompat.getColor(a, R.color.md_red_700);

        View bought = row(list, 0);
        assertText("購買點數", green, text(bought, R.id.pointTypeTextView));
        assertEquals("500", text(bought, R.id.originPoint).getText().toString());
        assertEquals("120", text(bought, R.id.usedPointTextView).getText().toString());
        // The 380 left is 500 bought less 120 used, and it shows in black.
        assertText("380", Color.BLACK, text(bought, R.id.leftPointTextView));
        assertEquals("2026-09-01", text(bought, R.id.buyTimeTextView).getText().toString());
        assertText(LocalDate.now().plusDays(10).toString(), red, text(bought, R.id.expireTimeTextView));
        assertEquals("信用卡購買", text(bought, R.id.remarksTextView).getText().toString());

        View gifted = row(list, 1);
        assertText("贈送點數", blue, text(gifted, R.id.pointTypeTextView));
        // A small remainder shows warning red, while none left shows error red.
        assertText("10", ContextCompat.getColor(a, R.color.color_warningRed), text(gifted, R.id.leftPointTextView));
        assertText("2099-06-15", Color.BLACK, text(gifted, R.id.expireTimeTextView));

        View spent = row(list, 2);
        assertText("0", ContextCompat.getColor(a, R.color.color_errorRed), text(spent, R.id.leftPointTextView));
        // A past expiry shows red like a near one, while a far one stays black.
        assertText("2025-05-01", red, text(spent, R.id.expireTimeTextView));
    }

    @Test
    public void aSuspendedAgentIsToldAndLeaves() throws Exception {
        logIn("agent01");
        // The first member record is marked suspended after login, so the screen finishes on
        // opening and its list is never filled.
        server.list("members").get(0).put("suspended", "Y");
        RealtyPointActivity a = Robolectric.buildActivity(RealtyPointActivity.class).setup().get();
        waitFor(a::isFinishing);
        assertEquals("使用者已被設定為暫停使用狀態", ShadowToast.getTextOfLatestToast());
        assertTrue(((RecyclerView) a.findViewById(R.id.recyclerView)).getAdapter().getItemCount() == 0);
    }
}
