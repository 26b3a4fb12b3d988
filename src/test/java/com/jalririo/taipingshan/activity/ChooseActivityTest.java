/*
 * Robolectric tests for ChooseActivity's modes: county then township, township for a passed
 * county, and multi-select type lists for land, house and rent. Helpers start the activity from a
 * bundle or a replayed intent, read and click rows of R.id.listView, and read a finished
 * activity's result. The county-to-township flow is joined by hand: the intent the county list
 * starts is replayed, and the township result is fed back with receiveResult.
 */
package com.jalririo.taipingshan.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.CheckedTextView;
import android.widget.ListView;

import com.jalririo.taipingshan.R;
import com.jalririo.taipingshan.StandInTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

public class ChooseActivityTest extends StandInTest {

    /** Starts the picker with the extras RealtyLandObjectEditCrucialActivity gives it. */
    private static ChooseActivity start(Bundle bundle) {
        Intent in = new Intent(RuntimeEnvironment.getApplication(), ChooseActivity.class).putExtras(bundle);
        return Robolectric.buildActivity(ChooseActivity.class, in).setup().get();
    }

    /**
     * Replays an intent the activity itself started, such as the township list a county tap opens.
     */
    private static ChooseActivity start(Intent in) {
        return Robolectric.buildActivity(ChooseActivity.class, in).setup().get();
    }

    private static ListView list(Activity a) {
        return a.findViewById(R.id.listView);
    }

    private static String row(Activity a, int position) {
        return (String) list(a).getAdapter().getItem(position);
    }

    private static void click(Activity a, int position) {
        // performItemClick with a null view still runs the item-click listener and, in a choice
        // mode, updates the checked state.
        list(a).performItemClick(null, position, position);
    }

    private static Bundle result(Activity a) {
        // The activity must have finished with RESULT_OK before its extras are read.
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        return shadowOf(a).getResultIntent().getExtras();
    }

    @Test
    public void countyThenTownshipReturnsBothCodes() {
        Bundle bundle = new Bundle();
        bundle.putInt("type", ChooseActivity.OBJECT_EDIT_COUNTY_CHOOSE);
        ChooseActivity counties = start(bundle);
        assertEquals(21, list(counties).getCount());
        assertEquals("宜蘭縣", row(counties, 0));
        click(counties, 0);
        // The county tap starts the township list for a result instead of finishing; its intent is
        // captured to start that screen here.
        Intent townshipIntent = shadowOf(counties).getNextStartedActivityForResult().intent;

        // Back from the township list returns to the county list.
        ChooseActivity back = start(townshipIntent);
        // android.R.id.home is the up arrow; it cancels the township screen.
        shadowOf(back).clickMenuItem(android.R.id.home);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(back).getResultCode());
        // Replaying that cancel into the county list must leave it open so another county can be
        // picked.
        shadowOf(counties).receiveResult(townshipIntent, Activity.RESULT_CANCELED, null);
        assertFalse(counties.isFinishing());

        ChooseActivity townships = start(townshipIntent);
        assertEquals(13, list(townships).getCount());
        assertEquals("羅東鎮", row(townships, 5));
        click(townships, 5);
        Intent picked = shadowOf(townships).getResultIntent();
        // The township result goes back to the county list, which finishes with both codes: county
        // row 0 and township row 5 give 039 and 265.
        shadowOf(counties).receiveResult(townshipIntent, shadowOf(townships).getResultCode(), picked);
        Bundle result = result(counties);
        assertEquals("039", result.getString("countyCode"));
        assertEquals("265", result.getString("townshipCode"));
    }

    @Test
    public void passedCountyListsOnlyItsTownships() {
        Bundle bundle = new Bundle();
        bundle.putInt("type", ChooseActivity.OBJECT_EDIT_TOWNSHIP_CHOOSE_PASS_COUNTY);
        bundle.putString("countyCode", "021");
        ChooseActivity townships = start(bundle);
        assertEquals(12, list(townships).getCount());
        assertEquals("大安區", row(townships, 4));
        // A passed county skips the county step: the tap finishes at once with the passed county
        // code and the township's code.
        click(townships, 4);
        Bundle result = result(townships);
        assertEquals("021", result.getString("countyCode"));
        assertEquals("106", result.getString("townshipCode"));
    }

    @Test
    public void typesAllowThreeChecksAndReturnThemInPickOrder() {
        Bundle bundle = new Bundle();
        bundle.putInt("type", ChooseActivity.OBJECT_EDIT_LAND_TYPE_CHOOSE);
        bundle.putStringArrayList("restoreTypeCodes", new ArrayList<>());
        ChooseActivity land = start(bundle);
        assertEquals("建地", row(land, 0));
        assertEquals(9, list(land).getCount());
        // Rows 4, 0 and 2 are checked in that order; a fourth pick, row 7, gets the limit toast
        // and stays unchecked.
        for (int position : new int[]{4, 0, 2}) click(land, position);
        click(land, 7);
        assertEquals("類別最多選擇三項。", ShadowToast.getTextOfLatestToast());
        assertFalse(list(land).isItemChecked(7));
        // Idles the looper so the list redraws and its child views show the checked state.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(((CheckedTextView) list(land).getChildAt(2)).isChecked());
        assertFalse(((CheckedTextView) list(land).getChildAt(1)).isChecked());
        land.findViewById(R.id.send).performClick();
        // Codes come back in pick order, not position order: positions 4, 0 and 2 give 5, 1 and 3.
        assertEquals(Arrays.asList("5", "1", "3"), result(land).getStringArrayList("typeCodes"));

        bundle.putInt("type", ChooseActivity.OBJECT_EDIT_HOUSE_TYPE_CHOOSE);
        // restoreTypeCodes pre-checks rows: codes 7 and B check positions 6 and 10, and nothing
        // else.
        bundle.putStringArrayList("restoreTypeCodes", new ArrayList<>(Arrays.asList("7", "B")));
        ChooseActivity house = start(bundle);
        assertEquals("電梯大樓", row(house, 6));
        assertTrue(list(house).isItemChecked(6));
        assertTrue(list(house).isItemChecked(10));
        assertEquals(2, list(house).getCheckedItemCount());

        bundle.putInt("type", ChooseActivity.OBJECT_EDIT_RENT_TYPE_CHOOSE);
        bundle.putStringArrayList("restoreTypeCodes", new ArrayList<>(Arrays.asList("F")));
        ChooseActivity rent = start(bundle);
        assertEquals("雅房", row(rent, 14));
        click(rent, 14);
        // Row 14 holds the restored code F; after taps on rows 14 and 15, only G comes back.
        click(rent, 15);
        rent.findViewById(R.id.send).performClick();
        assertEquals(Arrays.asList("G"), result(rent).getStringArrayList("typeCodes"));
    }
}
