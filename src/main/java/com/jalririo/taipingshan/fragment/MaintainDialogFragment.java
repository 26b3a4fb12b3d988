/*
 * A title-less notice showing the message passed to newInstance. It is made not cancelable, so
 * back presses and outside touches leave it up; its close button dismisses it and finishes the
 * host activity.
 */
package com.jalririo.taipingshan.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.jalririo.taipingshan.R;

/**
 * Tells that the service cannot be used now. It cannot be dismissed otherwise than by its button,
 * which leaves the app.
 */
public class MaintainDialogFragment extends DialogFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.maintain_dialog, container);
        ((TextView) view.findViewById(R.id.text)).setText(getArguments().getString("message"));
        view.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // Dismiss comes first; finish then closes the host activity that showed the
                // notice.
                getActivity().finish();
            }
        });
        return view;
    }

    public static MaintainDialogFragment newInstance(String message){
        MaintainDialogFragment dialogFragment = new MaintainDialogFragment();
        dialogFragment.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        // Without this, a back press or outside touch would close the notice and leave the
        // activity running.
        dialogFragment.setCancelable(false);
        Bundle args = new Bundle();
        args.putString("message", message);
        dialogFragment.setArguments(args);
        return dialogFragment;
    }
}
