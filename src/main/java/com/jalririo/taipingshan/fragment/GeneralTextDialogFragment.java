/*
 * Shows a dialog with a title, body text, an optional downloaded image, a top close button and an
 * optional single action button, all configured from the arguments Bundle. A newInstance overload
 * fills that Bundle and sets the dialog style, and the longer overloads also set cancelability.
 * onCreateView then reads every key back with a default, so keys an overload does not set fall
 * back to those defaults. The click handlers look up the two listeners at click time, so the
 * setters may be called before or after the dialog is shown.
 */
package com.jalririo.taipingshan.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.jalririo.taipingshan.R;
import com.jalririo.taipingshan.tools.DownloadImageTask;

/**
 * 簡單訊息對話框，顯示文字訊息，可透過setArguments()設定按鈕數量：
 * 0為無按鈕
 * 1為單純按鈕，點擊後dismiss此DialogFragment
 */
public class GeneralTextDialogFragment extends DialogFragment{
    public static final int NO_BUTTON = 0;
    public static final int ONE_BUTTON = 1;

    /**
     * Both listeners are optional; each click handler checks for null before calling its listener.
     */
    private GeneralTextDialogFragmentPositiveButtonClickListener positiveButtonClickListener;
    private GeneralTextDialogFragmentImageClickListener imageClickListener;
    ImageButton close;
    TextView title;
    ImageView imageView;
    TextView text;
    LinearLayout oneButton;
    Button positive;

    /**
     * Read in onCreateView before the buttons are set up, because initializeOneButtonType uses it
     * as the button label.
     */
    String positiveText;
    String imageUrl;
    boolean closeButtonEnable;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //返回view之前做最後設定
        View view = inflater.inflate(R.layout.general_text_dialog, container);

        //設定positiveText
        positiveText=getArguments().getString("positiveText","關閉");

        //設定title
        title = view.findViewById(R.id.title);
        imageView=view.findViewById(R.id.imageView);
        text = view.findViewById(R.id.text);

        oneButton = view.findViewById(R.id.buttonBlock_1);

        close = view.findViewById(R.id.close);

        //set image
        imageUrl=getArguments().getString("url","");
        // Bundle.getString returns the default both for a missing key and for a null value, so an
        // overload without url, or a null url, gives an empty string: no download starts, no click
        // handler is set, and the image view keeps its layout visibility.
        if(!imageUrl.equals("")) {
            imageView.setVisibility(View.VISIBLE);
            new DownloadImageTask(imageView).execute(imageUrl);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (imageClickListener != null)
                        imageClickListener.onClick(imageUrl);
                }
            });
        }

        //set title
        title.setText(getArguments().getString("title", "標題"));
        // A null title or text passed to newInstance also yields the defaults 標題 and 內文, since
        // getString falls back on null values too.
        text.setText(getArguments().getString("text", "內文"));

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });


        //set closeButtonEnable
        closeButtonEnable = getArguments().getBoolean("closeButtonEnable", true);
        // This only hides and disables the X button. The overloads that take closeButtonEnable
        // also pass it to setCancelable, so false also blocks closing by back press or outside
        // touch, while the shorter overloads leave the flag at its default true.
        if(!closeButtonEnable) {
            close.setClickable(false);
            close.setVisibility(View.INVISIBLE);
        }


        //set up buttons by type
        int type = getArguments().getInt("type", NO_BUTTON);
        // A type other than NO_BUTTON or ONE_BUTTON matches no case, so the button block stays in
        // the layout with no label or listener set here.
        switch (type) {
            case NO_BUTTON:
                initializeNoButtonType();
                break;
            case ONE_BUTTON:
                initializeOneButtonType(view);
                break;

        }

        return view;
    }

    public static GeneralTextDialogFragment newInstance(String title, String text, int type){
        GeneralTextDialogFragment dialogFragment = new GeneralTextDialogFragment();
        // STYLE_NO_TITLE drops the platform title bar, so only the layout's own title view shows
        // the title; theme 0 keeps the default theme for that style.
        dialogFragment.setStyle(DialogFragment.STYLE_NO_TITLE, 0);


        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("text", text);
        args.putInt("type", type);
        dialogFragment.setArguments(args);

        return dialogFragment;
    }


    public static GeneralTextDialogFragment newInstance(String title, String text, int type, String positiveText){
        GeneralTextDialogFragment dialogFragment = new GeneralTextDialogFragment();
        dialogFragment.setStyle(DialogFragment.STYLE_NO_TITLE, 0);

        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("text", text);
        args.putString("positiveText", positiveText);
        args.putInt("type", type);
        dialogFragment.setArguments(args);

        return dialogFragment;
    }

    public static GeneralTextDialogFragment newInstance(String title, String text, int type, String positiveText, boolean closeButtonEnable){
        GeneralTextDialogFragment dialogFragment = new GeneralTextDialogFragment();
        dialogFragment.setCancelable(closeButtonEnable);
        dialogFragment.setStyle(DialogFragment.STYLE_NO_TITLE, 0);

        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("text", text);
        args.putString("positiveText", positiveText);
        args.putInt("type", type);
        args.putBoolean("closeButtonEnable", closeButtonEnable);
        dialogFragment.setArguments(args);

        return dialogFragment;
    }

    /**
     * Only this overload stores url, which is what turns on the image; url comes before type in
     * its parameter list.
     */
    public static GeneralTextDialogFragment newInstance(String title, String text,String url, int type, String positiveText, boolean closeButtonEnable){
        GeneralTextDialogFragment dialogFragment = new GeneralTextDialogFragment();
        dialogFragment.setCancelable(closeButtonEnable);
        dialogFragment.setStyle(DialogFragment.STYLE_NO_TITLE, 0);

        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("url",url);
        args.putString("text", text);
        args.putString("positiveText", positiveText);
        args.putInt("type", type);
        args.putBoolean("closeButtonEnable", closeButtonEnable);
        dialogFragment.setArguments(args);

        return dialogFragment;
    }


    /**
     * The parent must be a RelativeLayout or the cast fails; once removed, the block takes no
     * space and cannot be clicked.
     */
    private void initializeNoButtonType(){
        RelativeLayout parent = (RelativeLayout) oneButton.getParent();
        parent.removeView(oneButton);
    }

    /**
     * The button is looked up by the id cancel. On a click the optional listener runs first and
     * then the dialog dismisses itself.
     */
    private void initializeOneButtonType(View view){
        positive = view.findViewById(R.id.cancel);
        positive.setText(positiveText);

        positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(positiveButtonClickListener != null)
                    positiveButtonClickListener.onClick();

                dismiss();
            }
        });
    }



    public void setGeneralTextDialogFragmentPositiveButtonClickListener(GeneralTextDialogFragmentPositiveButtonClickListener dialogFragmentDelegate){
        this.positiveButtonClickListener = dialogFragmentDelegate;
    }

    public void setGeneralTextDialogFragmentImageClickListener(GeneralTextDialogFragmentImageClickListener imageClickListener){
        this.imageClickListener = imageClickListener;
    }


    public interface GeneralTextDialogFragmentPositiveButtonClickListener {
        void onClick();
    }

    public interface GeneralTextDialogFragmentImageClickListener{
        void onClick(String url);
    }
}
