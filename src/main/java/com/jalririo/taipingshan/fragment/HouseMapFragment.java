/*
 * Shows property listings from the server as markers on a Google map hosted in a child
 * SupportMapFragment. onCreate reads the four codes from the arguments and builds the request URL.
 * onActivityCreated finds or creates the map fragment, and onResume asks it for the map, which
 * onMapReady stores. Loading starts only when a caller invokes listLoad, which clears the map and
 * lists and runs HouseMapNetworkStreamTask: a wait dialog, a background GET, then JSON parsing on
 * the main thread that fills the parallel lists and adds markers. Once the load callback has run,
 * loaded stays true and later listLoad calls do nothing.
 */
package com.jalririo.taipingshan.fragment;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.jalririo.taipingshan.R;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HouseMapFragment extends Fragment implements OnMapReadyCallback {

    private GoogleMap map;

    /**
     * Parallel lists: index i in hohds, hohdName, hohdUrl and hohdPrice all come from JSON entry i
     * of the latest response.
     */
    List<JSONObject> hohds;
    List<String> hohdName;
    List<String> hohdUrl;
    List<String> hohdPrice;

    List<Marker> markers;

    //network
    HouseMapNetworkStreamTask task;
    /**
     * Full request URL, rebuilt by urlRefresh from the four code fields.
     */
    String URL;
    //string

    String countyCode, companyCode, sellerCode,ID;

    /**
     * Overlay that stays until a non-empty result arrives; onPostExecute then removes it from its
     * FrameLayout parent.
     */
    RelativeLayout sheet;
    TextView sheetMsg;

    static final LatLng yes319 = new LatLng(24.668455, 121.777532);

    /**
     * Set only when the host context implements MapFragmentListener; onPostExecute calls it when
     * the response cannot be parsed.
     */
    MapFragmentListener mCallback;
    boolean loaded;

    private SupportMapFragment fragment;


    @Override
    public void onMapReady(GoogleMap googleMap) {



        map = googleMap;
        // Fine or coarse location must already be granted. Otherwise only a toast is shown
        // and nothing is requested here.
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            map.setMyLocationEnabled(true);
        } else {
            Toast.makeText(getActivity(), "無適當權限讀取位置。", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if(context instanceof MapFragmentListener)
            mCallback = (MapFragmentListener)context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view =inflater.inflate(R.layout.object_map, container, false);

        sheet = view.findViewById(R.id.sheet);
        sheetMsg = view.findViewById(R.id.sheetMsg);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        FragmentManager fm = getChildFragmentManager();
        // After recreation the child manager may already hold the restored map fragment, so a new
        // one is created and placed into R.id.map only when none is found.
        fragment = (SupportMapFragment) fm.findFragmentById(R.id.map);
        if (fragment == null) {
            fragment = SupportMapFragment.newInstance();
            fm.beginTransaction().replace(R.id.map, fragment).commit();

        }

    }

    @Override
    public void onResume() {
        super.onResume();

        // This runs on every resume, so onMapReady stores the map again and rechecks permission
        // each time; fragment is already set because onActivityCreated runs before this.
        fragment.getMapAsync(this);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // countyCode defaults to 039 and the other codes to empty; all four go into the URL.
        countyCode = getArguments().getString("countyCode", "039");
        companyCode = getArguments().getString("companyCode", "");
        sellerCode = getArguments().getString("sellerCode", "");
        ID = getArguments().getString("ID", "");

        loaded = false;
        urlRefresh();

        hohdName = new ArrayList<>();
        hohdUrl = new ArrayList<>();
        hohdPrice = new ArrayList<>();

        hohds = new ArrayList<>();

        markers = new ArrayList<>();

    }


    public static HouseMapFragment newInstance(String county, String companyCode, String sellerCode, String ID){
        HouseMapFragment fragment = new HouseMapFragment();

        Bundle args = new Bundle();
        args.putString("countyCode", county);
        args.putString("companyCode", companyCode);
        args.putString("sellerCode", sellerCode);
        args.putString("ID", ID);

        args.putBoolean("onlyOne", true);

        fragment.setArguments(args);

        return fragment;
    }

    private void urlRefresh(){
        // Values are appended without URL encoding; for example, countyCode 039 with empty other
        // codes ends the URL with ?A1=039&companyCode=&sellerCode=&ID=.
        URL = getResources().getString(R.string.Server_URL) + getResources().getString(R.string.house_map);
        URL += "?A1=" + countyCode;

        URL += "&companyCode=" + companyCode;
        URL += "&sellerCode=" + sellerCode;

        URL+="&ID="+ID;
    }

    /**
     * Empties the current lists before replacing them with new ones, so any list reference
     * obtained earlier is emptied as well.
     */
    private void clearList(){
        hohdName.clear();
        hohdUrl.clear();
        hohdPrice.clear();

        hohds.clear();

        hohdName = new ArrayList<>();
        hohdUrl = new ArrayList<>();
        hohdPrice = new ArrayList<>();

        hohds = new ArrayList<>();
    }

    /**
     * Needs fragment, so it must run after onActivityCreated. The work waits inside a map-ready
     * callback, but map.clear() uses the field stored by this class's onMapReady rather than the
     * callback's argument.
     */
    public void listLoad(){
        if(!loaded) {
            fragment.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap googleMap) {

                    map.clear();

                    if(task != null)
                        task = null;

                    clearList();

                    urlRefresh();
                    task = new HouseMapNetworkStreamTask();
                    task.execute();

                    loaded = true;
                }
            });
        }
    }

    public void warningTextShow(){
        sheetMsg.setVisibility(View.VISIBLE);
    }


    /**
     * Implemented by the host activity to show a warning when a listing load fails.
     */
    public interface MapFragmentListener{


        void showWarningDialog();
    }






    class HouseMapNetworkStreamTask extends AsyncTask<Void, Void, String> {
        Dialog dialog;

        /**
         * True when the response array has at least one entry; it decides whether the sheet is
         * removed and the camera is moved.
         */
        boolean flag = false;


        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Modal wait dialog with a transparent window background; the end of onPostExecute
            // dismisses it.
            dialog = new Dialog(getActivity());

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            dialog.setContentView(R.layout.wait_dialog);

            dialog.setCancelable(false);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            dialog.show();
        }


        @Override
        protected String doInBackground(Void... params) {

            String result = new String("");
            HttpURLConnection con = null;
            try {
                URL url = new URL(URL);
                con = (HttpURLConnection) url.openConnection();

                con.setRequestMethod("GET");

                con.connect();

                // A status other than 200 leaves result empty, as does any exception caught below;
                // the lines are joined with no separators.
                if (con.getResponseCode() == HttpURLConnection.HTTP_OK) {

                    BufferedReader reader = new BufferedReader(new InputStreamReader(con.getInputStream()));
                    String line = reader.readLine();
                    while (line != null) {
                        result += line;
                        line = reader.readLine();
                    }

                    reader.close();

                }

            } catch (Exception e) {

            } finally {
                con.disconnect();
            }

            return result;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            try {
                JSONArray hohdJAry = new JSONArray(s);
                JSONObject[] hohdJObjs = new JSONObject[hohdJAry.length()];

                if(hohdJAry.length()>0)
                    flag = true;

                for (int i = 0; i < hohdJAry.length(); i++) {
                    hohdJObjs[i] = hohdJAry.getJSONObject(i);

                    hohds.add(hohdJObjs[i]);

                    hohdName.add(hohdJObjs[i].getString("HD05"));
                    // The price list gets HD12 with 萬 appended, while the marker snippet below
                    // uses HD12 unchanged.
                    hohdPrice.add(hohdJObjs[i].getString("HD12") + "萬");

                    String imageURL;

                    // An empty HD31 selects a fixed placeholder image. Otherwise the path ends
                    // with HD01/HD02/HD03/HD31; for example, a, b, c and p.jpg give a URL ending
                    // in a/b/c/p.jpg.
                    if (hohdJObjs[i].getString("HD31").equals("")) {
                        imageURL = "http://listings.example/images/left/no_photo_1.png";
                    } else {
                        imageURL = "http://www.listings.example/upload/IHOUSE/" + hohdJObjs[i].getString("HD01") +
                                "/" + hohdJObjs[i].getString("HD02") + "/" + hohdJObjs[i].getString("HD03") +
                                "/" + hohdJObjs[i].getString("HD31");
                    }

                    hohdUrl.add(imageURL);

                    // Latitude comes from HD93 and longitude from HD92; both arrive as strings and
                    // are parsed with Double.valueOf.
                    LatLng hohdLL = new LatLng(Double.valueOf(hohdJObjs[i].getString("HD93")), Double.valueOf(hohdJObjs[i].getString("HD92")));
                    Log.i("Map:", hohdJObjs[i].getString("HD93") + "  " + hohdJObjs[i].getString("HD92"));

                    MarkerOptions markerOption = new MarkerOptions().position(hohdLL).title(hohdJObjs[i].getString("HD05")).snippet(hohdJObjs[i].getString("HD12"));

                    markerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.map_marker));

                    map.addMarker(markerOption);
                }

                // For an empty array [] no markers appear, the sheet stays and no warning is
                // shown. Otherwise the camera centres on entry 0 at zoom 16.
                if(flag) {
                    ((FrameLayout) sheet.getParent()).removeView(sheet);

                    LatLng hohdLL = new LatLng(Double.valueOf(hohdJObjs[0].getString("HD93")), Double.valueOf(hohdJObjs[0].getString("HD92")));

                    map.moveCamera(CameraUpdateFactory.newLatLngZoom(hohdLL, 16));
                }
            } catch (JSONException | NumberFormatException e) {
                // This runs on any JSONException, including an empty body from a failed request, and
                // on an entry whose coordinates are empty or not numbers. Markers added before a bad
                // entry remain on the map.
                mCallback.showWarningDialog();
            }

            // Reached on both the success and the exception path, so the wait dialog closes
            // either way.
            dialog.dismiss();

        }
    }


}
