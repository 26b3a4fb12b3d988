/*
 * Robolectric tests for ChooseFilterActivity's road picker. The roads of a county and township
 * load from the StandInServer, text in R.id.filterEdit narrows them, and either a tapped road or
 * the clear menu item finishes with a roadName extra. The clear item's visibility follows the
 * clearCode extra, and without a township the list never gets an adapter.
 */
package com.jalririo.taipingshan.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.view.MenuItem;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import com.jalririo.taipingshan.R;
import com.jalririo.taipingshan.StandInTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class ChooseFilterActivityTest extends StandInTest {

    /** Starts the road picker as RealtyLandObjectEditCrucialActivity does (request 5). */
    private static ActivityController<ChooseFilterActivity> start(String county, String township, boolean clear) {
        Bundle bundle = new Bundle();
        bundle.putInt("type", ChooseFilterActivity.OBJECT_EDIT_ROAD_CHOOSE);
        bundle.putString("countyCode", county);
        bundle.putString("townshipCode", township);
        bundle.putBoolean("clearCode", clear);
        Intent in = new Intent(RuntimeEnvironment.getApplication(), ChooseFilterActivity.class).putExtras(bundle);
        // setup() runs create, start and resume, so the road request is already under way when
        // this returns.
        return Robolectric.buildActivity(ChooseFilterActivity.class, in).setup();
    }

    private static ListView list(Activity a) {
        return a.findViewById(R.id.listView);
    }

    private static MenuItem clearItem(Activity a) {
        // Idles the main looper first so pending menu work has run before the clear item is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return ((Toolbar) a.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_clear);
    }

    private static String roadName(Activity a) {
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        return shadowOf(a).getResultIntent().getStringExtra("roadName");
    }

    @Test
    public void typingFiltersTheTownshipsRoadsAndTheTappedOneComesBack() {
        ChooseFilterActivity activity = start("039", "260", true).get();
        // The adapter is set only when the server's answer is handled, so the count is read after
        // waiting for it.
        waitFor(() -> list(activity).getAdapter() != null);
        assertEquals(6, list(activity).getCount());
        assertEquals("中山路一段", list(activity).getAdapter().getItem(0));

        ((EditText) activity.findViewById(R.id.filterEdit)).setText("民族");
        // Filtering runs asynchronously, so the test waits for one road to remain rather than
        // checking right after setText.
        waitFor(() -> list(activity).getCount() == 1);
        list(activity).performItemClick(null, 0, 0);
        assertEquals("民族路", roadName(activity));
    }

    @Test
    public void clearItemReturnsAnEmptyRoad() {
        ChooseFilterActivity activity = start("021", "106", true).get();
        assertTrue(clearItem(activity).isVisible());
        shadowOf(activity).clickMenuItem(R.id.action_clear);
        // The clear item finishes with RESULT_OK and an empty roadName, not a cancel.
        assertEquals("", roadName(activity));
    }

    @Test
    public void noTownshipOrNoClearFlag() {
        // Without a township the stand-in answers code "1": the list stays empty. The clear item
        // shows only when the caller asks for it.
        ChooseFilterActivity activity = start("039", "", false).get();
        // Waits for the request to reach the server, then idles once more so its answer has been
        // handled before the adapter is checked.
        waitFor(() -> server.requests.stream().anyMatch(r -> r.endsWith("Realty_Road_List")));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // With no roads returned, the adapter stays null rather than empty.
        assertNull(list(activity).getAdapter());
        assertFalse(clearItem(activity).isVisible());
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }
}
