package com.jalririo.taipingshan.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.jalririo.taipingshan.R;
import com.jalririo.taipingshan.StandInTest;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/** The rent editor pages, opened with the keys of agent01's seeded rental 100001 as the list opens them. */
public class RealtyRentEditPagesTest extends StandInTest {

    @Before
    public void agent() throws Exception {
        logIn("agent01");
    }

    Map<String, Object> record(String id) {
        for (Map<String, Object> rec : server.records("HI"))
            if (rec.get("HI04").equals(id)) return rec;
        return null;
    }

    static Bundle keys(String a1, String a4) {
        Bundle b = new Bundle();
        b.putString("01", a1);
        b.putString("02", "0001");
        b.putString("03", "S001");
        b.putString("04", a4);
        return b;
    }

    static <T extends Activity> ActivityController<T> open(Class<T> page, Bundle extras) {
        Intent in = new Intent(RuntimeEnvironment.getApplication(), page).putExtras(extras);
        return Robolectric.buildActivity(page, in).setup();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void type(Activity a, int id, String value) {
        ((EditText) a.findViewById(id)).setText(value);
    }

    /** Picks the entry labelled label in the NumberDialogFragment the page has just opened. */
    static void pick(FragmentActivity a, String label) {
        shadowOf(android.os.Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("Dialog");
        android.widget.NumberPicker picker = dialog.getView().findViewById(R.id.numberPicker);
        picker.setValue(java.util.Arrays.asList(picker.getDisplayedValues()).indexOf(label));
        dialog.getView().findViewById(R.id.button1).performClick();
    }

    /** Leaves a page through the view (tab or button), lets it stop as the list comes back, and returns its result code. */
    int leave(ActivityController<? extends Activity> page, int id) {
        page.get().findViewById(id).performClick();
        assertTrue(page.get().isFinishing());
        page.pause().stop().destroy();
        return shadowOf(page.get()).getResultCode();
    }

    @Test
    public void crucialBaseAndOtherPagesSaveWhenLeftAndShowTheValuesAgain() {
        Map<String, Object> rec = record("100001");

        // Crucial: name, rent and area; the 基本資料 tab returns 97 with the keys.
        ActivityController<RealtyRentObjectEditCrucialActivity> crucial = open(RealtyRentObjectEditCrucialActivity.class, keys("039", "100001"));
        waitFor(() -> text(crucial.get(), R.id.nameEdit).equals("宜蘭市雅房近火車站"));
        assertEquals("6500", text(crucial.get(), R.id.priceEdit));
        assertEquals("雅房", ((Button) crucial.get().findViewById(R.id.typeButton)).getText().toString());
        assertEquals("宜蘭縣 宜蘭市", ((Button) crucial.get().findViewById(R.id.countyButton)).getText().toString());
        type(crucial.get(), R.id.nameEdit, "宜蘭市套房");
        type(crucial.get(), R.id.priceEdit, "7200");
        type(crucial.get(), R.id.groundEdit, "9.5");
        assertEquals(97, leave(crucial, R.id.baseText));
        assertEquals("100001", shadowOf(crucial.get()).getResultIntent().getStringExtra("04"));
        waitFor(() -> rec.get("HI63").equals("7200"));
        assertEquals("宜蘭市套房", rec.get("HI05"));
        assertEquals("9.5", rec.get("HI08"));

        // Base: admin-fee quick fill, build date, elevator / status / partition and a fee.
        ActivityController<RealtyRentObjectEditBaseActivity> base = open(RealtyRentObjectEditBaseActivity.class, keys("039", "100001"));
        RealtyRentObjectEditBaseActivity b = base.get();
        waitFor(() -> text(b, R.id.floorNumberEdit).equals("5"));
        assertTrue(((RadioButton) b.findViewById(R.id.rent)).isChecked());
        assertTrue(((CheckBox) b.findViewById(R.id.waterFee)).isChecked());
        ((Spinner) b.findViewById(R.id.adminFeeSpinner)).setSelection(4);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("元/月", text(b, R.id.adminFeeEdit));
        b.findViewById(R.id.buildYearEdit).performClick();
        pick(b, "民國100年");
        b.findViewById(R.id.buildMonthEdit).performClick();
        pick(b, "3月");
        assertEquals("100", text(b, R.id.buildYearEdit));
        assertTrue(text(b, R.id.buildYearsTextView).startsWith("屋齡約("));
        ((RadioButton) b.findViewById(R.id.elevatorYes)).setChecked(true);
        ((RadioButton) b.findViewById(R.id.rentOut)).setChecked(true);
        ((RadioButton) b.findViewById(R.id.compartmentWood)).setChecked(true);
        ((CheckBox) b.findViewById(R.id.gasFee)).setChecked(true);
        assertEquals(96, leave(base, R.id.nextButton));
        waitFor(() -> rec.get("HI19").equals("元/月"));
        assertEquals("1000300", rec.get("HI16"));
        assertEquals("Y", rec.get("HI150"));
        assertEquals("3", rec.get("HI61"));
        assertEquals("2", rec.get("HI53"));
        assertEquals("Y", rec.get("HI74"));

        // Other: facing, parking, check boxes and the feature text.
        ActivityController<RealtyRentObjectEditOtherActivity> other = open(RealtyRentObjectEditOtherActivity.class, keys("039", "100001"));
        RealtyRentObjectEditOtherActivity o = other.get();
        waitFor(() -> text(o, R.id.feature).equals("近宜蘭火車站，步行五分鐘。"));
        assertEquals(2, ((Spinner) o.findViewById(R.id.buildFaceSpinner)).getSelectedItemPosition());
        assertTrue(((CheckBox) o.findViewById(R.id.cookCheck)).isChecked());
        assertTrue(((CheckBox) o.findViewById(R.id.elevatorCheck)).isChecked());
        ((Spinner) o.findViewById(R.id.buildFaceSpinner)).setSelection(6);
        ((CheckBox) o.findViewById(R.id.parkingCheck)).setChecked(true);
        type(o, R.id.parkingEdit, "平面 車位");
        ((CheckBox) o.findViewById(R.id.petCheck)).setChecked(true);
        ((CheckBox) o.findViewById(R.id.cookCheck)).setChecked(false);
        type(o, R.id.feature, "可養寵物 & 近夜市");
        assertEquals(0, leave(other, R.id.nextButton));
        waitFor(() -> rec.get("HI07").equals("可養寵物 & 近夜市"));
        assertEquals("7", rec.get("HI14"));
        assertEquals("Y", rec.get("HI20"));
        assertEquals("平面 車位", rec.get("HI99"));
        assertEquals("Y", rec.get("HI156"));
        assertEquals("", rec.get("HI155"));

        // Opened again, each page shows what was saved.
        RealtyRentObjectEditCrucialActivity c2 = open(RealtyRentObjectEditCrucialActivity.class, keys("039", "100001")).get();
        waitFor(() -> text(c2, R.id.nameEdit).equals("宜蘭市套房"));
        assertEquals("9.5", text(c2, R.id.groundEdit));
        RealtyRentObjectEditBaseActivity b2 = open(RealtyRentObjectEditBaseActivity.class, keys("039", "100001")).get();
        waitFor(() -> text(b2, R.id.adminFeeEdit).equals("元/月"));
        assertEquals("03", text(b2, R.id.buildMonthEdit));
        assertTrue(((RadioButton) b2.findViewById(R.id.compartmentWood)).isChecked());
        RealtyRentObjectEditOtherActivity o2 = open(RealtyRentObjectEditOtherActivity.class, keys("039", "100001")).get();
        waitFor(() -> text(o2, R.id.feature).equals("可養寵物 & 近夜市"));
        assertEquals("平面 車位", text(o2, R.id.parkingEdit));
        assertTrue(((CheckBox) o2.findViewById(R.id.petCheck)).isChecked());
        assertFalse(((CheckBox) o2.findViewById(R.id.cookCheck)).isChecked());
    }
}
