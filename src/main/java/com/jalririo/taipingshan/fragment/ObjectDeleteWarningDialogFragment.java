/*
 * Asks the user to confirm a delete and, on confirm, starts the network task that the calling
 * activity handed in. Each newInstance overload stores its task in its own field. The positive
 * button executes the set task and closes the dialog; the negative button closes it without
 * starting anything. The tasks live only in fields, so onSaveInstanceState records whether this
 * dialog came from an edit page, and onCreate uses that flag after recreation to release
 * ObjectAutoSaveCompleteModel's wait.
 */
package com.jalririo.taipingshan.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.DialogFragment;

import com.jalririo.taipingshan.R;
import com.jalririo.taipingshan.activity.RealtyHouseListActivity;
import com.jalririo.taipingshan.activity.RealtyHouseObjectEditCrucialActivity;
import com.jalririo.taipingshan.activity.RealtyHouseObjectEditOtherActivity;
import com.jalririo.taipingshan.activity.RealtyLandListActivity;
import com.jalririo.taipingshan.activity.RealtyLandObjectEditCrucialActivity;
import com.jalririo.taipingshan.activity.RealtyLandObjectEditOtherActivity;
import com.jalririo.taipingshan.activity.RealtyRentListActivity;
import com.jalririo.taipingshan.activity.RealtyRentObjectEditCrucialActivity;
import com.jalririo.taipingshan.activity.RealtyRentObjectEditOtherActivity;
import com.jalririo.taipingshan.tools.ObjectAutoSaveCompleteModel;

public class ObjectDeleteWarningDialogFragment extends DialogFragment {

	// Only one task is set per instance; the first non-null one runs on confirm
	RealtyHouseListActivity.RealtyHouseListUpDownNetwork task_0;
	RealtyLandListActivity.RealtyLandListUpDownNetwork task_1;
	RealtyRentListActivity.RealtyRentListUpDownNetwork task_2;
	RealtyHouseObjectEditCrucialActivity.HouseDeleteNetwork task_3;
	RealtyHouseObjectEditOtherActivity.HouseDeleteNetwork task_4;
	RealtyLandObjectEditCrucialActivity.LandDeleteNetwork task_5;
	RealtyLandObjectEditOtherActivity.LandDeleteNetwork task_6;
	RealtyRentObjectEditCrucialActivity.RentDeleteNetwork task_7;
	RealtyRentObjectEditOtherActivity.RentDeleteNetwork task_8;
	
	
	Button positive;
	Button negative;	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Rebuilt with the no-argument constructor after rotation or process recreation: the task is
		// gone, so the dialog closes (ending an edit page's wait as cancel does) and the user asks again.
		if (savedInstanceState != null) {
			// Only dialogs with no list task set wrote "wait" as true, so dialogs opened from the
			// list pages never call complete() here.
			if (savedInstanceState.getBoolean("wait")) ObjectAutoSaveCompleteModel.getInstance().complete();
			dismiss();
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The flag is true when none of the three list tasks is set. For example, an instance
		// built from the HouseDeleteNetwork overload saves true, while one built from
		// RealtyLandListUpDownNetwork saves false.
		outState.putBoolean("wait", task_0 == null && task_1 == null && task_2 == null);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.object_delete_warning_dialog, container);
		
		positive = view.findViewById(R.id.positive);
		negative = view.findViewById(R.id.negative);
		
