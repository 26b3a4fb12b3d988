/*
 * Shows a picker dialog of display labels and hands the key at the chosen position back to the
 * host activity. newInstance puts the title, the default key and two parallel lists into the
 * argument bundle. onCreate turns those lists into arrays, and onCreateView fills the picker and
 * preselects the entry whose key equals defaultKey. Pressing send reports the key through
 * NumberDialogCompliant and then dismisses.
 */
package com.jalririo.taipingshan.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.jalririo.taipingshan.R;

import java.util.ArrayList;

public class NumberDialogFragment extends DialogFragment {

	String title;
	String[] value;
	String[] key;
	String defaultKey;
	
	ImageButton close;
	TextView titleTextView;
	NumberPicker picker;
	Button send;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Bundle bundle = getArguments();
		title = bundle.getString("title", "");
		defaultKey = bundle.getString("defaultKey", "");
		ArrayList<String> valueList = bundle.getStringArrayList("value");
		ArrayList<String> keyList = bundle.getStringArrayList("key");
		// The lists become arrays because setDisplayedValues takes String[]. The two arrays are
		// parallel: value[i] is the label shown for key[i].
		value = valueList.toArray(new String[valueList.size()]);
		key = keyList.toArray(new String[keyList.size()]);
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.picker_dialog, container);
		
		titleTextView = view.findViewById(R.id.textView);
		close = view.findViewById(R.id.close);
		picker = view.findViewById(R.id.numberPicker);
		send = view.findViewById(R.id.button1);
		titleTextView.setText(title);
		
		// Picker values are indexes into both arrays, so three labels give the range 0 to 2 with
		// the minimum left at 0.
		picker.setMaxValue(value.length - 1);
		// With descendant focus blocked, the picker's inner text field cannot take keyboard input,
		// so the user can only scroll.
		picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		picker.setDisplayedValues(value);
		// With duplicate keys, the break keeps the first match. If no key equals defaultKey, which
		// includes the empty default, the picker stays at its starting position.
		for(int i = 0; i < key.length; i++){
			if(defaultKey.equals(key[i])){
				picker.setValue(i);
				break;
			}
		}
		
		send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int position = picker.getValue();
				// The key is sent, not the label: with value ["A","B"] and key ["10","20"],
				// choosing B sends "20".
				mCallback.numberDialogCallBack(key[position]);
				dismiss();
			}
		});
		
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		
		return view;
	}
	
	public static NumberDialogFragment newInstance(ArrayList<String> valueList, 
												   ArrayList<String> keyList, 
												   String title,
												   String defaultKey) {
		NumberDialogFragment fg = new NumberDialogFragment();
		fg.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
		Bundle bundle = new Bundle();
		bundle.putString("title", title);
		bundle.putString("defaultKey", defaultKey);
		bundle.putStringArrayList("value", valueList);
		bundle.putStringArrayList("key", keyList);
		fg.setArguments(bundle);
		return fg;
	}
	
	// 利用接口回調,將資料回傳給activity
	NumberDialogCompliant mCallback;
	/**
	 * The host activity implements this interface to receive the chosen key string.
	 */
	public interface NumberDialogCompliant{
		public void numberDialogCallBack(String data);
	}
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		
		// mCallback is assigned only here, and only when the host activity implements the
		// interface.
		if(context instanceof NumberDialogCompliant){
			mCallback = (NumberDialogCompliant) context;
		}
		
	}
}
