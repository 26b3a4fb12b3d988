package com.jalririo.taipingshan.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import com.jalririo.taipingshan.R;
import com.jalririo.taipingshan.StandInTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.Map;

public class RealtyHouseTest extends StandInTest {

    private Map<String, Object> house(String id) {
        for (Map<String, Object> rec : server.records("HD"))
            if (rec.get("HD04").equals(id)) return rec;
        return null;
    }

    /** Opens an editor page for one of agent01's houses, as the list does (extras "01".."04"). */
    private <T extends AppCompatActivity> ActivityController<T> page(Class<T> type, String id) {
        Map<String, Object> rec = house(id);
        Bundle keys = new Bundle();
        for (String k : new String[]{"01", "02", "03", "04"}) keys.putString(k, (String) rec.get("HD" + k));
        return Robolectric.buildActivity(type, new Intent(RuntimeEnvironment.getApplication(), type).putExtras(keys)).setup();
    }

    /** Leaves a page that has finished: it stops, which saves. */
    private static void leave(ActivityController<?> page) {
        assertTrue(page.get().isFinishing());
        page.pause().stop().destroy();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Runs the ChooseActivity the page started, taps the rows and hands its answer back to the page. */
    private static void choose(Activity page, int... rows) {
        Intent in = shadowOf(page).getNextStartedActivity();
        ChooseActivity chooser = Robolectric.buildActivity(ChooseActivity.class, in).setup().get();
        for (int row : rows) ((ListView) chooser.findViewById(R.id.listView)).performItemClick(null, row, row);
        if (chooser.findViewById(R.id.send) != null) chooser.findViewById(R.id.send).performClick();
        Intent nested = shadowOf(chooser).getNextStartedActivity();
        if (nested != null) { // county, then its township
            ChooseActivity township = Robolectric.buildActivity(ChooseActivity.class, nested).setup().get();
            ((ListView) township.findViewById(R.id.listView)).performItemClick(null, 0, 0);
            shadowOf(chooser).receiveResult(nested, Activity.RESULT_OK, shadowOf(township).getResultIntent());
        }
        shadowOf(page).receiveResult(in, Activity.RESULT_OK, shadowOf(chooser).getResultIntent());
    }

    @Test
    public void addStoresANewHouseAfterItsRequiredFields() throws Exception {
        logIn("agent01");
        RealtyHouseObjectEditCrucialActivity add = Robolectric.buildActivity(RealtyHouseObjectEditCrucialActivity.class,
                new Intent().putExtras(new Bundle())).setup().get();
        type(add, R.id.nameEdit, "頭城海景公寓");
        type(add, R.id.priceEdit, "880");
        type(add, R.id.groundEdit, "27.5");
        add.findViewById(R.id.nextButton).performClick();
        assertEquals("必填欄位請確實填寫。", ShadowToast.getTextOfLatestToast());

        add.findViewById(R.id.typeButton).performClick();
        choose(add, 3);
        assertEquals("公寓", text(add, R.id.typeButton));
        add.findViewById(R.id.countyButton).performClick();
        choose(add, 0);
        assertEquals("宜蘭縣 宜蘭市", text(add, R.id.countyButton));
        assertEquals("320000", text(add, R.id.groundPriceText));
        add.findViewById(R.id.nextButton).performClick();
        waitFor(add::isFinishing);

        assertEquals(98, shadowOf(add).getResultCode());
        Map<String, Object> rec = house("100005");
        assertEquals("100005", shadowOf(add).getResultIntent().getStringExtra("04"));
        assertEquals("頭城海景公寓", rec.get("HD05"));
        assertEquals("4", rec.get("HD17"));
        assertEquals("039", rec.get("HD01"));
        assertEquals("260", rec.get("HD63"));
        assertEquals("S001", rec.get("HD03"));
        assertEquals("9", rec.get("HD14"));
    }

    @Test
    public void eachEditPageSavesWhenLeftAndShowsItAgain() throws Exception {
        logIn("agent01");
        ActivityController<RealtyHouseObjectEditCrucialActivity> crucial = page(RealtyHouseObjectEditCrucialActivity.class, "100001");
        waitFor(() -> text(crucial.get(), R.id.nameEdit).equals("宜蘭市區透天"));
        type(crucial.get(), R.id.priceEdit, "1300");
        crucial.get().findViewById(R.id.baseText).performClick();
        assertEquals(97, shadowOf(crucial.get()).getResultCode());
        leave(crucial);
        waitFor(() -> house("100001").get("HD12").equals("1300"));

        ActivityController<RealtyHouseObjectEditBaseActivity> base = page(RealtyHouseObjectEditBaseActivity.class, "100001");
        waitFor(() -> text(base.get(), R.id.buildYearEdit).equals("95"));
        int rocYear = Calendar.getInstance().get(Calendar.YEAR) - 1911;
        assertEquals("屋齡約(" + (rocYear - 95) + ")年", text(base.get(), R.id.buildYearsTextView));
        base.get().findViewById(R.id.buildYearEdit).performClick();
        pickInDialog(base.get(), 100 - (rocYear - 85));
        assertEquals("屋齡約(" + (rocYear - 100) + ")年", text(base.get(), R.id.buildYearsTextView));
        base.get().findViewById(R.id.buildMonthEdit).performClick();
        pickInDialog(base.get(), 11);
        base.get().findViewById(R.id.buildDayClearButton).performClick();
        base.get().findViewById(R.id.elevatorYes).performClick();
        ((Spinner) base.get().findViewById(R.id.mainMaterialsSpinner)).setSelection(3);
        type(base.get(), R.id.communityEdit, "幸福社區");
        base.get().findViewById(R.id.nextButton).performClick();
        assertEquals(96, shadowOf(base.get()).getResultCode());
        leave(base);
        waitFor(() -> house("100001").get("HD64").equals("幸福社區"));
        Map<String, Object> rec = house("100001");
        assertEquals("100 12 0 Y 4", rec.get("HD146") + " " + rec.get("HD147") + " " + rec.get("HD148") + " " + rec.get("HD118") + " " + rec.get("HD18"));

        ActivityController<RealtyHouseObjectEditBaseActivity> again = page(RealtyHouseObjectEditBaseActivity.class, "100001");
        waitFor(() -> text(again.get(), R.id.buildYearEdit).equals("100"));
        assertTrue(((RadioButton) again.get().findViewById(R.id.elevatorYes)).isChecked());
        assertEquals(3, ((Spinner) again.get().findViewById(R.id.mainMaterialsSpinner)).getSelectedItemPosition());

        ActivityController<RealtyHouseObjectEditOtherActivity> other = page(RealtyHouseObjectEditOtherActivity.class, "100001");
        waitFor(() -> text(other.get(), R.id.feature).equals("近宜蘭火車站，生活機能佳。"));
        Spinner face = other.get().findViewById(R.id.buildFaceSpinner);
        assertEquals(2, face.getSelectedItemPosition());
        face.setSelection(6);
        ((CheckBox) other.get().findViewById(R.id.parkingCheck)).setChecked(false);
        ((CheckBox) other.get().findViewById(R.id.metroCheck)).setChecked(true);
        ((CheckBox) other.get().findViewById(R.id.schoolCheck)).setChecked(false);
        type(other.get(), R.id.feature, "近捷運 & 公園，100%採光");
        other.get().findViewById(R.id.prevButton).performClick();
        assertEquals(97, shadowOf(other.get()).getResultCode());
        leave(other);
        waitFor(() -> house("100001").get("HD07").equals("近捷運 & 公園，100%採光"));
        rec = house("100001");
        assertEquals("7|||Y|", rec.get("HD14") + "|" + rec.get("HD20") + "|" + rec.get("HD99") + "|" + rec.get("HD86") + "|" + rec.get("HD138"));

        ActivityController<RealtyHouseObjectEditOtherActivity> reopened = page(RealtyHouseObjectEditOtherActivity.class, "100001");
        waitFor(() -> text(reopened.get(), R.id.feature).equals("近捷運 & 公園，100%採光"));
        assertEquals(6, ((Spinner) reopened.get().findViewById(R.id.buildFaceSpinner)).getSelectedItemPosition());
        assertTrue(((CheckBox) reopened.get().findViewById(R.id.metroCheck)).isChecked());
        assertTrue(!((CheckBox) reopened.get().findViewById(R.id.parkingCheck)).isChecked());
    }

    /** Turns the open NumberDialogFragment to the row and confirms. */
    private static void pickInDialog(AppCompatActivity page, int row) {
        shadowOf(android.os.Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) page.getSupportFragmentManager().findFragmentByTag("Dialog");
        ((NumberPicker) dialog.getView().findViewById(R.id.numberPicker)).setValue(row);
        dialog.getView().findViewById(R.id.button1).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(page.getSupportFragmentManager().findFragmentByTag("Dialog"));
    }
}
