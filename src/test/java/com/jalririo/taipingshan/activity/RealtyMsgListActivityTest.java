/*
 * Opens the agent's message list and waits for its two messages. It checks that the first shows
 * its title and sender line, and that tapping the second opens a dialog with its title and text.
 */
package com.jalririo.taipingshan.activity;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.jalririo.taipingshan.R;
import com.jalririo.taipingshan.StandInTest;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Map;

public class RealtyMsgListActivityTest extends StandInTest {

    @Test
    public void messagesListNewestFirstAndTappingOneShowsIt() throws Exception {
        logIn("agent01");
        RealtyMsgListActivity a = Robolectric.buildActivity(RealtyMsgListActivity.class).setup().get();
        ListView list = a.findViewById(R.id.listView);
        waitFor(() -> list.getAdapter().getCount() == 2);
        // Each adapter item is a map; its from value holds the sender and the time in one string.
        Map<?, ?> first = (Map<?, ?>) list.getAdapter().getItem(0);
        assertEquals("詢問信義區三房", first.get("title"));
        assertEquals("林先生　2026-12-12 20:15", first.get("from"));

        // Tapping the second row opens a dialog under the tag Dialog once its content has loaded.
        list.performItemClick(null, 1, 1);
        waitFor(() -> a.getSupportFragmentManager().findFragmentByTag("Dialog") != null);
        Fragment d = a.getSupportFragmentManager().findFragmentByTag("Dialog");
        assertEquals("租屋問題", ((TextView) d.getView().findViewById(R.id.title)).getText().toString());
        assertEquals("請問可以養寵物嗎？", ((TextView) d.getView().findViewById(R.id.text)).getText().toString());
    }
}
