/*
 * Lets the user pick a map coordinate and sends it back to the launching activity as strings.
 * onCreate reads the starting county code, township code, address and lat/lng from the intent
 * extras and requests the map. onMapReady checks location permission and then runs
 * displayMainContent, either directly or from the permission callback. displayMainContent centres
 * the map on the starting point and installs the camera and button listeners. When the camera
 * settles, a Timer tick posts a message to a Handler, which records the centre in nowPoint, lat
 * and lng and reverse-geocodes it to fill the county and township labels. The confirm button
 * returns that centre; every other exit returns a non-OK result code.
 */
package com.jalririo.taipingshan.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.jalririo.taipingshan.R;
import com.jalririo.taipingshan.application.Taipingshan;

import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements both the permission-result and map-ready callbacks, so the activity itself receives
 * each one; displayMainContent needs mMap, so it runs only after onMapReady has stored it.
 */
public class MapChooseActivity extends AppCompatActivity implements ActivityCompat.OnRequestPermissionsResultCallback, OnMapReadyCallback {


    /**
     * Result code set when the intent holds no usable lat/lng, no address and not both county and
     * township codes, so there is nothing to centre on and the activity finishes at once.
     */
    static final int NO_DEFAULT_POINT =  203009;


    public final static int OBJECT_EDIT_MAP_POINT_CHOOSE = 0x00007001;


    /**
     * Assigned only in onMapReady and null until then, which is why the name-based geocoder checks
     * it before moving the camera.
     */
    private GoogleMap mMap;

    LinearLayout topBar;
    EditText addressEdit;
    Button pointButton,goButton;
    ImageView mapMark;
    LinearLayout mapLoadingCard;
    ProgressBar mapProgress;
    LinearLayout mapInformationCard;


    TextView countyTextView, townshipTextView, latTextView, lngTextView;

    private Handler handler;
    /**
     * isRunning, sec, timerTask and timer are shared between the camera listeners on the main
     * thread and the Timer thread; a camera move sets isRunning, and the first tick that reports
     * the move clears it.
     */
    private boolean isRunning = false;
    private int sec = 0;
    private TimerTask timerTask;
    private Timer timer;

    /**
     * Null until a settled camera move or the confirm button fills it.
     */
    LatLng nowPoint;

    /**
     * Hold the incoming extras as strings; lat and lng are later overwritten with the settled
     * camera centre.
     */
    String countyCode,townshipCode,address,lng,lat;

