/*
 * Shows ten staff slots, each a frame holding an image, drawn from a JSON record passed in the
 * arguments under "tempResult". For each slot, updateData reads one field from HC21, HC23 up to
 * HC39 and downloads the named image into it, or shows a plus icon when that field is empty. Each
 * slot whose field is read gets a click that opens RealtyStaffActivity with its 1-based number.
 * updateData(JSONObject) lets the host swap in a new record and redraw, but only after
 * onCreateView has found the views.
 */
package com.jalririo.taipingshan.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.jalririo.taipingshan.R;
import com.jalririo.taipingshan.activity.RealtyStaffActivity;
import com.jalririo.taipingshan.tools.DownloadImageTask;

import org.json.JSONException;
import org.json.JSONObject;

public class RealtyStaffListFragment extends Fragment {
    public FragmentManager fragmentManager;
    /**
     * With an empty record every getString in updateData throws, and since the listener is set
     * after those reads, no slot gets a click listener either.
     */
    private JSONObject data = new JSONObject();
    /**
     * Index i holds slot i+1 (staff_1 to staff_10); staffImageViews is aligned the same way.
     */
    FrameLayout[] staffs = new FrameLayout[10];
    ImageView[] staffImageViews = new ImageView[10];
    private Bundle bundle_come;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fragmentManager = getActivity().getSupportFragmentManager();
        // Must be created through newInstance with a bundle; if "tempResult" does not parse, data
        // stays empty and updateData leaves the slots as inflated.
        bundle_come = getArguments();
        try {
            data  = new JSONObject(bundle_come.getString("tempResult",""));
        }catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.realty_staff_list_fragment, container, false);
        staffs[0] = view.findViewById(R.id.staff_1);
        staffs[1] = view.findViewById(R.id.staff_2);
        staffs[2] = view.findViewById(R.id.staff_3);
        staffs[3] = view.findViewById(R.id.staff_4);
        staffs[4] = view.findViewById(R.id.staff_5);
        staffs[5] = view.findViewById(R.id.staff_6);
        staffs[6] = view.findViewById(R.id.staff_7);
        staffs[7] = view.findViewById(R.id.staff_8);
        staffs[8] = view.findViewById(R.id.staff_9);
        staffs[9] = view.findViewById(R.id.staff_10);
        staffImageViews[0] = view.findViewById(R.id.staffImageView_1);
        staffImageViews[1] = view.findViewById(R.id.staffImageView_2);
        staffImageViews[2] = view.findViewById(R.id.staffImageView_3);
        staffImageViews[3] = view.findViewById(R.id.staffImageView_4);
        staffImageViews[4] = view.findViewById(R.id.staffImageView_5);
        staffImageViews[5] = view.findViewById(R.id.staffImageView_6);
        staffImageViews[6] = view.findViewById(R.id.staffImageView_7);
        staffImageViews[7] = view.findViewById(R.id.staffImageView_8);
        staffImageViews[8] = view.findViewById(R.id.staffImageView_9);
        staffImageViews[9] = view.findViewById(R.id.staffImageView_10);

        updateData();
        return view;
    }

    public static RealtyStaffListFragment newInstance(Bundle bundle) {
        RealtyStaffListFragment f = new RealtyStaffListFragment();
        f.setArguments(bundle);
        return f;
    }

    /**
     * Call only after onCreateView, because updateData dereferences the slot views; the record
     * must be non-null.
     */
    public void updateData(JSONObject data)
    {
        this.data = data;
        updateData();
    }

    private void updateData()
    {
        for(int count = 0; count < staffImageViews.length; count++)
        {
            // Example: count 0 reads HC21, count 4 reads HC29, count 9 reads HC39.
            int id = (count * 2) + 21;
            try {
                if(!data.getString("HC" + Integer.toString(id)).equals("")) { //圖片

                    // The address joins the Server resource, HC01, HC03 and the slot field's value
                    // under /upload/IHOUSE/…/m6/; the download finishes later, while the crop
                    // scale type is set at once.
                    String finalURL = getString(R.string.Server) + "/upload/IHOUSE/" + data.getString("HC01") + "/" + data.getString("HC03") + "/m6/" + data.getString("HC" + Integer.toString(id));
                    new DownloadImageTask(staffImageViews[count]).execute(finalURL);

                    staffImageViews[count].setScaleType(ImageView.ScaleType.CENTER_CROP);
                }
                else//+
                {
                    staffImageViews[count].setImageResource(R.drawable.plus);
                    staffImageViews[count].setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                }
                // Captured per iteration as an effectively final local so each listener sends its
                // own slot number; request code 1 goes to the host activity.
                int staffNumber = count + 1;
                staffs[count].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();

                        intent.setClass(getActivity(), RealtyStaffActivity.class);
                        Bundle b = new Bundle();
                        b.putInt("staffNumber", staffNumber);
                        intent.putExtras(b);
                        RealtyStaffListFragment.this.getActivity().startActivityForResult(intent, 1);
                    }
                });

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
