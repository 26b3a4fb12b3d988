/*
 * Checks the push message screen: an unread message shows a read mark, tapping it opens its dialog
 * and clears the mark, and a message already read opens with no further read request. open builds
 * a new activity each time and waits for its two messages, so calling it again shows what the
 * server now holds.
 */
package com.jalririo.taipingshan.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.jalririo.taipingshan.R;
import com.jalririo.taipingshan.StandInTest;

import org.junit.Test;
import org.robolectric.Robolectric;

public class RealtyPushActivityTest extends StandInTest {

    private RecyclerView open() {
        RealtyPushActivity a = Robolectric.buildActivity(RealtyPushActivity.class).setup().get();
        RecyclerView list = a.findViewById(R.id.recyclerView);
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        return list;
    }

    /**
     * Reads the visibility of row i's read mark after laying the list out through
     * RealtyPointActivityTest.row.
     */
    private static int mark(RecyclerView list, int i) {
        return RealtyPointActivityTest.row(list, i).findViewById(R.id.readMark).getVisibility();
    }

    @Test
    public void tappingAnUnreadMessageShowsItAndClearsItsMark() throws Exception {
        logIn("agent01");
        RecyclerView list = open();
        // The list's context is the activity that holds it, which is needed to find the dialog.
        RealtyPushActivity a = (RealtyPushActivity) list.getContext();
        assertEquals(View.VISIBLE, mark(list, 0));
        assertEquals(View.GONE, mark(list, 1));

        RealtyPointActivityTest.row(list, 0).performClick();
        // The wait is on the mark, which is gone only after the tap on the unread message has
        // taken effect.
        waitFor(() -> mark(list, 0) == View.GONE);
        Fragment d = a.getSupportFragmentManager().findFragmentByTag("Dialog");
        assertEquals("物件即將下架", ((TextView) d.getView().findViewById(R.id.title)).getText().toString());
        assertEquals("您的物件「信義區三房」將於三天後下架，請記得延長刊登。",
                ((TextView) d.getView().findViewById(R.id.text)).getText().toString());

        // A message already read is shown without asking the server again.
        RealtyPointActivityTest.row(list, 1).performClick();
        // A fresh screen loads from the server again, where the first message must now stay read.
        RecyclerView reloaded = open();
        assertEquals(View.GONE, mark(reloaded, 0));
        // Exactly one Realty_Push_Read request was made, for the first message; the already-read
        // one asked for none.
        assertEquals(1, server.requests.stream().filter(r -> r.endsWith("Realty_Push_Read")).count());
        // No push of agent01 is left with CP06 still "0".
        assertFalse(server.list("pushes").stream().anyMatch(p -> p.get("USERID").equals("agent01") && p.get("CP06").equals("0")));
    }
}
