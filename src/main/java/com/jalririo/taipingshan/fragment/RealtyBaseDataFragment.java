/*
 * Shows and edits a realty account's base profile held in one JSONObject. onCreate parses the
 * "tempResult" string from the fragment arguments into data, and onCreateView binds the layout's
 * views, wires the click listeners and fills the views through updateData(). Tapping one of the
 * four image frames starts ImageUploadActivity with a type, an optional number and, when that
 * photo exists, the current bitmap as PNG bytes. The host can push a fresh object through
 * updateData(JSONObject), and needUpdate() compares every field and radio pair with data to tell
 * whether the user changed anything. All reads use getString by key, so a missing key throws and
 * stops the rest of that method.
 */
package com.jalririo.taipingshan.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.jalririo.taipingshan.R;
import com.jalririo.taipingshan.activity.ImageUploadActivity;
import com.jalririo.taipingshan.tools.DownloadImageTask;

import java.io.ByteArrayOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class RealtyBaseDataFragment extends Fragment {

    /**
     * Set through newInstance() and read only once, in onCreate.
     */
    private Bundle bundle_come;
    /**
     * Starts as an empty object, so reads before parsing succeeds throw JSONException and are
     * caught. updateData(JSONObject) replaces it, and a null put there makes the private
     * updateData() skip every view.
     */
    private JSONObject data = new JSONObject();

    public FragmentManager fragmentManager;

    /**
     * Radio pair that mirrors HC19.
     */
    public RadioButton fullDay;
    public RadioButton workTime;

    ImageView personalImageView;
    ImageView companyImageView_1;
    ImageView companyImageView_2;
    ImageView companyImageView_3;

    public EditText companyNameEdit;
    public EditText brandEdit;
    public EditText nameEdit;
    public EditText businessNumberEdit;
    public EditText addressEdit;
    public EditText faxEdit;
    public EditText phone_1Edit;
    public EditText phone_2Edit;
    public EditText cellphone_1Edit;
    public EditText cellphone_2Edit;
    public EditText emailEdit;
    public RadioButton loginMailOn;
    public RadioButton loginMailOff;
    public EditText msgCellphone_1Edit;
    public EditText msgCellphone_2Edit;

    TextView userIDText;

    FrameLayout personalImageViewFrame;
    FrameLayout companyImageView_1Frame;
    FrameLayout companyImageView_2Frame;
    FrameLayout companyImageView_3Frame;

    Button sameButton_1;
    Button sameButton_2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // onCreate runs after the fragment is attached, so getActivity() is the host here.
        fragmentManager = getActivity().getSupportFragmentManager();

        bundle_come = getArguments();

        // If the text can't be parsed, the exception is only logged and data stays empty.
        // updateData() then leaves the views as inflated.
        try {
            // With no "tempResult" key the default is "", and new JSONObject("") throws
            // JSONException. A missing key therefore ends in the same empty-data state as
            // unparseable text.
            data = new JSONObject(bundle_come.getString("tempResult" , ""));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.realty_base_data_fragment, container, false);

        // The frames, not the image views, receive the clicks. The listener below tells them apart
        // by these ids.
        personalImageViewFrame = view.findViewById(R.id.personalImageViewFrame);
        companyImageView_1Frame = view.findViewById(R.id.companyImageView_1Frame);
        companyImageView_2Frame = view.findViewById(R.id.companyImageView_2Frame);
        companyImageView_3Frame = view.findViewById(R.id.companyImageView_3Frame);

        personalImageView = view.findViewById(R.id.personalImageView);
        companyImageView_1 = view.findViewById(R.id.companyImageView_1);
        companyImageView_2 = view.findViewById(R.id.companyImageView_2);
        companyImageView_3 = view.findViewById(R.id.companyImageView_3);

        userIDText = view.findViewById(R.id.userIDText);

        companyNameEdit = view.findViewById(R.id.companyNameEdit);
        brandEdit = view.findViewById(R.id.brandEdit);
        nameEdit = view.findViewById(R.id.nameEdit);
        businessNumberEdit = view.findViewById(R.id.businessNumberEdit);
        phone_1Edit = view.findViewById(R.id.phone_1Edit);
        phone_2Edit = view.findViewById(R.id.phone_2Edit);
        faxEdit = view.findViewById(R.id.faxEdit);
        cellphone_1Edit = view.findViewById(R.id.cellphone_1Edit);
        cellphone_2Edit = view.findViewById(R.id.cellphone_2Edit);

        addressEdit = view.findViewById(R.id.addressEdit);
        emailEdit = view.findViewById(R.id.emailEdit);

        loginMailOn = view.findViewById(R.id.loginMailOnRadio);
        loginMailOff = view.findViewById(R.id.loginMailOffRadio);

        msgCellphone_1Edit = view.findViewById(R.id.msgCellphone_1Edit);
        msgCellphone_2Edit = view.findViewById(R.id.msgCellphone_2Edit);

        sameButton_1 = view.findViewById(R.id.sameButton_1);
        sameButton_2 = view.findViewById(R.id.sameButton_2);

        fullDay = view.findViewById(R.id.fullDayRadio);
        workTime = view.findViewById(R.id.workTimeRadio);

        // One listener serves all four frames. It is registered only on them, so exactly one id
        // branch runs, and the activity is started after that branch.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), ImageUploadActivity.class);

                if(v.getId() == R.id.personalImageViewFrame) {
                    // Type 0 marks the personal photo. The company photos use type 1 with number
                    // "1" to "3".
                    intent.putExtra("type", 0);

                    try {
                        // An empty HC103 means no photo was uploaded. The view then holds the plus
                        // drawable, so no bitmap is sent and noImg is true.
                        if (data.getString("HC103").equals("")) {
                            intent.putExtra("noImg" , true);
                        }
                        else {
                            intent.putExtra("noImg" , false);

                            // The photo sent is whatever the view currently displays, re-encoded
                            // as PNG. PNG is lossless, so the quality value 100 has no effect.
                            Bitmap bitmap = ((BitmapDrawable) personalImageView.getDrawable()).getBitmap();
                            ByteArrayOutputStream stream = new ByteArrayOutputStream();
                            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                            intent.putExtra("image", stream.toByteArray());
                        }
                    } catch (JSONException e) {
                        // If the key is missing, neither noImg nor image is set, but the activity
                        // is still started below.
                        e.printStackTrace();
                    }
                }
                // Same pattern as the personal photo, keyed by HC14, for the first company photo.
                if(v.getId() == R.id.companyImageView_1Frame) {
                    intent.putExtra("type", 1);
                    intent.putExtra("number", "1");

                    try {
                        if (data.getString("HC14").equals("")) {
                            intent.putExtra("noImg" , true);
                        }
                        else {
                            intent.putExtra("noImg" , false);

                            Bitmap bitmap = ((BitmapDrawable) companyImageView_1.getDrawable()).getBitmap();
                            ByteArrayOutputStream stream = new ByteArrayOutputStream();
                            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                            intent.putExtra("image", stream.toByteArray());
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Second company photo, keyed by HC15.
                if(v.getId() == R.id.companyImageView_2Frame) {
                    intent.putExtra("type", 1);
                    intent.putExtra("number", "2");

                    try {
                        if (data.getString("HC15").equals("")) {
                            intent.putExtra("noImg" , true);
                        }
                        else {
                            intent.putExtra("noImg" , false);

                            Bitmap bitmap = ((BitmapDrawable) companyImageView_2.getDrawable()).getBitmap();
                            ByteArrayOutputStream stream = new ByteArrayOutputStream();
                            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                            intent.putExtra("image", stream.toByteArray());
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Third company photo, keyed by HC16.
                if(v.getId() == R.id.companyImageView_3Frame) {
                    intent.putExtra("type", 1);
                    intent.putExtra("number", "3");

                    try {
                        if (data.getString("HC16").equals("")) {
                            intent.putExtra("noImg" , true);
                        }
                        else {
                            intent.putExtra("noImg" , false);

                            Bitmap bitmap = ((BitmapDrawable) companyImageView_3.getDrawable()).getBitmap();
                            ByteArrayOutputStream stream = new ByteArrayOutputStream();
                            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                            intent.putExtra("image", stream.toByteArray());
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Started from the host activity, so the result comes back to the activity's
                // onActivityResult with request code 0, not to this fragment.
                getActivity().startActivityForResult(intent, 0);
            }
        };

        // Copies each cellphone into the message cellphone with the same index: 1 goes to 1 and 2
        // goes to 2. Later edits to the source are not followed.
        View.OnClickListener sameButtonListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(v.getId() == R.id.sameButton_1)
                    msgCellphone_1Edit.setText(cellphone_1Edit.getText().toString());

                if(v.getId() == R.id.sameButton_2)
                    msgCellphone_2Edit.setText(cellphone_2Edit.getText().toString());
            }
        };

        personalImageViewFrame.setOnClickListener(onClickListener);
        companyImageView_1Frame.setOnClickListener(onClickListener);
        companyImageView_2Frame.setOnClickListener(onClickListener);
        companyImageView_3Frame.setOnClickListener(onClickListener);
        sameButton_1.setOnClickListener(sameButtonListener);
        sameButton_2.setOnClickListener(sameButtonListener);

        // Must come after every findViewById above, because updateData() writes into those fields.
        updateData();

        return view;
    }

    /**
     * Passing the data as arguments lets the bundle survive recreation of the fragment. onCreate
     * reads "tempResult" from it.
     */
    public static RealtyBaseDataFragment newInstance(Bundle bundle) {
        RealtyBaseDataFragment realtyBaseDataFragment = new RealtyBaseDataFragment();
        realtyBaseDataFragment.setArguments(bundle);
        return realtyBaseDataFragment;
    }

    /**
     * Replaces the shared object and refreshes all views. Call it only after onCreateView has
     * bound them.
     */
    public void updateData(JSONObject data) {
        this.data = data;
        updateData();
    }

    /**
     * Returns true at the first difference. For example, companyNameEdit holding "ABC" while HC90
     * holds "ABC Ltd" returns true before any later field is checked. If a key is missing, the
     * exception is caught and false is returned, so fields not yet compared count as unchanged.
     * With empty data, the first read throws and the result is false.
     */
    public boolean needUpdate() {
        try {
            if(!companyNameEdit.getText().toString().equals(data.getString("HC90")))
                return true;
            if(!brandEdit.getText().toString().equals(data.getString("HC150")))
                return true;
            if(!nameEdit.getText().toString().equals(data.getString("HC04")))
                return true;
            if(!businessNumberEdit.getText().toString().equals(data.getString("HC121")))
                return true;
            if(!phone_1Edit.getText().toString().equals(data.getString("HC05")))
                return true;
            if(!phone_2Edit.getText().toString().equals(data.getString("HC06")))
                return true;
            if(!faxEdit.getText().toString().equals(data.getString("HC07")))
                return true;
            if(!cellphone_1Edit.getText().toString().equals(data.getString("HC08")))
                return true;
            if(!cellphone_2Edit.getText().toString().equals(data.getString("HC09")))
                return true;
            if(!addressEdit.getText().toString().equals(data.getString("HC10")))
                return true;
            if(!emailEdit.getText().toString().equals(data.getString("HC11")))
                return true;
            // As updateData() shows it: "Y" matches the on button, any other value the off button.
            if(loginMailOn.isChecked() && !data.getString("HC204").equals("Y"))
                return true;
            if(loginMailOff.isChecked() && data.getString("HC204").equals("Y"))
                return true;
            // HC109 and HC115 are the message cellphones, the targets of the two copy buttons.
            if(!msgCellphone_1Edit.getText().toString().equals(data.getString("HC109")))
                return true;
            if(!msgCellphone_2Edit.getText().toString().equals(data.getString("HC115")))
                return true;
            // HC19 is held as "1" for full day and "2" for work time; any other value shows as
            // work time.
            if(fullDay.isChecked() && !data.getString("HC19").equals("1"))
                return true;
            if(workTime.isChecked() && data.getString("HC19").equals("1"))
                return true;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Reached when every field matches or after a caught JSONException.
        return false;
    }

    /**
     * Fills the views in a fixed order: images, user id, text fields, mail radio, message phones,
     * then the HC19 radio. A missing key stops at that point and leaves every later view as it
     * was.
     */
    private void updateData(){
        if(data != null) {
            try {
                if(!data.getString("HC103").equals("")) {
                    // The path joins the Server string resource, HC01, HC03, "m6" and the file
                    // name. For example, HC01 "A", HC03 "u1" and HC103 "p.jpg" give Server +
                    // "/upload/IHOUSE/A/u1/m6/p.jpg".
                    String url = this.getString(R.string.Server) + "/upload/IHOUSE/" + data.getString("HC01") + "/" + data.getString("HC03") + "/m6/" + data.getString("HC103");
                    // Each image gets its own DownloadImageTask, built with its target view and
                    // executed with the URL. CENTER_CROP is set right after.
                    new DownloadImageTask(personalImageView).execute(url);
                    personalImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                }
                else {
                    // The plus drawable uses CENTER_INSIDE so it is not cropped. An empty key here
                    // also makes the click listener send noImg true.
                    personalImageView.setImageResource(R.drawable.plus);
                    personalImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                }

                if(!data.getString("HC14").equals("")) {
                    // The same URL scheme as the personal photo, with HC14 as the file name.
                    String url = this.getString(R.string.Server) + "/upload/IHOUSE/" + data.getString("HC01") + "/" + data.getString("HC03") + "/m6/" + data.getString("HC14");
                    new DownloadImageTask(companyImageView_1).execute(url);
                    companyImageView_1.setScaleType(ImageView.ScaleType.CENTER_CROP);
                }
                else {
                    companyImageView_1.setImageResource(R.drawable.plus);
                    companyImageView_1.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                }

                if(!data.getString("HC15").equals("")) {
                    // The file name comes from HC15.
                    String url = this.getString(R.string.Server) + "/upload/IHOUSE/" + data.getString("HC01") + "/" + data.getString("HC03") + "/m6/" + data.getString("HC15");
                    new DownloadImageTask(companyImageView_2).execute(url);
                    companyImageView_2.setScaleType(ImageView.ScaleType.CENTER_CROP);
                }
                else {
                    companyImageView_2.setImageResource(R.drawable.plus);
                    companyImageView_2.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                }

                if(!data.getString("HC16").equals("")) {
                    // The file name comes from HC16.
                    String url = this.getString(R.string.Server) + "/upload/IHOUSE/" + data.getString("HC01") + "/" + data.getString("HC03") + "/m6/" + data.getString("HC16");
                    new DownloadImageTask(companyImageView_3).execute(url);
                    companyImageView_3.setScaleType(ImageView.ScaleType.CENTER_CROP);
                }
                else {
                    companyImageView_3.setImageResource(R.drawable.plus);
                    companyImageView_3.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                }

                // HC03 is shown as read-only text and is also the second path segment of every
                // image URL.
                userIDText.setText(data.getString("HC03"));

                // These keys must match the ones needUpdate() compares, or an unchanged form would
                // report a change.
                companyNameEdit.setText(data.getString("HC90"));
                brandEdit.setText(data.getString("HC150"));
                nameEdit.setText(data.getString("HC04"));
                businessNumberEdit.setText(data.getString("HC121"));
                phone_1Edit.setText(data.getString("HC05"));
                phone_2Edit.setText(data.getString("HC06"));
                faxEdit.setText(data.getString("HC07"));
                cellphone_1Edit.setText(data.getString("HC08"));
                cellphone_2Edit.setText(data.getString("HC09"));
                addressEdit.setText(data.getString("HC10"));
                emailEdit.setText(data.getString("HC11"));

                // Any value other than "Y" selects the off button, and needUpdate() takes it as
                // matching that button.
                if(data.getString("HC204").equals("Y"))
                    loginMailOn.setChecked(true);
                else
                    loginMailOff.setChecked(true);

                // These fields are filled after the mail radio, so a missing HC204 also leaves
                // them unfilled.
                msgCellphone_1Edit.setText(data.getString("HC109"));
                msgCellphone_2Edit.setText(data.getString("HC115"));

                // This is the only writer of the HC19 radio pair, and needUpdate() reads the pair
                // back with the same "1" rule.
                if(data.getString("HC19").equals("1"))
                    fullDay.setChecked(true);
                else
                    workTime.setChecked(true);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
