/*
 * Checks DateDialogFragment and NumberDialogFragment shown inside a bare Host activity. A date is
 * picked by showing the fragment, setting its DatePickerDialog and pressing the positive button.
 * The test then reads the EditTexts and DateTimeObjects the fragment was given to see how it
 * clamped them. Every expected date is computed from today with Calendar, so the checks hold on
 * any day the tests run.
 */
package com.jalririo.taipingshan.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.jalririo.taipingshan.R;
import com.jalririo.taipingshan.tools.DateTimeObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class PickerDialogsTest {

    /** A page that shows the pickers as the listing pages do, and takes the number dialog's answer. */
    public static class Host extends AppCompatActivity implements NumberDialogFragment.NumberDialogCompliant {
        String picked;

        @Override
        public void numberDialogCallBack(String data) {
            picked = data;
        }
    }

    private static String day(Calendar c) {
        // Formats as yyyyMMdd, adding 1 because Calendar months start at 0: 5 January 2024 gives
        // 20240105.
        return String.format("%04d%02d%02d", c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * Adds months before days, so fromToday(12, 0) is the same date one year ahead.
     */
    private static Calendar fromToday(int addMonths, int addDays) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.MONTH, addMonths);
        c.add(Calendar.DATE, addDays);
        return c;
    }

    /** Opens the date dialog as RealtyLandObjectEditCrucialActivity does and picks a date in it. */
    private static void pick(Host host, int type, EditText startDate, EditText endDate,
                             DateTimeObject start, DateTimeObject end, Calendar date) {
        DateDialogFragment dateFragment = DateDialogFragment.newInstance(type, startDate, endDate, start, end);
        dateFragment.setCancelable(true);
        dateFragment.show(host.getSupportFragmentManager(), "Dialog");
        // Idling commits the show transaction, so getDialog returns the DatePickerDialog.
        shadowOf(Looper.getMainLooper()).idle();
        DatePickerDialog dialog = (DatePickerDialog) dateFragment.getDialog();
        dialog.updateDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
        // The positive button fires the fragment's date-set handling, and the idle below runs
        // anything it posted.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void startAfterTodayBecomesTodayAndTheEndIsCappedAtAYear() {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        EditText startDate = new EditText(host);
        EditText endDate = new EditText(host);
        // These fixed starting values are overwritten by each pick.
        DateTimeObject start = DateTimeObject.newInstance("20240105");
        DateTimeObject end = DateTimeObject.newInstance("20250105");

        // A start three days ahead is refused: the start becomes today, a toast explains, and the
        // end moves to a year after today.
        pick(host, DateDialogFragment.DATE_CHOOSE_TYPE_ADDED, startDate, endDate, start, end, fromToday(0, 3));
        assertEquals("上架日期請勿設定超越今日", ShadowToast.getTextOfLatestToast());
        assertEquals(day(fromToday(0, 0)), startDate.getText().toString());
        assertEquals(day(fromToday(0, 0)), start.getDateString());
        assertEquals(day(fromToday(12, 0)), endDate.getText().toString());

        // Clears earlier toasts, so the null check below proves the next pick showed none.
        ShadowToast.reset();
        // A start two months back is accepted, and the end follows to one year after it: -2 + 12
        // months gives 10 months from today.
        pick(host, DateDialogFragment.DATE_CHOOSE_TYPE_ADDED, startDate, endDate, start, end, fromToday(-2, 0));
        assertNull(ShadowToast.getLatestToast());
        assertEquals(day(fromToday(-2, 0)), start.getDateString());
        assertEquals(day(fromToday(10, 0)), end.getDateString());

        // An end 13 months out is capped at 12 months from today, 14 months after the start, and
        // the start is left alone.
        pick(host, DateDialogFragment.DATE_CHOOSE_TYPE_SHELVES, startDate, endDate, start, end, fromToday(13, 0));
        assertEquals("上架期間最高為一年", ShadowToast.getTextOfLatestToast());
        assertEquals(day(fromToday(12, 0)), endDate.getText().toString());
        assertEquals(day(fromToday(-2, 0)), start.getDateString());
    }

    @Test
    public void dateDialogRebuiltAfterRotationClosesItself() {
        ActivityController<Host> controller = Robolectric.buildActivity(Host.class).setup();
        Host host = controller.get();
        DateDialogFragment.newInstance(DateDialogFragment.DATE_CHOOSE_TYPE_ADDED, new EditText(host), new EditText(host),
                DateTimeObject.newInstance("20240105"), DateTimeObject.newInstance("20250105")).show(host.getSupportFragmentManager(), "Dialog");
        shadowOf(Looper.getMainLooper()).idle();
        // recreate destroys and rebuilds the activity; the rebuilt date dialog is expected to
        // dismiss itself, so no fragment remains under "Dialog".
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(controller.get().getSupportFragmentManager().findFragmentByTag("Dialog"));
    }

    @Test
    public void numberDialogShowsItsTitleAndReturnsTheChosenKey() {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        // Labels and keys are parallel lists; the initial key "2" selects index 1.
        NumberDialogFragment dialog = NumberDialogFragment.newInstance(
                new ArrayList<>(Arrays.asList("1月", "2月", "3月")), new ArrayList<>(Arrays.asList("1", "2", "3")),
                "建成月份", "2");
        dialog.setCancelable(true);
        dialog.show(host.getSupportFragmentManager(), "Dialog");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("建成月份", ((TextView) dialog.getView().findViewById(R.id.textView)).getText().toString());
        NumberPicker picker = dialog.getView().findViewById(R.id.numberPicker);
        assertEquals(1, picker.getValue());
        // Value 2 is the label 3月; confirming delivers its key "3" to the host and removes the
        // dialog.
        picker.setValue(2);
        dialog.getView().findViewById(R.id.button1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("3", host.picked);
        assertNull(host.getSupportFragmentManager().findFragmentByTag("Dialog"));
    }
}