    private View mapView;
    private static final int MY_PERMISSIONS_REQUEST_LOCATION = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.object_map_selector);

        Toolbar mToolbar = findViewById(R.id.toolbar);
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // 工具列
        setSupportActionBar(mToolbar);
        // 設定標題列
        restoreActionBar();

        topBar = findViewById(R.id.topBar);
        addressEdit = findViewById(R.id.addressEdit);
        pointButton = findViewById(R.id.pointButton);
        goButton = findViewById(R.id.goButton);

        mapMark = findViewById(R.id.mapMark);
        mapLoadingCard = findViewById(R.id.mapLoadingCard);
        mapProgress = findViewById(R.id.mapProgress);
        mapInformationCard = findViewById(R.id.mapInformationCard);


        countyTextView = findViewById(R.id.countyTextView);
        townshipTextView = findViewById(R.id.townshipTextView);
        latTextView = findViewById(R.id.latTextView);
        lngTextView = findViewById(R.id.lngTextView);


        // Expects the launching intent to carry an extras bundle; each missing key falls back to
        // an empty string, which displayMainContent treats as absent.
        Bundle bundle = getIntent().getExtras();
        countyCode = bundle.getString("countyCode","");
        townshipCode = bundle.getString("townshipCode","");
        address = bundle.getString("address","");
        lng = bundle.getString("lng","");
        lat = bundle.getString("lat","");

        addressEdit.setText(address);

        // Load the map asynchronously
        mapFragment.getMapAsync(this);
        // Kept so displayMainContent can look up views inside the map fragment by numeric id.
        mapView = mapFragment.getView();

        // Runs on every layout pass and stays registered; it changes the existing params in place,
        // setting a bottom margin of half the marker's height (a 48 px marker gets 24 px), which a
        // later layout picks up.
        mapMark.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mapMark.getLayoutParams();
                layoutParams.setMargins(0, 0, 0, mapMark.getHeight() / 2);

            }
        });



    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        // 關閉 google map 的地圖選單
        googleMap.getUiSettings().setMapToolbarEnabled(false);

        // Both permissions must already be granted to skip the request; if either one is missing,
        // both are requested and displayMainContent waits for onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION},
                    MY_PERMISSIONS_REQUEST_LOCATION);
        } else {
            displayMainContent();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        boolean denied = false;
        switch (requestCode) {

            case MY_PERMISSIONS_REQUEST_LOCATION: {
                // An empty results array, as when the request is interrupted, falls through with
                // no toast and no finish, leaving the map open without the listeners that
                // displayMainContent installs.
                if (grantResults.length > 0) {
                    // Either location permission is enough (a user may grant only the approximate one).
                    denied = true;
                    for (int result : grantResults) {
                        if (result == PackageManager.PERMISSION_GRANTED) {
                            denied = false;
                            break;
                        }
                    }
                    if (!denied) {
                        displayMainContent();
                    } else {
                        Toast.makeText(this,"無法取得正確權限",Toast.LENGTH_SHORT).show();
                        // Denial returns RESULT_CANCELED with no data, the same result that the Up
                        // button sends.
                        setResult(RESULT_CANCELED);
                        finish();
                    }
                }
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The Up arrow, enabled in restoreActionBar, cancels the choice instead of returning a
            // point.
            case android.R.id.home:
                setResult(RESULT_CANCELED);
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The last Timer's thread would otherwise keep ticking after the activity is gone.
        if (timer != null) timer.cancel();
    }

    /**
     * Requires setSupportActionBar to have run first, as onCreate does, or getSupportActionBar
     * returns null.
     */
    public void restoreActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setTitle("選擇座標");
    }


    /**
     * The permission and view check guards only the repositioning of map controls; everything
     * after that block runs regardless and relies on mMap being set.
     */
    public void displayMainContent() {

        // 確認有取得權限
        if ((ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                && mMap != null && mapView.findViewById(Integer.parseInt("1")) != null) {

            // Get the button view
            mMap.setMyLocationEnabled(true);
            // Both buttons are found as siblings under the parent of the view with id 1, searched
            // within the map fragment's own view tree.
            View locationButton = ((View) mapView.findViewById(Integer.parseInt("1")).getParent()).findViewById(Integer.parseInt("2"));
            View compassButton = ((View) mapView.findViewById(Integer.parseInt("1")).getParent()).findViewById(Integer.parseInt("5"));


            // and next place it at the top
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) locationButton.getLayoutParams();
            // position on top
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
            layoutParams.setMargins(0, 16, 30, 0);


            // compass
            RelativeLayout.LayoutParams compassLayoutParams = new RelativeLayout.LayoutParams(locationButton.getLayoutParams());
            compassLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
            // ALIGN_PARENT_START and ALIGN_PARENT_END exist from API 17; older versions get the
            // equivalent left and right rules.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                compassLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_START, 0);
                compassLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_END, RelativeLayout.TRUE);
            } else {
                compassLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
                compassLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
            }
            // The top margin is the compass height plus 24 px, which puts it below the location
            // button when their heights match; if the compass has not been laid out yet, its
            // height reads 0.
            compassLayoutParams.setMargins(0, compassButton.getHeight() + 24, 30, 0);
            compassButton.setLayoutParams(compassLayoutParams);


            // One-shot listener that removes itself on the first layout, when the compass has real
            // dimensions. It then sizes the progress bar to match the compass and moves the
            // loading card to its left; a 120 px wide compass gives a 170 px right margin.
            compassButton.getViewTreeObserver()
                    .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                                compassButton.getViewTreeObserver()
                                        .removeOnGlobalLayoutListener(this);
                            else
                                compassButton.getViewTreeObserver()
                                        .removeGlobalOnLayoutListener(this);

                            LinearLayout.LayoutParams mapProgressLayoutParams = (LinearLayout.LayoutParams) mapProgress.getLayoutParams();
                            mapProgressLayoutParams.height = compassButton.getHeight();
                            mapProgressLayoutParams.width = compassButton.getWidth();

                            FrameLayout.LayoutParams mapLoadingLayoutParams = (FrameLayout.LayoutParams) mapLoadingCard.getLayoutParams();
                            mapLoadingLayoutParams.setMargins(0, 16, compassButton.getWidth() + 50, 0);
                            mapLoadingCard.requestLayout();

                        }
                    });
        }


        // The string "0" counts as no point, just like an empty string. For example, lat "25.03"
        // with lng "121.56" places the original-point marker and zooms to 17, while lat "0" falls
        // back to the address, then to the county plus township name.
        if (!lat.equals("") && !lng.equals("") && !lat.equals("0") && !lng.equals("0")) {
            LatLng point = new LatLng(Double.valueOf(lat),Double.valueOf(lng));
            MarkerOptions markerOptions = new MarkerOptions()
                    .position(point)
                    .title("原定位點");

            markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.map_marker_2));


            mMap.addMarker(markerOptions);

            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(point, 17.0f));


            lngTextView.setText("經度："+lng);
            latTextView.setText("緯度："+lat);
            handlerGeocoder(point);
        } else {
            if (!address.equals("")) {
                handlerGeocoder(address);
            } else {
                if (!countyCode.equals("") && !townshipCode.equals("")) {
                    // The names looked up from the two codes are joined into one search string for
                    // the name geocoder.
                    String name = Taipingshan.countyCodeToName(countyCode)+Taipingshan.townshipCodeToName(townshipCode);
                    handlerGeocoder(name);

                } else {
                    // finish() does not return from this method, so the listeners below are still
                    // installed on the closing activity.
                    setResult(NO_DEFAULT_POINT);
                    finish();
                }
            }
        }



        mMap.setOnCameraMoveStartedListener(new GoogleMap.OnCameraMoveStartedListener() {
            @Override
            public void onCameraMoveStarted(int i) {
                // The flag and the zeroed counter are read by the timer task that the idle
                // listener schedules after this move.
                isRunning = true;

                sec = 0;
                if (timerTask != null) {
                    // Cancelling and nulling the task on every move lets the next idle event
                    // schedule a fresh one; its Timer is cancelled too, so its thread ends.
                    timerTask.cancel();
                    timer.cancel();
                    timerTask = null;
                }
                // Created once, on the first camera move; a Handler built with no arguments binds
                // to the calling thread's Looper, here the main thread, so handleMessage can
                // update views and read the camera.
                if (handler == null) {
                    handler = new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);

                            // Message 2 is the only one sent, and only by the timer task after the
                            // camera has settled.
                            if (msg.what == 2) {
                                // nowPoint is assigned here, from the settled camera center (and by
                                // the confirm button if no move has settled yet).
                                nowPoint = mMap.getCameraPosition().target;
                                lng = String.valueOf(nowPoint.longitude);
                                lat = String.valueOf(nowPoint.latitude);
                                lngTextView.setText("經度："+lng);
                                latTextView.setText("緯度："+lat);
                                handlerGeocoder(nowPoint);
                            }



                        }
                    };
                }
            }
        });

        mMap.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
            @Override
            public void onCameraIdle() {

                // A task from an earlier idle that no move has cancelled is kept, so repeated
                // idles without a move schedule nothing new.
                if (timerTask == null) {
                    Log.e("asa","sssssss");
                    timer = new Timer();
                    // Once the camera has settled, report the new center on the next tick
                    timerTask = new TimerTask() {
                        @Override
                        public void run() {
                            // With delay 0 and period 1000 ms, the first tick runs at once: sec
                            // goes from 0 to 1, matches, resets and posts one message; later ticks
                            // see isRunning false and do nothing until the next move.
                            if (isRunning) {
                                sec++;
                                if (sec == 1) {
                                    isRunning = false;
                                    sec = 0;
                                    Message message = new Message();
                                    message.what = 2;
                                    // The task runs on the Timer thread, so it hands the work to
                                    // the main-thread handler rather than touching views itself.
                                    handler.sendMessage(message);
                                    Log.e("asa","aaaaaaaa");
                                }
                            }
                        }
                    };
                    timer.schedule(timerTask, 0, 1000);
                }


            }
        });

        mMap.setOnMapLongClickListener(new GoogleMap.OnMapLongClickListener() {
            @Override
            public void onMapLongClick(LatLng latLng) {
                // A long press only animates the camera there; the new centre is then reported
                // through the move and idle listeners, just like a drag.
                mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 17.0f));
            }
        });



        goButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Searches the typed text and moves the camera there; the resulting camera move is
                // reported like any other.
                handlerGeocoder(addressEdit.getText().toString());

            }
        });

        pointButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                // Returns the last settled camera center as strings with RESULT_OK; before any move
                // has settled, the center the map shows now.
                if (nowPoint == null) nowPoint = mMap.getCameraPosition().target;
                // Coordinates go back as decimal strings under the same lat and lng keys the
                // activity reads on input.
                bundle.putString("lat",String.valueOf(nowPoint.latitude));
                bundle.putString("lng",String.valueOf(nowPoint.longitude));




                Intent intent = new Intent();
                intent.putExtras(bundle);
                setResult(RESULT_OK,intent);

                finish();
            }
        });
    }


    /**
     * Runs the lookup synchronously on the calling thread, between showing and hiding the loading
     * card; a geocoder exception is logged, and the labels stay unchanged.
     */
    public void handlerGeocoder(LatLng point) {
        mapProgress.animate().start();
        mapLoadingCard.setVisibility(View.VISIBLE);
        Geocoder gcd = new Geocoder(this, Locale.TAIWAN);
        List<Address> addresses = null;
        try {
            Log.e("asas","l:"+String.valueOf(point.latitude)+" , n:"+String.valueOf(point.longitude));
            // Asks for up to 5 results so that a later one can supply a postal code when the first
            // lacks one.
            addresses = gcd.getFromLocation(point.latitude, point.longitude, 5);
        } catch (Exception e) {
            Log.e("asas",e.toString());
            e.printStackTrace();
        }

        if (addresses != null && !addresses.isEmpty()) {
            int i=0;
            String code = null;
            // Use the first result that carries a postal code
            do{
                code = addresses.get(i).getPostalCode();
                i++;
            } while(code == null && i<addresses.size());
            if (code != null) {
                // Keeps only the first three characters, so "10048" becomes "100", before passing
                // them to the code lookups; if no result had a code, the labels keep their
                // previous text.
                if(code.length()>3) code=code.substring(0,3);
                countyTextView.setText(Taipingshan.townshipCodeToCountyName(code));
                townshipTextView.setText(Taipingshan.townshipCodeToName(code));
            }
        }


        mapLoadingCard.setVisibility(View.GONE);
        mapProgress.animate().cancel();
    }

    /**
     * Uses only the first match; an empty result list throws from get(0), which is caught, and the
     * camera stays where it was. The labels are not touched here.
     */
    public void handlerGeocoder(String name) {
        mapProgress.animate().start();
        mapLoadingCard.setVisibility(View.VISIBLE);
        Geocoder gcd = new Geocoder(this, Locale.TAIWAN);
        try {
            Address address = gcd.getFromLocationName(name,1).get(0);
            double lat = address.getLatitude();
            double lng = address.getLongitude();
            if (mMap != null) mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lng), 17.0f));
        } catch (Exception e) {
            e.printStackTrace();
        }

        mapLoadingCard.setVisibility(View.GONE);
        mapProgress.animate().cancel();
    }
}
