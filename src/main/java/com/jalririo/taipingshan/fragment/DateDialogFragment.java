/*
 * Date picker dialog that edits one end of a period held by the calling page, which passes in its
 * two date fields and the two DateTimeObjects behind them. type picks the end:
 * DATE_CHOOSE_TYPE_ADDED edits the start, DATE_CHOOSE_TYPE_SHELVES the end. onCreateDialog opens
 * the picker at that end's current value, and onDateSet clamps the pick, writes it into the
 * DateTimeObjects and mirrors their strings into the EditTexts. These references exist only when
 * the dialog is built by newInstance.
 */
package com.jalririo.taipingshan.fragment;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.jalririo.taipingshan.tools.DateTimeObject;

import java.util.Calendar;

public class DateDialogFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    public static final int DATE_CHOOSE_TYPE_ADDED = 0x00;
    public static final int DATE_CHOOSE_TYPE_SHELVES = 0x01;
    int type;
    EditText startDate;
    EditText endDate;
    DateTimeObject startTimeObject;
    DateTimeObject endTimeObject;

    public DateDialogFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Rebuilt with the empty constructor after rotation or process recreation: the page's fields
        // and dates are not here, so the dialog closes and the user taps the date again.
        if (savedInstanceState != null) dismiss();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Start the picker at the date being edited

        final Calendar c = Calendar.getInstance();
        // A type matching neither constant leaves the calendar at the current moment.
        if(type == DATE_CHOOSE_TYPE_ADDED){
            c.setTime(startTimeObject.getDateObject());
        }

        if(type == DATE_CHOOSE_TYPE_SHELVES){
            c.setTime(endTimeObject.getDateObject());
        }

        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        // Create a new instance of DatePickerDialog and return it
        return new DatePickerDialog(getActivity(),this,year,month,day);
    }

    public static DateDialogFragment newInstance(int type,EditText _startDate,EditText _endDate, DateTimeObject _startDateTimeObject,DateTimeObject _endDateTimeObject){
        DateDialogFragment dateDialogFragment = new DateDialogFragment();

        dateDialogFragment.setStyle(DialogFragment.STYLE_NO_TITLE, 0);

        dateDialogFragment.type = type;
        dateDialogFragment.startDate = _startDate;
        dateDialogFragment.endDate = _endDate;
        dateDialogFragment.startTimeObject = _startDateTimeObject;
        dateDialogFragment.endTimeObject = _endDateTimeObject;

        return dateDialogFragment;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day){
        DateTimeObject oneYearLater;
        // DatePicker months count from 0, hence month+1; month 0 and day 7 make the string end in
        // "0107", zero-padded to yyyyMMdd form.
        DateTimeObject input = DateTimeObject.newInstance(
                String.format("%04d",year)+
                String.format("%02d",month+1)+
                String.format("%02d",day));
        DateTimeObject today = DateTimeObject.newInstance();

        if(type == DATE_CHOOSE_TYPE_ADDED) {
            // A start after today is replaced by today. Setting a start also resets the end to
            // start plus 12 months, overwriting any end chosen earlier.
            if(input.getOriginDateData() > today.getOriginDateData()){
                Toast.makeText(getActivity(),"上架日期請勿設定超越今日",Toast.LENGTH_SHORT).show();
                input = today;
            }
            oneYearLater = DateTimeObject.newInstance(input.getDateObject());
            oneYearLater.addMonths(12);
            startTimeObject.reset(input.getDateString());
            startDate.setText(startTimeObject.getDateString());
            endTimeObject.reset(oneYearLater.getDateString());
            endDate.setText(endTimeObject.getDateString());
        }

        if(type == DATE_CHOOSE_TYPE_SHELVES) {
            //辨識有沒有超過一年了
            oneYearLater = DateTimeObject.newInstance(today.getDateObject());//目前最多只能設定一年
            oneYearLater.addMonths(12);
            if(input.isPassed(oneYearLater)){
                //如果是  超過了目前最多只能設定的時間
                Toast.makeText(getActivity(),"上架期間最高為一年",Toast.LENGTH_SHORT).show();
                input = oneYearLater;
            }
            // Only the end changes here; the start field is left as it was.
            endTimeObject.reset(input.getDateString());
            endDate.setText(endTimeObject.getDateString());//設定結束時間
        }
    }
}