		positive.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// If no field is set at all, nothing executes, but the dialog still closes below.
				if(task_0 != null) task_0.execute();
				else if(task_1 != null) task_1.execute();
				else if(task_2 != null) task_2.execute();
				else if(task_3 != null) task_3.execute();
				else if(task_4 != null) task_4.execute();
				else if(task_5 != null) task_5.execute();
				else if(task_6 != null) task_6.execute();
				else if(task_7 != null) task_7.execute();
				else if(task_8 != null) task_8.execute();
				// The confirm path does not call complete(), so releasing the wait stays with the
				// task just started.
				dismiss();
			}
		});
		
		// Cancel starts nothing and closes the dialog. An edit page called needWait() before showing
		// it, so cancelling ends that wait as its delete task would have.
		negative.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// This is the same test as in onSaveInstanceState, so only edit-page dialogs end
				// the wait on cancel.
				if (task_0 == null && task_1 == null && task_2 == null) ObjectAutoSaveCompleteModel.getInstance().complete();
				dismiss();
			}
		});
		
		return view;
	}
	
	/**
	 * The three list activities each declare their own nested Realty*ListUpDownNetwork class.
	 * These are distinct types, so each overload writes its own field.
	 */
	public static ObjectDeleteWarningDialogFragment newInstance(RealtyHouseListActivity.RealtyHouseListUpDownNetwork task) {
		ObjectDeleteWarningDialogFragment fg = new ObjectDeleteWarningDialogFragment();
		// STYLE_NO_TITLE with theme 0 removes the dialog's title bar, leaving the layout as the
		// whole content.
		fg.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
		// The task goes into a field, not the argument bundle, so only this instance holds it.
		fg.task_0 = task;
		return fg;
	}
	
	public static ObjectDeleteWarningDialogFragment newInstance(RealtyLandListActivity.RealtyLandListUpDownNetwork task) {
		ObjectDeleteWarningDialogFragment fg = new ObjectDeleteWarningDialogFragment();
		fg.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
		fg.task_1 = task;
		return fg;
	}
	
	public static ObjectDeleteWarningDialogFragment newInstance(RealtyRentListActivity.RealtyRentListUpDownNetwork task) {
		ObjectDeleteWarningDialogFragment fg = new ObjectDeleteWarningDialogFragment();
		fg.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
		fg.task_2 = task;
		return fg;
	}
	
	/**
	 * The six edit-page overloads fill task_3 to task_8, and these are the cases that make "wait"
	 * true.
	 */
	public static ObjectDeleteWarningDialogFragment newInstance(RealtyHouseObjectEditCrucialActivity.HouseDeleteNetwork task) {
		ObjectDeleteWarningDialogFragment fg = new ObjectDeleteWarningDialogFragment();
		fg.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
		fg.task_3 = task;
		return fg;
	}
		
	public static ObjectDeleteWarningDialogFragment newInstance(RealtyHouseObjectEditOtherActivity.HouseDeleteNetwork task) {
		ObjectDeleteWarningDialogFragment fg = new ObjectDeleteWarningDialogFragment();
		fg.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
		fg.task_4 = task;
		return fg;
	}
	
	public static ObjectDeleteWarningDialogFragment newInstance(RealtyLandObjectEditCrucialActivity.LandDeleteNetwork task) {
		ObjectDeleteWarningDialogFragment fg = new ObjectDeleteWarningDialogFragment();
		fg.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
		fg.task_5 = task;
		return fg;
	}
	
	public static ObjectDeleteWarningDialogFragment newInstance(RealtyLandObjectEditOtherActivity.LandDeleteNetwork task) {
		ObjectDeleteWarningDialogFragment fg = new ObjectDeleteWarningDialogFragment();
		fg.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
		fg.task_6 = task;
		return fg;
	}
	
	public static ObjectDeleteWarningDialogFragment newInstance(RealtyRentObjectEditCrucialActivity.RentDeleteNetwork task) {
		ObjectDeleteWarningDialogFragment fg = new ObjectDeleteWarningDialogFragment();
		fg.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
		fg.task_7 = task;
		return fg;
	}
	
	public static ObjectDeleteWarningDialogFragment newInstance(RealtyRentObjectEditOtherActivity.RentDeleteNetwork task) {
		ObjectDeleteWarningDialogFragment fg = new ObjectDeleteWarningDialogFragment();
		fg.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
		fg.task_8 = task;
		return fg;
	}

	@Override
	public void onAttach(Context context) {
		// The dialog needs nothing from its host, so attaching only runs the superclass step.
		super.onAttach(context);
		
	}
}
