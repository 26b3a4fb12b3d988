/*
 * A title-less update notice with the message from newInstance: the positive button opens the Play
 * Store details page built from the app's package name, and the close button dismisses it. The
 * force flag travels in the arguments and decides both whether the dialog can be cancelled and
 * whether closing it also finishes the host activity.
 */
package com.jalririo.taipingshan.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.jalririo.taipingshan.R;

/**
 * Tells that a newer version is out; its button opens the app's store page. A forced one cannot
 * be dismissed otherwise than by its buttons, and closing it leaves the app.
 */
public class UpdateWarningDialogFragment extends DialogFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.update_warning_dialog, container);
        // Read once and made final so the close listener can use it.
        final boolean force = getArguments().getBoolean("force", false);
        ((TextView) view.findViewById(R.id.text)).setText(getArguments().getString("message"));
        // The dialog is not dismissed here, so it is still up when the user comes back from the
        // store.
        view.findViewById(R.id.positive).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=" + getActivity().getPackageName())));
            }
        });
        view.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (force)
                    getActivity().finish();
            }
        });
        return view;
    }

    public static UpdateWarningDialogFragment newInstance(String message){
        return newInstance(message, false);
    }

    public static UpdateWarningDialogFragment newInstance(String message, boolean force){
        UpdateWarningDialogFragment dialogFragment = new UpdateWarningDialogFragment();
        dialogFragment.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        // A forced notice ignores back presses and outside touches; a normal one (force false, as
        // newInstance(message) passes) can be cancelled without finishing the activity.
        dialogFragment.setCancelable(!force);
        Bundle args = new Bundle();
        args.putString("message", message);
        args.putBoolean("force", force);
        dialogFragment.setArguments(args);
        return dialogFragment;
    }
}
