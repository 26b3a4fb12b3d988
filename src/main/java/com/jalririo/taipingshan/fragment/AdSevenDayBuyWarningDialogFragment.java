/*
 * Two-button dialog that carries a task and a checkbox from the screen that opens it and hands one
 * of them back to the host activity on a click. newInstance stores both in fields, and onAttach
 * binds the host as the callback, which needs the host to implement warningDialogCompliant. The
 * positive button passes the task and the negative button passes the checkbox, and both then close
 * the dialog. Neither object is saved, so a recreated dialog closes itself in onCreate.
 */
package com.jalririo.taipingshan.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;

import androidx.fragment.app.DialogFragment;

import com.jalririo.taipingshan.R;
import com.jalririo.taipingshan.activity.RealtyAdBuyActivity;

public class AdSevenDayBuyWarningDialogFragment extends DialogFragment {
    Button positive;
    Button negative;
    RealtyAdBuyActivity.AdDataBuyCancelTask task;
    CheckBox checkBox;

    //接口
    public interface warningDialogCompliant {
        void sevenDayBuyPositiveClick(RealtyAdBuyActivity.AdDataBuyCancelTask task);
        void sevenDayBuyNegativeClick(CheckBox checkBox);
    }

    //實例
    warningDialogCompliant mCallback;

    public AdSevenDayBuyWarningDialogFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Rebuilt with the empty constructor after rotation or process recreation: task and checkBox
        // are gone, so the dialog closes; the rebuilt page reloads the boxes from the server.
        if (savedInstanceState != null) dismiss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ad_buy_7_day_dialog, container);

        positive = view.findViewById(R.id.positive);
        negative = view.findViewById(R.id.negative);

        positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hands back the task stored by newInstance; running it is left to the host.
                mCallback.sevenDayBuyPositiveClick(task);
                dismiss();
            }
        });

        negative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCallback.sevenDayBuyNegativeClick(checkBox);
                dismiss();
            }
        });

        return view;
    }
    public static AdSevenDayBuyWarningDialogFragment newInstance(RealtyAdBuyActivity.AdDataBuyCancelTask sevenDayBuyNetwork, CheckBox checkBox){
        AdSevenDayBuyWarningDialogFragment adSevenDayBuyWarningDialogFragment = new AdSevenDayBuyWarningDialogFragment();

        adSevenDayBuyWarningDialogFragment.setStyle(DialogFragment.STYLE_NO_TITLE, 0);

        adSevenDayBuyWarningDialogFragment.task = sevenDayBuyNetwork;
        adSevenDayBuyWarningDialogFragment.checkBox = checkBox;
        return adSevenDayBuyWarningDialogFragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Any other host leaves mCallback null, so the buttons rely on the activity implementing
        // the interface.
        if(context instanceof warningDialogCompliant){
            mCallback = (warningDialogCompliant)context;
        }
    }
}
