/*
 * Shows a contact dialog with a name, two phone numbers and two cellphone numbers taken from the
 * argument bundle. Both newInstance overloads fill the bundle, and the second one also stores a
 * "type". When that type equals BUILD_CASE, onCreateView relabels the name row's caption. Both
 * buttons only dismiss the dialog and return nothing to the caller.
 */
package com.jalririo.taipingshan.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.jalririo.taipingshan.R;

public class PhoneDialogFragment extends DialogFragment {
	TextView name,phone_1,phone_2,cellphone_1,cellphone_2;
	ImageButton close;
	Bundle bundle_come;
	Button OK;
	/**
	 * Only BUILD_CASE is initialised. DEFAULT keeps the static int default of 0.
	 */
	public static int DEFAULT, BUILD_CASE = 3;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View view= inflater.inflate(R.layout.phone_dialog, container);
		getDialog().setTitle("聯絡服務人員");
		bundle_come=getArguments();
		// The first overload stores no "type", so this reads DEFAULT, which is 0, and the layout's
		// caption stays. Type 3 switches it.
		int type = bundle_come.getInt("type",DEFAULT);
		if(type == BUILD_CASE){
			TextView sellerData = view.findViewById(R.id.sellerData);
			// Only the caption changes to a case-name label; the name itself still goes into
			// R.id.seller below.
			sellerData.setText("案　　名：");
		}
		
		name=view.findViewById(R.id.seller);
		phone_1=view.findViewById(R.id.phone_1);
		phone_2=view.findViewById(R.id.phone_2);
		cellphone_1=view.findViewById(R.id.cellphone_1);
		cellphone_2=view.findViewById(R.id.cellphone_2);
		
		// Each field shows "" when its key is absent or was stored as null, so passing a null
		// cellphone_2 leaves that row blank.
		name.setText(bundle_come.getString("name", ""));		
		phone_1.setText(bundle_come.getString("phone_1", ""));
		phone_2.setText(bundle_come.getString("phone_2", ""));
		cellphone_1.setText(bundle_come.getString("cellphone_1", ""));
		cellphone_2.setText(bundle_come.getString("cellphone_2", ""));
		
		close=view.findViewById(R.id.close);
		
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Close and OK behave the same, since neither reports a choice back.
				PhoneDialogFragment.this.dismiss();
			}
		});
		
		OK=view.findViewById(R.id.OK);
		OK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PhoneDialogFragment.this.dismiss();
				
			}
		});
		
		return view;
	}

    /**
     * Both factories are package-private, so only classes in this package can create the dialog.
     */
    static PhoneDialogFragment newInstance(
    		String name, 
    		String phone_1,String phone_2,
    		String cellphone_1,String cellphone_2) {
    	PhoneDialogFragment PhoneDailog = new PhoneDialogFragment();
    	PhoneDailog.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
    	Bundle bundle = new Bundle();
    	bundle.putString("name", name);
    	bundle.putString("phone_1", phone_1);
    	bundle.putString("phone_2", phone_2);
    	bundle.putString("cellphone_1", cellphone_1);
    	bundle.putString("cellphone_2", cellphone_2);
    	PhoneDailog.setArguments(bundle);
        return PhoneDailog;
    }
    
    /**
     * Passing BUILD_CASE selects the relabelled caption; any other int, including DEFAULT, keeps
     * the layout's caption.
     */
    static PhoneDialogFragment newInstance(
    		String name, 
    		String phone_1,String phone_2,
    		String cellphone_1,String cellphone_2,
    		int type) {
    	PhoneDialogFragment PhoneDailog = new PhoneDialogFragment();
    	PhoneDailog.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
    	Bundle bundle = new Bundle();
    	bundle.putString("name", name);
    	bundle.putString("phone_1", phone_1);
    	bundle.putString("phone_2", phone_2);
    	bundle.putString("cellphone_1", cellphone_1);
    	bundle.putString("cellphone_2", cellphone_2);
    	bundle.putInt("type", type);
    	PhoneDailog.setArguments(bundle);
        return PhoneDailog;
    }
	
}
