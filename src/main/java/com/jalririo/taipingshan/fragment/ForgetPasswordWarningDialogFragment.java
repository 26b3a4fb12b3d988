/*
 * A title-less confirm dialog that holds a task given to newInstance and tells the host activity
 * which button was pressed; onAttach picks up the host as forgetPasswordDialogCompliant. The
 * positive button hands the held task to the host to run, and the negative one reports only the
 * refusal; either then dismisses the dialog.
 */
package com.jalririo.taipingshan.fragment;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.DialogFragment;

import com.jalririo.taipingshan.R;

/**
 * Asks before a password-reset mail is sent. The host activity gets both button clicks through
 * forgetPasswordDialogCompliant; the positive one hands back the task to run.
 */
public class ForgetPasswordWarningDialogFragment extends DialogFragment {
    Button positive;
    Button negative;
    /**
     * Set only in newInstance as a plain field, not through the arguments Bundle; this dialog
     * never executes it itself.
     */
    AsyncTask task;

    //接口
    public interface forgetPasswordDialogCompliant {
        void forgetPasswordPositiveClick(AsyncTask task);
        void forgetPasswordNegativeClick();
    }

    forgetPasswordDialogCompliant mCallback;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.forget_password_warning_dialog, container);

        positive = view.findViewById(R.id.positive);
        negative = view.findViewById(R.id.negative);

        positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The host gets the click before the dialog is dismissed.
                mCallback.forgetPasswordPositiveClick(task);
                dismiss();
            }
        });

        negative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCallback.forgetPasswordNegativeClick();
                dismiss();
            }
        });

        return view;
    }

    public static ForgetPasswordWarningDialogFragment newInstance(AsyncTask task){
        ForgetPasswordWarningDialogFragment dialogFragment = new ForgetPasswordWarningDialogFragment();
        dialogFragment.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        dialogFragment.task = task;
        return dialogFragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // mCallback stays unset when the host does not implement the interface.
        if(context instanceof forgetPasswordDialogCompliant){
            mCallback = (forgetPasswordDialogCompliant)context;
        }
    }
}
