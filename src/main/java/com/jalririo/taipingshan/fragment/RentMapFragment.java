/*
 * Shows rental objects as markers on a Google map nested inside this fragment. Arguments set by
 * newInstance are read in onCreate and turned into a query URL. onActivityCreated places the child
 * SupportMapFragment, and onResume asks it for the map, which onMapReady stores in the map field.
 * The host then calls listLoad, which clears the map and starts RentMapNetworkStreamTask. That
 * task downloads a JSON array on a background thread and, back on the UI thread, adds one marker
 * per object, moves the camera to the first one and removes the sheet overlay, or reports a parse
 * failure through the host's MapFragmentListener.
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

public class RentMapFragment extends Fragment implements OnMapReadyCallback {
    /**
     * Host activity, set in onAttach only when it implements MapFragmentListener; otherwise it
     * stays null.
     */
    MapFragmentListener mCallback;

    private SupportMapFragment fragment;
    private GoogleMap map;
    /**
     * Guards listLoad so the download is started once per fragment instance: false from onCreate,
     * true once the task has been started.
     */
    boolean loaded;
    static final LatLng yes319 = new LatLng(24.668455, 121.777532);

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Stored so that listLoad and the task's onPostExecute draw on this same map.
        map = googleMap;

        // The my-location layer is turned on when fine or coarse location is granted.
        // Otherwise a toast is shown and the map works without it.
        int finePermission = ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION);
        int coarsePermission = ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION);
        if (finePermission == PackageManager.PERMISSION_GRANTED || coarsePermission == PackageManager.PERMISSION_GRANTED) {
            map.setMyLocationEnabled(true);
        } else {
            Toast.makeText(getActivity(), "無適當權限讀取位置。", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof MapFragmentListener) {
            mCallback = (MapFragmentListener) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Keeps the sheet overlay and its message view: the sheet is removed from its parent once
        // a non-empty response arrives, and warningTextShow reveals sheetMsg.
        View view = inflater.inflate(R.layout.object_map, container, false);
        sheet = view.findViewById(R.id.sheet);
        sheetMsg = view.findViewById(R.id.sheetMsg);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        FragmentManager fm = getChildFragmentManager();
        // On recreation the child manager may already hold the restored map fragment under
        // R.id.map, so a new one is created and committed only when none is found, which avoids
        // stacking a second map.
        if ((fragment = (SupportMapFragment) fm.findFragmentById(R.id.map)) == null) {
            fragment = SupportMapFragment.newInstance();
            fm.beginTransaction().replace(R.id.map, fragment).commit();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Registers this fragment again on every resume, so onMapReady reruns and the location
        // permission is checked anew each time.
        fragment.getMapAsync(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Arguments must be set, as newInstance does; missing keys fall back to county code "039"
        // and to empty strings for the rest. urlRefresh reads these fields, so it must run after
        // them.
        countyCode = getArguments().getString("countyCode", "039");
        companyCode = getArguments().getString("companyCode", "");
        sellerCode = getArguments().getString("sellerCode", "");
        ID = getArguments().getString("ID", "");

        loaded = false;

        urlRefresh();

        hohiName = new ArrayList<>();
        hohiUrl = new ArrayList<>();
        hohiPrice = new ArrayList<>();
        hohis = new ArrayList<>();

        markers = new ArrayList<>();
    }

    String countyCode;
    String companyCode;
    String sellerCode;
    String ID;
    /**
     * Full query URL built by urlRefresh; in doInBackground, new URL(URL) uses the java.net.URL
     * class as the type and this String field as the argument.
     */
    String URL;

    RentMapNetworkStreamTask task;

    List<String> hohiName;
    List<String> hohiUrl;
    List<String> hohiPrice;
    List<JSONObject> hohis;
    List<Marker> markers;

    RelativeLayout sheet;
    TextView sheetMsg;

    /**
     * A1 is stored under the key countyCode, which onCreate reads back.
     */
    public static RentMapFragment newInstance(String A1, String companyCode, String sellerCode, String ID) {
        RentMapFragment fragment = new RentMapFragment();
        Bundle args = new Bundle();
        args.putString("countyCode", A1);
        args.putString("companyCode", companyCode);
        args.putString("sellerCode", sellerCode);
        args.putString("ID", ID);
        args.putBoolean("onlyOne", true);

        fragment.setArguments(args);
        return fragment;
    }

    private void urlRefresh() {
        // For countyCode "039", companyCode "C1", sellerCode "S2" and an empty ID, the appended
        // query is ?A1=039&companyCode=C1&sellerCode=S2&ID=.
        URL = getResources().getString(R.string.Server_URL) + getResources().getString(R.string.rent_map);
        URL += "?" + "A1=" + countyCode;
        URL += "&" + "companyCode=" + companyCode;
        URL += "&" + "sellerCode=" + sellerCode;
        URL += "&" + "ID=" + ID;
    }

    /**
     * Empties the four parallel lists and then replaces them with new ones, so each load fills
     * every list from index 0 and the same index refers to the same object in all four.
     */
    private void clearList() {
        hohiName.clear();
        hohiUrl.clear();
        hohiPrice.clear();
        hohis.clear();

        hohiName = new ArrayList<>();
        hohiUrl = new ArrayList<>();
        hohiPrice = new ArrayList<>();
        hohis = new ArrayList<>();
    }

    /**
     * Does nothing after the first start. The download is started inside a map-ready callback, so
     * markers are not added before a map exists.
     */
    public void listLoad() {
        if (!loaded) {
            fragment.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap googleMap) {
                    // Clears the map held in the field set by onMapReady, not the googleMap
                    // argument.
                    map.clear();

                    if (task != null) {
                        task = null;
                    }

                    // Lists are reset and the URL rebuilt before the task reads them.
                    clearList();
                    urlRefresh();
                    task = new RentMapNetworkStreamTask();
                    task.execute();
                    loaded = true;
                }
            });
        }
    }

    public void warningTextShow() {
        sheetMsg.setVisibility(View.VISIBLE);
    }

    /**
     * Runs one download: onPreExecute shows a non-cancelable wait dialog, doInBackground fetches
     * the body as one string, and onPostExecute parses it and dismisses the dialog.
     */
    class RentMapNetworkStreamTask extends AsyncTask<Void, Void, String> {

        Dialog dialog;
        /**
         * Set when the response array has at least one element; it then triggers the sheet removal
         * and the camera move.
         */
        boolean flag = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            dialog = new Dialog(getActivity());

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.wait_dialog);
            dialog.setCancelable(false);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.show();

        }

        @Override
        protected String doInBackground(Void... voids) {
            // Lines are joined without separators. A non-200 status leaves the empty string, which
            // JSONArray parsing then rejects, so the host warning is shown.
            String ret = new String("");
            HttpURLConnection conn = null;

            try {
                URL url = new URL(URL);
                conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("GET");
                conn.connect();
                int status = conn.getResponseCode();

                if (status == HttpURLConnection.HTTP_OK) {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));

                    String line = reader.readLine();

                    while (line != null) {
                        ret += line;
                        line = reader.readLine();
                    }

                    reader.close();
                }

            } catch (Exception ex) {
                // On failure, whatever was read so far is returned
            } finally {
                conn.disconnect();
            }

            return ret;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            try {
                // The response must be a JSON array of objects, each holding the HI keys read
                // below. A missing key or a coordinate that is empty or not a number throws, stops
                // the loop and shows the warning, while markers already added stay on the map.
                JSONArray jsonArray = new JSONArray(result);
                JSONObject[] objs = new JSONObject[jsonArray.length()];
                if (jsonArray.length() > 0)
                    flag = true;

                for (int i = 0; i < jsonArray.length(); i++) {
                    objs[i] = jsonArray.getJSONObject(i);
                    hohis.add(objs[i]);
                    hohiName.add(objs[i].getString("HI05"));
                    // Price text is HI63 with 元 appended; for example, 8000 becomes 8000元. The
                    // same text is used as the marker snippet.
                    hohiPrice.add(objs[i].getString("HI63") + "元");

                    // An empty HI31 selects the placeholder image. Otherwise the image path is the
                    // upload base followed by HI01, HI02, HI03 and HI31 joined by slashes; for
                    // example, a, b, c and p.jpg give .../a/b/c/p.jpg.
                    if (objs[i].getString("HI31").equals("")) {
                        hohiUrl.add("http://rental.example/images/left/no_photo_1.png");
                    } else {
                        hohiUrl.add("http://www.rental.example/upload/IHOUSE/" + objs[i].getString("HI01") + "/" + objs[i].getString("HI02") + "/" + objs[i].getString("HI03") + "/" + objs[i].getString("HI31"));
                    }

                    // LatLng takes latitude first, so HI93 is the latitude and HI92 the longitude.
                    LatLng point = new LatLng(Double.valueOf(objs[i].getString("HI93")), Double.valueOf(objs[i].getString("HI92")));
                    Log.i("Map:", objs[i].getString("HI93") + "  " + objs[i].getString("HI92"));
                    MarkerOptions mo = new MarkerOptions()
                            .position(point)
                            .title(objs[i].getString("HI05"))
                            .snippet(objs[i].getString("HI63") + "元");
                    mo.icon(BitmapDescriptorFactory.fromResource(R.drawable.map_marker));
                    map.addMarker(mo);
                }

                // With an empty array no marker is added, the sheet stays and no warning is shown.
                // Otherwise the camera zooms to level 16 on the first object's coordinates, which
                // already parsed in the loop.
                if (flag) {
                    ((FrameLayout) sheet.getParent()).removeView(sheet);
                    LatLng pos1 = new LatLng(Double.valueOf(objs[0].getString("HI93")), Double.valueOf(objs[0].getString("HI92")));
                    map.moveCamera(CameraUpdateFactory.newLatLngZoom(pos1, 16));
                }

            } catch (JSONException | NumberFormatException ex) {
                mCallback.showWarningDialog();
            }

            // This runs after both the parsed path and the exception path.
            dialog.dismiss();
        }
    }

    /**
     * Implemented by the host activity to show a warning when the server response cannot be
     * parsed.
     */
    public interface MapFragmentListener {
        void showWarningDialog();
    }
}
